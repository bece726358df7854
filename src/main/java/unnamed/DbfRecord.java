package unnamed;

import hu.ralnovik.shputils.Dbase.core.DbfField;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One record of a .dbf file: a deletion flag byte followed by the fields as fixed-width text.
 */
public class DbfRecord {
    public byte[] bytes;
    public DbfHeader header;
    public HeaderReader memoReader;
    public int recordNumber;
    public Map<String, Object> values;

    /**
     * Copies the bytes, since the reader refills its buffer for the next record.
     */
    public DbfRecord(byte[] source, DbfHeader header, HeaderReader memoReader, int recordNumber) {
        this.bytes = source.clone();
        this.header = header;
        this.memoReader = memoReader;
        this.recordNumber = recordNumber;
    }

    /**
     * Decodes every field into values, keyed by field name in field order: C as a trimmed String
     * in the given charset, N and F as BigDecimal, L as Boolean, D as Date, I as Integer. A blank
     * field gives null; a field of any other type gives its trimmed text.
     */
    public void decode(Charset charset) throws ParseException {
        values = new LinkedHashMap<>();
        for (DbfField field : header.getFields()) {
            String text = new String(bytes, field.offset, field.length, field.type == 'C' ? charset : StandardCharsets.US_ASCII).trim();
            Object value;
            switch (field.type) {
                case 'C':
                    value = text;
                    break;
                case 'N':
                case 'F':
                    value = text.isEmpty() ? null : new BigDecimal(text);
                    break;
                case 'L':
                    value = text.isEmpty() ? null : "TtYy".indexOf(text.charAt(0)) >= 0 ? Boolean.TRUE
                            : "FfNn".indexOf(text.charAt(0)) >= 0 ? Boolean.FALSE : null;
                    break;
                case 'D':
                    value = text.isEmpty() ? null : new SimpleDateFormat("yyyyMMdd").parse(text);
                    break;
                case 'I':
                    value = (bytes[field.offset] & 0xFF) | (bytes[field.offset + 1] & 0xFF) << 8
                            | (bytes[field.offset + 2] & 0xFF) << 16 | (bytes[field.offset + 3] & 0xFF) << 24;
                    break;
                default:
                    value = text;
            }
            values.put(field.getName(), value);
        }
    }

    /**
     * The values of the last decode, or null before it.
     */
    public Map<String, Object> getValues() {
        return values;
    }
}
