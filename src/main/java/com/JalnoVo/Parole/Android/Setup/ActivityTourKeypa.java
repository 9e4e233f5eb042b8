/*
 * Six-step tour in which each step is completed by the action its page asks for: opening the
 * navigation menu, opening the options menu, duplicating a sample line, the extra step, locking,
 * and opening help. Once the last step is passed the activity closes.
 */
package com.JalnoVo.Parole.Android.Setup;

import android.os.Bundle;
import android.view.Menu;

import com.JalnoVo.TreeData.R;

public class ActivityTourKeypa extends ActivityTourBase {
    /**
     * Each step is paired with its tour page. The file name goes into the step's "page" field.
     */
    private TourStep firstStep = new KeypaTourStep1(this, "help_take_a_tour_1.asp");
    private TourStep secondStep = new KeypaTourStep2(this, "help_take_a_tour_2.asp");
    private TourStep thirdStep = new KeypaTourStep3(this, "help_take_a_tour_3.asp");
    private TourStep fourthStep = new KeypaTourStep4(this, "help_take_a_tour_4.asp", true);
    private TourStep fifthStep = new KeypaTourStep5(this, "help_take_a_tour_5.asp");
    private TourStep sixthStep = new TourStep("help_take_a_tour_6.asp");

    @Override
    protected void onNaviItemClick(int item) {
        // Steps are completed before super runs, so the tour has moved on before the help activity
        // is started.
        if (item == R.id.an_btn_lockAndExit) {
            fifthStep.doneIfCurrent();
        } else if (item == R.id.an_btn_help) {
            sixthStep.doneIfCurrent();
        }
        super.onNaviItemClick(item);
    }

    @Override
    protected boolean onLockRequested() {
        // Uses done, not doneIfCurrent: a lock request at any time marks the fifth step complete,
        // so the tour later passes over it.
        fifthStep.done();
        return true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout and steps are set up here, ahead of onPostCreate, which shows the first step.
        setContentView(R.layout.activity_tour_keypa);

        addStep(firstStep);
        addStep(secondStep);
        addStep(thirdStep);
        addStep(fourthStep);
        addStep(fifthStep);
        addStep(sixthStep);
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
    }

    @Override
    protected void onMenuOpening() {
        super.onMenuOpening();
        // An earlier opening still counts, because done records completion for a step that is not
        // yet current.
        firstStep.done();
    }

    @Override
    protected void onTourFinished() {
        super.onTourFinished();
        finish();
    }

    @Override
    protected void onBackPressedTour() {
        fifthStep.doneIfCurrent();
    }

    @Override
    protected void onKnotenDuplicated() {
        super.onKnotenDuplicated();
        thirdStep.done();
    }

    @Override
    protected void onExtraStep() {
        super.onExtraStep();
        fourthStep.done();
    }

    @Override
    protected void prepareMenu(Menu menu) {
        super.prepareMenu(menu);
        secondStep.done();
    }
}
