/*
 * Draws one thin vertical bar per level in ebene, each in a slot at most 8 dp wide. The colour
 * comes from normalColor for the view's current drawable state. Bars with an index below
 * selectedEbene get that colour's full alpha, and the rest get a third of it.
 */
package com.JalnoVo.Android.Widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a node's depth as one bar per level. The levels up to the selected level are drawn in
 * full colour, the deeper ones faint.
 */
public class EbeneIndikator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ColorStateList normalColor = ColorStateList.valueOf(Color.GRAY);
    private int ebene, selectedEbene;

    public EbeneIndikator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getEbene() {
        return ebene;
    }

    public void setEbene(int level) {
        // Negative levels are clamped to 0, which draws nothing.
        ebene = Math.max(0, level);
        invalidate();
    }

    public int getSelectedEbene() {
        return selectedEbene;
    }

    public void setSelectedEbene(int level) {
        // Not clamped: 0 or less makes every bar faint, and ebene or more makes every bar full.
        selectedEbene = level;
        invalidate();
    }

    public void setNormalColor(ColorStateList color) {
        normalColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (ebene == 0)
            return;
        float density = getResources().getDisplayMetrics().density;
        // E.g. 100 px of inner width, 4 levels, density 2: min(16, 25) = 16 px per slot, and bar 0
        // runs from x 4 to 12, the middle half of its slot.
        float step = Math.min(8 * density, (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) ebene);
        int color = normalColor.getColorForState(getDrawableState(), normalColor.getDefaultColor());
        for (int i = 0; i < ebene; i++) {
            // Reset on each pass, since the setAlpha below would otherwise carry over to the
            // following bars.
            paint.setColor(color);
            if (i >= selectedEbene)
                paint.setAlpha(Color.alpha(color) / 3);
            float x = getPaddingLeft() + i * step;
            canvas.drawRect(x + step / 4, getPaddingTop(), x + step * 3 / 4, getHeight() - getPaddingBottom(), paint);
        }
    }
}
