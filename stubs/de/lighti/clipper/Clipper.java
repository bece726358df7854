// Stand-in for the de.lighti.clipper library (Clipper), written from the app's callers only.
package de.lighti.clipper;

import org.locationtech.jts.operation.buffer.BufferParameters;

/**
 * Holds the kinds of joins and path ends an offset can use.
 */
public final class Clipper {

    private Clipper() {
    }

    /** How the offset path is joined around convex corners. */
    public enum JoinType {
        ROUND(BufferParameters.JOIN_ROUND);

        final int bufferJoinStyle;

        JoinType(int bufferJoinStyle) {
            this.bufferJoinStyle = bufferJoinStyle;
        }
    }

    /** How a path is treated: CLOSED_POLYGON offsets the area the closed path encloses. */
    public enum EndType {
        CLOSED_POLYGON
    }
}
