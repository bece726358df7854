/*
 * Reads and writes the body of a shapefile polyline record. The layout is the type code at offset
 * 0, four bounding-box doubles at offsets 4 to 35, the part count at 36, the point count at 40,
 * part start indices from 44, and then x,y double pairs. The ByteBuffer constructor reads these
 * fields at absolute offsets. toByteBuffer writes them back in little-endian order into a buffer
 * sized by getByteLength.
 */
package unnamed;

import hu.ralnovik.shputils.ShapeFile.ShapeType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class PolylineShape extends ShapeRecord2 {
    public List<Double> boundingBox;
    public Integer numParts;
    public Integer numPoints;
    public List<Integer> partIndices;
    public List<PointShapeContent> points;

    public PolylineShape() {
        super();
        shapeType = ShapeType.PolyLine;
        shapeTypeCode = shapeType.getCode();
        boundingBox = new ArrayList<Double>();
        partIndices = new ArrayList<Integer>();
        points = new ArrayList<PointShapeContent>();
    }

    public PolylineShape(ByteBuffer bb) {
        super();
        shapeType = ShapeType.PolyLine;
        shapeTypeCode = shapeType.getCode();
        boundingBox = new ArrayList<Double>();
        partIndices = new ArrayList<Integer>();
        points = new ArrayList<PointShapeContent>();
        // Absolute gets use the buffer's current byte order, so the caller must set it to
        // little-endian before passing the buffer in; the type code at offset 0 is not read.
        for(int i = 0; i < 4; i++) {
            Double temp_double = new Double(bb.getDouble(4+(i*8)));
            boundingBox.add(temp_double);
        }
        numParts = bb.getInt(36);
        numPoints = bb.getInt(40);
        // Following the shapefile layout, each part index is the position in points where that
        // part begins.
        for(int i = 0; i < numParts; i++) {
            Integer temp_int = bb.getInt(44+(i*4));
            partIndices.add(temp_int);
        }
        // For example, 2 parts place the first point at 44 + 8 = 52 and the second at 68.
        int point_start = 44 + (numParts * 4);
        for(int i = 0; i < numPoints; i++) {
            Double x = bb.getDouble(point_start+(i*16));
            Double y = bb.getDouble(point_start+8+(i*16));
            PointShapeContent temp_point = new PointShapeContent(x, y);
            points.add(temp_point);
        }
    }

    @Override
    public ByteBuffer toByteBuffer() {
        // With numParts 2 and numPoints 3, this allocates 44 + 8 + 48 = 100 bytes.
        ByteBuffer bb = ByteBuffer.allocate(getByteLength());
        bb.order(ByteOrder.LITTLE_ENDIAN);
        // Absolute puts leave the position at 0, so the returned buffer reads from its start.
        bb.putInt(0, shapeTypeCode);
        for(int i = 0; i < 4; i++) {
            bb.putDouble(4+(i*8), boundingBox.get(i));
        }
        bb.putInt(36, numParts);
        bb.putInt(40, numPoints);
        for(int i = 0; i < numParts; i++) {
            bb.putInt(44+(i*4), partIndices.get(i));
        }
        int point_start = 44 + (numParts * 4);
        // The lists must hold at least numPoints points and numParts indices, or get throws.
        for(int i = 0; i < numPoints; i++) {
            bb.putDouble(point_start+(i*16), points.get(i).x);
            bb.putDouble(point_start+8+(i*16), points.get(i).y);
        }
        return bb;
    }

    @Override
    public int getByteLength() {
        // numParts and numPoints must be set before this is called, because the no-argument
        // constructor leaves them null and unboxing would throw.
        return 44 + (numParts * 4) + (numPoints * 16);
    }

    public List<PointShapeContent> getPoints() {
        return points;
    }
}
