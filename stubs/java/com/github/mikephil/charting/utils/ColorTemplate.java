// Stand-in for MPAndroidChart's ColorTemplate: turns "#rrggbb" into an opaque colour int.
package com.github.mikephil.charting.utils;

public class ColorTemplate {
    public static int rgb(String hex) {
        return 0xFF000000 | Integer.parseInt(hex.replace("#", ""), 16);
    }
}
