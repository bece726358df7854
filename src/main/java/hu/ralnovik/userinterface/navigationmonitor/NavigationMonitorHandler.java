/*
 * Turns navigation broadcasts into updates of a deviation monitor and a steering bar. Location
 * broadcasts build a route vector from the last two fixes. State and reference-line broadcasts set
 * the navigation state and the reference direction. Info broadcasts carry the signed distance that
 * drives both displays, along with land-edge and alarm handling. The route vector, the reference
 * direction and the state together decide the angles and signs, and the last two fixes are static
 * fields, so every instance reads and writes the same pair.
 */
package hu.ralnovik.userinterface.navigationmonitor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.ralnovik.alarm.Alarm;
import hu.ralnovik.compoundcontrols.NavigationBar;
import hu.ralnovik.compoundcontrols.NavigationMonitor;
import hu.ralnovik.coordinatesystem.VectorsAngleCalculator;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.navigation.NavigationState;
import hu.ralnovik.singletons.NavigationVariablesSingleton;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import math.geom2d.Point2D;
import math.geom2d.Vector2D;

import unnamed.CurveLine;
import unnamed.GaugeListener;
import unnamed.ParcelablePoint;

/**
 * Drives the navigation monitor and bar from local broadcasts: reference line, state, location and
 * distance info. The receivers are registered in the constructor and removed once, by
 * unregisterReceivers or onDetachedFromWindow.
 */
public class NavigationMonitorHandler implements GaugeListener {
    public NavigationMonitor navigationMonitor;
    public NavigationBar navigationBar;
    /**
     * Set once the receivers are unregistered; it guards both unregisterReceivers and
     * onDetachedFromWindow, so only the first of them to run does its work.
     */
    public boolean stopped = false;
    public double lineWidth = 0.0;

    /**
     * Degrees per unit of distance, set by computeAngleFactor; lineWidth must be set first.
     */
    public double angleFactor = 0.0;

    /**
     * Read on each info broadcast to show or hide the monitor, so a change takes effect only with
     * the next broadcast.
     */
    public boolean guidanceEnabled = true;

    public NavigationState navigationState;

    public static Point2D currentLocation;

    public static Point2D previousLocation;

    public Vector2D routeVector;

    public VectorsAngleCalculator angleCalculator = null;

    public Point2D targetPoint;

    /**
     * Copied from currentLocation when the paused state arrives; it is null if no fix had been
     * received yet.
     */
    public Point2D pausedLocation;

    public Context context;

