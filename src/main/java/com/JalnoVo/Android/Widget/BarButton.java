package com.JalnoVo.Android.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/** A button of a button bar; a click toggles its checked state. */
public class BarButton extends CompoundButton {
    public interface OnCheckedChangeListener {
        void onCheckedChanged(BarButton button, boolean checked);
    }

    public BarButton(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.buttonStyle);
    }

    /** The listener hears only real changes of the checked state. */
    public void setOnCheckedChangeListener(final OnCheckedChangeListener l) {
        super.setOnCheckedChangeListener(l == null ? null : new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                l.onCheckedChanged(BarButton.this, checked);
            }
        });
    }
}
