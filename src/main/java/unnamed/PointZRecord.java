/*
 * Reads a bounding box from a shapefile record buffer and writes it back as a 36-byte record: a
 * 4-byte type code followed by four 8-byte doubles.
 */
package unnamed;

import hu.ralnovik.shputils.ShapeFile.ShapeType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PointZRecord extends ShapeRecord2 {
    public Double minX;
    public Double minY;
    public Double maxX;
    public Double maxY;
    public int recordLength = 36;

    public PointZRecord(ByteBuffer buffer) {
        shapeType = ShapeType.PointZ;
        shapeTypeCode = shapeType.getCode();
        // Absolute gets at 4, 12, 20 and 28 leave the buffer position alone and use whatever byte
        // order the caller set, while toByteBuffer always writes little-endian.
        minX = buffer.getDouble(4);
        minY = buffer.getDouble(12);
        maxX = buffer.getDouble(20);
        maxY = buffer.getDouble(28);
    }

    @Override
    public int getByteLength() {
        return recordLength;
    }

    @Override
    public ByteBuffer toByteBuffer() {
        ByteBuffer buffer = ByteBuffer.allocate(recordLength);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // The type code always comes from ShapeType.PointZ, not from the source bytes.
        buffer.putInt(0, shapeTypeCode);

        buffer.putDouble(4, minX);
        buffer.putDouble(12, minY);
        buffer.putDouble(20, maxX);
        buffer.putDouble(28, maxY);

        return buffer;
    }
}
