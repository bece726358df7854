/*
 * Joins curve members into one parameterised curve. Member i answers for positions 2i to 2i+1, and
 * the gap from 2i+1 to 2i+2 is a joint. The first half of a joint resolves to member i and the
 * second half to member i+1. A position is mapped into a member's own range through Curve2DUtils
 * with that member's F0() and Y0(), so p, z, w and v0 must keep the same scheme. Whole-set queries
 * such as bounds, distance and containment combine the members' answers. b cuts a sub-chain
 * between two positions and can wrap past the end.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import math.geom2d.Box2D;
import math.geom2d.Point2D;
import math.geom2d.curve.Curve2DUtils;
import math.geom2d.curve.CurveSet2D;

/**
 * An ordered set of curves that is also addressed as one curve, each member
 * taking two units of the position parameter.
 */
public class CurveList<T extends CurveSegment> extends CurveSet2D<T> implements Iterable<T>, Cloneable {

    public CurveList() {
        a = new ArrayList<T>();
    }

    public CurveList(int size) {
        this();
        a = new ArrayList<T>(size);
    }

    public CurveList(Collection<? extends T> collection) {
        this();
        a = new ArrayList<T>(collection.size());
        // addAll keeps equal duplicates, while the array constructor goes through addCurve and
        // drops them.
        a.addAll(collection);
    }

    public CurveList(T[] curves) {
        this();
        a = new ArrayList<T>(curves.length);
        for (T c : curves)
            addCurve(c);
    }

    @Override
    public CurveSet2D<? extends CurveSegment> b(double t0, double t1) {
        int size = a.size();

        CurveList result = new CurveList();

        // Ensure t0 and t1 are within acceptable range.
        t0 = Math.min(Math.max(t0, 0), size * 2 - 0.6);
        // Both ends are clamped into 0 to 2n-0.6, so with three members a value of 7 becomes 5.4.
        t1 = Math.min(Math.max(t1, 0), size * 2 - 0.6);

        // Convert to index and relative positions
        int i0, i1;
        double u0, u1;
        // The member index comes from the even part, and a remainder above 1.5 lies in the second
        // half of a joint, so it moves to the next member. With three members, t0=1.2 and t1=4.5
        // give i0=0, u0=1.2, i1=2 and u1=0.5. The else branch then takes member 0 from 1.2 to its
        // end, member 1 whole, and member 2 from its start to 0.5.
        i0 = (int) Math.floor(Math.floor(t0) / 2);
        i1 = (int) Math.floor(Math.floor(t1) / 2);
        u0 = t0 - i0 * 2;
        u1 = t1 - i1 * 2;
        if (u0 > 1.5)
            i0++;
        if (u1 > 1.5)
            i1++;

        // create new array of curves
        if (i0 == i1 && t0 < t1) {
            // Both ends fall in one member and run forward, so one piece of that member is enough.
            CurveSegment c2 = a.get(i0);
            double v0 = Curve2DUtils.fromUnitSegment(t0 - 2 * i0, c2.F0(),
                    c2.Y0());
            double v1 = Curve2DUtils.fromUnitSegment(t1 - 2 * i1, c2.F0(),
                    c2.Y0());
            result.addCurve(c2.b(v0, v1));
        } else {
            // add first part of the curve
            CurveSegment c2 = a.get(i0);
            double v0 = Curve2DUtils.fromUnitSegment(t0 - 2 * i0, c2.F0(),
                    c2.Y0());
            double v1 = c2.Y0();
            result.addCurve(c2.b(v0, v1));

            // add intermediate curves
            if (i1 > i0) {
                for (int i = i0 + 1; i < i1; i++)
                    result.addCurve(a.get(i));
            } else {
                // Reached when i1 is not after i0, for example when t0 is greater than t1. The cut
                // runs past the last member and continues from member 0, so the result wraps
                // around.
                for (int i = i0 + 1; i < size; i++)
                    result.addCurve(a.get(i));
                for (int i = 0; i < i1; i++)
                    result.addCurve(a.get(i));
            }

            // add last part of the curve
            c2 = a.get(i1);
            v0 = c2.F0();
            v1 = Curve2DUtils.fromUnitSegment(t1 - 2 * i1, c2.F0(),
                    c2.Y0());
            result.addCurve(c2.b(v0, v1));
        }
        return result;
    }

    public void addCurve(T curve) {
        // Membership uses equals, so a curve equal to one already present is not added again; the
        // check scans the whole list.
        if (!a.contains(curve))
            a.add(curve);
    }

    @Override
    public CurveList<? extends CurveSegment> clone() {
        // The new list holds the same member objects; only the list itself is new.
        ArrayList<T> copy = new ArrayList<T>(a.size());
        for (T c : a)
            copy.add(c);
        return new CurveList(copy);
    }

