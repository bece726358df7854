/*
 * Models one Polygon record: a bounding box, part start indices and x/y points. It is either read
 * from a buffer by absolute offsets or filled through the setters after the no-argument
 * constructor. toByteBuffer writes the record back little-endian into a buffer sized by
 * getByteLength. Both methods take their loop bounds and offsets from numParts and numPoints, so
 * those counts must agree with the lists.
 */
package unnamed;

import hu.ralnovik.shputils.ShapeFile.ShapeType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * A Polygon record. Layout: shape type int at 0, four bounding-box doubles at 4 to 35, numParts
 * at 36, numPoints at 40, part indices from 44, then 16-byte x/y point pairs.
 */
public class PolygonShape extends ShapeRecord2 {
    public List<Double> boundingBox;
    public Integer numParts;
    public Integer numPoints;
    public List<Integer> partIndices;
    public List<PointShapeContent> points;

    /**
     * numParts and numPoints stay null here; unless they are set, unboxing them in getByteLength
     * or toByteBuffer throws a NullPointerException.
     */
    public PolygonShape() {
        shapeType = ShapeType.Polygon;
        shapeTypeCode = shapeType.getCode();
        boundingBox = new ArrayList<Double>();
        partIndices = new ArrayList<Integer>();
        points = new ArrayList<PointShapeContent>();
    }

    /**
     * Reads by absolute offset in the buffer's own byte order.
     */
    public PolygonShape(ByteBuffer bb) {
        // Sets the shape type and creates the empty lists that the loops below append to.
        this();
        for (int i = 0; i < 4; i++) {
            boundingBox.add(bb.getDouble(4 + i * 8));
        }
        numParts = bb.getInt(36);
        numPoints = bb.getInt(40);
        for (int i = 0; i < numParts; i++) {
            partIndices.add(bb.getInt(44 + i * 4));
        }
        // For 1 part the points begin at 48; point i has x at 48 + 16i and y at 8 bytes after
        // that.
        int pointStart = 44 + numParts * 4;
        for (int i = 0; i < numPoints; i++) {
            points.add(new PointShapeContent(bb.getDouble(pointStart + i * 16), bb.getDouble(pointStart + 8 + i * 16)));
        }
    }

    @Override
    public ByteBuffer toByteBuffer() {
        ByteBuffer bb = ByteBuffer.allocate(getByteLength());
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(0, shapeTypeCode);
        for (int i = 0; i < 4; i++) {
            bb.putDouble(4 + i * 8, boundingBox.get(i));
        }
        bb.putInt(36, numParts);
        bb.putInt(40, numPoints);
        for (int i = 0; i < numParts; i++) {
            bb.putInt(44 + i * 4, partIndices.get(i));
        }
        int pointStart = 44 + numParts * 4;
        for (int i = 0; i < numPoints; i++) {
            // Only x and y are written; each point's own type code is not part of this layout.
            bb.putDouble(pointStart + i * 16, points.get(i).x);
            bb.putDouble(pointStart + 8 + i * 16, points.get(i).y);
        }
        return bb;
    }

    @Override
    public int getByteLength() {
        // For 1 part and 5 points this gives 44 + 4 + 80 = 128 bytes, which is 64 words from
        // getContentLength.
        return 44 + numParts * 4 + numPoints * 16;
    }

    /**
     * The list itself is returned, so changes to it show up in the record.
     */
    public List<PointShapeContent> getPoints() {
        return points;
    }

    public void setBoundingBox(List<Double> boundingBox) {
        this.boundingBox = boundingBox;
    }

    public void setNumParts(Integer numParts) {
        this.numParts = numParts;
    }

    public void setNumPoints(Integer numPoints) {
        this.numPoints = numPoints;
    }

    /**
     * The setters store the given references, so later changes by the caller affect this record.
     */
    public void setPartIndices(List<Integer> partIndices) {
        this.partIndices = partIndices;
    }

    public void setPoints(List<PointShapeContent> points) {
        this.points = points;
    }
}
