// Stand-in for MPAndroidChart's BarChart: keeps the data handed to it and draws plain bars, each with its value on top and its x-axis label under it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends View {
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private boolean drawValueAboveBar = true;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
        invalidate();
    }

    /**
     * This stub only redraws at once and ignores the duration, while MPAndroidChart grows the bars
     * up from zero over the given milliseconds.
     */
    public void animateY(int durationMillis) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, unlike MPAndroidChart, which writes its no-data
        // text; it also never draws the legend, axis lines or grid lines that the library shows by
        // default.
        if (data == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float textSize = data.getValueTextSize() * density;
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        float left = getPaddingLeft(), right = getWidth() - getPaddingRight();
        float top = getPaddingTop() + textSize * 1.5f, bottom = getHeight() - getPaddingBottom() - textSize * 1.5f;
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = 0;
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (maxX >= minX && bottom > top) {
            float slot = (right - left) / (maxX - minX + 1);
            float scale = maxY > 0 ? (bottom - top) / maxY : 0;
            for (IBarDataSet set : data.getDataSets()) {
                for (int i = 0; i < set.getEntryCount(); i++) {
                    BarEntry e = set.getEntryForIndex(i);
                    float cx = left + (e.getX() - minX + 0.5f) * slot;
                    // Negative values are clamped to a zero-height bar in this stub, while
                    // MPAndroidChart draws them below the zero line.
                    float barTop = bottom - Math.max(e.getY(), 0) * scale;
                    paint.setColor(set.getColor(i));
                    canvas.drawRect(cx - slot * 0.425f, barTop, cx + slot * 0.425f, bottom, paint);
                    paint.setColor(Color.BLACK);
                    boolean above = drawValueAboveBar || bottom - barTop < textSize * 1.5f;
                    canvas.drawText(format(e.getY()), cx, above ? barTop - textSize * 0.3f : barTop + textSize * 1.1f, paint);
                    String label = xAxis.getValueFormatter() != null ? xAxis.getValueFormatter().getFormattedValue(e.getX()) : format(e.getX());
                    canvas.drawText(label, cx, bottom + textSize * 1.2f, paint);
                }
            }
        }
        if (description.isEnabled() && description.getText() != null) {
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), right, getHeight() - getPaddingBottom() - textSize * 0.2f, paint);
        }
    }

    private static String format(float value) {
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }
}
