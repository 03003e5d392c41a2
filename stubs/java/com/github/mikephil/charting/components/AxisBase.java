// Stand-in for MPAndroidChart's AxisBase: the settings the X and Y axes share.
package com.github.mikephil.charting.components;

public abstract class AxisBase {

    /** No effect here: the stand-in draws no axes. */
    public void setEnabled(boolean enabled) {
    }

    /** No effect here: the stand-in draws no grid. */
    public void setDrawGridLines(boolean drawGridLines) {
    }

    /** No effect here: the stand-in draws no axis labels. */
    public void setTextColor(int textColor) {
    }
}
