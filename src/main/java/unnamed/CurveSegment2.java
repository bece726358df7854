/*
 * Pairs an integer index with a Curve2D; getId returns the index and getCurve returns the curve.
 */
package unnamed;

import hu.ralnovik.navigation.Curve2D;

public class CurveSegment2 {
    public int index;
    public Curve2D curve;

    public CurveSegment2() {

    }

    public CurveSegment2(int index, Curve2D curve2d) {
        this.index = index;
        this.curve = curve2d;
    }

    public Curve2D getCurve() {
        return curve;
    }

    public int getId() {
        return index;
    }
}
