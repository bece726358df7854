package unnamed;

/**
 * The points of one .shp record as {x, y, z} triples in file order, all parts one after the
 * other; z is 0 for shape types without Z values.
 */
public class ShapeRecord3 {
    public double[][] points;

    public ShapeRecord3(double[][] points) {
        this.points = points;
    }

    public double[][] getPoints() {
        return points;
    }
}
