/*
 * Saves the Felder list's unit size to preferences whenever the LazyListView unit changes.
 */
package com.JalnoVo.Parole.Android.Mail;

import com.JalnoVo.Android.Widget.LazyListView;
import com.JalnoVo.Parole.Android.Prefs;

class FelderResizer extends LazyListView.UnitResizer
  {

  final FelderControl owner;

  FelderResizer(FelderControl owner, LazyListView listView, float min, float max,
                boolean fixedButtons)
    {
    // Qualified superclass call, because UnitResizer is an inner class of LazyListView.
    listView.super(min, max, fixedButtons);
    this.owner = owner;
    }

  @Override
  public void onUnitChanged(int value)
    {
    // Stores the unit read through owner.resizer, not the value argument.
    Prefs.AppSettings.felderUnitSize.set(owner.resizer.getUnit());
    }

  }
