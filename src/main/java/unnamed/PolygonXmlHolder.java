/*
 * Wraps a Polygon for Simple XML under the root name polygon; only the transform is annotated, as
 * an optional attribute through its getter and setter, while the polygon is fixed at construction.
 */
package unnamed;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "polygon")
public class PolygonXmlHolder implements Element<Polygon>
{
    public Border transform;
    public Polygon polygon;
    public PolygonXmlHolder(Polygon polygon)
    {
        this.polygon = polygon;
    }

    @Override
    @Attribute(required = false)
    public void setTransform(Border transform)
    {
        this.transform = transform;
    }

    @Override
    @Attribute(required = false)
    public Border getTransform()
    {
        return transform;
    }

    @Override
    public Polygon getPolygon()
    {
        return polygon;
    }
}
