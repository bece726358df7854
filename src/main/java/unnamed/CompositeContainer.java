/*
 * Combines LineBase and Shape2D, and narrows getGeometries to GeometryShape collections.
 */
package unnamed;

import java.util.Collection;

public interface CompositeContainer extends LineBase, Shape2D {
    @Override
    Collection<? extends GeometryShape> getGeometries();
}
