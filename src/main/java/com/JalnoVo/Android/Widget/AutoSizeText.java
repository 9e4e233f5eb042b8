package com.JalnoVo.Android.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/** A text whose size follows the unit of the LazyListView it is shown in. */
public class AutoSizeText extends TextView {
    private float baseSize;

    public AutoSizeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the text size to the layout's size times factor. */
    void scale(float factor) {
        if (baseSize == 0)
            baseSize = getTextSize();
        if (getTextSize() != baseSize * factor)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize * factor);
    }
}
