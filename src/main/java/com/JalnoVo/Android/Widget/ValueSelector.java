/*
 * Draws a scale with a tick at each whole number, an optional orange marker for an actual value
 * and a blue knob with its hint at the current value, all placed through xOf. Touch runs the other
 * way: down and move map x back to a clamped value and report it as dragging, while up or cancel
 * reports it once more as finished, with changed comparing against the value at touch down. While
 * a marker provider is set the view redraws every second.
 */
package com.JalnoVo.Android.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider over a scale from android:min to android:max (default 0 to 10). It shows the scale, the
 * current position with its hint above it and an "ist" marker for an actual value. A drag moves
 * the position and tells the listener while dragging and when the drag ends.
 */
public class ValueSelector extends View {
    public interface HintProvider {
        String getHint(float value);
    }

    public interface IstValueProvider {
        IstValue getIstValue();
    }

    public interface OnValueSelectorChangeListener {
        void onValueChanged(ValueSelector s, float value, boolean changed, boolean isDragging);
    }

    /** An actual value: strength 1000 gives a full marker, 0 an empty one. */
    public static class IstValue {
        final float position;
        final int strength;
        final boolean fractional;

        public IstValue(float position, int strength, boolean fractional) {
            this.position = position;
            this.strength = strength;
            this.fractional = fractional;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp, min, max;
    /**
     * dragStart holds the value at touch down, so listeners can tell whether the drag changed
     * anything.
     */
    private float value, dragStart;
    private HintProvider hintProvider;
    private IstValue istValue;
    private IstValueProvider istProvider;
    private OnValueSelectorChangeListener listener;

    public ValueSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attribute ids in ascending order, as obtainStyledAttributes needs them
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.max, android.R.attr.min});
        max = a.getFloat(0, 10);
        min = a.getFloat(1, 0);
        a.recycle();
        dp = getResources().getDisplayMetrics().density;
        paint.setTextSize(14 * dp);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public float getValue() {
        return value;
    }

    public void setValue(float v) {
        value = Math.max(min, Math.min(max, v));
        invalidate();
    }

    public void setHintProvider(HintProvider p) {
        hintProvider = p;
        invalidate();
    }

    /** A fixed marker; it replaces a provider. */
    public void setIstValue(float position) {
        istProvider = null;
        istValue = new IstValue(position, 1000, false);
        invalidate();
    }

    /** The marker follows the provider, asked again every second. */
    public void setIstValueProvider(IstValueProvider p) {
        istProvider = p;
        invalidate();
    }

    public void setOnValueSelectorChangeListener(OnValueSelectorChangeListener l) {
        listener = l;
    }

    private float xOf(float v) {
        // Margins of 16 dp on each side leave room for the knob. With dp = 1, width 332, min 0 and
        // max 10, value 5 maps to 16 + 0.5 * 300 = 166.
        float left = 16 * dp, width = getWidth() - 32 * dp;
        return left + (max > min ? (v - min) / (max - min) : 0) * width;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                resolveSize((int) (48 * dp), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() * 0.6f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(2 * dp);
        canvas.drawLine(xOf(min), y, xOf(max), y, paint);
        // For a range of 0 to 10 this draws eleven ticks.
        for (int i = (int) Math.ceil(min); i <= max; i++)
            canvas.drawLine(xOf(i), y - 4 * dp, xOf(i), y + 4 * dp, paint);
        // A provider takes precedence over a fixed marker and is asked on every draw.
        IstValue ist = istProvider != null ? istProvider.getIstValue() : istValue;
        if (ist != null) {
            float x = xOf(Math.max(min, Math.min(max, ist.position)));
            float half = (ist.fractional ? 1.5f : 3) * dp;
            paint.setColor(Color.rgb(230, 120, 0));
            // A strength of zero or less draws only an outline; otherwise the fill gets alpha
            // strength * 255 / 1000, so 500 gives 127 and anything above 1000 stays at 255.
            paint.setStyle(ist.strength > 0 ? Paint.Style.FILL : Paint.Style.STROKE);
            if (ist.strength > 0)
                paint.setAlpha(Math.min(255, ist.strength * 255 / 1000));
            paint.setStrokeWidth(dp);
            canvas.drawRect(x - half, y + 2 * dp, x + half, y + 12 * dp, paint);
        }
        float x = xOf(value);
        paint.setStyle(Paint.Style.FILL);
        // setColor also restores full alpha after a faded marker.
        paint.setColor(Color.rgb(0, 120, 200));
        canvas.drawCircle(x, y, 7 * dp, paint);
        // Without a provider the hint is the value truncated, so 7.9 shows as 7; a provider
        // returning null hides it.
        String hint = hintProvider != null ? hintProvider.getHint(value) : String.valueOf((int) value);
        if (hint != null) {
            float half = paint.measureText(hint) / 2;
            // The text center is kept at least half its width from either edge, so the hint never
            // runs off the view.
            canvas.drawText(hint, Math.max(half, Math.min(getWidth() - half, x)), y - 12 * dp, paint);
        }
        // Scheduling the next draw here keeps a one-second refresh loop going as long as a
        // provider is set.
        if (istProvider != null)
            postInvalidateDelayed(1000);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!isEnabled())
            return false;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragStart = value;
                // Stops parents from taking over the horizontal drag.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the touch already picks a position
            case MotionEvent.ACTION_MOVE:
                // This is the inverse of xOf: with the numbers above, x = 166 gives 0 + 150 / 300
                // * 10 = 5, and setValue clamps touches beyond the ends.
                setValue(min + (e.getX() - xOf(min)) / (xOf(max) - xOf(min)) * (max - min));
                fire(true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The final report keeps the drag's value and says whether it differs from
                // dragStart.
                fire(false);
                return true;
        }
        return false;
    }

    private void fire(boolean dragging) {
        if (listener != null)
            listener.onValueChanged(this, value, value != dragStart, dragging);
    }
}
