// Stand-in for MPAndroidChart's YAxis: the plain drawing has no y axis (bars start at 0), so its settings change nothing.
package com.github.mikephil.charting.components;

public class YAxis {
    public void setGranularity(float granularity) {
    }

    public void setAxisMinimum(float min) {
    }

    public void setDrawLabels(boolean enabled) {
    }
}
