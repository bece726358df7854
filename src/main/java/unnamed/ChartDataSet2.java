/*
 * Contract for a chart data set of ChartEntry values. It covers the x and y ranges, legend form
 * and line styling, per-index colors and value formatting, and lookup of entries by index,
 * position or x value.
 */
package unnamed;

import android.graphics.DashPathEffect;
import android.graphics.Typeface;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

public interface ChartDataSet2<T extends ChartEntry> {
    float getXMax();

    Legend.LegendForm getLegendForm();

    boolean isDrawIconsEnabled();

    float getFormSize();

    float getValueTextSize();

    ValueFormatter getValueFormatter();

    int getColorByIndex(int index);

    List<Integer> getColors();

    String getLabel();

    int getEntryIndex(int entry);

    void setValueFormatter(ValueFormatter formatter);

    int getEntryCount();

    boolean isStacked();

    float getFormLineWidth();

    boolean isHighlightEnabled();

    float getXMin();

    boolean isDashedLine();

    MPPointF getIconsOffset();

    float getYMin();

    float getYMax();

    boolean isVisible();

    int getEntryPosition(T entry);

    void calcMinMax(float fromX, float toX);

    int getColorCount();

    List<T> getEntriesForXValue(float xValue);

    YAxis.AxisDependency getAxisDependency();

    T getEntryForXY(float x, float y);

    Typeface getValueTypeface();

    T getEntryForIndex(int index);

    /**
     * The MPAndroidChart Rounding value decides which neighbouring entry is returned when none
     * sits exactly at xValue.
     */
    T getEntryForXValue(float xValue, float closestToY, DataSet.Rounding rounding);

    DashPathEffect getDashPathEffect();

}
