/*
 * Declares a sink writer whose write and emit methods each return the writer itself, so calls can
 * be chained. Every method except getBuffer may throw IOException.
 */
package unnamed;

import java.io.IOException;

import okio.ByteString;

public interface BufferedSinkWriter extends Sink {
	BufferedSinkWriter emit() throws IOException;

    BufferedSinkWriter writeShort(int s) throws IOException;

    BufferedSinkWriter writeInt(int i) throws IOException;

    BufferedSinkWriter writeUtf8(String string) throws IOException;

    BufferedSinkWriter writeDecimalLong(long v) throws IOException;

    BufferedSinkWriter writeByte(int b) throws IOException;

    Buffer2 getBuffer();

    @Override
    void flush() throws IOException;

    BufferedSinkWriter writeBytes(byte[] source) throws IOException;

    BufferedSinkWriter writeByteString(ByteString byteString) throws IOException;

    BufferedSinkWriter writeRange(byte[] source, int offset, int byteCount) throws IOException;

    BufferedSinkWriter emitCompleteSegments() throws IOException;

    /**
     * Unlike the chained write methods, this returns a long count rather than the writer.
     */
    long writeAllFrom(Source source) throws IOException;

    BufferedSinkWriter writeFromSource(long byteCount) throws IOException;

}
