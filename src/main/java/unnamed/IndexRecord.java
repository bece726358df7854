package unnamed;

/**
 * One .shx entry: the record's offset in the .shp file and its content length, both in 16-bit
 * words.
 */
public class IndexRecord {
    public int offset;
    public int contentLength;

    public IndexRecord(int offset, int contentLength) {
        this.offset = offset;
        this.contentLength = contentLength;
    }

    /**
     * Bytes this entry takes in the .shx file: two 4-byte ints.
     */
    public int getWeight() {
        return 8;
    }
}
