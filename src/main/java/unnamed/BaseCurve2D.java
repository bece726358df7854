/*
 * Base for continuous curves that form a single piece: k wraps the curve itself in a collection, K
 * is always a new empty list, and h0 is false for every t.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;

import math.geom2d.Point2D;
import math.geom2d.curve.AbstractContinuousCurve2D;

public abstract class BaseCurve2D extends AbstractContinuousCurve2D implements Curve2, Cloneable {
    @Override
    public abstract Curve2 clone();

    @Override
    public Collection<? extends Curve2> k() {
        return AbstractContinuousCurve2D.wrapCurve(this);
    }

    @Override
    public Collection<Point2D> K() {
        return new ArrayList<Point2D>(0);
    }

    @Override
    public boolean h0(double t) {
        return false;
    }
}
