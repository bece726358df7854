/*
 * Limits a HyperbolaBranch to the parameter interval [lowerBound, upperBound]. Most methods ask
 * the wrapped curve first and then clamp the parameter to the interval or filter by it. Points,
 * distances and intersections are therefore computed only over the bounded part. getSource builds
 * a mirrored branch, and subRange narrows the interval.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;

import math.geom2d.Box2D;
import math.geom2d.Vector2D;
import math.geom2d.conic.Hyperbola2D;

import org.openawt.geom.Point2D;

public class BoundedHyperbolaBranch extends SmoothCurveBase implements SmoothCurve, RouteSource, Cloneable {
    /**
     * Unbounded curve that supplies points, tangents, derivatives and parameters.
     */
    public HyperbolaBranch curve = null;
    public double lowerBound = 0;
    public double upperBound = 1;

    public BoundedHyperbolaBranch(HyperbolaBranch curve, double lowerBound, double upperBound) {
        this.curve = curve;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    @Override
    public double getDerivative(double v) {
        return this.curve.getDerivative(v);
    }

    @Override
    public Box2D getBoundingBox() {
        // An infinite bound cannot be sampled, so such a branch throws here. Otherwise the box is
        // that of asPolyline(100).
        if (isValid() == false)
            throw new ClientException(this);
        return asPolyline(100).getBoundingBox();
    }

    @Override
    public double getLowerBound() {
        return lowerBound;
    }

    @Override
    public double evaluate(double v, double v2) {
        return 0;
    }

    @Override
    public double clampedParameterOf(Point2D p2) {
        // Clamps the curve's own parameter into the bounds: with bounds [0, 1] a raw parameter of
        // 1.7 becomes 1.
        double t = curve.clampedParameterOf(p2);
        t = Math.max(t, lowerBound);
        t = Math.min(t, upperBound);
        return t;
    }

    @Override
    public double getUpperBound() {
        return upperBound;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof BoundedHyperbolaBranch))
            return false;
        BoundedHyperbolaBranch b = (BoundedHyperbolaBranch) other;
        if (curve.equals(b.curve) == false)
            return false;
        // Bounds match within an absolute tolerance of 1e-12; the curves must be equal by
        // curve.equals.
        if (Math.abs(lowerBound - b.lowerBound) > 1e-12)
            return false;
        if (Math.abs(upperBound - b.upperBound) > 1e-12)
            return false;
        return true;
    }

    @Override
    public boolean containsPoint(double x, double y) {
        if (curve.containsPoint(x, y) == false)
            return false;
        // Checks the parameter against a closed interval with no tolerance, unlike parameterOf.
        double t = curve.parameterOf(new math.geom2d.Point2D(x, y));
        if (t < lowerBound)
            return false;
        if (t > upperBound)
            return false;
        return true;
    }

    @Override
    public double distanceToPoint(double x, double y) {
        // Measures to the curve point at the clamped parameter, so a point beyond an end is
        // measured to that end point.
        return pointAt(clampedParameterOf(new math.geom2d.Point2D(x, y))).distance(x, y);
    }

    @Override
    public boolean contains(Point2D p2) {
        return false;
    }

    @Override
    public double distanceTo(Point2D p2) {
        return pointAt(clampedParameterOf(new math.geom2d.Point2D(p2))).l(p2);
    }

    @Override
    public Vector2D tangentAt(double v) {
        return this.curve.tangentAt(v);
    }

    @Override
    public boolean isValid() {
        // Only infinite bounds make the branch invalid; finite bounds of any order pass.
        if (lowerBound == Double.NEGATIVE_INFINITY)
            return false;
        if (upperBound == Double.POSITIVE_INFINITY)
            return false;
        return true;
    }

    @Override
    public boolean containsPoint(Point2D p) {
        return containsPoint(p.getX(), p.getY());
    }

    @Override
    public BoundedHyperbolaBranch clone() {
        // Clones the curve so the copy does not share it, and copies the bounds by value.
        return new BoundedHyperbolaBranch(curve.clone(), lowerBound, upperBound);
    }

    @Override
    public double parameterOf(Point2D p2) {
        // Gives NaN when the point is off the curve or lies more than 1e-12 outside the bounds.
        // With bounds [0, 1], t = 1 + 5e-13 is accepted and returned unclamped.
        if (curve.containsPoint(p2) == false)
            return Double.NaN;
        double t = curve.parameterOf(p2);
        double d1 = t - lowerBound;
        if (d1 < -1e-12)
            return Double.NaN;
        double d2 = upperBound - t;
        if (d2 < -1e-12)
            return Double.NaN;
        return t;
    }

    @Override
    public BoundedHyperbolaBranch getSource() {
        // Builds a hyperbola from the same b, d, e, f and g values with h negated. The interval is
        // mirrored, so bounds [0.2, 1.5] become [−1.5, −0.2].
        Hyperbola2D h = new Hyperbola2D(curve.hyperbola.b, curve.hyperbola.d, curve.hyperbola.e, curve.hyperbola.f, curve.hyperbola.g, !curve.hyperbola.h);
        return new BoundedHyperbolaBranch(new HyperbolaBranch(h, curve.positive), -this.upperBound, -this.lowerBound);
    }

    @Override
    public BoundedHyperbolaBranch subRange(double v1, double v2) {
        // Otherwise returns the overlap of the two intervals: bounds [0, 1] with subRange(0.5, 3)
        // give [0.5, 1].
        if (v1 > v2)
            return null;
        double l = Math.max(this.lowerBound, v1);
        double u = Math.min(this.upperBound, v2);
        return new BoundedHyperbolaBranch(curve, l, u);
    }

    @Override
    public math.geom2d.Point2D pointAt(double t) {
        // Infinite parameters throw; finite ones are clamped, so any t past an end returns that
        // end point.
        if (Double.isInfinite(t))
            throw new ClientException(this);
        t = Math.max(t, lowerBound);
        t = Math.min(t, upperBound);
        return curve.pointAt(t);
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public Collection<math.geom2d.Point2D> intersections(LineGeometry l) {
        Collection<math.geom2d.Point2D> allIntersections = curve.intersections(l);
        ArrayList<math.geom2d.Point2D> intersections = new ArrayList<math.geom2d.Point2D>();
        for (math.geom2d.Point2D p : allIntersections) {
            double t = curve.clampedParameterOf(p);
            // Strict comparisons drop intersections lying exactly at either bound.
            if (t > lowerBound && t < upperBound)
                intersections.add(p);
        }
        return intersections;
    }
}
