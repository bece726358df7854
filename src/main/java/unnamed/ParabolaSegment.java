package unnamed;

import java.util.ArrayList;
import java.util.Collection;

import math.geom2d.Box2D;
import math.geom2d.Point2D;
import math.geom2d.Vector2D;
import math.geom2d.conic.Parabola2D;
import math.geom2d.line.AbstractLine2D;
import math.geom2d.line.StraightLine2D;

/**
 * Segment of parabola defined by a parabola and a starting and ending parameters.
 */
public class ParabolaSegment extends CurveBase implements Curve2, 
RouteSource, Cloneable {
    
    public Parabola2D parabola = new Parabola2D();
    public double lowerBound = -10;
    public double upperBound = 10;

    public ParabolaSegment(Parabola2D parabola, double lowerBound, double upperBound) {
        super();
        this.parabola = parabola;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    @Override
    public double evaluate(double x, double y) {
        isInside(new Point2D(x,y));
        // Negated distance: zero on the arc and more negative farther away, e.g. a point 2 away
        // gives -2.
        return -distance(x, y);
    }


    @Override
    public double yAt(double x) {
        return this.parabola.B(x);
    }
    
    /**
     * Returns the bounding box of the arc, computed from its polyline
     * approximation with 100 segments.
     *
     * @return an instance of Box2D
     */
    @Override
    public Box2D getBounds() {
        // Builds a fresh 100-segment polyline on every call, so bounds and distance both repeat
        // that work each time.
        return this.toPolyline(100).E();
    }
    
    @Override
    public double getLowerBound() {
        return this.lowerBound;
    }
    
    @Override
    public double getUpperBound() {
        return this.upperBound;
    }
    
    @Override
    public boolean isClosed() {
        return false;
    }
    
    /**
     * Computes the distance from the point x,y to this arc using its polyline
     * approximation with 100 segments.
     */
    @Override
    public double distance(double x, double y) {
        return this.toPolyline(100).g0(x, y);
    }
    
    /**
     * Returns the position of the point on the supporting parabola, clamped
     * to the bounds of the arc.
     */
    @Override
    public double position(org.openawt.geom.Point2D point) {
        // With bounds -10 and 10, a raw position of 12 becomes 10.
        return Math.min(Math.max(this.parabola.O(point), this.lowerBound), this.upperBound);
    }
    
    /**
     * Tells whether the point lies on the inner side of the arc. Beyond the
     * bounds the side is decided by the tangent line at the nearer end.
     */
    @Override
    public boolean isInside(org.openawt.geom.Point2D point) {
        boolean direct = this.parabola.y();
        boolean inside = this.parabola.j(point);
        if (inside && direct) {
            return true;
        }
        if (!inside && !direct) {
            return false;
        }
        
        // Past either end, the tangent line at that end decides the side; within the bounds the
        // answer is the opposite of the first flag.
        double pos = this.parabola.O(point);
        AbstractLine2D line;
        if (pos < this.lowerBound) {
            Point2D start = this.parabola.v0(this.lowerBound);
            Vector2D tangent = this.parabola.l0(this.lowerBound);
            line = new StraightLine2D(start, tangent);
        } else {
            if (!(pos > this.upperBound)) {
                return !direct;
            }
            Point2D end = this.parabola.v0(this.upperBound);
            Vector2D tangent = this.parabola.l0(this.upperBound);
            line = new StraightLine2D(end, tangent);
        }
        return line.j(point);
    }
    
    /**
     * Returns true if the point is located on the parabola arc, and false
     * otherwise.
     *
     * @return a boolean indicting if the point is contained within the arc
     */
    @Override
    public boolean contains3(org.openawt.geom.Point2D point) {
      return contains(point.n(), point.p());
    }
    
    /**
     * Returns true if the point is located on the parabola arc, and false
     * otherwise.
     *
     * @return a boolean indicting if the point is contained within the arc
     */
    @Override
    public boolean contains(double x, double y) {
        if (!this.parabola.g(x, y)) {
            return false;
        }
        
        double pos = this.parabola.p0(new Point2D(x, y));
        // Both ends count as on the arc, with no tolerance.
        if (pos < this.lowerBound) {
          return false;
        }
        if (pos > this.upperBound) {
          return false;
        }
        return true;
    }
    
    /**
     * Returns the parameter position on the arc for a given point, or NaN
     * if the point is not on the parabola or outside the bounds.
     *
     * @return the position of the point on the curve.
     */
    @Override
    public double project(org.openawt.geom.Point2D point) {
        if(!this.parabola.o(point)) {
            return Double.NaN;
        }
        double pos = this.parabola.p0(point);
        
        // Slack is symmetric: down to 1e-12 below the lower bound and up to 1e-12 above the
        // upper bound are accepted.
        if (pos - this.lowerBound < -1E-12) {
          return Double.NaN;
        }
        if (pos - this.upperBound > 1E-12) {
          return Double.NaN;
        }
        return pos;
    }
    
    /**
     * Returns the distance from the point to this curve.
     *
     * @return the euclidean distance from the point to that curve
     */
    @Override
    public double distanceTo(org.openawt.geom.Point2D point) {
        return this.distance(point.n(), point.p());
    }
    
    /**
     * Returns the arc running the other way, on the reversed parabola.
     */
    @Override
    public ParabolaSegment getSource() {
    	// Bounds are negated and swapped so lower stays below upper; [-2, 5] becomes [-5, 2].
    	return new ParabolaSegment(this.parabola.a(), -this.upperBound, -this.lowerBound);
    }
    
    @Override
    public Point2D pointAt(double t) {
        // Parameters outside the bounds give the nearer endpoint.
        t = Math.max(t, this.lowerBound);
        t = Math.min(t, this.upperBound);
        return this.parabola.v0(t);
    }
    
    @Override
    public Vector2D tangentAt(double t) {
        // Not clamped, unlike pointAt.
        return this.parabola.l0(t);
    }
    
    @Override
    public boolean isBounded() {
      // Either bound being infinite makes the segment unbounded.
      if (this.lowerBound == Double.NEGATIVE_INFINITY) {
        return false;
      }
      if (this.upperBound == Double.POSITIVE_INFINITY) {
        return false;
      }
      return true;
    }
    
    @Override
    public boolean equals(Object arc) {
        if (!(arc instanceof ParabolaSegment)) {
            return false;
        }
        ParabolaSegment a2 = (ParabolaSegment)arc;
        if (!this.parabola.equals(a2.parabola)) {
            return false;
        }
        // Bounds match within 1e-12; the parabolas must be equal.
        if (Math.abs(this.lowerBound - a2.lowerBound) > 1E-12) {
            return false;
        }
        return !(Math.abs(this.upperBound - a2.upperBound) > 1E-12);
    }
    
    /**
     * Creates a copy of the parabola segment with a copy of its parabola.
     */
    @Override
    public ParabolaSegment clone() {
        // Unlike subArc, this copies the parabola rather than sharing it.
        return new ParabolaSegment(this.parabola.clone(), this.lowerBound, this.upperBound);
    }
    
    @Override
    public String toString() {
        return String.format("ParabolaArc2D(%f,%f,%f,%f,%f,%f)", this.parabola.a,
          this.parabola.b, this.parabola.e, this.parabola.d, this.lowerBound, 
          this.upperBound);
    }
    
    @Override
    public ParabolaSegment subArc(double t0, double t1) {
        if (t1 < t0) {
          return null;
        }
        t0 = Math.max(this.lowerBound, t0);
        t1 = Math.min(this.upperBound, t1);
        
        // Shares this segment's parabola instance; requested limits are clipped, e.g. [-10, 10]
        // with (-20, 3) gives [-10, 3].
        return new ParabolaSegment(this.parabola, t0, t1);
    }

    @Override
    public Collection<Point2D> intersections(LineGeometry line) {
        Collection inters = this.parabola.z0(line);
        Collection result = new ArrayList();
        for (Point2D pos : (Collection<Point2D>) inters) {
            double param = this.parabola.p0(pos);
            // Strict bounds: intersections exactly at either end are left out.
            if (param > this.lowerBound && param < this.upperBound) {
              result.add(pos);
            }
        }
        return result;
    }
    
}
