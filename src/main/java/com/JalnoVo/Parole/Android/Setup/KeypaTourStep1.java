package com.JalnoVo.Parole.Android.Setup;

/** Tour step: open the menu. */
class KeypaTourStep1 extends ActivityTourBase.TourStep {
    KeypaTourStep1(ActivityTourKeypa parent, String page) {
        parent.super(page);
    }
}
