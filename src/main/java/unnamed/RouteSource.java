/*
 * Combines PathProvider and PointFilter and redeclares getSource to return CurveSegment.
 */
package unnamed;

public interface RouteSource extends PathProvider, PointFilter {
    @Override
    CurveSegment getSource();

}
