/*
 * Holds one curve edge: its curve, side, winding direction, depth and last sweep position, plus a
 * one-entry cache of its latest intersection test. intersect reuses that cache when the same pair
 * of edges is asked about again from either side, negating the result when the roles are swapped.
 * Otherwise it calls the curve's f and records the outcome.
 */
package unnamed;

import org.openawt.geom.impl.Curve;

public final class CurveEdge {
	public Curve c;
	public int side;
	public int windingDirection;
	public double sweepX;

	public int depth;
	public CurveEdge otherEdge;
	public double cachedParameter;
	public int cachedResult;

	public CurveEdge(Curve c, int side) {

		this(c, side, 0);
	}

	public CurveEdge(Curve c, int side, int windingDirection) {
		this.c = c;
		this.side = side;
		this.windingDirection = windingDirection;
	}

	public int intersect(CurveEdge e, double[] pout) {
		// A cache hit needs the same partner edge and a start pout[0] below the cached parameter.
		// For example, with a cached value of 0.5 and pout {0.2, 0.8}, pout[1] is cut to 0.5.
		if (e == otherEdge && pout[0] < this.cachedParameter) {
			if (pout[1] > this.cachedParameter)
				pout[1] = this.cachedParameter;
			return this.cachedResult;
		}
		if (this == e.otherEdge && pout[0] < e.cachedParameter) {
			if (pout[1] > e.cachedParameter)
				pout[1] = e.cachedParameter;
			return -e.cachedResult;
		}

		// The result is cached only on this edge. A later call made from e finds it through the
		// second branch and negates it.
		int res = this.c.f(e.getCurve(), pout);
		this.otherEdge = e;
		this.cachedParameter = pout[1];
		this.cachedResult = res;
		return res;
	}

	public Curve getCurve() {
		return this.c;
	}

	public int getDepth() {
		return this.depth;
	}

	public boolean isActiveAt(double angle, int windingDirection) {
		return (this.windingDirection == windingDirection && this.sweepX >= angle);
	}

	public void setDepth(int d) {
		this.depth = d;
	}

	public void update(double angle, int windingDirection) {
		this.sweepX = angle;
		this.windingDirection = windingDirection;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		// Side 0 prints as L and any other value as R.
		b.append("Edge[").append(this.c).append(", ").append(this.side == 0 ? "L" : "R").append(", ");
		// Winding 1 prints I, -1 prints O and every other value prints N.
		b.append(this.windingDirection == 1 ? "I" : this.windingDirection == -1 ? "O" : "N").append("]");
		return b.toString();
	}

}
