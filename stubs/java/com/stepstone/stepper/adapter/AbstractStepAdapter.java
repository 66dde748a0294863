// Small stand-in for the stepper library, written for this project: only what ProgressBarStepperType uses.
package com.stepstone.stepper.adapter;

/**
 * Supplies the steps of a stepper; only their number is used here.
 */
public abstract class AbstractStepAdapter {

    public abstract int getCount();
}
