/*
 * Draws a live measuring line from a fixed start point to the latest point. startMeasurement turns
 * on the measuring flag. The first point accepted after that becomes the start and gets a circle
 * drawn around it. Each accepted point, the first included, then redraws the line from that start.
 * stopMeasurement clears the flag and the start, then removes the drawn objects named with the
 * AREALINEPREFIX_ prefix.
 */
package unnamed;

import com.privotor.display.S3GlobalDefinitions;

import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.Random;

import math.geom2d.Point2D;

public class FieldAreaCalculator {

    public boolean measuring = false;
    public ParcelablePoint startPoint = null;

    public FieldAreaCalculator() {
        FileLog.i("FieldAreaCalculator", "FieldAreaCalculator called...");
    }

    public final void drawAreaLine(ParcelablePoint aStartPoint, ParcelablePoint aEndPoint) {
        S3GlobalDefinitions.onSetHighlightedLine("AREALINEPREFIX_LINE", "", 0x3F, aStartPoint.pointX, aStartPoint.pointY, aEndPoint.pointX, aEndPoint.pointY,
                0.3, S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE);
    }

    public String circleName = "";

    public final void drawStartCircle(Point2D aPoint) {
        FileLog.i("FieldAreaCalculator", "drawStartCircle called...");
        final double radius = UserSettingsSingleton.getInstance().getEffectiveVehicleWidth();
        StringBuilder sb = new StringBuilder();
        sb.append("<CURVE-COORDS>");
        // Dividing the angle by n_step - 1 makes i = 49 land on 2π, so the 50th vertex repeats the
        // first and closes the ring; for example, i = 0 gives (x + radius, y).
        final int n_step = 50;
        for (int i = 0; i < n_step; i++) {
            double x = aPoint.x() + (radius * Math.cos(i * 2.0 * Math.PI / (n_step - 1)));
            // The point's y coordinate is written as the z attribute of each vertex.
            double z = aPoint.y() + (radius * Math.sin(i * 2.0 * Math.PI / (n_step - 1)));
            // String.format uses the default locale, which may write commas as decimal separators;
            // the replace(',', '.') before drawing turns them back into dots.
            sb.append("<C n=\"" + i + "\" " + "x=\"" + String.format("%.3f",x) + "\" z=\"" + String.format("%.3f", z) + "\"/>\n");
        }
        sb.append("</CURVE-COORDS>");
        circleName = "AREALINEPREFIX_CIRCLE" + new Random(10);
        S3GlobalDefinitions.onDrawCurve2(circleName, sb.toString().replace(',','.'), S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE, 0.3, 0x3F, 0, S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE_VERT, S3GlobalDefinitions.DISABLE);
    }

    public final void hideStartCircle() {
        FileLog.i("FieldAreaCalculator", "hideStartCircle called...");
        // Called with the prefix shared by the circle name and the line name.
        S3GlobalDefinitions.onDeleteNamedObjects("AREALINEPREFIX_");

        //hide line
        S3GlobalDefinitions.onSetHighlightedLine("AREALINEPREFIX_LINE", "", 0x3F, 0, 0, 0, 0,
                0.3, S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE);
        // The line is first reset to all-zero coordinates and then deleted by its full name.
        S3GlobalDefinitions.onDeleteNamedObjects("AREALINEPREFIX_LINE");
    }

    public void addMeasurementPoint(ParcelablePoint aPoint) {
        // Points are ignored while measuring is off, so a point that arrives before
        // startMeasurement never becomes the start.
        if(!measuring || aPoint == null)
            return;
        if(startPoint == null)
        {
            // A new point is built from the coordinates, so the start does not share the caller's
            // object.
            startPoint = new ParcelablePoint(aPoint.pointX, aPoint.pointY);
            //draw circle for startpoint
            drawStartCircle(startPoint.toPoint2D());
        }

        ParcelablePoint endPoint = new ParcelablePoint(aPoint.pointX, aPoint.pointY);
        drawAreaLine(startPoint, endPoint);
    }

    public void startMeasurement() {
        FileLog.i("FieldAreaCalculator", "setMeasurementStarted called...");
        measuring = true;
    }
    public void stopMeasurement() {
        FileLog.i("FieldAreaCalculator", "setMeasurementStopped called...");

        measuring = false;
        // Clearing the start makes the next measurement take a fresh start point.
        startPoint = null;
        hideStartCircle();
    }
}
