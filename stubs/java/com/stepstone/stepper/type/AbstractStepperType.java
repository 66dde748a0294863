// Small stand-in for the stepper library, written for this project: only what ProgressBarStepperType uses.
package com.stepstone.stepper.type;

import android.support.annotation.NonNull;

import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.adapter.AbstractStepAdapter;

/**
 * Base of the ways a StepperLayout shows which step is current.
 */
public abstract class AbstractStepperType {

    private final StepperLayout mStepperLayout;

    public AbstractStepperType(StepperLayout stepperLayout) {
        mStepperLayout = stepperLayout;
    }

    protected int getSelectedColor() {
        return mStepperLayout.getSelectedColor();
    }

    protected int getUnselectedColor() {
        return mStepperLayout.getUnselectedColor();
    }

    public abstract void onStepSelected(int newStepPosition);

    public abstract void onNewAdapter(@NonNull AbstractStepAdapter stepAdapter);
}
