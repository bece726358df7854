package hu.ralnovik.shputils.Dbase.util;

import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

    /**
     * Reads until the buffer is full or the stream ends.
     *
     * @return the number of bytes read, less than the buffer length only at the end of the stream
     */
    public static int readFully(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        while (total < buffer.length) {
            int n = in.read(buffer, total, buffer.length - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }
}
