package unnamed;

import hu.ralnovik.shputils.Dbase.core.DbfField;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * Writes a .dbf file: the header at construction, then one record per writeRecord, then the
 * 0x1A end-of-file marker in finish(). The header's record count must be set before.
 */
public class DbfWriter {
    public DbfHeader header;
    public OutputStream out;
    public Charset charset = StandardCharsets.UTF_8;
    public byte[] recordBuffer;

    public DbfWriter(DbfHeader header, OutputStream out) throws IOException {
        this.header = header;
        this.out = out;
        this.recordBuffer = new byte[header.getRecordLength()];
        writeHeader();
    }

    public void setCharset(String charsetName) {
        this.charset = Charset.forName(charsetName);
    }

    /**
     * File header (type, last update date, record count, header and record length), the field
     * descriptors and the 0x0D terminator, padded with zeros to the header length.
     */
    public void writeHeader() throws IOException {
        byte[] headerBytes = new byte[Math.max(header.getHeaderLength(), 33 + 32 * header.getFields().size())];
        Calendar now = Calendar.getInstance();
        headerBytes[0] = (byte) header.fileType;
        headerBytes[1] = (byte) (now.get(Calendar.YEAR) - 1900);
        headerBytes[2] = (byte) (now.get(Calendar.MONTH) + 1);
        headerBytes[3] = (byte) now.get(Calendar.DAY_OF_MONTH);
        putLittleEndian(headerBytes, 4, header.recordCount, 4);
        putLittleEndian(headerBytes, 8, headerBytes.length, 2);
        putLittleEndian(headerBytes, 10, header.getRecordLength(), 2);
        int pos = 32;
        for (DbfField field : header.getFields()) {
            byte[] name = field.getName().getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(name, 0, headerBytes, pos, Math.min(name.length, 10));
            headerBytes[pos + 11] = (byte) field.type;
            headerBytes[pos + 16] = (byte) field.length;
            headerBytes[pos + 17] = (byte) field.numberOfDecimalPlaces;
            pos += 32;
        }
        headerBytes[pos] = 0x0D;
        out.write(headerBytes);
    }

    /**
     * Writes one record from the values keyed by field name. Text is left-aligned, numbers are
     * right-aligned and cut to the field length; a missing value leaves the field blank.
     */
    public void writeRecord(Map<String, Object> map) throws IOException {
        Arrays.fill(recordBuffer, (byte) ' ');
        for (DbfField field : header.getFields()) {
            Object value = map.get(field.getName());
            if (value == null) {
                continue;
            }
            byte[] data;
            switch (field.type) {
                case 'N':
                case 'F':
                    String number = value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
                    data = number.getBytes(StandardCharsets.US_ASCII);
                    if (data.length < field.length) {
                        System.arraycopy(data, 0, recordBuffer, field.offset + field.length - data.length, data.length);
                        continue;
                    }
                    break;
                case 'L':
                    data = new byte[]{(byte) (((Boolean) value) ? 'T' : 'F')};
                    break;
                case 'D':
                    data = new SimpleDateFormat("yyyyMMdd").format((Date) value).getBytes(StandardCharsets.US_ASCII);
                    break;
                default:
                    data = value.toString().getBytes(charset);
            }
            System.arraycopy(data, 0, recordBuffer, field.offset, Math.min(data.length, field.length));
        }
        out.write(recordBuffer);
    }

    /**
     * Writes the end-of-file marker and flushes; the stream stays open.
     */
    public void finish() throws IOException {
        out.write(0x1A);
        out.flush();
    }

    public static void putLittleEndian(byte[] target, int pos, int value, int byteCount) {
        for (int i = 0; i < byteCount; i++) {
            target[pos + i] = (byte) (value >>> (8 * i));
        }
    }
}
