// Stand-in for the mit.location.manager.lib library (KalmanLocationService), written from the
// app's one caller only.
package mit.location.manager.lib.Services;

import android.location.Location;

/**
 * Smooths a stream of fixes with a Kalman filter on position and velocity in a local metric
 * plane (east and north of the first fix). Each fix comes with an acceleration along its bearing,
 * which drives the prediction; the fix's position is the measurement. Smaller factors trust the
 * model more and so smooth more: the accelerometer deviation scales the noise of that
 * acceleration, the position and velocity factors scale the noise the state picks up per second.
 */
public class KalmanLocationService {

    public enum ServiceStatus {
        SERVICE_STOPPED,
        SERVICE_STARTED
    }

    private static final double EARTH_RADIUS = 6371009.0;

    /** Stopped until start(); fixes are taken only while started. */
    public volatile ServiceStatus serviceStatus = ServiceStatus.SERVICE_STOPPED;

    private final double accelerationDeviation;
    private final double velocityFactor;
    private final double positionFactor;

    private final Axis east = new Axis();
    private final Axis north = new Axis();
    private double originLatitude;
    private double originLongitude;
    private double metersPerDegreeEast;
    private long lastTime;
    private int fixes;
    private Location filtered;

    public KalmanLocationService(double accelerationDeviation, double velocityFactor, double positionFactor) {
        this.accelerationDeviation = accelerationDeviation;
        this.velocityFactor = velocityFactor;
        this.positionFactor = positionFactor;
    }

    /** Starts the filter afresh; the next fix becomes its starting point. */
    public synchronized void start() {
        filtered = null;
        serviceStatus = ServiceStatus.SERVICE_STARTED;
    }

    /** The latest filtered location, or null before the first fix. */
    public synchronized Location getLastFilteredLocation() {
        return filtered == null ? null : new Location(filtered);
    }

    /**
     * Feeds a fix. The acceleration (m/s^2) acts along the fix's bearing; the fix's accuracy (m)
     * is the deviation of its position. The first fix sets the position, the second one the
     * velocity; later ones are filtered. The result keeps the fix's other values.
     */
    public synchronized void addLocation(Location location, double acceleration) {
        if (serviceStatus != ServiceStatus.SERVICE_STARTED) {
            return;
        }
        double variance = location.getAccuracy() * (double) location.getAccuracy();

        if (filtered == null) {
            originLatitude = location.getLatitude();
            originLongitude = location.getLongitude();
            metersPerDegreeEast = Math.toRadians(EARTH_RADIUS) * Math.cos(Math.toRadians(originLatitude));
            fixes = 0;
        }
        double x = (location.getLongitude() - originLongitude) * metersPerDegreeEast;
        double y = (location.getLatitude() - originLatitude) * Math.toRadians(EARTH_RADIUS);
        double dt = (location.getTime() - lastTime) / 1000.0;

        if (fixes == 0) {
            east.start(x, 0, 0, variance);
            north.start(y, 0, 0, variance);
            fixes = 1;
        } else if (fixes == 1) {
            if (dt > 0) {
                east.start(x, east.position, dt, variance);
                north.start(y, north.position, dt, variance);
                fixes = 2;
            }
        } else {
            if (dt > 0) {
                double bearing = Math.toRadians(location.getBearing());
                east.predict(dt, acceleration * Math.sin(bearing));
                north.predict(dt, acceleration * Math.cos(bearing));
            }
            east.update(x, variance);
            north.update(y, variance);
        }
        lastTime = location.getTime();

        filtered = new Location(location);
        filtered.setLatitude(originLatitude + north.position / Math.toRadians(EARTH_RADIUS));
        filtered.setLongitude(originLongitude + east.position / metersPerDegreeEast);
    }

    /** Position and velocity along one axis with their 2x2 covariance. */
    private final class Axis {
        double position;
        double velocity;
        double pp, pv, vv;

        /**
         * Starts from a measured position; with dt > 0 the velocity is taken from the previous
         * position dt seconds earlier, else it is 0 and unknown.
         */
        void start(double measured, double previous, double dt, double variance) {
            position = measured;
            pp = variance;
            if (dt > 0) {
                velocity = (measured - previous) / dt;
                pv = variance / dt;
                vv = 2 * variance / (dt * dt);
            } else {
                velocity = 0;
                pv = 0;
                vv = 0;
            }
        }

        void predict(double dt, double acceleration) {
            position += velocity * dt + 0.5 * acceleration * dt * dt;
            velocity += acceleration * dt;
            // P = F P F^T + Q with F = [[1, dt], [0, 1]]; Q from the acceleration noise through
            // G = [dt^2/2, dt], plus the per-second position and velocity noise.
            double sa = accelerationDeviation * accelerationDeviation;
            double g0 = 0.5 * dt * dt;
            double newPp = pp + 2 * dt * pv + dt * dt * vv + g0 * g0 * sa + positionFactor * positionFactor * dt;
            double newPv = pv + dt * vv + g0 * dt * sa;
            vv = vv + dt * dt * sa + velocityFactor * velocityFactor * dt;
            pp = newPp;
            pv = newPv;
        }

        void update(double measured, double variance) {
            // Position measurement: H = [1, 0].
            double s = pp + variance;
            double k0 = pp / s;
            double k1 = pv / s;
            double residual = measured - position;
            position += k0 * residual;
            velocity += k1 * residual;
            vv -= k1 * pv;
            pv *= 1 - k0;
            pp *= 1 - k0;
        }
    }
}
