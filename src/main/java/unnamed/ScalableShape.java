/*
 * Combines three shape interfaces and narrows getSource and offset to return CurveSegment.
 */
package unnamed;

public interface ScalableShape extends CurveShape,Curve2, RouteSource {

	@Override
	CurveSegment getSource();

	@Override
	CurveSegment offset(double dist);

}
