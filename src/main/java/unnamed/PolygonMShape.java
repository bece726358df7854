/*
 * Shapefile PolygonM record content, parsed from and written to a byte layout: the type code at 0,
 * the bounding box as four doubles from 4, the part and point counts at 36 and 40, the part start
 * indexes from 44, then the x/y pairs, then an optional measure range and per-point measures.
 * getByteLength and toByteBuffer must agree on this layout, and both include the measure block
 * only when range is non-empty.
 */
package unnamed;

import hu.ralnovik.shputils.ShapeFile.ShapeType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class PolygonMShape extends ShapeRecord2 {

    public List<Double> bbox;
    public Integer numParts;
    public Integer numPoints;
    public List<Integer> parts;
    public List<Vertex2D> points;
    public List<Double> range;
    public List<Double> measures;

    public PolygonMShape(ByteBuffer buffer) {
        super();
        //Shape type is always PolygonM
        this.shapeType = ShapeType.PolygonM;
        this.shapeTypeCode = this.shapeType.getCode();
        bbox =  new  ArrayList<Double>();
        parts = new ArrayList<Integer>();
        points = new ArrayList<Vertex2D>();
        range = new ArrayList<Double>();
        measures = new ArrayList<Double>();
        for (int i=0; i<4; i++) {
            // Absolute reads use the buffer's current byte order, which the caller has to set. The
            // offsets assume the record starts at index 0, where the type code sits unread.
            double value = buffer.getDouble(4+i*8);
            bbox.add(new Double(value));
        }
        numParts = buffer.getInt(36);
        numPoints = buffer.getInt(40);
        for (int i=0; i<numParts; i++) {
            Integer value = buffer.getInt(44+i*4);
            parts.add(value);
        }
        // For example, 1 part and 5 points put the points at 48 and the measure block at 48 + 80 =
        // 128.
        int _offset = 44 + numParts * 4;
        for (int i=0; i<numPoints; i++) {
            Double cX = buffer.getDouble(_offset+i*16);
            Double cY = buffer.getDouble(_offset+8+i*16);
            Vertex2D point = new Vertex2D(cX, cY);
            points.add(point);
        }
        _offset += numPoints * 16;
        // the measure section is optional
        if (buffer.capacity() <= _offset) {
            return;
        }
        Double maxM = buffer.getDouble(_offset);
        Double minM = buffer.getDouble(_offset+8);
        // The first double goes to range index 0 and the second to index 1, and toByteBuffer
        // writes them back in that order.
        range.add(maxM);
        range.add(minM);
        _offset += 16;
        for (int i=0; i<numPoints; i++) {
            Double m = buffer.getDouble(_offset+i*8);
            measures.add(m);
        }
    }

    @Override
    public ByteBuffer toByteBuffer() {
        // Sized exactly by getByteLength and always little-endian. Every write is absolute, so the
        // position stays 0.
        ByteBuffer buffer = ByteBuffer.allocate(getByteLength());
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putInt(0, this.shapeTypeCode);
        //Bounding box
        for (int i=0; i<4; i++) {
            double val = this.bbox.get(i);
            buffer.putDouble(4+i*8, val);
        }
        buffer.putInt(36, this.numParts);
        buffer.putInt(40, this.numPoints);
        for (int i=0; i<this.numParts; i++) {
            buffer.putInt(44+i*4, this.parts.get(i));
        }
        //Points
        int _offset = 44 + this.numParts * 4;
        for (int i=0; i<this.numPoints; i++) {
            buffer.putDouble(_offset+i*16, this.points.get(i).x);
            buffer.putDouble(_offset+8+i*16, this.points.get(i).y);
        }
        if (this.range.isEmpty())
            return buffer;
        //Minimum maximum measures
        _offset += this.numPoints * 16;
        buffer.putDouble(_offset, this.range.get(0));
        buffer.putDouble(_offset+8, this.range.get(1));
        _offset += 16;
        for (int i=0; i<this.numPoints; i++) {
            buffer.putDouble(_offset+i*8, this.measures.get(i));
        }
        return buffer;
    }

    @Override
    public int getByteLength() {
        // For example, 1 part and 5 points give 44 + 4 + 80 = 128 bytes, and with measures 128 +
        // 16 + 40 = 184.
        int size = 44 + this.numParts * 4 + this.numPoints * 16;
        if (this.range.isEmpty())
            return size;
        size += 16;
        return size + this.numPoints * 8;
    }

}
