/*
 * Pairs an integer index with a Line2D; getLineId and getParent return the two public fields
 * unchanged.
 */
package unnamed;

import math.geom2d.line.Line2D;

public class IndexedLine {

    public int index;

    public Line2D line;

    public IndexedLine(int index, Line2D line) {
        this.index = index;
        this.line = line;
    }

    public int getLineId() {
        return index;
    }

    public Line2D getParent() {
        return line;
    }
}
