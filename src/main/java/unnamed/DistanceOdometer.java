package unnamed;

import android.location.Location;

public class DistanceOdometer implements Calculator {

    public ParcelablePoint lastPoint;

    public double distance;

    public boolean active = true;

    @Override
    public double getDistance() {
        return getTotalDistance();
    }


    @Override
    public void start() {
        active = true;
        // Forgets the previous point, so no segment joins a point from before start to one after
        // it.
        lastPoint = null;
    }


    @Override
    public void stop() {
        active = false;
    }


    @Override
    public void reset() {
        // lastPoint is kept, so the next counted update still adds the segment from it.
        distance = 0;
    }

    /**
     * Adds the distance from the previous point to the total while active.
     * @param point the calculated coordinate
     * @param receivedLocation not used
     */
    @Override
    public void update(ParcelablePoint point, Location receivedLocation) {
        if (active) {
            // A null point adds nothing and is stored below, so the next point starts a new
            // segment.
            if (point != null && lastPoint != null) {
                distance += lastPoint.toPoint2D().distance(point.toPoint2D());
            }
            lastPoint = point;
        }
    }

    public double getTotalDistance() {
        return distance;
    }
}
