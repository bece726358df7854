// Stand-in for the de.lighti.clipper library (Point), written from the app's callers only.
package de.lighti.clipper;

/**
 * Holds the integer point type that paths are made of.
 */
public final class Point {

    private Point() {
    }

    /** A point with integer coordinates. */
    public static final class LongPoint {
        private final long x;
        private final long y;

        public LongPoint(long x, long y) {
            this.x = x;
            this.y = y;
        }

        public long getX() {
            return x;
        }

        public long getY() {
            return y;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof LongPoint && ((LongPoint) o).x == x && ((LongPoint) o).y == y;
        }

        @Override
        public int hashCode() {
            return Long.hashCode(x) * 31 + Long.hashCode(y);
        }

        @Override
        public String toString() {
            return "(" + x + ", " + y + ")";
        }
    }
}
