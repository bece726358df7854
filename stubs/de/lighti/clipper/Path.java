// Stand-in for the de.lighti.clipper library (Path), written from the app's callers only.
package de.lighti.clipper;

import java.util.ArrayList;

/**
 * A polygon outline as a list of integer points; the closing edge back to the first point is
 * implied, so the first point is not repeated at the end.
 */
public class Path extends ArrayList<Point.LongPoint> {

    public Path(int initialCapacity) {
        super(initialCapacity);
    }
}
