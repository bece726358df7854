/*
 * Joins LineBase and RouteSource, narrows clip and getSource to CurveSegment, and adds offset.
 */
package unnamed;

import java.util.Collection;

public interface CurveShape extends LineBase, RouteSource {
    @Override
    Collection<? extends ScalableShape> getSegments();
    CurveSegment offset(double distance);

    @Override
    CurveSegment clip(double startDist, double endDist);

    @Override
    CurveSegment getSource();
}