    public final BroadcastReceiver navigationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // One receiver serves two actions, which is why the constructor registers it under two
            // filters.
            if(intent.getAction().equals(IntentFilters.NAVIGATION_INTENT.name())) {
                CurveLine navigationLine = intent.getParcelableExtra("NAVIGATION_REFERENCE_LINE");
                if(navigationLine != null) {
                   // The reference direction is the end point minus the start point; for example,
                   // start (0,0) and end (3,4) give (3,4).
                   initAngleCalculator(new Vector2D(navigationLine.endPoint.pointX - navigationLine.startPoint.pointX, navigationLine.endPoint.pointY - navigationLine.startPoint.pointY));
                }            }
            if(intent.getAction().equals(IntentFilters.NAVIGATION_STATE_INTENT.name())) {
                // A missing extra gives 0, the first NavigationState constant; a code outside the
                // enum's range throws from the array lookup.
                int stateCode = intent.getIntExtra("NAVIGATION_STATE", 0);
                navigationState = NavigationState.values()[stateCode];
                if(navigationState == NavigationState.NAVIGATION_GUIDING_PAUSED) {
                    pausedLocation = currentLocation;
                }
            }
        }
    };

    public final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(IntentFilters.NEW_LOCATION_INTENT.name())) {
                ParcelablePoint parcelablePoint = intent.getParcelableExtra("COORDINATE_IN_METER");
                if(parcelablePoint != null) {
                    // The first fix only seeds previousLocation. From the second fix on,
                    // onLocationChanged builds a route vector before the pair moves forward.
                    currentLocation = new Point2D(parcelablePoint.pointX, parcelablePoint.pointY);
                    if(previousLocation != null) {
                        onLocationChanged();
                    }
                    previousLocation = currentLocation;
                }
            }
        }
    };

    public final BroadcastReceiver infoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            double distance = intent.getDoubleExtra("NAVIGATION_DISTANCE", 0.0);
            CurveLine referenceLine = intent.getParcelableExtra("NAVIGATION_LINE");
            if(referenceLine != null) {
                // A reference line in the info intent replaces the angle calculator, so
                // getRouteAngle and isReversed measure against the newest line.
                initAngleCalculator(referenceLine.getLine().direction());
            }
            boolean landEdge = intent.getBooleanExtra("NAVIGATION_LAND_EDGE", false);

            if(guidanceEnabled) {
                setMonitorVisibility(View.VISIBLE);
            } else {
                setMonitorVisibility(View.INVISIBLE);
            }

            // On a land edge the indicator is turned on and the distance is ignored. Otherwise a
            // zero distance skips guidance but still turns the indicator off.
            if(landEdge) {
                setLandEdge(true);
            } else {
                if(distance != 0.0) {
                    updateGuidance(distance, referenceLine);
                    if(navigationBar != null) {
                        Double angle = getRouteAngle();
                        if(angle == null) {
                            // Without a route angle (no state, no route vector, no reference
                            // line, or paused), this returns before setLandEdge(false), so the
                            // indicator keeps its last state.
                            return;
                        }
                        int sign = 1;
                        // An angle in [0,90] or above 270 flips the sign of the distance, and any
                        // other angle keeps it. Example: distance 2.5 at angle 30 gives -2.5 and
                        // at angle 180 gives 2.5, while distance -2.5 at angle 30 gives 2.5.
                        if(distance > 0.0) {
                            if(angle > 270.0 || (angle >= 0.0 && angle <= 90.0)) {
                                sign = -1;
                            } else {
                                sign = 1;
                            }
                        } else {
                            if(angle > 270.0 || (angle >= 0.0 && angle <= 90.0)) {
                                sign = 1;
                            } else {
                                sign = -1;
                            }
                        }
                        double correctedDistance = Math.abs(distance) * sign;
                        // The alarm needs autosteering control, the navigation flag and deviation
                        // detection all to be on. With a deviation value of 0.3, distances of -0.4
                        // and 0.5 play the sound, but 0.2 does not.
                        if(UserSettingsSingleton.getInstance().isAutosteeringControlState()
                                && NavigationVariablesSingleton.getInstance().isFlag()
                                && UserSettingsSingleton.getInstance().isAlarmAutosteerDeviationDetectEnabled()) {
                            if(correctedDistance <= -UserSettingsSingleton.getInstance().getAlarmAutosteerDeviationValue()
                                    || correctedDistance >= UserSettingsSingleton.getInstance().getAlarmAutosteerDeviationValue()) {
                                Alarm.playSoundOnly(UserSettingsSingleton.getInstance().getAlarmAutosteerDeviationDetectSoundId());
                            }
                        }
                        navigationBar.updateNavigation(correctedDistance, navigationState);

                    }
                }
                setLandEdge(false);
            }
        }
    };

    public final float getDeviationAngle(double distance) {
        // Returns -1.0f when no state is set or when the state is not one of those handled below.
        if(navigationState == null) {
            return -1.0f;
        }
        switch (navigationState) {
            case NAVIGATION_INFO_PROVIDING:
            case NAVIGATION_REF_A_SET:
            case NAVIGATION_STARTED:
                // Beyond 0.55 of the line width, the angle comes from the last move toward
                // targetPoint; inside it, the angle grows linearly with distance. Example:
                // lineWidth 4 gives angleFactor 45 and a threshold of 2.2, so distance 1.0 gives
                // -45, or 45 when reversed.
                if(Math.abs(distance) > lineWidth * 0.55) {
                    return (float) VectorsAngleCalculator.getAngle(previousLocation, currentLocation, targetPoint);
                } else {
                    if(isReversed()) {
                        return (float) (distance * (angleFactor));
                    } else {
                        return (float) (distance * (angleFactor * -1.0));
                    }
                }
            case NAVIGATION_GUIDING_PAUSED:
                // While paused, the angle is taken toward the location where the pause began.
                return (float) VectorsAngleCalculator.getAngle(previousLocation, currentLocation,pausedLocation);
        }
        return -1.0f;
    }

    public final Double getRouteAngle() {
        // Returns null when the state, the route vector or the reference direction is missing, and
        // in any state other than the three below, including paused.
        if(navigationState == null || routeVector == null || angleCalculator == null) {
            return null;
        }
        switch (navigationState) {
            case NAVIGATION_INFO_PROVIDING:
            case NAVIGATION_REF_A_SET:
            case NAVIGATION_STARTED:
                // Measured against the reference direction held by angleCalculator.
                return angleCalculator.getAngleBetween(routeVector);
        }
        return null;
    }

    public final boolean isReversed() {
        if(angleCalculator == null || routeVector == null) {
            return false;
        }
        // Reversed when the route vector is more than 90 degrees from the reference direction, for
        // example 120 or -150; exactly 90 is not reversed.
        return !(90.0 >= Math.abs(angleCalculator.getAngleTo(routeVector)));
    }

    public void setMonitorVisibility(int visibility) {
        // Skips the call when the monitor already has this visibility. The bar is updated only
        // together with the monitor and is not null-checked here.
        if(visibility != navigationMonitor.getVisibility()) {
            navigationMonitor.setVisibility(visibility);
            navigationBar.setVisibilityCode(visibility);
        }
    }

    public final void computeAngleFactor() {
        // Example: lineWidth 4 gives 90 / 2 = 45, while lineWidth 0 gives Infinity under double
        // division.
        angleFactor = (90.0 / Math.abs(lineWidth / 2.0));
    }

    public final void setLandEdge(boolean on) {
        navigationMonitor.setIndicatorState(on);
    }

    public final void updateGuidance(double distance, CurveLine referenceLine) {
        if (navigationState != null) {
            // Does nothing until a navigation state has been received.
            navigationMonitor.updateNavigation(distance,
                    getDeviationAngle(distance), navigationState);
            int sign = 1;
            if(Math.abs(distance) < lineWidth) {
                sign = -1;
            } else if(Math.abs(distance) == lineWidth) {
                sign = 0;
            } else {
                sign = 1;
            }
        }
    }

    public final void onLocationChanged() {
        if(previousLocation == null) {
            return;
        }
        // The route vector is updated even when the state or the reference direction is missing,
        // so isReversed can use it once they arrive.
        setRouteVector(new Vector2D(currentLocation.x() - previousLocation.x(), currentLocation.y() - previousLocation.y()));
        if(navigationState == null || angleCalculator == null) {
            return;
        }
        switch (navigationState) {
            case NAVIGATION_INFO_PROVIDING:
                navigationMonitor.resetDisplay();
                break;
            case NAVIGATION_GUIDING_PAUSED:
                navigationMonitor.showDistanceAndArrow();
                // Uses the straight-line distance from the pause location, and the bar is sent 0.0
                // instead of a signed distance.
                double distance = currentLocation.distance(pausedLocation);
                navigationMonitor.updateNavigation(distance,
                        getDeviationAngle(distance), navigationState);
                if(navigationBar != null) {
                    navigationBar.updateNavigation(0.0, navigationState);
                }
                break;

        }
    }

    public final void setRouteVector(Vector2D vector2D) {
        this.routeVector = vector2D;
    }

    /**
     * Constructor
     * @param navigationMonitor Navigation monitor display
     * @param navigationBar Navigation bar display
     * @param activity the hosting activity
     * @param context context needed to register BroadcastReceivers
     * @param lineWidth width of the navigation lines
     */


    public NavigationMonitorHandler(
            NavigationMonitor navigationMonitor,
            NavigationBar navigationBar,
            Activity activity,
            Context context,
            double lineWidth){
        this.context = context;
        this.navigationMonitor = navigationMonitor;
        // Both displays are given this handler and both are dereferenced here, so neither may be
        // null.
        this.navigationMonitor.setResource(this);

        this.navigationBar = navigationBar;
        this.navigationBar.setConnectionHandle(this);

        this.lineWidth = lineWidth;
        // lineWidth is stored first because computeAngleFactor reads it.
        computeAngleFactor();
        LocalBroadcastManager.getInstance(this.context).registerReceiver(navigationReceiver, IntentFilters.NAVIGATION_INTENT.getFilter());
        LocalBroadcastManager.getInstance(this.context).registerReceiver(navigationReceiver, IntentFilters.NAVIGATION_STATE_INTENT.getFilter());
        LocalBroadcastManager.getInstance(this.context).registerReceiver(locationReceiver, IntentFilters.NEW_LOCATION_INTENT.getFilter());
        LocalBroadcastManager.getInstance(this.context).registerReceiver(infoReceiver, IntentFilters.NAVIGATION_INFO_INTENT.getFilter());
        navigationBar.setDistanceSteps(lineWidth);
        navigationMonitor.setThreshold(lineWidth);
    }

    public void setBarVisible(boolean visibility) {
        if(navigationBar != null) {
            // The flag is passed unchanged to setArrowsHidden.
            navigationBar.setArrowsHidden(visibility);
        }
    }

    public void setText(String text) {
        navigationMonitor.setUnit(text);
    }

    public void unregisterReceivers() {
        // Besides unregistering, this resets the bar and hides the monitor's distance and arrow,
        // which onDetachedFromWindow does not do.
        if(!stopped) {
            navigationBar.reset();
            navigationMonitor.hideDistanceAndArrow();
            LocalBroadcastManager.getInstance(context).unregisterReceiver(navigationReceiver);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(locationReceiver);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(infoReceiver);
            stopped = true;
        }

    }

    @Override
    public void onDetachedFromWindow() {
        if(!stopped) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(navigationReceiver);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(navigationReceiver);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(locationReceiver);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(infoReceiver);
            stopped = true;
        }

    }

    public void setMonitorEnabled(boolean enabled) {
        if(navigationMonitor != null) {
            navigationMonitor.setArrowVisible(enabled);
        }
    }

    public void setGuidanceEnabled(boolean guidanceEnabled) {
        this.guidanceEnabled = guidanceEnabled;
    }

    public void setBarEnabled(boolean enabled) {
        if(navigationBar != null) {
            navigationBar.setKeepVisible(enabled);
        }
    }

    public void initAngleCalculator(Vector2D vector) {
        // A fresh calculator replaces the old one on every reference-line broadcast.
        angleCalculator = new VectorsAngleCalculator(vector);
    }

    public void setBarVisibility(int visibility) {
        if(navigationBar != null) {
            navigationBar.setVisibility(visibility);
        }
    }
}
