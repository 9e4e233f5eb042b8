/*
 * Applies the list's zoom unit. Each change of the unit is saved to the video preferences, and the
 * left scroll padding is set to the scroll offset plus a fixed padding.
 */
package com.JalnoVo.Parole.Android.Safe;

import android.graphics.RectF;

import com.JalnoVo.Android.Widget.LazyListView;
import com.JalnoVo.Parole.Android.Prefs;

class ListUnitResizer extends LazyListView.UnitResizer {
  final ActivityVideoList activity;
  final float padding;

  ListUnitResizer(
      ActivityVideoList activity,
      LazyListView imageList,
      float minF,
      float maxF,
      boolean allowNonInt,
      float padding) {
    // The superclass is an inner class of LazyListView, so the list instance must qualify the
    // constructor call.
    imageList.super(minF, maxF, allowNonInt);
    this.activity = activity;
    this.padding = padding;
  }

  @Override
  public void onUnitChanged(int scrollX) {
    Prefs.AppSettings.videoUnitSize.set(getUnit());
    applyUnit(scrollX);
  }

  @Override
  public void applyUnit(int scrollX) {
    RectF pad = activity.videoList.getScrollPadding();
    pad.left = scrollX + padding;
    activity.videoList.setScrollPadding(pad);
  }
}
