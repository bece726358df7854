/*
 * Models a Curve collapsed to the fixed point (x, y). Each accessor returns x, y, zero or one of
 * its own arguments, so none of the results varies along the curve, and p and n return this same
 * instance.
 */
package unnamed;

import org.openawt.geom.Rectangle2D;
import org.openawt.geom.impl.Crossings;
import org.openawt.geom.impl.Curve;

/**
 * A PointCurve is a Curve that has all its points coincidental.
 */
public final class PointCurve extends Curve {
    public double x, y;

    public PointCurve(double x, double y) {
        super(1);
        this.x = x;
        this.y = y;
    }

    @Override
    public int m() {
        return 0;
    }

    @Override
    public double r() {
        return x;
    }

    @Override
    public double s() {
        return x;
    }

    @Override
    public double t() {
        return x;
    }

    @Override
    public double u() {
        return x;
    }

    @Override
    public double v() {
        return x;
    }

    @Override
    public double w() {
        return y;
    }

    @Override
    public double x() {
        return y;
    }

    @Override
    public double y() {
        return y;
    }

    @Override
    public double z() {
        return y;
    }

    @Override
    public double a(double d) {
        return 0;
    }

    @Override
    public double b(double d) {
        return x;
    }

    @Override
    public double c(double d) {
        return d;
    }

    @Override
    public double d(double d) {
        return y;
    }

    @Override
    public double A(double d, double d2) {
        return d2;
    }

    @Override
    public int h(double y, double t0) {
        return 0;
    }

    /**
     * True only when the point lies strictly between cc.f() and cc.e() on x and between cc.h() and
     * cc.g() on y; a point on any bound gives false.
     */
    @Override
    public boolean e(Crossings cc) {
        return (x > cc.f() && x < cc.e() &&
                y > cc.h() && y < cc.g());
    }

    @Override
    public void i(Rectangle2D rect) {
        // The single point is the only thing passed to the rectangle.
        rect.F(x, y);
    }

    @Override
    public Curve p(double t0, double t1, int dir) {
        return this;
    }

    @Override
    public Curve n() {
        return this;
    }

    @Override
    public int o(double[] d0) {
        // Only the first two slots are written, so the array needs at least two elements; the
        // method returns 0.
        d0[0] = x;
        d0[1] = y;
        return 0;
    }
}
