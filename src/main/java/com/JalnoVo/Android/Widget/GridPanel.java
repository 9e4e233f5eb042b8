/*
 * Wraps children into rows: onMeasure measures them and calls flow for the total size, and
 * onLayout calls flow again to place them, so both use the same wrapping. Gone children take no
 * space, and each row is as tall as its tallest child.
 */
package com.JalnoVo.Android.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** Lays its children out in rows, left to right, starting a new row where one is full. */
public class GridPanel extends ViewGroup {
    public GridPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        measureChildren(widthSpec, heightSpec);
        // An unbounded width never wraps, so all children share one row.
        int width = MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthSpec);
        int[] size = flow(width, false);
        setMeasuredDimension(resolveSize(size[0], widthSpec), resolveSize(size[1], heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        flow(r - l, true);
    }

    /** Places the children (if layout) and returns the width and height they take. */
    private int[] flow(int width, boolean layout) {
        int x = getPaddingLeft(), y = getPaddingTop(), line = 0, used = 0;
        int right = width - getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c.getVisibility() == GONE)
                continue;
            int w = c.getMeasuredWidth(), h = c.getMeasuredHeight();
            // Only a child that is not first in its row can wrap, so a child wider than the panel
            // gets a row of its own. For width 100 without padding and children 40, 40 and 40
            // wide, the third starts a new row at x = 0.
            if (x > getPaddingLeft() && x + w > right) {
                x = getPaddingLeft();
                y += line;
                line = 0;
            }
            if (layout)
                c.layout(x, y, x + w, y + h);
            x += w;
            line = Math.max(line, h);
            used = Math.max(used, x);
        }
        return new int[]{used + getPaddingRight(), y + line + getPaddingBottom()};
    }
}
