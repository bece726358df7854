// Stand-in for MPAndroidChart (com.github.mikephil.charting.components.XAxis), which no registry serves.
// Written from the project's callers (AutoSteeringTestFragment): where the axis sits, whether its line
// and labels are drawn, their colour and the smallest step between labels.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class XAxis {

    public enum XAxisPosition {
        BOTTOM
    }

    private XAxisPosition position = XAxisPosition.BOTTOM;
    private boolean drawLabels;
    private boolean drawAxisLine;
    private int color = Color.BLACK;
    private float labelStep;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    /** Draw the value labels along the axis. */
    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    /** Draw the axis line. */
    public void setDrawAxisLine(boolean enabled) {
        this.drawAxisLine = enabled;
    }

    /** Colour of the axis line and labels. */
    public void setColor(int color) {
        this.color = color;
    }

    /** Smallest step between two labels, in x units; the labels fall on multiples of it. */
    public void setLabelStep(float step) {
        this.labelStep = step;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public int getColor() {
        return color;
    }

    public float getLabelStep() {
        return labelStep;
    }
}
