package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Forwards every write, flush and close to the wrapped stream and keeps a running total of the
 * bytes written, readable through getCount.
 */
public class CountingOutputStream extends OutputStream {
    public OutputStream out;
    public long count = 0;


    public CountingOutputStream(OutputStream os){
        out = os;
    }

    public long getCount(){
        return this.count;
    }

    @Override
    public void close() throws IOException {
        out.close();
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void write(int oneByte) throws IOException {
        // The count grows before the delegate writes, so it includes the bytes of a write that
        // then throws.
        count++;
        out.write(oneByte);
    }

    @Override
    public void write(byte[] b) throws IOException {
        count += b.length;
        out.write(b);
    }

    @Override
    public void write(byte[] b,  int pos, int len) throws IOException {
        // Only len is added: writing 10 bytes from a 100-byte array adds 10.
        count += len;
        out.write(b, pos, len);
    }
}
