/*
 * Adds nothing to CurveContainerBase; it only gives that base a concrete type.
 */
package unnamed;

public class Curve2DContainer extends CurveContainerBase {
}
