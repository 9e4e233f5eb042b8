package com.JalnoVo.Android.Tools;

import android.view.Menu;

/** Told when the activity's options menu is created and when a menu opens. */
public interface MenuListener {
    void onMenuCreated(Menu menu);

    void onMenuOpened(int featureId, Menu menu);
}
