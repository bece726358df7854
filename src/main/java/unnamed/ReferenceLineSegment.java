package unnamed;

import math.geom2d.line.Line2D;

/**
 * The segment of a calculated reference line that runs from its first point to its last.
 */
public class ReferenceLineSegment extends CurveLine {
    public ReferenceLineSegment(Line2D line) {
        super(line);
    }
}
