package unnamed;

import hu.ralnovik.shputils.ShapeFile.ShapeType;

import java.nio.ByteBuffer;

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
}
