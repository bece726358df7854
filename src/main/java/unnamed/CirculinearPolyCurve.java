/*
 * Chains curve shapes into one oriented poly-curve on top of javaGeom's PolyOrientedCurve2D, and
 * makes the chain itself a CurveShape. Length sums the parts' lengths and segments are flattened
 * from the parts. Clipping keeps only the CurveShape pieces of the inherited b result, and
 * getSource rebuilds the chain in reverse element order. Offset, length-at-position and
 * position-at-length are delegated to CirculinearCurve2DUtils.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import math.geom2d.circulinear.CirculinearCurve2DUtils;
import math.geom2d.curve.PolyCurve2D;
import math.geom2d.domain.PolyOrientedCurve2D;

public class CirculinearPolyCurve<T extends CurveShape> extends PolyOrientedCurve2D<T>
        implements CurveShape {

    public CirculinearPolyCurve() {
        super();
    }

    public CirculinearPolyCurve(int count) {
        super(count);
    }

    public CirculinearPolyCurve(Collection<? extends T> segs) {
        super(segs);
    }

    public CirculinearPolyCurve(Collection<? extends T> segs, boolean remStraight) {
        super(segs, remStraight);
    }

    public CirculinearPolyCurve(T[] segments) {
        super(segments);
    }

    public CirculinearPolyCurve(T[] segments, boolean remStraight) {
        super(segments, remStraight);
    }

    /**
     * Sums each segment's length; every element iterated is a CurveShape.
     */
    @Override
    public double getTotalSegmentLength() {
        double length = 0;
        Iterator iterator = this.u().iterator();

        while (iterator.hasNext()) {
            // The cast throws ClassCastException for any other element type; an empty chain
            // returns 0.
            CurveShape part = (CurveShape) iterator.next();
            length += part.getTotalSegmentLength();
        }

        return length;
    }

    @Override
    public CurveShape offset(double distance) {
        return CirculinearCurve2DUtils.createContinuousParallel(this, distance);
    }

    @Override
    public CirculinearPolyCurve<? extends CurveShape> getSource() {
        int size = this.a.size();
        CurveShape[] segmentsArray = new CurveShape[size];
        for (int i = 0; i < size; ++i) {
            // Reverses order: with elements [s0, s1, s2], index 0 takes s2.getSource(), giving
            // [s2', s1', s0'].
            int reversIndex = size - 1 - i;
            segmentsArray[i] = (CurveShape) ((CurveShape) this.a.get(reversIndex)).getSource();
        }

        return new CirculinearPolyCurve<>(segmentsArray);
    }

    @Override
    public CirculinearPolyCurve<? extends CurveShape> clip(double t0, double t1) {
        CurvePartList arcs = super.b(t0, t1);
        int count = arcs.getCurveCount();
        CirculinearPolyCurve result = new CirculinearPolyCurve(count);
        Iterator iterator = arcs.iterator();

        while (iterator.hasNext()) {
            CurveSegment curve = (CurveSegment) iterator.next();
            // Pieces that are not CurveShape instances are dropped, so the result can hold fewer
            // than count parts; count only sizes it.
            if (curve instanceof CurveShape) {
                result.C((CurveShape) curve);
            }
        }

        return result;
    }

    @Override
    public Collection<? extends CirculinearPolyCurve<?>> asCurveList() {
        return PolyCurve2D.wrapCurve(this);
    }

    @Override
    public Collection<? extends ScalableShape> getSegments() {
        ArrayList<ScalableShape> list = new ArrayList<>();

        CurveShape curve;
        // The update clause runs after the body, so each element is cast first and its getSegments
        // result is then appended, flattening nested parts in order.
        for (Iterator iterator = this.a.iterator(); iterator.hasNext(); list.addAll(curve.getSegments())) {
            curve = (CurveShape) iterator.next();
        }

        return list;
    }

    @Override
    public double getLength(double pos) {
        return CirculinearCurve2DUtils.getLength(this, pos);
    }

    @Override
    public double getPosition(double length) {
        return CirculinearCurve2DUtils.getPosition(this, length);
    }
}
