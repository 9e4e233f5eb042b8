package com.JalnoVo.Parole.Android.Setup;

/** Tour step: lock and exit. */
class KeypaTourStep5 extends ActivityTourBase.TourStep {
    KeypaTourStep5(ActivityTourKeypa parent, String page) {
        parent.super(page);
    }
}
