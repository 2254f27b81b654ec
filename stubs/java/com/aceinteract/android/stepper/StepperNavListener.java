package com.aceinteract.android.stepper;

/**
 * Stand-in for android-stepper's StepperNavListener (com.aceinteract.android.stepper, not served
 * by any registry here): told when the StepperNavigationView reaches another step, and when Next
 * is asked for on the last step.
 */
public interface StepperNavListener {

    void onStepChanged(int stepPosition);

    void onCompleted();
}
