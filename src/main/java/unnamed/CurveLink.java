/*
 * Holds a span [start, end] of one Curve with an int index and a next pointer, so links can be
 * chained through setNext and getNext. The constructor and merge throw InternalError for a span
 * outside curve.z() to curve.y(). absorb folds another link's span in through merge. extractCurve
 * calls q(index) when the span covers that whole range, and p(start, end, index) otherwise.
 */
package unnamed;

import org.openawt.geom.impl.Curve;

public final class CurveLink {
	public Curve curve;
	public double start;
	public double end;
	public int index;

	/**
	 * The next link in the chain.
	 */
	public CurveLink next;


	public CurveLink(Curve curve, double start, double end, int index) {
		this.curve = curve;
		this.start = start;
		this.end = end;
		this.index = index;
		if (this.start < curve.z() || this.end > curve.y()) {
			throw new InternalError("bad curvelink [" + this.start + "=>" + this.end + "] for " + curve);
		}
	}


	/**
	 * Widens this link to cover an overlapping span of the same curve and index.
	 */
	public boolean merge(Curve other, double otherStart, double otherEnd, int otherIndex) {
		// Merging needs the same Curve object (reference equality), the same index, and spans that
		// touch or overlap. [0.2, 0.5] with [0.5, 0.8] becomes [0.2, 0.8]; with [0.6, 0.8] nothing
		// changes and false is returned.
		if (this.curve == other && this.index == otherIndex && !(this.end < otherStart) && !(this.start > otherEnd)) {
			if (otherStart < other.z() || otherEnd > other.y()) {
				throw new InternalError("bad curvelink [" + otherStart + "=>" + otherEnd + "] for " + other);
			}
			this.start = Math.min(this.start, otherStart);
			this.end = Math.max(this.end, otherEnd);
			return true;
		} else {
			return false;
		}
	}


	public boolean absorb(final CurveLink link) {
		return this.merge(link.curve, link.start, link.end, link.index);
	}


	public int getIndex() {
		return this.index;
	}


	public Curve toCurve() {
		return new PointCurve(this.getStartPosition(), this.getStart());
	}


	public CurveLink getNext() {
		return this.next;
	}


	public Curve extractCurve() {
		if (start == curve.z() && end == curve.y()) {
			return this.curve.q(index);
		} else {
			return this.curve.p(start, end, index);
		}
	}


	public double getStartX() {
		return curve.c(start);
	}


	public double getEndX() {
		return curve.c(end);
	}


	public double getStartPosition() {
		return curve.c(start);
	}


	public double getStart() {
		return start;
	}


	public void setNext(CurveLink next) {
		this.next = next;
	}

}
