package unnamed;

import hu.ralnovik.shputils.Dbase.core.DbfField;

import java.util.ArrayList;
import java.util.List;

/**
 * Header of a .dbf file: file type byte, record count, header and record lengths in bytes, and
 * the fields in record order.
 */
public class DbfHeader {
    public int fileType;
    public int recordCount;
    public int headerLength;
    public int recordLength;
    public List<DbfField> fields = new ArrayList<>();

    public int getHeaderLength() {
        return headerLength;
    }

    public int getRecordLength() {
        return recordLength;
    }

    public List<DbfField> getFields() {
        return fields;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }
}
