package com.JalnoVo.Android.Tools;

import android.view.View;

import core.base.time.TimeStamp;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows how long ago a time was, fitted to a width in characters. Each format() schedules the
 * next onTick (posted on the view) for when its text changes.
 */
public abstract class StatusTimer {
    private static final long SECOND = 1000, MINUTE = 60 * SECOND, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm", "yyyy-MM-dd", "dd.MM.yy"};

    private final View view;
    private final int width;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    public StatusTimer(View view, int width) {
        this.view = view;
        this.width = width;
    }

    protected abstract void onTick();

    public int getWidth() {
        return width;
    }

    /** Ticks now. */
    public void start() {
        stop();
        onTick();
    }

    /** Cancels the pending tick. */
    public void stop() {
        view.removeCallbacks(tick);
    }

    public String format(TimeStamp time) {
        return format(time == null ? 0 : time.getValue());
    }

    public String format(long millis) {
        stop();
        long age = System.currentTimeMillis() - millis;
        long unit = age < MINUTE ? SECOND : age < HOUR ? MINUTE : age < DAY ? HOUR : DAY;
        String text = null;
        if (age >= 0 && age < 7 * DAY) {
            String name = unit == SECOND ? " s" : unit == MINUTE ? " min" : unit == HOUR ? " h" : " d";
            text = (age / unit) + name;
            view.postDelayed(tick, unit - age % unit);
        }
        if (text == null || text.length() > width) {
            // Older (or future) times show as a date, as long as fits.
            for (String p : DATE_PATTERNS) {
                text = new SimpleDateFormat(p).format(new Date(millis));
                if (text.length() <= width) break;
            }
        }
        return text.length() > width ? text.substring(0, Math.max(0, width)) : text;
    }
}
