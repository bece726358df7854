/*
 * Estimates a direction of travel from a stream of 2D points by comparing the mean of the older
 * half of a buffered trail with the mean of the newer half. GPS points and compass points have
 * separate buffers and separate results. Each update returns the latest heading in degrees, which
 * stays at -1 until the trail has spread far enough to give an estimate.
 */
package unnamed;

import java.util.LinkedList;

import math.geom2d.Point2D;
import math.geom2d.Vector2D;

public class HeadingEstimator {
    public double heading = -1;
    public double speedThreshold = 2.0;
    public LinkedList<Point2D> compassPoints;
    public double compassHeading = -1;
    public LinkedList<Point2D> gpsPoints;

    public HeadingEstimator() {
        compassPoints = new LinkedList<>();
        gpsPoints = new LinkedList<>();
    }

    public double updateGpsHeading(Point2D position, float lastSpeed) {
        gpsPoints.add(position);
        // Treats lastSpeed as km/h, turns it into a per-second distance and adds a 10% margin, so
        // 36 gives 36 / 3.6 * 1.1 = 11. The initial 2.0 is replaced on the first call.
        speedThreshold = (lastSpeed / 3.6) * 1.1;
        // An estimate needs at least three points and a gap between the oldest and newest point
        // that exceeds the threshold. A stationary or slow trail therefore keeps the previous
        // heading.
        if(gpsPoints.size() > 2) {
            if (Math.abs(gpsPoints.get(0).distance(gpsPoints.get(gpsPoints.size() - 1))) > speedThreshold) {
                Point2D p0 = new Point2D(0, 0);
                int p0n = 0;
                Point2D p1 = new Point2D(0, 0);
                int p1n = 0;

                for (int i = 0; i < gpsPoints.size(); i++) {
                    // Integer division splits the buffer: with 5 points, indices 0 and 1 form the
                    // older group and indices 2 to 4 the newer one.
                    if (i < gpsPoints.size() / 2) {
                        p0 = new Point2D(p0.x() + gpsPoints.get(i).x(), p0.y());
                        p0 = new Point2D(p0.x(), p0.y() + gpsPoints.get(i).y());
                        p0n++;
                    } else {
                        p1 = new Point2D(p1.x() + gpsPoints.get(i).x(), p1.y());
                        p1 = new Point2D(p1.x(), p1.y() + gpsPoints.get(i).y());
                        p1n++;
                    }
                }

                if (p0n != 0 && p1n != 0) {
                    p0 = new Point2D(p0.x() / p0n, p0.y());
                    p0 = new Point2D(p0.x(), p0.y() / p0n);
                    p1 = new Point2D(p1.x() / p1n, p1.y());
                    p1 = new Point2D(p1.x(), p1.y() / p1n);

                    Vector2D v = new Vector2D(p0, p1);
                    // Takes the angle of the vector from the older mean to the newer mean, in
                    // degrees. A NaN result leaves the previous heading in place.
                    double heading2 = Math.toDegrees(v.angle());

                    if (!Double.isNaN(heading2)) {
                        heading = heading2 % 360;
                    }
                }

                // After an estimate, only points within the threshold of the newest position are
                // kept, so the next estimate starts from a fresh trail near the current position.
                LinkedList<Point2D> temp = new LinkedList<>();

                for (Point2D pi : gpsPoints) {
                    double distance = pi.distance(position);
                    if (distance < speedThreshold) {
                        temp.add(new Point2D(pi.x(), pi.y()));
                    }
                }

                gpsPoints.clear();
                gpsPoints.addAll(temp);
            }
        }

        // Caps the trail at 20 points by dropping the oldest entries from the head.
        while(gpsPoints.size() > 20) {
            gpsPoints.remove();
        }

        return heading;
    }

    public double updateCompassHeading(Point2D position) {
        compassPoints.add(position);
        double orientationMinRange = 0.2f;
        // Follows the same steps as the GPS path, but uses a fixed range of 0.2 instead of the
        // speed-based threshold.
        if(compassPoints.size() > 2) {
            if (Math.abs(compassPoints.get(0).distance(compassPoints.get(compassPoints.size() - 1))) > orientationMinRange) {
                Point2D p0 = new Point2D(0, 0);
                int p0n = 0;
                Point2D p1 = new Point2D(0, 0);
                int p1n = 0;

                for (int i = 0; i < compassPoints.size(); i++) {
                    if (i < compassPoints.size() / 2) {
                        p0 = new Point2D(p0.x() + compassPoints.get(i).x(), p0.y());
                        p0 = new Point2D(p0.x(), p0.y() + compassPoints.get(i).y());
                        p0n++;
                    } else {
                        p1 = new Point2D(p1.x() + compassPoints.get(i).x(), p1.y());
                        p1 = new Point2D(p1.x(), p1.y() + compassPoints.get(i).y());
                        p1n++;
                    }
                }

                if (p0n != 0 && p1n != 0) {
                    p0 = new Point2D(p0.x() / p0n, p0.y());
                    p0 = new Point2D(p0.x(), p0.y() / p0n);
                    p1 = new Point2D(p1.x() / p1n, p1.y());
                    p1 = new Point2D(p1.x(), p1.y() / p1n);

                    Vector2D v = new Vector2D(p0, p1);

                    double a = Math.toDegrees(v.angle());
                    if (!Double.isNaN(a)) {
                        compassHeading = a % 360.0;
                    }
                }

                LinkedList<Point2D> temp = new LinkedList<>();

                for (Point2D pi : compassPoints) {
                    double distance = pi.distance(position);
                    if (distance < orientationMinRange) {
                        temp.add(new Point2D(pi.x(), pi.y()));
                    }
                }

                compassPoints.clear();
                compassPoints.addAll(temp);
            }
        }

        while(compassPoints.size() > 20) {
            compassPoints.remove();
        }

        return compassHeading;
    }
}
