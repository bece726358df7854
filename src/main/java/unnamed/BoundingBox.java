package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Axis-aligned box given by four borders. Centre, width and height are plain fields that no
 * constructor derives from the borders.
 */
public class BoundingBox {

    /**
     * Left border
     */
    public double left;
    /**
     * Top border
     */
    public double top;
    /**
     * Right border
     */
    public double right;
    /**
     * Bottom border
     */
    public double bottom;

    /**
     * Not computed here; it stays 0 unless assigned, like centerY, width and height.
     */
    public double centerX;

    public double centerY;

    /**
     * Width of the bounding box
     */
    public double width;

    /**
     * Height of the bounding box
     */
    public double height;

    /**
     * Z and M ranges of a shapefile header; left, top, right and bottom hold its Xmin, Ymin, Xmax
     * and Ymax.
     */
    public double minZ;
    public double maxZ;
    public double minM;
    public double maxM;

    public BoundingBox(double left, double top, double right, double bottom) {

        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public BoundingBox() {

    }

    /**
     * The list order is fixed: left, top, right, bottom, centerX, centerY, width, height.
     */
    public List<Double> toList() {
        double left = this.left;
        double top = this.top;
        double right = this.right;
        double bottom = this.bottom;

        return new ArrayList<Double>() {{
            add(left);
            add(top);
            add(right);
            add(bottom);
            add(centerX);
            add(centerY);
            add(width);
            add(height);

        }};
    }
}
