/*
 * Holds an ellipse's geometry and an optional border, mapped by the Simple XML framework to an
 * element named ellipse, with the border bound as a non-required attribute.
 */
package unnamed;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "ellipse")
public class EllipseElement implements GeometryElement<Geometry>  {

	public Border border;

	public Geometry geometry;

	/**
	 * The geometry is fixed at construction and has no setter; only the border can change later.
	 */
	public EllipseElement(Geometry geometry)
	{
		this.geometry = geometry;
	}

	@Attribute(required = false)
	@Override
	public void setBorder(Border border) {
		this.border = border;
	}

	@Attribute(required = false)
	@Override
	public Border getBorder() {
		return border;
	}

	@Override
	public Geometry getGeometry() {
		return geometry;
	}
	
}
