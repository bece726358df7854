/*
 * Parses a MultiPatch record from a ByteBuffer and serializes it back. The constructor uses
 * absolute reads in the buffer's own byte order, so the buffer's position is untouched. It reads
 * the box from offset 4, the part and point counts at 36 and 40, then the part starts, part types,
 * x/y pairs, the Z range and the Z values, and the M range and M values only if the buffer goes
 * on. getByteLength sizes the same layout, and toByteBuffer writes it little-endian with the type
 * code at offset 0.
 */
package unnamed;

import hu.ralnovik.shputils.ShapeFile.ShapeType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class MultiPatchShape extends ShapeRecord2 {

    /**
     * Four doubles from offsets 4, 12, 20 and 28; toByteBuffer reads exactly four entries, so the
     * list must hold at least four.
     */
    public List<Double> box;
    public Integer numParts;
    public Integer numPoints;
    /**
     * One int per part, read from offset 44 onward and not checked against numPoints.
     */
    public List<Integer> partStarts;
    public List<Integer> partTypes;
    public List<PointShapeContent> points;
    public List<Double> zRange;
    public List<Double> zValues;
    /**
     * Both M lists stay empty when the buffer ends at the Z block, and toByteBuffer then writes no
     * M section.
     */
    public List<Double> mRange;
    public List<Double> mValues;

    public MultiPatchShape(ByteBuffer buffer) {
        this.shapeType = ShapeType.MultiPatch;
        this.shapeTypeCode = shapeType.getCode();
        // Las 4 dobles
        this.box = new ArrayList<>();
        this.partStarts = new ArrayList<>();
        this.partTypes = new ArrayList<>();
        // Todos los puntos (x, y)
        this.points = new ArrayList<>();
        // Lista de 2 dobles
        this.zRange = new ArrayList<>();
        // Lista de dobles
        this.zValues = new ArrayList<>();
        // Lista de 2 dobles
        this.mRange = new ArrayList<>();
        // Lista de dobles
        this.mValues = new ArrayList<>();

        /*
         * Las 4 dobles
         * */
        for (int i = 0; i < 4; i++) {
            Double aux = buffer.getDouble(4 + (i * 8));
            this.box.add(new Double(aux));
        }

        /* El entero NumParts */
        this.numParts = buffer.getInt(36);
        /* La parte del tamaño */
        this.numPoints = buffer.getInt(40);

        /* Part starts */
        for (int i = 0; i < this.numParts.intValue(); i++) {
            Integer aux = buffer.getInt(44 + (i * 4));
            this.partStarts.add(aux);
        }

        // Part types follow the starts; with numParts = 2, the starts fill bytes 44 to 51 and the
        // types begin at 52.
        int partTypesInitialPoint = 44 + this.numParts.intValue() * 4;
        for (int i = 0; i < this.numParts.intValue(); i++) {
            Integer aux = buffer.getInt(partTypesInitialPoint + i * 4);
            this.partTypes.add(aux);
        }

        int xyInitialPoint = partTypesInitialPoint + this.numParts.intValue() * 4;

        /* Todos los puntos (x, y) */
        for (int i = 0; i < this.numPoints.intValue(); i++) {
            Double x = buffer.getDouble(xyInitialPoint + (i*16));
            Double y = buffer.getDouble(xyInitialPoint + (8+(i*16)));

            PointShapeContent aux = new PointShapeContent(x, y);
            this.points.add(aux);
        }

        // With numParts = 1 and numPoints = 3, the x/y pairs begin at 52 and the Z range at 52 + 3
        // * 16 = 100.
        int zRangeInitialPoint = xyInitialPoint + this.numPoints.intValue() * 16;

        /* Lista de 2 dobles */
        Double zmin = buffer.getDouble(zRangeInitialPoint);
        Double zmax = buffer.getDouble(zRangeInitialPoint + 8);
        this.zRange.add(zmin);
        this.zRange.add(zmax);

        int zValuesInitialPoint = zRangeInitialPoint + 16;

        /* Lista de dobles */
        for (int i = 0; i < this.numPoints.intValue(); i++) {
            Double auxPoint = buffer.getDouble(zValuesInitialPoint + (i * 8));
            this.zValues.add(auxPoint);
        }
        // In the same example the Z values begin at 116 and end at 116 + 24 = 140, where the M
        // range would start.
        int mRangeInitialPoint = zValuesInitialPoint + (this.numPoints.intValue() * 8);

        /* Si el buffer se acabó, retornar */
        if (buffer.capacity() <= mRangeInitialPoint) {
            // Returning here leaves mRange and mValues empty. Only capacity is tested, so a longer
            // buffer must hold the full 16-byte M range and all M values, or getDouble throws
            // IndexOutOfBoundsException.
            return;
        }
        /* Si no, continuar */
        Double mmin = buffer.getDouble(mRangeInitialPoint);
        Double mmax = buffer.getDouble(mRangeInitialPoint + 8);
        this.mRange.add(mmin);
        this.mRange.add(mmax);

        int mValuesInitialPoint = mRangeInitialPoint + 16;

        for (int i = 0; i < this.numPoints.intValue(); i++) {
            Double auxPoint = buffer.getDouble(mValuesInitialPoint + (i * 8));
            this.mValues.add(auxPoint);
        }
    }

    @Override
    public int getByteLength() {
        // Sums the section sizes: 12 for the type code and the two counts, 4 per part for the
        // starts and 4 again for the types, 24 per point (x, y and Z), and 48 for the box and Z
        // range. For one part and three points this gives 12 + 4 + 4 + 72 + 48 = 140.
        int contentByteLength = 0;
        // El entero NumParts
        contentByteLength += (4 * 3);
        // La cantidad de starts parts
        contentByteLength += (4 * this.numParts.intValue());
        // La cantidad de parttypes
        contentByteLength += (4 * this.numParts.intValue());
        // La cantidad de puntos (x, y)
        contentByteLength += ((8*3) * this.numPoints.intValue());
        // Los bytes restantes
        contentByteLength += ((8*2) * 3);

        // M adds a 16-byte range plus 8 bytes per point, counted only when mValues is non-empty;
        // in the example, 140 + 16 + 24 = 180.
        if (this.mValues.isEmpty() == false) {
            contentByteLength += (8*2);
            contentByteLength += (8 * this.numPoints.intValue());
        }

        return contentByteLength;
    }

    @Override
    public ByteBuffer toByteBuffer() {
        int conLen = getByteLength();
        // The buffer is exactly getByteLength bytes and is filled with absolute puts, so its
        // position stays 0 for reading. A list shorter than numParts or numPoints makes get throw
        // IndexOutOfBoundsException.
        ByteBuffer buf = ByteBuffer.allocate(conLen);
        buf.order(ByteOrder.LITTLE_ENDIAN);

        /* Almacenar el número */
        buf.putInt(0, this.shapeTypeCode);

        /*
         * Las 4 dobles
         * */
        for (int i = 0; i < 4; i++) {
            buf.putDouble(4 + (i * 8), this.box.get(i).doubleValue());
        }

        /* El entero NumParts */
        buf.putInt(36, this.numParts.intValue());
        /* La parte del tamaño */
        buf.putInt(40, this.numPoints.intValue());

        /* Part starts */
        for (int i = 0; i < this.numParts.intValue(); i++) {
            Integer aux = this.partStarts.get(i).intValue();
            buf.putInt(44 + (i * 4), aux.intValue());
        }

        /* Part types */
        int partTypesInitialPoint = 44 + this.numParts.intValue() * 4;
        for (int i = 0; i < this.numParts.intValue(); i++) {
            Integer aux = this.partTypes.get(i);
            buf.putInt(partTypesInitialPoint + i * 4, aux.intValue());
        }

        int xyInitialPoint = partTypesInitialPoint + this.numParts.intValue() * 4;

        /* Todos los puntos (x, y) */
        for (int i = 0; i < this.numPoints.intValue(); i++) {
            buf.putDouble(xyInitialPoint + (i*16), this.points.get(i).x.doubleValue());
            buf.putDouble(xyInitialPoint + (8+(i*16)), this.points.get(i).y.doubleValue());
        }

        int zRangeInitialPoint = xyInitialPoint + this.numPoints.intValue() * 16;

        /* Lista de 2 dobles */
        buf.putDouble(zRangeInitialPoint, this.zRange.get(0).doubleValue());
        buf.putDouble(zRangeInitialPoint + 8, this.zRange.get(1).doubleValue());

        int zValuesInitialPoint = zRangeInitialPoint + 16;

        /* Lista de dobles */
        for (int i = 0; i < this.numPoints.intValue(); i++) {
            buf.putDouble(zValuesInitialPoint + (i * 8), this.zValues.get(i).doubleValue());
        }

        /* Si la lista está vacía, retornar */
        if (this.mRange.isEmpty()) {
            // Without an M range, nothing is written after the Z values.
            return buf;
        }

        /* Si la lista no está vacía, añadir */
        int mRangeInitialPoint = zValuesInitialPoint + this.numPoints.intValue() * 8;

        buf.putDouble(mRangeInitialPoint, this.mRange.get(0).doubleValue());
        buf.putDouble(mRangeInitialPoint + 8, this.mRange.get(1).doubleValue());

        int mValuesInitialPoint = mRangeInitialPoint + 16;

        for (int i = 0; i < this.numPoints.intValue(); i++) {
            buf.putDouble(mValuesInitialPoint + (i * 8), this.mValues.get(i).doubleValue());
        }
        return buf;
    }
}
