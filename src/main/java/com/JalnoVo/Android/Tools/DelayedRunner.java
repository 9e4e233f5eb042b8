package com.JalnoVo.Android.Tools;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** After start(), fire() runs every delay ms on the main looper until cancel() or the owner ends. */
public abstract class DelayedRunner {
    private final Activity owner;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long delay;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (owner.isFinishing() || owner.isDestroyed()) return;
            fire();
            handler.postDelayed(this, delay);
        }
    };

    public DelayedRunner(Activity owner, long delayMs) {
        this.owner = owner;
        this.delay = delayMs;
    }

    public void setDelay(long ms) {
        delay = ms;
    }

    public abstract void fire();

    /** Starts, or restarts when running. */
    public void start() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, delay);
    }

    public void cancel() {
        handler.removeCallbacks(tick);
    }
}
