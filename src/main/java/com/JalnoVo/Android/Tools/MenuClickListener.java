package com.JalnoVo.Android.Tools;

import android.view.MenuItem;

/** Handles one menu item. isEnabled and isVisible run each time the menu is prepared. */
public abstract class MenuClickListener {
    /** Hidden rather than greyed out when disabled. */
    public boolean hideIfDisabled;
    /** The title may change on each prepare. */
    public boolean dynamicTitle;
    /** Close the menu after onClick. */
    public boolean closeMenu;
    /** The selection counts as handled whatever onClick returns. */
    public boolean consumeEvent;
    /** The action changes data: the options menu is prepared anew. */
    public boolean changesData;
    /** isEnabled, resp. isVisible, is asked again right before onClick. */
    public boolean checkEnabled;
    public boolean checkVisible;

    /** @return true if handled */
    public abstract boolean onClick(MenuItem item);

    public boolean isEnabled(MenuItem item) {
        return true;
    }

    public boolean isVisible(MenuItem item) {
        return true;
    }
}