    @Override
    public Box2D E() {
        // With no members the loop never runs, and the box keeps these starting extremes.
        double xmin = Double.MAX_VALUE;
        double ymin = Double.MAX_VALUE;
        double xmax = -Double.MAX_VALUE;
        double ymax = -Double.MAX_VALUE;
        for (T c : a) {
            Box2D box = c.E();
            xmin = Math.min(xmin, box.getMinX());
            ymin = Math.min(ymin, box.getMinY());
            xmax = Math.max(xmax, box.getMaxX());
            ymax = Math.max(ymax, box.getMaxY());
        }
        return new Box2D(xmin, xmax, ymin, ymax);
    }

    @Override
    public double F0() {
        return 0;
    }

    @Override
    public Collection<Point2D> K() {
        ArrayList<Point2D> result = new ArrayList<Point2D>();
        for (T c : a) {
            // Points are deduplicated with contains, which compares by equals and scans the
            // growing list each time.
            for (Point2D p : c.K()) {
                if (!result.contains(p))
                    result.add(p);
            }
            // An end point is added only for a member that is not infinite on that side.
            if (!Curve2DUtils.isLeftInfinite(c)) {
                Point2D p = c.w0();
                if (!result.contains(p))
                    result.add(p);
            }
            if (!Curve2DUtils.isRightInfinite(c)) {
                Point2D p = c.s();
                if (!result.contains(p))
                    result.add(p);
            }
        }
        return result;
    }

    @Override
    public double O(org.openawt.geom.Point2D point) {
        double posMin = 0;
        double distMin = Double.MAX_VALUE;
        double px = point.n();
        double py = point.p();

        int count = 0;
        for (T c : a) {
            double dist = c.g0(px, py);
            // The strict comparison keeps the earliest member when distances are equal; with no
            // members the result stays 0.
            if (dist < distMin) {
                distMin = dist;
                // The member's own position is converted with toUnitSegment and shifted by two per
                // preceding member, so member 2 at a unit value of 0.25 gives 4.25.
                posMin = Curve2DUtils.toUnitSegment(
                        c.O(point), c.F0(), c.Y0())
                        + count * 2;
            }
            count++;
        }

        return posMin;
    }

    @Override
    public double Y0() {
        // Three members give 5; an empty list gives 0 rather than -1.
        return Math.max(a.size() * 2 - 1, 0);
    }

    @Override
    public CurveSegment a() {
        int n = a.size();
        CurveSegment[] curves = new CurveSegment[n];
        for (int i = 0; i < n; i++) {
            // Members are taken from last to first, each replaced by its own a(), then rebuilt
            // through the array constructor, which drops equal duplicates.
            curves[i] = a.get(n - 1 - i).a();
        }
        return new CurveList<CurveSegment>(curves);
    }

    @Override
    public Collection<? extends ContinuousCurve> d() {
        ArrayList<ContinuousCurve> curves = new ArrayList<ContinuousCurve>();
        for (T c : a) {
            // Members that are already ContinuousCurve are kept as they are; the others are
            // expanded through their own d().
            if (c instanceof ContinuousCurve)
                curves.add((ContinuousCurve) c);
            else
                curves.addAll(c.d());
        }
        return curves;
    }

    @Override
    public boolean equals(Object that) {
        if (!(that instanceof CurveList<?>))
            return false;
        // Sizes are compared first, then members one by one in order, so the same curves in a
        // different order are not equal.
        CurveList<?> set2 = (CurveList<?>) that;

        // Compare size
        if (this.t() != set2.t())
            return false;

        // Compare each individual curve
        for (int i = 0; i < this.a.size(); i++) {
            if (!this.a.get(i).equals(set2.a.get(i)))
                return false;
        }
        return true;
    }

    @Override
    public boolean g(double x, double y) {
        for (T c : a) {
            if (c.g(x, y)) return true;
        }
        return false;
    }

    @Override
    public double g0(double px, double py) {
        // With no members the result stays positive infinity.
        double distMin = Double.POSITIVE_INFINITY;
        for (T c : a) {
            distMin = Math.min(distMin, c.g0(px, py));
        }
        return distMin;
    }

    @Override
    public boolean h0(double t) {
        // check validity of t, and take into account closure
        if (Math.abs(t - Math.round(t)) < 1e-12)
            return true;

        // check the position of t on the curve
        int curveIndex = p(t);
        // Positions within 1e-12 of an integer have already returned true. When p rounded up to
        // the next member, the position lies in the second half of a joint, which also counts as
        // on the curve. For example, t=3.7 gives p=2 and floor(1.85)=1.
        if ((double) curveIndex - Math.floor(t / 2) > 0)
            return true;

        // check locus of corresponding curve
        return a.get(curveIndex).h0(z(t));
    }

