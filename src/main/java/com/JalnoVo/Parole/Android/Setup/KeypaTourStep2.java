/*
 * Tour step that loads the activity_tour menu into the activity on its first showing and refreshes
 * the menu every time it is shown.
 */
package com.JalnoVo.Parole.Android.Setup;

import com.JalnoVo.TreeData.R;

class KeypaTourStep2 extends ActivityTourBase.TourStep {
    final ActivityTourKeypa outer;

    KeypaTourStep2(ActivityTourKeypa parent, String html) {
        parent.super(html);
        outer = parent;
    }

    @Override
    void onShown(boolean first) {
        if (first) {
            outer.loadMenu(R.menu.activity_tour);
        }
        outer.refreshMenu();
    }

}
