package unnamed;

import hu.ralnovik.shputils.ShapeFile.ShapeType;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Content of one shapefile record: the shape type and the record bytes that follow the 8-byte
 * record header. Subclasses read the content from a little-endian buffer and write it back.
 */
public abstract class ShapeRecord2 {
    public ShapeType shapeType;
    public int shapeTypeCode;

    /**
     * The record content as written to the .shp file, little-endian, positioned at 0.
     */
    public abstract ByteBuffer toByteBuffer();

    /**
     * Length of the record content in bytes.
     */
    public abstract int getByteLength();

    /**
     * Length of the record content in 16-bit words, the unit of the record header and the .shx
     * file.
     */
    public int getContentLength() {
        return getByteLength() / 2;
    }

    /**
     * Reads count x/y pairs from pos.
     */
    public static void readPoints(ByteBuffer buffer, int pos, int count, List<PointShapeContent> points) {
        for (int i = 0; i < count; i++) {
            points.add(new PointShapeContent(buffer.getDouble(pos + i * 16), buffer.getDouble(pos + 8 + i * 16)));
        }
    }

    /**
     * Reads a range (two doubles) and count values from pos, and returns the position after them.
     */
    public static int readValues(ByteBuffer buffer, int pos, int count, List<Double> range, List<Double> values) {
        range.add(buffer.getDouble(pos));
        range.add(buffer.getDouble(pos + 8));
        pos += 16;
        for (int i = 0; i < count; i++) {
            values.add(buffer.getDouble(pos + i * 8));
        }
        return pos + 8 * count;
    }

    public static void writePoints(ByteBuffer buffer, int pos, List<PointShapeContent> points) {
        for (int i = 0; i < points.size(); i++) {
            buffer.putDouble(pos + i * 16, points.get(i).x);
            buffer.putDouble(pos + 8 + i * 16, points.get(i).y);
        }
    }

    /**
     * Writes a range and its values from pos, and returns the position after them.
     */
    public static int writeValues(ByteBuffer buffer, int pos, List<Double> range, List<Double> values) {
        buffer.putDouble(pos, range.get(0));
        buffer.putDouble(pos + 8, range.get(1));
        pos += 16;
        for (int i = 0; i < values.size(); i++) {
            buffer.putDouble(pos + i * 8, values.get(i));
        }
        return pos + 8 * values.size();
    }
}
