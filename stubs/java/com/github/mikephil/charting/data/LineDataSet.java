// Stand-in for MPAndroidChart's LineDataSet: a line's points and its drawing settings.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {
    private float lineWidth = 1f;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    /** No effect here: only the line is drawn. */
    public void setDrawCircles(boolean drawCircles) {
    }

    /** No effect here: only the line is drawn. */
    public void setDrawFilled(boolean drawFilled) {
    }

    /** No effect here: only the line is drawn. */
    public void setDrawValues(boolean drawValues) {
    }

    /** No effect here: the line is drawn straight from point to point. */
    public void setCubicIntensity(float cubicIntensity) {
    }

    /** Line width in dp. */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setAxisDependency(YAxis.AxisDependency axisDependency) {
        this.axisDependency = axisDependency;
    }

    public YAxis.AxisDependency getAxisDependency() {
        return axisDependency;
    }
}
