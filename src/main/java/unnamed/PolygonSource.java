/*
 * Declares a shape element that exposes a holder of LinearRing2D rings through getApiResult.
 */
package unnamed;

import math.geom2d.polygon.LinearRing2D;

public abstract interface PolygonSource extends ShapeElement
{
    public abstract RingHolder<? extends LinearRing2D> getApiResult();
}
