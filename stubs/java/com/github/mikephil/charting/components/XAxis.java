// Stand-in for MPAndroidChart's XAxis: where the x labels go.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition {
        TOP, BOTTOM
    }

    /** No effect here: the stand-in draws no axis labels. */
    public void setPosition(XAxisPosition position) {
    }
}
