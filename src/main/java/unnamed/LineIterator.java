/*
 * Walks a single Line2D as a two-step path: a start segment, then an end segment, each passed
 * through the AffineTransform when one is set. After that the iterator is done.
 */
package unnamed;

import java.util.NoSuchElementException;

import org.openawt.geom.AffineTransform;
import org.openawt.geom.Line2D;

public class LineIterator implements PathIterator {
    public Line2D line;
    public AffineTransform transform;
    /**
     * Starts at 0; positions 0 and 1 are the only valid ones, and each call to next moves one step
     * past them.
     */
    public int index;

    public LineIterator(Line2D line, AffineTransform t) {
        this.line = line;
        this.transform = t;
    }

    // segment type 0 moves to the line's start point, 1 draws to its end point
    @Override
    public int currentSegment(double[] coords) {
        // Callers must check isDone first: once next has run twice, this throws
        // NoSuchElementException.
        if (isDone()) {
            throw new NoSuchElementException("line iterator out of bounds");
        } else {
            int segmentType;
            if (index == 0) {
                segmentType = 0;
                coords[0] = line.i();
                coords[1] = line.p();
            } else {
                segmentType = 1;
                coords[0] = line.n();
                coords[1] = line.t();
            }

            // Uses point count 1 with the same array as source and destination, so coords is
            // overwritten in place; coords needs room for at least two values.
            if(transform != null) {
                transform.A(coords, 0, coords, 0, 1);
            }

            return segmentType;
        }
    }

    @Override
    public int currentSegmentFloat(float[] coords) {
        if (isDone()) {
            throw new NoSuchElementException("line iterator out of bounds");
        } else {
            int segmentType;
            if (index == 0) {
                segmentType = 0;
                coords[0] = (float) line.i();
                coords[1] = (float) line.p();
            } else {
                segmentType = 1;
                coords[0] = (float) line.n();
                coords[1] = (float) line.t();
            }

            // Same in-place update as the double variant, using D for the float array.
            if(transform != null) {
                transform.D(coords, 0, coords, 0, 1);
            }

            return segmentType;
        }
    }

    @Override
    public int getWindingRule() {
        return 1;
    }

    @Override
    public boolean isDone() {
        // The sequence is segment 0, next, segment 1, next, after which index 2 ends it.
        return index > 1;
    }

    @Override
    public void next() {
        ++index;
    }
}
