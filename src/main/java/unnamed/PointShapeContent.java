package unnamed;

import hu.ralnovik.shputils.ShapeFile.ShapeType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A Point record, also used for the x/y points of line and polygon records. Layout: type int at
 * 0, x at 4, y at 12. x is the longitude and y the latitude.
 */
public class PointShapeContent extends ShapeRecord2 {
    public final Double x;
    public final Double y;
    public final double longitude;
    public final double latitude;

    public PointShapeContent(Double x, Double y) {
        shapeType = ShapeType.Point;
        shapeTypeCode = shapeType.getCode();
        this.x = x;
        this.y = y;
        this.longitude = x;
        this.latitude = y;
    }

    /**
     * Reads by absolute offset in the buffer's own byte order.
     */
    public PointShapeContent(ByteBuffer buffer) {
        this(buffer.getDouble(4), buffer.getDouble(12));
    }

    @Override
    public ByteBuffer toByteBuffer() {
        ByteBuffer buffer = ByteBuffer.allocate(getByteLength());
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(0, shapeTypeCode);
        buffer.putDouble(4, x);
        buffer.putDouble(12, y);
        return buffer;
    }

    @Override
    public int getByteLength() {
        return 20;
    }
}
