/*
 * Marks a run of length bytes starting at offset inside data, keeping a reference to the array
 * rather than a copy.
 */
package unnamed;

public class ByteSlice {
    public byte[] data;
    public int offset;
    public int length;

    public ByteSlice(byte[] data, int offset, int length) {
        this.data = data;
        this.offset = offset;
        this.length = length;
    }
}
