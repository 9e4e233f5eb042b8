/*
 * Stores the replica list's row unit size in the app settings whenever the user changes it.
 */
package com.JalnoVo.Parole.Android.File;

import com.JalnoVo.Android.Widget.LazyListView;
import com.JalnoVo.Parole.Android.Prefs;

class ReplikUnitResizer extends LazyListView.UnitResizer {
  ReplikUnitResizer(ActivityReplikList outer, LazyListView listView, float min, float max, boolean allowClick) {
    listView.super(min, max, allowClick);
    this.outer = outer;
  }

  final ActivityReplikList outer;

  public void onUnitChanged(int size) {
    // Saves the resizer's current unit, read through the activity.
    Prefs.AppSettings.replikUnitSize.set(outer.unitResizer.getUnit());
  }
}
