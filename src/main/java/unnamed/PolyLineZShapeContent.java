/*
 * Models one PolyLineZ shapefile record and converts it between a byte buffer and public lists.
 * The buffer constructor walks the layout in order, keeping a running offset. It delegates the x/y
 * points and each range-plus-values block to the static helpers of ShapeRecord2. toByteBuffer
 * writes the same layout back in little-endian. getByteLength decides the buffer size, and the
 * measure block is included only when mRange holds values.
 */
package unnamed;

import hu.ralnovik.shputils.ShapeFile.ShapeType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * A PolyLineZ record. Layout: type int at 0, bounding box doubles from 4, part and point counts
 * at 36 and 40, part indices from 44, then x/y pairs, z range, z values, and an optional m range
 * with m values.
 */
public class PolyLineZShapeContent extends ShapeRecord2 {
    public List<Double> boundingBox;
    public Integer numParts;
    public Integer numPoints;
    public List<Integer> parts;
    public List<PointShapeContent> points;
    public List<Double> zRange;
    public List<Double> zValues;
    public List<Double> mRange;
    public List<Double> mValues;

    /**
     * Reads by absolute offset in the buffer's own byte order.
     */
    public PolyLineZShapeContent(ByteBuffer buffer) {
        shapeType = ShapeType.PolyLineZ;
        shapeTypeCode = shapeType.getCode();
        boundingBox = new ArrayList<>();
        parts = new ArrayList<>();
        points = new ArrayList<>();
        zRange = new ArrayList<>();
        zValues = new ArrayList<>();
        mRange = new ArrayList<>();
        mValues = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            boundingBox.add(buffer.getDouble(4 + i * 8));
        }
        numParts = buffer.getInt(36);
        numPoints = buffer.getInt(40);
        for (int i = 0; i < numParts; i++) {
            parts.add(buffer.getInt(44 + i * 4));
        }
        // The points start right after the part indices: with numParts 2 they start at 44 + 8 =
        // 52.
        int pos = 44 + numParts * 4;
        readPoints(buffer, pos, numPoints, points);
        // Each x/y pair takes 16 bytes, so the z block begins after the points; readValues returns
        // the offset just past the z values.
        pos = readValues(buffer, pos + 16 * numPoints, numPoints, zRange, zValues);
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
        buffer.putInt(36, numParts);
        buffer.putInt(40, numPoints);
        for (int i = 0; i < numParts; i++) {
            buffer.putInt(44 + i * 4, parts.get(i));
        }
        // The offsets mirror the constructor, so a record read from a buffer is written back with
        // the same layout.
        int pos = 44 + numParts * 4;
        writePoints(buffer, pos, points);
        pos = writeValues(buffer, pos + 16 * numPoints, zRange, zValues);
        // This must stay in step with getByteLength, which adds the m block under the same test.
        if (!mRange.isEmpty()) {
            writeValues(buffer, pos, mRange, mValues);
        }
        return buffer;
    }

    @Override
    public int getByteLength() {
        // The size comes from numParts and numPoints, not from the list sizes, so those counts
        // must match the lists. For 1 part and 3 points: 44 + 4 + 48 + 16 + 24 = 136 bytes, or 176
        // bytes with an m block.
        int size = 44 + numParts * 4 + numPoints * 16 + 16 + numPoints * 8;
        if (!mRange.isEmpty()) {
            size += 16 + numPoints * 8;
        }
        return size;
    }
}
