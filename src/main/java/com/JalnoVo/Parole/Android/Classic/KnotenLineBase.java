package com.JalnoVo.Parole.Android.Classic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.JalnoVo.TreeData.R;

/** A node's line: expander, icon, text and status indicator, built in code. */
public class KnotenLineBase extends LinearLayout {
    protected final Expander expander;
    protected final ImageView iconView;
    protected final KnotenText textView;
    protected final StatusIndicator statusIndicator;
    protected boolean hasIcon;
    protected boolean menuEnabled;

    public KnotenLineBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        int u = (int) (32 * getResources().getDisplayMetrics().density);
        addView(expander = new Expander(context), u / 2, u / 2);
        addView(iconView = new ImageView(context), u, u);
        addView(textView = new KnotenText(context), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(statusIndicator = new StatusIndicator(context), u / 2, u / 2);
    }

    public void setChecked(boolean checked) { setActivated(checked); }

    /** Shows the line's data again. */
    public void refresh() { }

    public static class KnotenText extends TextView {
        KnotenText(Context c) {
            super(c);
            setSingleLine(true);
            setTextSize(18);
        }

        public void setSelectedKnoten(boolean selected) {
            setSelected(selected);
            setTypeface(null, selected ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        }
    }

    /** Level 1 expanded, 0 collapsed. */
    public static class Expander extends ImageView {
        Expander(Context c) {
            super(c);
            setLevel(0);
        }

        public void setLevel(int level) {
            setImageResource(level == 1 ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float);
        }
    }

    public static class StatusIndicator extends ImageView {
        StatusIndicator(Context c) {
            super(c);
            setImageResource(R.drawable.level_master_relation);
        }

        public void setStatusLevel(int level) { setImageLevel(level); }
    }
}
