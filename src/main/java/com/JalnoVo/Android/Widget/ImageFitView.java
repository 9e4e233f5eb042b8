/*
 * Keeps a checked flag and shows it to its drawables as state_checked. Setting a listener also
 * makes the view clickable, and from then on each click flips the flag before the normal click
 * handling. Every real change reaches the listener, whether it came from a click or from code.
 */
package com.JalnoVo.Android.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/** An image with a checked state; with a listener set, a click toggles it. */
public class ImageFitView extends ImageView implements Checkable {
    public interface OnCheckedChangeListener {
        void onCheckedChanged(ImageFitView view, boolean checked);
    }

    private static final int[] CHECKED = {android.R.attr.state_checked};
    private boolean checked;
    private OnCheckedChangeListener listener;

    public ImageFitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
        listener = l;
        setClickable(true);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    /** Tells the listener only when the state changes. */
    @Override
    public void setChecked(boolean on) {
        if (on == checked)
            return;
        checked = on;
        refreshDrawableState();
        if (listener != null)
            listener.onCheckedChanged(this, on);
    }

    @Override
    public boolean performClick() {
        // Without a listener a click leaves the checked state alone.
        if (listener != null)
            toggle();
        return super.performClick();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One slot is reserved for state_checked, which is added only while checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        return checked ? mergeDrawableStates(state, CHECKED) : state;
    }
}
