/*
 * Checks one stored position against a list of polygons and plays the obstacle alarm sound for
 * each polygon that contains it. Polygons come in through the constructor or setPolygons, and the
 * position through setPosition. run reads both, using whatever position was set last.
 */
package unnamed;

import hu.ralnovik.alarm.Alarm;
import hu.ralnovik.coordinatesystem.GeneralCalculations;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.ArrayList;
import java.util.List;

import math.geom2d.Point2D;

public class GeofenceAlarmTask implements Runnable {
    public List<List<Point2D>> polygons;
    public Point2D position;
    public boolean running;


    public GeofenceAlarmTask(List<List<Point2D>> polygons) {
        this.setPolygons(polygons);
    }

    /**
     * Only the outer list is copied, so the inner point lists stay shared with the caller. Null
     * clears the polygons, and run then returns without checking anything.
     */
    public void setPolygons(List<List<Point2D>> polygons) {
        if (polygons == null) {
            this.polygons = null;
            return;
        }

        // copy polygons
        this.polygons = new ArrayList<>(polygons);
    }

    public void setPosition(Point2D position) {
        this.position = position;
        String s = "Updated. position: " + this.position;
    }


    @Override
    public void run() {
        // don't run at the same time
        if (this.running) {
            return;
        }

        if (this.polygons == null) {
            return;
        }

        this.running = true;
        // There is no break after a hit, so a position inside two overlapping polygons plays the
        // sound twice.
        for (int i=0; i<polygons.size();i++){
        if (GeneralCalculations.isPointInsideOfPolygon(this.position, this.polygons.get(i))) {
            Alarm.playSoundOnly(UserSettingsSingleton.getInstance().getAlarmObstacleSoundId());
        }}
        this.running = false;
    }
}
