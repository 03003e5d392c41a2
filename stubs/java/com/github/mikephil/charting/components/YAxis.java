// Stand-in for MPAndroidChart's YAxis: label position and an optional fixed value range.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private Float axisMinValue;
    private Float axisMaxValue;

    /** No effect here: the stand-in draws no axis labels. */
    public void setPosition(YAxisLabelPosition position) {
    }

    /** No limit lines can be added here, so there are none to remove. */
    public void removeAllLimitLines() {
    }

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }

    /** The fixed minimum, or null when the data's own minimum is used. */
    public Float getAxisMinValue() {
        return axisMinValue;
    }

    public void setAxisMaxValue(float max) {
        axisMaxValue = max;
    }

    /** The fixed maximum, or null when the data's own maximum is used. */
    public Float getAxisMaxValue() {
        return axisMaxValue;
    }
}
