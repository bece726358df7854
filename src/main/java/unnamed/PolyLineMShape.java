/*
 * Reads and writes one polyline-with-measures shape record as a flat byte layout: the shape type
 * code, a four-value bounding box, part and point counts, part start indices, the X/Y points, and
 * optionally a value range followed by one double per point. The buffer constructor parses that
 * layout, while the no-argument constructor plus setters builds a record by hand. toByteBuffer
 * writes it back using getByteLength for the size. An empty mRange marks the optional section as
 * absent in both directions.
 */
package unnamed;

import hu.ralnovik.shputils.ShapeFile.ShapeType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class PolyLineMShape extends ShapeRecord2{
    public List<Double> boundingBox ;				// Xmin, Ymin, Xmax, Ymax
    public List<Integer> partIndices;				// index for first point in each part.
    public List<PointShapeContent> points;					// list of points flattened from all parts
    public List<Double> mRange;				// [0] - m_min; [1] - m_max;
    public List<Double> zValues;

    public Integer numParts;
    public Integer numPoints;

    /**
     * All reads use absolute offsets and the buffer's own byte order, which this constructor never
     * sets, so the caller must order the buffer as it was written; offset 0, the type code, is not
     * read.
     */
    public PolyLineMShape(ByteBuffer shapeBuffer) {
        shapeType = ShapeType.PolyLineM;
        shapeTypeCode = shapeType.getCode();
        boundingBox = new ArrayList<Double>();
        partIndices = new ArrayList<Integer>();
        points = new ArrayList<PointShapeContent>();
        mRange = new ArrayList<Double>();
        zValues = new ArrayList<Double>();
        for (int i=0; i<4; i++) {
            double tmp = shapeBuffer.getDouble(4+i*8);
            boundingBox.add(new Double(tmp));
        }
        numParts = shapeBuffer.getInt(36);
        numPoints = shapeBuffer.getInt(40);
        for (int i=0; i<numParts; i++) {
            Integer tmp = shapeBuffer.getInt(44+i*4);
            partIndices.add(tmp);
        }
        // Points start right after the part indices, 16 bytes each; with 1 part and 3 points they
        // start at 48 and end before 96.
        int pos=44+4*numParts;
        for (int i=0; i<numPoints; i++) {
            Double tmpX = shapeBuffer.getDouble(pos+i*16);
            Double tmpY = shapeBuffer.getDouble(pos+8+i*16);
            PointShapeContent pt = new PointShapeContent(tmpX, tmpY);
            points.add(pt);
        }
        pos += 16*numPoints;
        // If the buffer ends right after the points, the range and per-point values are absent and
        // mRange stays empty, which makes getByteLength and toByteBuffer leave them out.
        if (shapeBuffer.capacity()<=pos) {
            return;
        }
        Double mMin = shapeBuffer.getDouble(pos);
        Double mMax = shapeBuffer.getDouble(pos+8);
        mRange.add(mMin);
        mRange.add(mMax);
        // Skips the 16 bytes of the range; one 8-byte value per point follows, so with 3 points
        // they fill bytes 112 to 135.
        pos +=16;
        for (int i=0; i<numPoints; i++) {
            Double z = shapeBuffer.getDouble(pos+8*i);
            zValues.add(z);
        }

    }

    public PolyLineMShape()
    {
        super();
        shapeType = ShapeType.PolyLineM;
        shapeTypeCode = shapeType.getCode();
        boundingBox = new ArrayList<Double>();
        partIndices = new ArrayList<Integer>();
        points = new ArrayList<PointShapeContent>();
        mRange = new ArrayList<Double>();
        zValues = new ArrayList<Double>();
    }


    @Override
    public ByteBuffer toByteBuffer() {
        // boundingBox needs four entries, partIndices numParts entries, and points and zValues
        // numPoints entries, or the get calls below throw.
        ByteBuffer shapeBuffer = ByteBuffer.allocate(getByteLength());
        // Output is always little-endian, whatever order the parsing constructor's source buffer
        // had.
        shapeBuffer.order(ByteOrder.LITTLE_ENDIAN);
        shapeBuffer.putInt(0,shapeTypeCode);
        for (int i=0; i<4; i++) {
            shapeBuffer.putDouble(4+i*8,boundingBox.get(i).doubleValue());
        }
        shapeBuffer.putInt(36,numParts.intValue());
        shapeBuffer.putInt(40,numPoints.intValue());
        for (int i=0; i<numParts; i++) {
            shapeBuffer.putInt(44+i*4,partIndices.get(i).intValue());
        }
        int pos=44+4*numParts;
        for (int i=0; i<numPoints; i++) {
            shapeBuffer.putDouble(pos+i*16,points.get(i).x.doubleValue());
            shapeBuffer.putDouble(pos+8+i*16,points.get(i).y.doubleValue());
        }
        if (mRange.isEmpty()) {
            return shapeBuffer;
        }
        pos += 16*numPoints;
        shapeBuffer.putDouble(pos, mRange.get(0).doubleValue());
        shapeBuffer.putDouble(pos+8, mRange.get(1).doubleValue());
        pos += 16;
        for (int i=0; i<numPoints; i++) {
            shapeBuffer.putDouble(pos+i*8, zValues.get(i).doubleValue());
        }
        return shapeBuffer;
    }

    @Override
    public int getByteLength() {
        // numParts and numPoints are null after the no-argument constructor until set, and
        // unboxing null here throws NullPointerException. With 1 part and 3 points the base is 44
        // + 4 + 48 = 96 bytes, or 96 + 16 + 24 = 136 with a range.
        int ret = 44+4*numParts+16*numPoints;
        if (mRange.isEmpty()) {
            return ret;
        }
        ret = ret+16+8*numPoints;
        return ret;
    }

    public List<Double> getZValues() {
        return zValues;
    }

    public Integer getNumPoints() {
        return numPoints;
    }

    public List<PointShapeContent> getPoints() {
        return points;
    }

    public void setBoundingBox(List<Double> boundingBox) {
        this.boundingBox = boundingBox;
    }

    public void setZValues(List<Double> zValues) {
        this.zValues = zValues;
    }

    /**
     * Appends to the list; toByteBuffer writes only its first two entries.
     */
    public void addMRange(Double min, Double max) {
        this.mRange.add(min);
        this.mRange.add(max);
    }

    public void setNumParts(Integer numParts) {
        this.numParts = numParts;
    }

    public void setNumPoints(Integer numPoints) {
        this.numPoints = numPoints;
    }

    public void setPartIndices(List<Integer> partIndices) {
        this.partIndices = partIndices;
    }

    public void setPoints(List<PointShapeContent> points) {
        this.points = points;
    }

}
