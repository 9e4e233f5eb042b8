/*
 * Resizes the mail list's unit. Each change is saved to the mailListUnit preference, and the start
 * value becomes the list's left and right scroll padding.
 */
package com.JalnoVo.Parole.Android.Mail;

import android.graphics.RectF;

import com.JalnoVo.Android.Widget.LazyListView;
import com.JalnoVo.Parole.Android.Prefs;

class ScrollPaddingResizer extends LazyListView.UnitResizer {
    final MailControl owner;

    ScrollPaddingResizer(MailControl owner, LazyListView of, float minRatio, float maxRatio, boolean symmetric) {
        // UnitResizer is an inner class of LazyListView, so its constructor is called on the list
        // instance.
        of.super(minRatio, maxRatio, symmetric);
        this.owner = owner;
    }

    @Override
    public void onUnitChanged(int start) {
        Prefs.AppSettings.mailListUnit.set(owner.unitResizer.getUnit());
        applyUnit(start);
    }

    // Übernimmt die Einheit als linken und rechten Scroll-Abstand der Liste
    @Override
    public void applyUnit(int start) {
        RectF pad = owner.listView.getScrollPadding();
        pad.right = pad.left = start;
        owner.listView.setScrollPadding(pad);
    }
}
