package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's YAxis (not served by any registry here): a vertical value axis,
 * left or right of the plot.
 */
public class YAxis extends AxisBase {

    /** Which of the two Y axes a data set is scaled against. */
    public enum AxisDependency {
        LEFT
    }

    private boolean mDrawZeroLine = false;

    public void setDrawZeroLine(boolean enabled) {
        mDrawZeroLine = enabled;
    }

    public boolean isDrawZeroLineEnabled() {
        return mDrawZeroLine;
    }
}
