package unnamed;

import hu.ralnovik.shputils.ShapeFile.ShapeType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A PointM record. Layout: type int at 0, x at 4, y at 12, measure at 20.
 */
public class PointMShapeContent extends ShapeRecord2 {
    public Double x;
    public Double y;
    public Double m;

    /**
     * Reads by absolute offset in the buffer's own byte order.
     */
    public PointMShapeContent(ByteBuffer buffer) {
        shapeType = ShapeType.PointM;
        shapeTypeCode = shapeType.getCode();
        x = buffer.getDouble(4);
        y = buffer.getDouble(12);
        m = buffer.getDouble(20);
    }

    @Override
    public ByteBuffer toByteBuffer() {
        ByteBuffer buffer = ByteBuffer.allocate(getByteLength());
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(0, shapeTypeCode);
        buffer.putDouble(4, x);
        buffer.putDouble(12, y);
        buffer.putDouble(20, m);
        return buffer;
    }

    @Override
    public int getByteLength() {
        return 28;
    }
}
