// Stand-in for MPAndroidChart's PieChart: keeps the data handed to it and draws a plain pie, one slice per entry with its label and value.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Description description = new Description();
    private PieData data;
    private boolean usePercentValues;
    private boolean drawHole = true;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private int entryLabelColor = Color.WHITE;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public void setDescription(Description description) {
        this.description = description;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
        invalidate();
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
        invalidate();
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, unlike MPAndroidChart, which writes its no-data
        // text; it also draws no legend, which the library shows by default.
        if (data == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        float density = getResources().getDisplayMetrics().density;
        float textSize = data.getValueTextSize() * density;
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        float w = getWidth() - getPaddingLeft() - getPaddingRight(), h = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + w / 2, cy = getPaddingTop() + h / 2, r = Math.min(w, h) * 0.45f;
        float total = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += Math.max(set.getEntryForIndex(i).getValue(), 0);
        }
        if (total > 0 && r > 0) {
            RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
            float angle = -90;
            for (int i = 0; i < set.getEntryCount(); i++) {
                float sweep = Math.max(set.getEntryForIndex(i).getValue(), 0) / total * 360;
                paint.setColor(set.getColor(i));
                canvas.drawArc(oval, angle, sweep, true, paint);
                angle += sweep;
            }
            if (drawHole) {
                paint.setColor(0x64FFFFFF);
                canvas.drawCircle(cx, cy, r * transparentCircleRadius / 100, paint);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(cx, cy, r * holeRadius / 100, paint);
            }
            float labelRadius = drawHole ? r * (1 + holeRadius / 100) / 2 : r * 0.6f;
            angle = -90;
            for (int i = 0; i < set.getEntryCount(); i++) {
                float value = Math.max(set.getEntryForIndex(i).getValue(), 0);
                float sweep = value / total * 360;
                if (sweep > 0) {
                    double mid = Math.toRadians(angle + sweep / 2);
                    float x = cx + labelRadius * (float) Math.cos(mid), y = cy + labelRadius * (float) Math.sin(mid);
                    paint.setColor(entryLabelColor);
                    canvas.drawText(set.getEntryForIndex(i).getLabel(), x, y, paint);
                    paint.setColor(data.getValueTextColor());
                    // This stub appends " %" itself when percent values are on; in MPAndroidChart
                    // that setting only turns the values into percentages, and the sign comes from
                    // a PercentFormatter set on the data.
                    canvas.drawText(usePercentValues ? format(value / total * 100) + " %" : format(value), x, y + textSize, paint);
                }
                angle += sweep;
            }
        }
        if (description != null && description.isEnabled() && description.getText() != null) {
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom() - textSize * 0.2f, paint);
        }
    }

    private static String format(float value) {
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }
}
