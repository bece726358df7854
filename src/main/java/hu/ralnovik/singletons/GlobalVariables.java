/*
 * Holds shared navigation state (route data, last location, update time, scale factor, enabled
 * flag, selected line id and closest-line selection mode) in one static instance that getInstance
 * creates on first use. Fields are public, so callers can use either the accessors or the fields
 * directly. After clearInstance, the next getInstance call builds a fresh object with the
 * constructor defaults.
 */
package hu.ralnovik.singletons;

import android.content.Intent;
import android.location.Location;

import hu.ralnovik.navigation.ClosestLineSelectionMode;

import java.util.ArrayList;

import unnamed.RouteData;

// holds global variables as a singleton
public class GlobalVariables {
    public static volatile GlobalVariables instance;

    public RouteData routeData;
    public Location location;
    public long lastUpdateTime;
    public double scaleFactor;
    public boolean enabled;
    public long selectedLineId;
    public ClosestLineSelectionMode selectionMode;

    /**
     * Starts disabled with scale factor 1, the InnerLine selection mode, and -1 for both the last
     * update time and the selected line id.
     */
    public GlobalVariables() {
        new ArrayList<>();
        lastUpdateTime = -1;
        scaleFactor = 1;
        enabled = false;
        selectedLineId = -1;
        new Intent();
        this.selectionMode = ClosestLineSelectionMode.InnerLine;
    }

    /**
     * Only creates an object while the static field is null, so later calls return the same object
     * until it is cleared.
     */
    public static GlobalVariables getInstance() {
        if (instance == null) {
            instance = new GlobalVariables();
        }
        return instance;
    }

    /**
     * Clears the static field shared by every caller, but references obtained earlier still point
     * to the old object and its values.
     */
    public void clearInstance() {
        instance = null;
    }

    public ClosestLineSelectionMode getSelectionMode() { return selectionMode; }
    public RouteData getRouteData() {
        return routeData;
    }

    public Location getLocation() {
        return location;
    }

    public long getSelectedLineId() {
        return selectedLineId;
    }

    public double getScaleFactor() {
        return scaleFactor;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSelectionMode(ClosestLineSelectionMode selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setRouteData(RouteData routeData) {
        this.routeData = routeData;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    // the value is not stored
    public void setText(String text) {}

    public void setSelectedLineId(long selectedLineId) {
        this.selectedLineId = selectedLineId;
    }

    public void setScaleFactor(double scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
