/*
 * Maps multi-byte codes to chars through a trie of 256-entry char rows, with row 0 as the root. An
 * entry with bit 0x8000 set points to another row by its low 15 bits, and any other entry is a
 * final char. addMapping grows the trie one byte at a time, readCode walks it to decode one code,
 * and readString repeats readCode until the input runs out.
 */
package unnamed;

import com.itextpdf.text.error_messages.MessageLocalization;
import com.itextpdf.text.pdf.fonts.cmaps.AbstractCMap;

import java.util.ArrayList;

public class ByteToCharCMap extends AbstractCMap {
    public ArrayList<char[]> rows = new ArrayList<char[]>();

    public ByteToCharCMap() {
        rows.add(new char[256]);
    }

    /**
     * Only numeric values become mappings; values of any other type are ignored.
     */
    @Override
    public void a(CMapKey key, PdfObject value) {
        if (!(value instanceof PdfNumber)) {
            return;
        }

        addMapping(AbstractCMap.decodeStringToByte(key), (char)((PdfNumber)value).intValue());
    }

    public String readString(ByteSlice slice) {
        StringBuilder result = new StringBuilder();

        int c;
        while ((c = readCode(slice)) >= 0) {
            result.append((char)c);
        }

        return result.toString();
    }

    /**
     * Advances offset and shrinks length for each byte consumed, and returns -1 if the slice ends
     * before a final entry. Example: after mapping 0x12 0x34 to 'A', row 0 holds 0x8001 at 0x12
     * and row 1 holds 'A' at 0x34, so reading 12 34 returns 'A'.
     */
    public int readCode(ByteSlice slice) {
        int end = slice.offset + slice.length;
        int row = 0;

        while (slice.offset < end) {
            int b = slice.data[slice.offset++] & 0xFF;
            slice.length--;

            char[] rowData = rows.get(row);
            char next = rowData[b];

            if ((next & 0x8000) == 0) {
                return next;
            } else {
                row = next & 0x7FFF;
            }
        }

        return -1;
    }

    /**
     * bytes must hold at least one byte, because the last byte is read at index length.
     */
    public final void addMapping(byte[] bytes, char code) {
        int length = bytes.length - 1;
        int row = 0;

        for (int index = 0; index < length; index++) {
            char[] rowData = rows.get(row);
            int b = bytes[index] & 0xFF;
            char next = rowData[b];

            // A zero entry on a prefix byte means no row exists yet, so a fresh row is appended
            // and linked here.
            if (next == 0) {
                rows.add(new char[256]);
                next = (char)((rows.size() - 1) | 0x8000);
                rowData[b] = next;
            } else if ((next & 0x8000) == 0) {
                /* format error! */
                throw new RuntimeException(MessageLocalization.getComposedMessage("inconsistent.mapping"));
            }

            row = next & 0x7FFF;
        }

        char[] rowData = rows.get(row);
        int b = bytes[length] & 0xFF;
        char next = rowData[b];

        // A prefix of another mapping cannot also be a complete code.
        if ((next & 0x8000) != 0) {
            /* format error! */
            throw new RuntimeException(MessageLocalization.getComposedMessage("inconsistent.mapping"));
        }

        rowData[b] = code;
    }
}
