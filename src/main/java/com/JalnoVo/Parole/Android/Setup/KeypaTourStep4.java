package com.JalnoVo.Parole.Android.Setup;

/** Tour step: the extra step, finished by the user. */
class KeypaTourStep4 extends ActivityTourBase.TourStep {
    KeypaTourStep4(ActivityTourKeypa parent, String page, boolean manual) {
        parent.super(page, manual);
    }
}
