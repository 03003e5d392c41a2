// Stand-in for MPAndroidChart's (old API) ChartData: the x labels and the data sets of a chart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {
    private final List<String> xVals;
    private final List<T> dataSets = new ArrayList<>();

    public ChartData() {
        this(new ArrayList<String>());
    }

    public ChartData(List<String> xVals) {
        this.xVals = xVals;
    }

    public List<String> getXVals() {
        return xVals;
    }

    /** Number of x positions: one per label, or more if an entry's index lies beyond the labels. */
    public int getXValCount() {
        int count = xVals.size();
        for (T set : getDataSets()) {
            for (Entry e : set.getYVals()) {
                count = Math.max(count, e.getXIndex() + 1);
            }
        }
        return count;
    }

    public void addDataSet(T set) {
        dataSets.add(set);
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    /** Smallest value over all entries (0 when there are none). */
    public float getYMin() {
        float min = Float.POSITIVE_INFINITY;
        for (T set : getDataSets()) {
            for (Entry e : set.getYVals()) {
                min = Math.min(min, e.getVal());
            }
        }
        return min == Float.POSITIVE_INFINITY ? 0f : min;
    }

    /** Largest value over all entries (0 when there are none). */
    public float getYMax() {
        float max = Float.NEGATIVE_INFINITY;
        for (T set : getDataSets()) {
            for (Entry e : set.getYVals()) {
                max = Math.max(max, e.getVal());
            }
        }
        return max == Float.NEGATIVE_INFINITY ? 0f : max;
    }
}
