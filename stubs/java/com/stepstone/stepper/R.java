// Small stand-in for the stepper library, written for this project: its R, pointing at the app's own id.
package com.stepstone.stepper;

/**
 * The id is declared as an app resource (res/values/stepper_ids.xml); this class only gives it the
 * name ProgressBarStepperType imports.
 */
public final class R {

    public static final class id {
        public static final int ms_stepProgressBar = sa.gov.dratefen.bayanati.R.id.ms_stepProgressBar;
    }
}
