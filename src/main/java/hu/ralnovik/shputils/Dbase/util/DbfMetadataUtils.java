package hu.ralnovik.shputils.Dbase.util;

import hu.ralnovik.shputils.Dbase.core.DbfField;
import hu.ralnovik.shputils.Dbase.core.DbfFileTypeEnum;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import unnamed.DbfHeader;

/**
 * Reads and builds the header of a .dbf file: a 32-byte file header, one 32-byte descriptor per
 * field, and the 0x0D terminator.
 */
public class DbfMetadataUtils {

    /**
     * Takes the file type (byte 0), record count (bytes 4-7), header length (bytes 8-9) and record
     * length (bytes 10-11) from the first 16 header bytes, all little-endian.
     */
    public static void fillHeaderFields(DbfHeader header, byte[] headerBytes) {
        header.fileType = headerBytes[0] & 0xFF;
        header.recordCount = (headerBytes[4] & 0xFF) | (headerBytes[5] & 0xFF) << 8
                | (headerBytes[6] & 0xFF) << 16 | (headerBytes[7] & 0xFF) << 24;
        header.headerLength = (headerBytes[8] & 0xFF) | (headerBytes[9] & 0xFF) << 8;
        header.recordLength = (headerBytes[10] & 0xFF) | (headerBytes[11] & 0xFF) << 8;
    }

    /**
     * Reads the field descriptors that follow the 32-byte file header, up to the 0x0D
     * terminator. The stream may be left past the terminator.
     */
    public static void readFields(DbfHeader header, InputStream in) throws IOException {
        List<DbfField> fields = new ArrayList<>();
        byte[] descriptor = new byte[32];
        int offset = 1;
        while (true) {
            int readCnt = IOUtils.readFully(in, descriptor);
            if (readCnt > 0 && descriptor[0] == 0x0D) {
                break;
            }
            if (readCnt != 32) {
                throw new IOException("The file is corrupted or is not a dbf file");
            }
            int nameLength = 0;
            while (nameLength < 11 && descriptor[nameLength] != 0) {
                nameLength++;
            }
            DbfField field = new DbfField();
            field.name = new String(descriptor, 0, nameLength, StandardCharsets.US_ASCII).trim();
            field.type = (char) (descriptor[11] & 0xFF);
            field.length = descriptor[16] & 0xFF;
            field.numberOfDecimalPlaces = descriptor[17] & 0xFF;
            field.offset = offset;
            offset += field.length;
            fields.add(field);
        }
        header.fields = fields;
    }

    /**
     * Builds the header of a new file from its fields; the record count starts at 0.
     */
    public static DbfHeader fromFields(List<DbfField> fields, DbfFileTypeEnum type) {
        DbfHeader header = new DbfHeader();
        header.fileType = type.getType();
        int offset = 1;
        for (DbfField field : fields) {
            field.offset = offset;
            offset += field.length;
        }
        header.fields = fields;
        header.recordLength = offset;
        header.headerLength = 32 + 32 * fields.size() + 1;
        return header;
    }
}
