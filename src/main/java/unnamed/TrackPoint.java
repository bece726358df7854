/*
 * Mutable three-coordinate point with getters and exact-match comparison.
 */
package unnamed;

public class TrackPoint {

    public double x;
    public double y;
    public double z;

    /**
     * The time argument is not stored.
     */
    public TrackPoint(long time, double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public boolean sameAs(TrackPoint point) {
        // Compares the doubles with ==, so nearly equal coordinates differ and a NaN coordinate
        // never matches.
        return point.getY() == y && point.x == getX() && point.getZ() == z;
    }

    public double getZ() {
        return z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
