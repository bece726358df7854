// Stand-in for MPAndroidChart (com.github.mikephil.charting.charts.LineChart), which no registry serves.
// Written from the project's callers (AutoSteeringTestFragment): a View that draws each data set of
// its LineData as a line, scaled to fit, with the x axis at the bottom.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.Locale;

public class LineChart extends View {

    private static final float TEXT_SIZE_DP = 10f;
    private static final float LINE_WIDTH_DP = 1.5f;
    private static final float CIRCLE_RADIUS_DP = 3f;

    private final XAxis xAxis = new XAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private LineData data;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    /** Sets the data to draw. The caller invalidates. */
    public void setData(LineData data) {
        this.data = data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, while MPAndroidChart writes its no-data text in
        // the middle of the view.
        if (data == null) {
            return;
        }
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin > xMax) {
            return; // no entries
        }

        float density = getResources().getDisplayMetrics().density;
        float textSize = TEXT_SIZE_DP * density;
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);

        float left = getPaddingLeft() + textSize;
        float right = getWidth() - getPaddingRight() - textSize;
        float top = getPaddingTop() + textSize * 1.5f;
        float bottom = getHeight() - getPaddingBottom() - (xAxis.isDrawLabelsEnabled() ? textSize * 1.5f : 0f);
        float sx = (right - left) / (xMax > xMin ? xMax - xMin : 1f);
        float sy = (bottom - top) / (yMax > yMin ? yMax - yMin : 1f);

        paint.setColor(xAxis.getColor());
        paint.setStrokeWidth(density);
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(left, bottom, right, bottom, paint);
        }
        if (xAxis.isDrawLabelsEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            float step = labelStep(xMin, xMax, right - left);
            for (float x = (float) Math.ceil(xMin / step) * step; x <= xMax; x += step) {
                canvas.drawText(format(x), left + (x - xMin) * sx, bottom + textSize * 1.2f, paint);
            }
        }

        // Only the x axis, the lines, the markers and the values are drawn; unlike
        // MPAndroidChart's LineChart, this stub draws no y axes, grid lines, legend or
        // description.
        for (ILineDataSet set : data.getDataSets()) {
            path.reset();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float px = left + (e.getX() - xMin) * sx;
                float py = bottom - (e.getY() - yMin) * sy;
                if (i == 0) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(LINE_WIDTH_DP * density);
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);

            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float px = left + (e.getX() - xMin) * sx;
                float py = bottom - (e.getY() - yMin) * sy;
                if (set.isDrawCirclesEnabled()) {
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(px, py, CIRCLE_RADIUS_DP * density, paint);
                }
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(set.getColor());
                    canvas.drawText(format(e.getY()), px, py - textSize * 0.6f, paint);
                }
            }
        }
    }

    /**
     * The axis label step: a multiple of the axis step, large enough that labels twice as wide as
     * the widest one fit across the width.
     */
    private float labelStep(float xMin, float xMax, float width) {
        float widest = 2f * Math.max(paint.measureText(format(xMin)), paint.measureText(format(xMax)));
        int fit = Math.max(1, (int) (width / widest));
        float needed = (xMax - xMin) / fit;
        float step = xAxis.getLabelStep();
        if (step <= 0f) {
            return needed > 0f ? needed : 1f;
        }
        return step * Math.max(1f, (float) Math.ceil(needed / step));
    }

    private static String format(float value) {
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.format(Locale.US, "%.2f", value);
    }
}
