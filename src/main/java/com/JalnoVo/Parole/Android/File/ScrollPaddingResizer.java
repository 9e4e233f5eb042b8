/*
 * Lets the user resize the file list's row unit between the given bounds, stores each new unit in
 * the preferences, and applies it as the list's left scroll padding.
 */
package com.JalnoVo.Parole.Android.File;

import android.graphics.RectF;

import com.JalnoVo.Android.Widget.LazyListView;
import com.JalnoVo.Parole.Android.Prefs;

class ScrollPaddingResizer extends LazyListView.UnitResizer{
    final ActivityFileSelect activity;

    ScrollPaddingResizer(ActivityFileSelect owner, LazyListView view, float minVal, float maxVal, boolean enabled) {
        view.super(minVal, maxVal, enabled);
        activity = owner;
    }

    @Override
    public void onUnitChanged(int val) {
        // Stores the resizer's current unit so the next dialog starts with it, then applies the
        // new value.
        Prefs.AppSettings.fileListUnit.set(getUnit());
        applyUnit(val);
    }

    @Override
    public void applyUnit(int val) {
        RectF r = activity.fileList.getScrollPadding();
        // Only the left edge changes; the other padding sides are kept.
        r.left = val;
        activity.fileList.setScrollPadding(r);
    }
}
