/*
 * Runs ProgressBarStepperType on a real StepperLayout under Robolectric. It checks that the bar's
 * background layer takes the unselected color, that max equals the step count, that progress is
 * the selected index plus one, and that the bar hides when there is only one step.
 */
package com.stepstone.stepper.type;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

import com.stepstone.stepper.R;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.adapter.AbstractStepAdapter;
import com.stepstone.stepper.internal.ColorableProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ProgressBarStepperTypeTest {

    @Test
    public void showsOneBasedProgressAndHidesForOneStep() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StepperLayout stepper = new StepperLayout(activity);
        ProgressBarStepperType type = new ProgressBarStepperType(stepper);
        // The bar comes from the stepper's own layout, which is the view the type changes.
        ColorableProgressBar bar = stepper.findViewById(R.id.ms_stepProgressBar);
        LayerDrawable layers = (LayerDrawable) bar.getProgressDrawable();
        assertEquals(stepper.getUnselectedColor(), ((ColorDrawable) layers.findDrawableByLayerId(android.R.id.background)).getColor());

        type.onNewAdapter(steps(4));
        // Index 2 of 4 steps gives progress 3 of max 4, so the first step already shows one part
        // filled.
        type.onStepSelected(2);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(4, bar.getMax());
        assertEquals(3, bar.getProgress());

        // A new adapter with a single step hides the bar with no step selection needed.
        type.onNewAdapter(steps(1));
        assertEquals(View.GONE, bar.getVisibility());
    }

    /**
     * The adapter only answers getCount, which is all these checks use.
     */
    private AbstractStepAdapter steps(final int count) {
        return new AbstractStepAdapter() {
            @Override
            public int getCount() {
                return count;
            }
        };
    }
}
