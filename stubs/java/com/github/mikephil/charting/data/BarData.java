// Stand-in for MPAndroidChart's BarData: the bar sets a BarChart shows and the size of their value text.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData {
    private final List<IBarDataSet> dataSets;
    private float valueTextSize = 10f;

    public BarData(List<IBarDataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public List<IBarDataSet> getDataSets() {
        return dataSets;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }
}
