/*
 * Writes a null-type shapefile record body, which holds only the shape type code as a 4-byte
 * little-endian int.
 */
package unnamed;

import hu.ralnovik.shputils.ShapeFile.ShapeType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NullShapeWriter extends ShapeRecord2 {
    public int headerSize = 4;

    public NullShapeWriter() {
        shapeType = ShapeType.NullShape;
        shapeTypeCode = shapeType.getCode();
    }

    @Override
    public ByteBuffer toByteBuffer() {
        ByteBuffer buffer = ByteBuffer.allocate(headerSize);
        // The byte order must be set before putInt writes the code; the absolute put leaves the
        // position at 0, so all 4 bytes stay readable.
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // Write the shape code
        buffer.putInt(0, shapeTypeCode);

        return buffer;
    }

    @Override
    public int getByteLength() {
        return headerSize;
    }
}
