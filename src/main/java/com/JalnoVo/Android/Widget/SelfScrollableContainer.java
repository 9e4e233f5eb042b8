package com.JalnoVo.Android.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

/** A row container of a LazyListView; it shows the list's selection and a checked state. */
public class SelfScrollableContainer extends FrameLayout implements Checkable {
    private static final int[] CHECKED = {android.R.attr.state_checked};
    private boolean checked;

    public SelfScrollableContainer(Context context) {
        super(context);
    }

    public SelfScrollableContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Called by the list when the row's selection changes. */
    public void setLazySelected(boolean selected) {
        setSelected(selected);
    }

    @Override
    public void setChecked(boolean on) {
        checked = on;
        refreshDrawableState();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        return checked ? mergeDrawableStates(state, CHECKED) : state;
    }
}
