package unnamed;

import math.geom2d.Box2D;

import org.openawt.geom.Point2D;

public class BoundaryWrapper implements ShapeDomain {

	public ShapeBoundary shape=null;


	public BoundaryWrapper(ShapeBoundary shape)
	{
		this.shape = shape;
	}
    /**
     * Returns the bounding box of the wrapped boundary when {@link #isEmpty()} holds,
     * otherwise an infinite box.
     * @return the bounding box of the set.
     */
    @Override
    public Box2D getBounds() {
    	// Only an empty domain reports the boundary's own box. Every other case gets an unbounded
    	// box on both axes.
    	if (isEmpty()) return shape.getBounds();
    	else return new Box2D(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY,
                		Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
    }    
		/**
	    	 * Returns true if the point with coordinates (x, y) lies on or inside the boundary,
	    	 * i.e. its signed distance to the boundary is not positive.
	    	 * 
	    	 * @return true if this shape contains the point with coordinates (x, y).
	    	 */
	    @Override
	    public boolean containsCoords(double x, double y)
	    {
	        return shape.signedDistance(x, y) <= 0;
	    }

	    @Override
		public double signedDistanceTo(double x, double y) {
			// Points inside the boundary report a negative distance.
			return shape.signedDistance(x, y);
		}

		@Override
		public double distanceTo(org.openawt.geom.Point2D p) {
				// Clamps the signed distance at zero.
				return Math.max(shape.signedDistance(p.n(),p.p()),0);
			}
		
	
    /** 
     * Returns true if the wrapped boundary's own check holds and the point taken
     * from its bounding box lies outside the boundary.
     */
    @Override
	public boolean isEmpty() {
    	// A boundary that reports itself non-empty makes this domain non-empty without further
    	// checks.
    	if(!shape.isEmpty()) return false;
    	else {
    	Box2D bbox = shape.getBounds();
        // reference point taken from the bounding box
        math.geom2d.Point2D pt = new math.geom2d.Point2D(bbox.getMinX(), bbox.getMinY());
        // The result depends on whether the reference point lies inside the boundary.
        return !shape.isInside(pt);
    }
    }

	@Override
	public boolean contains(org.openawt.geom.Point2D p) {
		// Delegates to containsCoords, so points exactly on the boundary count as contained.
		return containsCoords(p.n(),p.p());

	}

}
