/*
 * Detects that a vehicle has driven away from its first reported position and come back near it,
 * then reports completion to the listener. The constructor registers locationReceiver. The first
 * coordinate becomes both startPoint and previousPoint. Each later coordinate is shifted by
 * projectToField, using the heading from previousPoint, and then updateState compares its distance
 * from startPoint with the effective vehicle width. Once the measurement finishes, stop
 * unregisters the receiver, so no further coordinates arrive.
 */
package hu.ralnovik.navigation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import math.geom2d.Point2D;
import math.geom2d.line.Line2D;

import unnamed.ParcelablePoint;

public class FieldAreaMeasurementHelper {

    public interface FieldAreaMeasurementListener {
        void onFinished();
    }

    public String logTag = "FieldAreaMeasurementHelper";
    public FieldAreaMeasurementListener listener;
    /**
     * Set by stop; once true, updateState cannot finish again and stop skips unregistering.
     */
    public boolean finished = false;
    public boolean started = false;
    /**
     * Holds the raw first coordinate, never projected, while later coordinates are projected
     * before being compared with it; stop sets it back to null.
     */
    public Point2D startPoint = null;
    public Point2D previousPoint = null;
    public ParcelablePoint currentCoordinate;

    public final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(IntentFilters.NEW_LOCATION_INTENT.name()))
            {
                ParcelablePoint newCoordinate = intent.getParcelableExtra("COORDINATE_IN_METER");
                if(newCoordinate != null) {
                    // The first fix only sets the anchors, because there is no heading yet to
                    // project with and no distance to measure.
                    if(previousPoint == null) {
                        previousPoint = new Point2D(newCoordinate.pointX, newCoordinate.pointY);
                        startPoint = new Point2D(newCoordinate.pointX, newCoordinate.pointY);
                    }
                    else {
                        // Projection must use the previous fix before previousPoint moves on;
                        // updating previousPoint first would make the direction line zero length.
                        currentCoordinate = projectToField(newCoordinate);
                        updateState();
                        previousPoint = new Point2D(newCoordinate.pointX, newCoordinate.pointY);
                    }
                }
            }
        }
    };

    public FieldAreaMeasurementHelper(FieldAreaMeasurementListener listener) {
        this.listener = listener;
        this.finished = false;
        this.started = false;

        LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).registerReceiver(locationReceiver, IntentFilters.NEW_LOCATION_INTENT.getFilter());
        UserSettingsSingleton.getInstance().getVehicleWidth();

        FileLog.i(logTag, "FieldAreaMeasurementHelper started.");
    }

    public final void updateState() {
        // Starting requires the distance() value to exceed the width, and finishing requires it below the
        // width. A value equal to the width changes neither state.
        if(!started && currentCoordinate != null && startPoint != null && startPoint.distance(currentCoordinate.toPoint2D()) > UserSettingsSingleton.getInstance().getEffectiveVehicleWidth()) {
            started = true;
            finished = false;

            FileLog.i(logTag, "hasStarted");
        }
        // Both checks use the same distance, so one fix cannot both start and finish: with width
        // 3, distances of 4 and then 2 start and then finish the measurement.
        if(started && !finished && currentCoordinate != null && startPoint != null && startPoint.distance(currentCoordinate.toPoint2D()) < UserSettingsSingleton.getInstance().getEffectiveVehicleWidth()) {
            stop();
            // A null listener still lets the measurement stop.
            if(listener != null) {
                FileLog.i(logTag, "listener.onFinished");
                listener.onFinished();
            }
        }
    }

    public void stop() {
        FileLog.i(logTag, "FieldAreaMeasurementHelper finished.");
        // Repeated calls only log, so the receiver is unregistered at most once.
        if(!this.finished) {
            LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).unregisterReceiver(locationReceiver);
            startPoint = null;
            finished = true;
        }
    }

    /**
     * Projects the coordinate by the antenna offsets, using the direction from the previous point
     *
     * @param coordInMeter Current coordinate in meters
     * @return The projected coordinate, or null without a previous point or coordinate
     */
    public final ParcelablePoint projectToField(ParcelablePoint coordInMeter)
    {
        if (previousPoint == null || coordInMeter == null)
        {
            return null;
        }

        double horizontalOffset = UserSettingsSingleton.getInstance().getAntennaHorisontalOffset();
        ParcelablePoint projected = coordInMeter;
        // A horizontal offset of 0.05 or less in magnitude returns the input object itself, and
        // the vertical offset is then ignored as well.
        if (Math.abs(horizontalOffset) > 0.05)
        {
            double verticalOffset = UserSettingsSingleton.getInstance().getAntennaVerticalOffset();

            // Its end point is the current position, so both parallel shifts are measured from
            // there.
            Line2D directionAnchor = new Line2D(previousPoint.x(), previousPoint.y(),
                    coordInMeter.pointX, coordInMeter.pointY); // Line of vehicle direction
            // Line from the actual position to the point offset by the horizontal offset
            Line2D projectionLine = new Line2D(directionAnchor.p2, directionAnchor.parallel(horizontalOffset).p2);
            // End point of the projection line offset by the vertical offset
            projected = new ParcelablePoint(projectionLine.parallel(verticalOffset).p2);
        }
        return projected;
    }

}
