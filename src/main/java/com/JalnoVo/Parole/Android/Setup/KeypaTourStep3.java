package com.JalnoVo.Parole.Android.Setup;

/** Tour step: duplicate a node. */
class KeypaTourStep3 extends ActivityTourBase.TourStep {
    KeypaTourStep3(ActivityTourKeypa parent, String page) {
        parent.super(page);
    }
}
