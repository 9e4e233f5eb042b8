/*
 * Tests how the duration picker turns scale positions into seconds and back. It also tests how a
 * bound match's elapsed time draws a marker on the scale. Each test builds a plain Activity whose
 * only content is a ValueSelector, then wraps that selector in a DurationControl. The tests drive
 * it by setting a stored duration, by dispatching touch events at computed x positions, or by
 * binding a ParoleMatch. They then read seconds, stored preferences or pixels of a rendered
 * bitmap. The helpers x() and marker() both depend on the selector having been laid out by setUp.
 */
package com.JalnoVo.Parole.Android.B38;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.JalnoVo.Android.Widget.ValueSelector;
import com.JalnoVo.Parole.Android.Prefs;
import com.JalnoVo.Parole.ParoleMatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The duration picker: a ValueSelector on screen, bound by DurationControl to Prefs.AppSettings.duration. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DurationControlTest {
    private Activity activity;
    private ValueSelector selector;

    @Before
    public void setUp() {
        // Prefs.init runs before any DurationControl is built, because the control reads
        // Prefs.AppSettings.duration when it is constructed.
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).create();
        activity = c.get();
        Prefs.init(activity);
        selector = new ValueSelector(activity, null);
        activity.setContentView(selector);
        // The activity is started, resumed and made visible only after the selector is its content
        // view. This gives the selector a real width and height, which x() and marker() need.
        c.start().resume().visible();
    }

    /** The x of a scale position, as the selector lays out its scale from 0 to 10. */
    private float x(float position) {
        float dp = activity.getResources().getDisplayMetrics().density;
        // The scale has a 16 dp margin at each end and spreads 0 to 10 over the rest of the width.
        // For example, with width 400 px and density 1, x(2) = 16 + 0.2 × 368 = 89.6.
        return 16 * dp + position / 10 * (selector.getWidth() - 32 * dp);
    }

    @Test
    public void storedDurationIsTheSelectedPosition() {
        // nothing stored: Prefs.defaultDuration
        DurationControl unset = new DurationControl(selector);
        assertEquals(Prefs.defaultDuration, unset.getSeconds(), 0.01f);

        Prefs.AppSettings.duration.set(120f);
        DurationControl dc = new DurationControl(selector);
        // A stored 120 seconds is expected at scale position 1 + 1/59. Reading back from that
        // position must give exactly 120 s and 120000 ms.
        assertEquals(1 + 1 / 59f, selector.getValue(), 0.001f);
        assertEquals(120f, dc.getSeconds(), 0.01f);
        assertEquals(120000, dc.getMillis());
    }

    @Test
    public void draggedPositionIsSavedInSecondsAndMillis() {
        DurationControl dc = new DurationControl(selector);
        // told[0] holds the last changed flag and told[1] the last isDragging flag. Every listener
        // call overwrites both, so each assert sees only the most recent call.
        final boolean[] told = new boolean[2];
        selector.setOnValueSelectorChangeListener(new ValueSelector.OnValueSelectorChangeListener() {
            @Override
            public void onValueChanged(ValueSelector s, float value, boolean changed, boolean isDragging) {
                told[0] = changed;
                told[1] = isDragging;
            }
        });
        long t = SystemClock.uptimeMillis();
        float y = selector.getHeight() / 2f;
        // The touch-down at position 0.5 must already report a drag in progress, before any move.
        selector.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x(0.5f), y, 0));
        assertTrue(told[1]);
        // position 2 is one hour
        selector.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x(2), y, 0));
        // The release must report a change and end the drag. getSeconds and getMillis already
        // follow the new position before anything is saved.
        selector.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, x(2), y, 0));
        assertTrue(told[0]);
        assertFalse(told[1]);
        assertEquals(3600f, dc.getSeconds(), 0.01f);
        assertEquals(3600000, dc.getMillis());

        // Only saveValue writes the value, as a float under "duration" in the "parole"
        // preferences.
        dc.saveValue();
        assertEquals(3600f, activity.getSharedPreferences("parole", Context.MODE_PRIVATE).getFloat("duration", 0), 0.01f);
    }

    /** The marker's pixel at a position: below the scale line, clear of the ticks. */
    private int marker(float position) {
        Bitmap b = Bitmap.createBitmap(selector.getWidth(), selector.getHeight(), Bitmap.Config.ARGB_8888);
        selector.draw(new Canvas(b));
        float dp = activity.getResources().getDisplayMetrics().density;
        // The sample point is 0.6 of the height plus 7 dp, at the x of the position. This spot
        // lies below the scale line, where the marker is drawn but tick marks are not.
        return b.getPixel(Math.round(x(position)), Math.round(selector.getHeight() * 0.6f + 7 * dp));
    }

    @Test
    public void elapsedTimeOfAMatchSetsTheMarker() {
        DurationControl dc = new DurationControl(selector);
        // The selection is moved to 8 so that its own drawing stays far from positions 0 to about
        // 1, where the marker pixels are sampled.
        selector.setValue(8);
        // two minutes: a full marker at the position of two minutes
        dc.bindSource(new ParoleMatch(true, 120000));
        int p = marker(1 + 1 / 59f);
        assertEquals(255, Color.alpha(p));
        assertTrue(Color.red(p) > 200 && Color.blue(p) < 30);
        // half a second, below position 0: a faint marker
        dc.bindSource(new ParoleMatch(true, 500));
        // 500 ms lies below position 0, so nothing is drawn at the two-minute spot. A partly
        // transparent marker appears at position 0.5 instead.
        assertEquals(0, Color.alpha(marker(1 + 1 / 59f)));
        int faint = Color.alpha(marker(0.5f));
        assertTrue(faint > 0 && faint < 100);
        // nothing elapsed: an empty (outlined) marker at 0
        dc.bindSource(new ParoleMatch(true, 0));
        assertEquals(0, Color.alpha(marker(0)));
        assertEquals(0, Color.alpha(marker(0.5f)));
        // the parole runs on: two minutes later the marker stands at two minutes
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        assertEquals(255, Color.alpha(marker(1 + 1 / 59f)));
    }
}
