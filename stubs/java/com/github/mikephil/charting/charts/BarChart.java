// Stand-in for MPAndroidChart's BarChart: draws each bar data set's bars, heights scaled to the largest value.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends Chart<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** No effect here: only the bars are drawn. */
    public void setDrawBarShadow(boolean enabled) {
    }

    /** No effect here: no values are drawn. */
    public void setDrawValueAboveBar(boolean enabled) {
    }

    /** No effect here: no values are drawn. */
    public void setMaxVisibleValueCount(int count) {
    }

    /** One slot per x index; each bar fills 80% of its slot, rising from the bottom. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        BarData data = getData();
        if (data == null || data.getYMax() <= 0f) {
            return;
        }
        RectF area = getContentRect();
        float max = data.getYMax();
        float slot = area.width() / data.getXValCount();
        paint.setStyle(Paint.Style.FILL);
        for (BarDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            for (BarEntry e : set.getYVals()) {
                float left = area.left + (e.getXIndex() + 0.1f) * slot;
                float top = area.bottom - Math.max(0f, e.getVal()) / max * area.height();
                canvas.drawRect(left, top, left + 0.8f * slot, area.bottom, paint);
            }
        }
    }
}
