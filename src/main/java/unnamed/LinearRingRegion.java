/*
 * Represents a polygon region as a list of linear rings and answers shape queries on it. Bounds
 * combine the box of each ring, and distances come from a RingHolder built over the same rings.
 * Containment sums the Q value of each ring for the point and tests the total against π.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;

import math.geom2d.Box2D;
import math.geom2d.Point2D;
import math.geom2d.polygon.LinearRing2D;

/**
 * @brief A polygon region
 */
public class LinearRingRegion implements SerializableShape2D, PolygonSource
{
    public ArrayList<LinearRing2D> rings;

    public LinearRingRegion()
    {
        rings = new ArrayList<LinearRing2D>();
    }

    public LinearRingRegion(Collection<LinearRing2D> rings)
    {
        // Copies the references into a new list, so adding or removing rings later does not change
        // the caller's collection; the ring objects themselves are shared.
        this.rings = new ArrayList<LinearRing2D>();
        this.rings.addAll(rings);
    }

    @Override
    public Box2D getBounds() {
        // Starts from a box with +∞ minima and −∞ maxima, which is returned unchanged when there
        // are no rings.
        Box2D result = new Box2D(Double.POSITIVE_INFINITY,
                Double.NEGATIVE_INFINITY,
                Double.POSITIVE_INFINITY,
                Double.NEGATIVE_INFINITY);
        for(LinearRing2D lr : rings)
            result = result.v(lr.E());
        return result;
    }

    @Override
    public LinearRingRegion clone() {
        // Deep copy: each ring is cloned, unlike the collection constructor, which shares the
        // rings.
        final ArrayList<LinearRing2D> clonedRings = new ArrayList<>(rings.size());
        for(LinearRing2D ring : rings) {
            clonedRings.add(ring.clone());
        }
        return new LinearRingRegion(clonedRings);
    }

    @Override
    public boolean equals(Object other) {
        // Order matters: the same rings in a different order compare unequal.
        if(!(other instanceof LinearRingRegion))
            return false;
        LinearRingRegion it = (LinearRingRegion) other;
        if(it.rings.size() != rings.size())
            return false;
        for(int i = 0; i < rings.size(); i++) {
            if(!rings.get(i).equals(it.rings.get(i)))
                return false;
        }
        return true;
    }

    @Override
    public RingHolder<LinearRing2D> getApiResult() {
        RingHolder<LinearRing2D> result = new RingHolder<LinearRing2D>(this.rings);

        return result;
    }

    @Override
    public boolean containsCoords(double x, double y) {
        return contains(new Point2D(x, y));
    }

    @Override
    public double signedDistanceTo(double x, double y) {
        // Any negative value from the holder is clamped to 0, so the result is never below 0.
        return Math.max(getApiResult().distance(x, y), 0);
    }

    @Override
    public double distanceTo(org.openawt.geom.Point2D p) {
        return Math.max(getApiResult().distance(p), 0);
    }

    @Override
    public boolean isEmpty() {
        // An unbounded holder counts as non-empty. Otherwise the region is empty when the L values
        // of its rings add up to 0 or less.
        if (!getApiResult().isBounded())
            return false;
        double totalArea = 0;
        for (LinearRing2D ring : rings)
            totalArea += ring.L();
        return totalArea <= 0;
    }

    @Override
    public boolean contains(org.openawt.geom.Point2D p)
    {
        double sum = 0.;
        for(LinearRing2D ring : rings)
            sum += ring.Q(p);
        return sum > Math.PI; // abs(sum)/(2*PI) is non-zero for points inside
    }

}
