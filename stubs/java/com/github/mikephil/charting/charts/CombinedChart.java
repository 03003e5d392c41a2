// Stand-in for MPAndroidChart's CombinedChart: draws the line data of its CombinedData as polylines.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class CombinedChart extends Chart<CombinedData> {
    public enum DrawOrder {
        BAR, BUBBLE, LINE, CANDLE, SCATTER
    }

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CombinedChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** No effect here: line data is the one layer drawn. */
    public void setDrawOrder(DrawOrder[] order) {
    }

    /** No effect here: no border is drawn. */
    public void setDrawBorders(boolean enabled) {
    }

    /** No effect here: the stand-in takes no touch input. */
    public void setDragEnabled(boolean enabled) {
    }

    /** No effect here: the stand-in takes no touch input. */
    public void setTouchEnabled(boolean enabled) {
    }

    /** No effect here: the stand-in takes no touch input. */
    public void setScaleEnabled(boolean enabled) {
    }

    /**
     * Each line set is a polyline across the content area, x spread evenly by index; y spans its
     * axis's fixed min/max where set, else the line data's min/max.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CombinedData data = getData();
        if (data == null || data.getLineData() == null) {
            return;
        }
        LineData lineData = data.getLineData();
        RectF area = getContentRect();
        float xStep = area.width() / Math.max(1, data.getXValCount() - 1);
        float density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        for (LineDataSet set : lineData.getDataSets()) {
            YAxis axis = getAxis(set.getAxisDependency());
            float min = axis.getAxisMinValue() != null ? axis.getAxisMinValue() : lineData.getYMin();
            float max = axis.getAxisMaxValue() != null ? axis.getAxisMaxValue() : lineData.getYMax();
            float range = max > min ? max - min : 1f;
            Path path = new Path();
            boolean first = true;
            for (Entry e : set.getYVals()) {
                float x = area.left + e.getXIndex() * xStep;
                float y = area.bottom - (e.getVal() - min) / range * area.height();
                if (first) {
                    path.moveTo(x, y);
                    first = false;
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(path, paint);
        }
    }
}
