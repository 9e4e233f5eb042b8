package com.JalnoVo.Parole.Android.Classic;

import android.content.Context;
import android.util.AttributeSet;

import com.JalnoVo.Parole.Android.KnotenIconBinder;
import com.JalnoVo.Parole.Knoten;

/** The node whose links are shown: its icon and title. */
public class KnotenZeileLinkProp extends KnotenLineBase {
    public KnotenZeileLinkProp(Context context, AttributeSet attrs) {
        super(context, attrs);
        expander.setVisibility(GONE);
        statusIndicator.setVisibility(GONE);
    }

    public void setKnoten(Knoten k) {
        textView.setText(k == null ? null : k.getTitle());
        hasIcon = KnotenIconBinder.bind(k, iconView);
        iconView.setVisibility(hasIcon ? VISIBLE : INVISIBLE);
    }
}
