/*
 * Declares the read side of a buffered byte stream on top of Source. Callers can check for
 * exhaustion or require a byte count, then read bytes, integers, arrays, UTF-8 text or
 * ByteStrings, search for a byte, skip, select into a Sink, or use an InputStream view.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import okio.ByteString;

public interface ByteSource extends Source {
    Buffer2 buffer();
    boolean exhausted() throws IOException;
    void require(long byteCount) throws IOException;
    byte readByte() throws IOException;
    short readShort() throws IOException;
    short readShortLe() throws IOException;
    int readIntLe() throws IOException;
    long readLongLe() throws IOException;
    byte[] readByteArray() throws IOException;
    String readUtf8();
    byte[] readBytesOf(long byteCount) throws IOException;
    InputStream inputStream();

    int readInt() throws IOException;
    long readLongBe() throws IOException;
    long indexOf(byte b) throws IOException;
    long select(Sink sink) throws IOException ;

    ByteString readByteString(long byteCount) throws IOException;
    void skip(long byteCount) throws IOException;
}
