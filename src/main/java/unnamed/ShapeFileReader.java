package unnamed;

import diewald_shapeFile.files.dbf.DBF_Field;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import hu.ralnovik.shputils.Dbase.core.DbfField;

/**
 * Reads the .shp and .dbf of a shapefile, given its folder and its name without extension, into
 * the points of every record and the text of every dbf field.
 */
public class ShapeFileReader {
    public String folder;
    public String baseName;
    public List<ShapeRecord3> shapes = new ArrayList<>();
    public DBF_Field[] fields = new DBF_Field[0];
    public List<String[]> recordData = new ArrayList<>();

    public ShapeFileReader(String folder, String baseName) {
        this.folder = folder;
        this.baseName = baseName;
    }

    public void read() throws IOException {
        readShp(new File(folder, baseName + ".shp"));
        readDbf(new File(folder, baseName + ".dbf"));
    }

    /**
     * Walks the records after the 100-byte header: each has a big-endian record number and
     * content length in 16-bit words, then little-endian content starting with the shape type.
     */
    public void readShp(File file) throws IOException {
        byte[] bytes;
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            bytes = new byte[(int) raf.length()];
            raf.readFully(bytes);
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        shapes = new ArrayList<>();
        int pos = 100;
        while (pos + 8 <= bytes.length) {
            int contentLength = 2 * buffer.order(ByteOrder.BIG_ENDIAN).getInt(pos + 4);
            ByteBuffer content = ByteBuffer.wrap(bytes, pos + 8, contentLength).slice().order(ByteOrder.LITTLE_ENDIAN);
            shapes.add(new ShapeRecord3(readPoints(content)));
            pos += 8 + contentLength;
        }
    }

    /**
     * Points of one record content, by the ESRI layouts of the point, multipoint, polyline,
     * polygon and multipatch types and their Z and M variants.
     */
    public static double[][] readPoints(ByteBuffer content) {
        int type = content.getInt(0);
        switch (type) {
            case 1: case 11: case 21:
                return new double[][]{{content.getDouble(4), content.getDouble(12), type == 11 ? content.getDouble(20) : 0}};
            case 8: case 18: case 28: {
                int numPoints = content.getInt(36);
                return readXyz(content, 40, numPoints, type == 18);
            }
            case 3: case 5: case 13: case 15: case 23: case 25: {
                int numParts = content.getInt(36);
                int numPoints = content.getInt(40);
                return readXyz(content, 44 + 4 * numParts, numPoints, type == 13 || type == 15);
            }
            case 31: {
                int numParts = content.getInt(36);
                int numPoints = content.getInt(40);
                return readXyz(content, 44 + 8 * numParts, numPoints, true);
            }
            default:
                return new double[0][];
        }
    }

    /**
     * x/y pairs from pointStart; with Z, the z values follow the points after the 16-byte z range.
     */
    public static double[][] readXyz(ByteBuffer content, int pointStart, int numPoints, boolean hasZ) {
        double[][] points = new double[numPoints][3];
        int zStart = pointStart + 16 * numPoints + 16;
        for (int i = 0; i < numPoints; i++) {
            points[i][0] = content.getDouble(pointStart + 16 * i);
            points[i][1] = content.getDouble(pointStart + 16 * i + 8);
            points[i][2] = hasZ ? content.getDouble(zStart + 8 * i) : 0;
        }
        return points;
    }

    /**
     * Field names, and each record's fields as untrimmed UTF-8 text, the charset ShpReader uses.
     */
    public void readDbf(File file) throws IOException {
        try (DbfReader reader = new DbfReader(new FileInputStream(file))) {
            List<DbfField> dbfFields = reader.getHeader().getFields();
            fields = new DBF_Field[dbfFields.size()];
            for (int i = 0; i < fields.length; i++) {
                fields[i] = new DBF_Field(i, dbfFields.get(i).getName());
            }
            recordData = new ArrayList<>();
            DbfRecord record;
            while ((record = reader.readRecord()) != null) {
                String[] data = new String[fields.length];
                for (int i = 0; i < data.length; i++) {
                    DbfField field = dbfFields.get(i);
                    data[i] = new String(record.bytes, field.offset, field.length, StandardCharsets.UTF_8);
                }
                recordData.add(data);
            }
        }
    }

    public int getRecordCount() {
        return shapes.size();
    }

    public int getFieldCount() {
        return fields.length;
    }

    public DBF_Field[] getFields() {
        return fields;
    }

    public String[] getRecordData(int index) {
        return recordData.get(index);
    }

    public ShapeRecord3 getShape(int index) {
        return shapes.get(index);
    }
}
