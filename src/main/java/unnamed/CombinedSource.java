/*
 * A BaseSource and RouteSource that also exposes another BaseSource.
 */
package unnamed;

public interface CombinedSource extends BaseSource, RouteSource {

    public BaseSource getSource();

}
