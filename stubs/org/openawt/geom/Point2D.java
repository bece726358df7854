// Stand-in for the openawt library (org.openawt.geom.Point2D), which no registry serves.
// Written from the project's callers: only the members they use.
package org.openawt.geom;

public abstract class Point2D {

    /** A point with double coordinates: a is x, b is y. */
    public static class a extends Point2D {
        public double a;
        public double b;

        /** The x coordinate. */
        public double n() {
            return a;
        }

        /** The y coordinate. */
        public double p() {
            return b;
        }
    }
}