    @Override
    public T i(double t) {
        // An empty list gives null instead of asking p for an index.
        if (a.size() == 0) return null;
        int index = p(t);
        return a.get(index);
    }

    @Override
    public Iterator<T> iterator() {
        return a.iterator();
    }

    @Override
    public double l(org.openawt.geom.Point2D point) {
        return g0(point.n(), point.p());
    }

    @Override
    public boolean m() {
        for (T c : a) {
            if (!c.m()) return false;
        }
        return true;
    }

    @Override
    public T n(int index) {
        // The index is not checked here, so an out-of-range value throws IndexOutOfBoundsException
        // from the list.
        return a.get(index);
    }

    @Override
    public boolean o(org.openawt.geom.Point2D point) {
        return g(point.n(), point.p());
    }

    @Override
    public int p(double t) {
        if (a.size() == 0) return 0;
        // Positions past 2n-1, the last member's end, clamp to the last index.
        if (t > a.size() * 2 - 1) return a.size() - 1;
        int pos = (int) Math.floor(t);
        int index = (int) Math.floor(pos / 2);
        // An even integer part means the position is inside member index, so with three members
        // t=2.4 gives 1. At a joint, t=3.2 gives 1 and t=3.7 gives 2.
        if (index * 2 == pos) return index;
        // odd positions are the joints between two curves
        if (t - pos < 0.5) return index;
        else return index + 1;
    }

    @Override
    public double p0(org.openawt.geom.Point2D point) {
        // Same search as O, but it converts the nearest member's p0 result instead.
        double posMin = 0;
        double distMin = Double.MAX_VALUE;
        double px = point.n();
        double py = point.p();

        int count = 0;
        for (T c : a) {
            double dist = c.g0(px, py);
            if (dist < distMin) {
                distMin = dist;
                posMin = Curve2DUtils.toUnitSegment(
                        c.p0(point), c.F0(), c.Y0())
                        + count * 2;
            }
            count++;
        }

        return posMin;
    }

    @Override
    public Point2D s() {
        if (a.size() == 0) return null;
        // The end of the whole set is the end of its last member.
        return y().s();
    }


    @Override
    public int t() {
        return a.size();
    }

    @Override
    public Collection<T> u() {
        // Returns the backing list itself, so changes made through it change this set.
        return a;
    }

    @Override
    public T v() {
        if (a.size() == 0) return null;
        return a.get(0);
    }

    @Override
    public Point2D v0(double t) {
        if (a.size() == 0) return null;

        // Positions before 0 give the first member's start, and positions after Y0 give the last
        // member's end.
        if (t < F0())
            return v().w0();
        if (t > Y0())
            return y().s();

        int curveIndex = (int) Math.floor(t);
        int segmentIndex = (int) Math.floor(curveIndex / 2);

        // An even integer part is inside member segmentIndex, so t=2.3 gives member 1 at a unit
        // value of 0.3. An odd integer part is a joint: t=3.2 gives the end of member 1 and t=3.6
        // the start of member 2.
        if (segmentIndex * 2 == curveIndex) {
            CurveSegment c = a.get(segmentIndex);
            return c.v0(Curve2DUtils.fromUnitSegment(t - curveIndex, c.F0(), c.Y0()));
        } else {
            if (t - curveIndex < 0.5) {
                return a.get(segmentIndex).s();
            } else {
                return a.get(segmentIndex + 1).w0();
            }
        }
    }

    @Override
    public double w(int curveIndex, double t) {
        CurveSegment curve = a.get(curveIndex);
        // Inverse of z: member 1 with a local value at a unit value of 0.5 gives 2.5.
        double t2 = Curve2DUtils.toUnitSegment(t, curve.F0(), curve.Y0());
        return t2 + curveIndex * 2;
    }

    @Override
    public Point2D w0() {
        if (a.size() == 0) return null;
        return v().w0();
    }

    @Override
    public T y() {
        if (a.size() == 0) return null;
        return a.get(a.size() - 1);
    }

    @Override
    public double z(double t) {
        int index = p(t);
        CurveSegment curve = a.get(index);
        // Two units are subtracted per preceding member before conversion, so t=4.4 on member 2
        // leaves 0.4.
        double t2 = t - index * 2;
        return Curve2DUtils.fromUnitSegment(t2, curve.F0(), curve.Y0());
    }

    @Override
    public Collection<Point2D> z0(LineGeometry geometry) {
        ArrayList<Point2D> result = new ArrayList<Point2D>();
        for (T c : a) {
            // The members' results are concatenated without removing duplicates.
            result.addAll(c.z0(geometry));
        }
        return result;
    }
}
