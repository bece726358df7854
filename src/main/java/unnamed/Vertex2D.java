package unnamed;

/**
 * One x/y vertex of a shapefile record.
 */
public class Vertex2D {
    public Double x;
    public Double y;

    public Vertex2D(Double x, Double y) {
        this.x = x;
        this.y = y;
    }
}
