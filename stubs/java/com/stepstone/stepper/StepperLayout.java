// Small stand-in for the stepper library, written for this project: only what ProgressBarStepperType uses.
package com.stepstone.stepper;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.stepstone.stepper.internal.ColorableProgressBar;

/**
 * A vertical LinearLayout holding the step progress bar (id R.id.ms_stepProgressBar, hidden until a
 * stepper type shows it) and the colours for selected and unselected steps.
 */
public class StepperLayout extends LinearLayout {

    private int mSelectedColor = Color.DKGRAY;
    private int mUnselectedColor = Color.LTGRAY;

    public StepperLayout(Context context) {
        this(context, null);
    }

    public StepperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        ColorableProgressBar progressBar = new ColorableProgressBar(context);
        progressBar.setId(R.id.ms_stepProgressBar);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public int getSelectedColor() {
        return mSelectedColor;
    }

    public int getUnselectedColor() {
        return mUnselectedColor;
    }
}
