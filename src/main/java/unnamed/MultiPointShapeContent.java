package unnamed;

import hu.ralnovik.shputils.ShapeFile.ShapeType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * A MultiPoint, MultiPointZ or MultiPointM record; the type is taken from the first int. Layout:
 * bounding box doubles from 4, point count at 36, x/y pairs from 40, then for MultiPointZ a z
 * range and z values, then an optional m range and m values.
 */
public class MultiPointShapeContent extends ShapeRecord2 {
    public List<Double> boundingBox;
    public Integer numPoints;
    public List<PointShapeContent> points;
    public List<Double> zRange;
    public List<Double> zValues;
    public List<Double> mRange;
    public List<Double> mValues;

    /**
     * Reads by absolute offset in the buffer's own byte order.
     */
    public MultiPointShapeContent(ByteBuffer buffer) {
        shapeType = ShapeType.getShapeType(buffer.getInt(0));
        shapeTypeCode = shapeType.getCode();
        boundingBox = new ArrayList<>();
        points = new ArrayList<>();
        zRange = new ArrayList<>();
        zValues = new ArrayList<>();
        mRange = new ArrayList<>();
        mValues = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            boundingBox.add(buffer.getDouble(4 + i * 8));
        }
        numPoints = buffer.getInt(36);
        readPoints(buffer, 40, numPoints, points);
        int pos = 40 + 16 * numPoints;
        if (shapeType == ShapeType.MultiPointZ) {
            pos = readValues(buffer, pos, numPoints, zRange, zValues);
        }
        // the measure section is optional
        if (buffer.limit() > pos) {
            readValues(buffer, pos, numPoints, mRange, mValues);
        }
    }

    @Override
    public ByteBuffer toByteBuffer() {
        ByteBuffer buffer = ByteBuffer.allocate(getByteLength());
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(0, shapeTypeCode);
        for (int i = 0; i < 4; i++) {
            buffer.putDouble(4 + i * 8, boundingBox.get(i));
        }
        buffer.putInt(36, numPoints);
        writePoints(buffer, 40, points);
        int pos = 40 + 16 * numPoints;
        if (!zRange.isEmpty()) {
            pos = writeValues(buffer, pos, zRange, zValues);
        }
        if (!mRange.isEmpty()) {
            writeValues(buffer, pos, mRange, mValues);
        }
        return buffer;
    }

    @Override
    public int getByteLength() {
        int size = 40 + 16 * numPoints;
        if (!zRange.isEmpty()) {
            size += 16 + 8 * numPoints;
        }
        if (!mRange.isEmpty()) {
            size += 16 + 8 * numPoints;
        }
        return size;
    }
}
