/*
 * Covers its area with a horizontal gradient of the theme background, rebuilt on every size change
 * because the gradient ends at the view's width.
 */
package com.JalnoVo.Android.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/** Fades what lies under it into the window background, from left to right. */
public class FadingEdge extends View {
    private final Paint paint = new Paint();

    public FadingEdge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        TypedArray a = getContext().obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        int color = a.getColor(0, Color.WHITE);
        a.recycle();
        // Masking out the alpha gives a transparent copy of the color at x = 0 that turns opaque
        // at x = w.
        paint.setShader(new LinearGradient(0, 0, w, 0, color & 0x00FFFFFF, color, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
