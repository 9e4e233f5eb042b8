package com.JalnoVo.Parole.Android.Classic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.JalnoVo.Parole.Android.LinkEvents;
import com.JalnoVo.Parole.Android.LinkInfo;
import com.JalnoVo.Parole.Android.Prefs;
import com.JalnoVo.Parole.Knoten;

/**
 * A role row. A click raises the link to the container node: to the easy view with the easy-mode
 * setting, else to the classic view.
 */
public class KnotenZeileRolle extends KnotenLineBase {
    public boolean canChange;
    public Knoten container;
    private ClassicItem item;

    public KnotenZeileRolle(Context context, AttributeSet attrs) {
        super(context, attrs);
        expander.setVisibility(GONE);
        statusIndicator.setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null)
                    (Prefs.AppSettings.easyModeSetting.get() ? LinkEvents.defaultLink : LinkEvents.classicLink)
                            .raise(KnotenZeileRolle.this, new LinkInfo(item.titleRes, container));
            }
        });
    }

    public ClassicItem getKnotenInRolle() { return item; }

    public void setKnotenInRolle(ClassicItem item) {
        this.item = item;
        textView.setText(item == null ? null : getResources().getString(item.titleRes));
    }
}
