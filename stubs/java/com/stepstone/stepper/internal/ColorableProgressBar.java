// Small stand-in for the stepper library, written for this project: only what ProgressBarStepperType uses.
package com.stepstone.stepper.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.ColorInt;
import android.view.Gravity;
import android.widget.ProgressBar;

/**
 * A horizontal ProgressBar drawn in two plain colours: the progress part and the track behind it.
 */
public class ColorableProgressBar extends ProgressBar {

    private int mProgressColor = Color.DKGRAY;
    private int mProgressBackgroundColor = Color.LTGRAY;

    public ColorableProgressBar(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        applyColors();
    }

    public void setProgressColor(@ColorInt int progressColor) {
        mProgressColor = progressColor;
        applyColors();
    }

    public void setProgressBackgroundColor(@ColorInt int backgroundColor) {
        mProgressBackgroundColor = backgroundColor;
        applyColors();
    }

    /**
     * The background layer fills the bar; the progress layer is clipped from the start side to the
     * current progress, as ProgressBar does for the layers with these two ids.
     */
    private void applyColors() {
        ClipDrawable progress = new ClipDrawable(new ColorDrawable(mProgressColor), Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{new ColorDrawable(mProgressBackgroundColor), progress});
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        setProgressDrawable(layers);
    }
}
