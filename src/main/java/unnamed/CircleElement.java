/*
 * Maps a circle XML element to an axis-aligned bounding box: cx, cy and r are read through the
 * constructor, and style is read and written as an optional attribute.
 */
package unnamed;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "circle")
public class CircleElement implements Element<Geometry> {

    public Border style;

    public Geometry bounds;

    public CircleElement(@Attribute(name = "cx") final double cx,
                         @Attribute(name = "cy") final double cy,
                         @Attribute(name = "r") final double r) {
        // The doubles are narrowed to float before use.
        this((float) cx, (float) cy, (float) r);
    }

    public CircleElement(final float cx, final float cy, final float r) {
        // e.g. cx 10, cy 5 and r 2 pass 8, 3, 4 and 4 to Box.
        this.bounds = new Geometry.Box(cx - r, cy - r, r * 2, r * 2);
    }

    @Attribute(required = false)
    @Override
    public void setStyle(final Border style) {
        this.style = style;
    }

    @Override
    public Geometry getBounds() {
        return this.bounds;
    }

    @Attribute(required = false)
    @Override
    public Border getStyle() {
        return this.style;
    }
}
