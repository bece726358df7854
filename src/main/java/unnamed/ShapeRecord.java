/*
 * Plain holder for one shape's type code, code, name and coordinate array. The constructor stores
 * the array reference as passed, and only the shape type has a setter after construction.
 */
package unnamed;

public class ShapeRecord {
    public String code;
    public String name;
    public double[][] points;
    public int shapeType;

    public ShapeRecord(int shapeType,String code, String name, double[][] coordinates) {
        this.shapeType = shapeType;
        this.code = code;
        this.name = name;
        this.points = coordinates;
    }

    public int getShapeType() {
        return shapeType;
    }

    public String getCode() {
        return code;
    }

    public double[][] getPoints() {
        return points;
    }

    public String getName() {
        return name;
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }
}
