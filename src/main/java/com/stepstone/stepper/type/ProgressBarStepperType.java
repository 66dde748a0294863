/*
 * Drives a progress bar inside the StepperLayout to show how far through the steps the user is.
 * The constructor finds the bar by id, makes it visible and gives it the selected and unselected
 * colors the base type supplies. onNewAdapter sets the bar's maximum to the step count, and
 * onStepSelected then fills it up to the current step.
 */
package com.stepstone.stepper.type;

import android.support.annotation.NonNull;
import android.view.View;

import com.stepstone.stepper.R;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.adapter.AbstractStepAdapter;
import com.stepstone.stepper.internal.ColorableProgressBar;

/**
 * ProgressBarStepperType is composed of a ColorableProgressBar that shows the current step progress of the StepperLayout.
 * It reacts to step changes and scales accordingly.
 */
public class ProgressBarStepperType extends AbstractStepperType {

    private final ColorableProgressBar mProgressBar;

    public ProgressBarStepperType(StepperLayout stepperLayout) {
        super(stepperLayout);

        mProgressBar = (ColorableProgressBar) stepperLayout.findViewById(R.id.ms_stepProgressBar);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setProgressColor(getSelectedColor());
        mProgressBar.setProgressBackgroundColor(getUnselectedColor());
    }

    @Override
    public void onStepSelected(int newStepPosition) {
        // Positions are 0-based, so one is added to make the last step fill the bar: with 4 steps
        // the max is 4, and position 3 gives progress 4.
        mProgressBar.setProgress(newStepPosition + 1);
    }

    @Override
    public void onNewAdapter(@NonNull AbstractStepAdapter stepAdapter) {
        final int stepCount = stepAdapter.getCount();

        mProgressBar.setMax(stepAdapter.getCount());
        // With zero or one step the bar is set to GONE, overriding the VISIBLE set in the
        // constructor.
        mProgressBar.setVisibility(stepCount > 1 ? View.VISIBLE : View.GONE);
    }
}
