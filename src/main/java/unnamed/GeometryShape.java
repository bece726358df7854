/*
 * Shape combining curve, source and container roles, whose source is a Shape2D and which yields
 * offset copies of itself.
 */
package unnamed;

public interface GeometryShape extends CombinedSource, CurveShape, CompositeContainer {
    @Override
    Shape2D getSource();

    GeometryShape offset(double offset_m);
}
