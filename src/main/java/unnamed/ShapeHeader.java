/*
 * Header of one shapefile record, holding its bounding box, record number and shape type.
 * setShapeTypeCode turns the numeric type codes defined by the ESRI shapefile format into
 * ShapeType values. setShapeType sets the enum directly.
 */
package unnamed;

import hu.ralnovik.shputils.ShapeFile.ShapeType;

public class ShapeHeader {
    public BoundingBox boundingBox;
    public int recordNumber;
    public ShapeType shapeType;

    public ShapeHeader() {
        // Starts with a new empty BoundingBox so the field is never null unless it is replaced.
        this.boundingBox = new BoundingBox();
    }

    public void setBoundingBox(BoundingBox boundingBox) {
        this.boundingBox = boundingBox;
    }

    public void setRecordNumber(int recordNumber) {
        this.recordNumber = recordNumber;
    }

    public void setShapeTypeCode(int shapeTypeCode) {
        // Codes outside the fourteen listed, such as 2, leave shapeType unchanged, which is null
        // if no type was set yet.
        switch (shapeTypeCode) {
            case 0: this.shapeType = ShapeType.NullShape; break;
            case 1: this.shapeType = ShapeType.Point; break;
            case 3: this.shapeType = ShapeType.PolyLine; break;
            case 5: this.shapeType = ShapeType.Polygon; break;
            case 8: this.shapeType = ShapeType.MultiPoint; break;
            case 11: this.shapeType = ShapeType.PointZ; break;
            case 13: this.shapeType = ShapeType.PolyLineZ; break;
            case 15: this.shapeType = ShapeType.PolygonZ; break;
            case 18: this.shapeType = ShapeType.MultiPointZ; break;
            case 21: this.shapeType = ShapeType.PointM; break;
            case 23: this.shapeType = ShapeType.PolyLineM; break;
            case 25: this.shapeType = ShapeType.PolygonM; break;
            case 28: this.shapeType = ShapeType.MultiPointM; break;
            case 31: this.shapeType = ShapeType.MultiPatch; break;
        }
    }

    public void setShapeType(ShapeType shapeType) {
        this.shapeType = shapeType;
    }
}
