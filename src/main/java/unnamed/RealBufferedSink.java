/*
 * Buffers writes in a Buffer2 and passes them on to an underlying Sink. Each write method checks
 * closed, appends to the buffer, then calls emitCompleteSegments, which sends only part of the
 * buffered bytes on. emit sends everything buffered, flush also flushes the sink, and close sends
 * the rest and closes the sink. After close, the methods that check closed throw
 * IllegalStateException.
 */
package unnamed;

import java.io.IOException;

import okio.ByteString;
import okio.Util;

public final class RealBufferedSink implements BufferedSinkWriter {
    public final Buffer2 buffer;
    public boolean closed;
    public final Sink sink;

    public RealBufferedSink(Sink sink) {
        this.buffer = new Buffer2();
        // A null sink fails construction with IllegalArgumentException, so later calls use sink
        // without a check.
        if (sink == null) {
            throw new IllegalArgumentException("sink == null");
        }
        this.sink = sink;
    }

    @Override
    public BufferedSinkWriter emit() throws IOException {
        if (this.closed) {
            throw new IllegalStateException("closed");
        }
        long byteCount = this.buffer.size();
        // Nothing is written for an empty buffer, and the sink is only handed the bytes, not
        // flushed.
        if (byteCount > 0) {
            this.sink.write(this.buffer, byteCount);
        }
        return this;
    }

    @Override
    public BufferedSinkWriter writeShort(int b) throws IOException {
        if (this.closed) {
            throw new IllegalStateException("closed");
        }
        this.buffer.writeShort(b);
        return emitCompleteSegments();
    }

    @Override
    public BufferedSinkWriter writeInt(int b) throws IOException {
        if (this.closed) {
            throw new IllegalStateException("closed");
        }
        this.buffer.writeInt(b);
        return emitCompleteSegments();
    }

    @Override
    public BufferedSinkWriter writeUtf8(String str) throws IOException {
        if (this.closed) {
            throw new IllegalStateException("closed");
        }
        this.buffer.writeUtf8(str);
        return emitCompleteSegments();
    }

    @Override
    public BufferedSinkWriter writeDecimalLong(long b) throws IOException {
        if (this.closed) {
            throw new IllegalStateException("closed");
        }
        this.buffer.writeDecimalLong(b);
        return emitCompleteSegments();
    }

    @Override
    public BufferedSinkWriter writeByte(int b) throws IOException {
        if (this.closed) {
            throw new IllegalStateException("closed");
        }
        this.buffer.writeByte(b);
        return emitCompleteSegments();
    }

    @Override
    public void close() {
        if (!this.closed) {
            Throwable thrown = null;
            // The sink is closed even when writing the remaining bytes failed; the first throwable
            // is kept, so a write error hides a later close error.
            try {
                if (this.buffer.size > 0) {
                    this.sink.write(this.buffer, this.buffer.size);
                }
            } catch (Throwable e) {
                thrown = e;
            }
            try {
                this.sink.close();
            } catch (Throwable e) {
                if (thrown == null) {
                    thrown = e;
                }
            }
            // Set before rethrowing, so a second close does nothing even after a failure.
            this.closed = true;
            if (thrown != null) {
                // Util.sneakyRethrow throws the saved throwable as is, including checked
                // exceptions, although close declares none.
                Util.sneakyRethrow(thrown);
            }
        }
    }

    @Override
    public Buffer2 getBuffer() {
        return this.buffer;
    }

    @Override
    public void flush() throws IOException {
        if (this.closed) {
            throw new IllegalStateException("closed");
        }
        // Unlike emit, this sends all buffered bytes and then flushes the sink itself.
        if (this.buffer.size > 0) {
            this.sink.write(this.buffer, this.buffer.size);
        }
        this.sink.flush();
    }

    @Override
    public BufferedSinkWriter writeBytes(byte[] bytes) throws IOException {
        if (this.closed) {
            throw new IllegalStateException("closed");
        }
        this.buffer.writeBytes(bytes);
        return emitCompleteSegments();
    }

    @Override
    public Timeout timeout() {
        return this.sink.timeout();
    }

    @Override
    public BufferedSinkWriter writeByteString(ByteString byteString) throws IOException {
        if (this.closed) {
            throw new IllegalStateException("closed");
        }
        this.buffer.writeByteString(byteString);
        return emitCompleteSegments();
    }

    @Override
    public BufferedSinkWriter writeRange(byte[] bytes, int offset, int byteCount) throws IOException {
        if (this.closed) {
            throw new IllegalStateException("closed");
        }
        this.buffer.writeRange(bytes, offset, byteCount);
        return emitCompleteSegments();
    }

    @Override
    public void writeTo(Buffer2 source, long byteCount) throws IOException {
        if (this.closed) {
            throw new IllegalStateException("closed");
        }
        this.buffer.write(source, byteCount);
        emitCompleteSegments();
    }

    @Override
    public BufferedSinkWriter emitCompleteSegments() throws IOException {
        if (this.closed) {
            throw new IllegalStateException("closed");
        }
        // Only the count reported by completeSegmentByteCount is written, so any trailing bytes it
        // leaves out stay buffered for a later write, emit, flush or close.
        long completeBytes = this.buffer.completeSegmentByteCount();
        if (completeBytes > 0) {
            this.sink.write(this.buffer, completeBytes);
        }
        return this;
    }

    @Override
    public long writeAllFrom(Source source) throws IOException {
        // Reads up to 8192 bytes per round until read returns -1, emitting after each read; the
        // total counts bytes read into the buffer, which may not all have reached the sink yet.
        if (source == null) {
            throw new IllegalArgumentException("source == null");
        }
        long totalBytesRead = 0;
        while (true) {
            long readCount = source.read(this.buffer, 8192);
            if (readCount == -1) {
                return totalBytesRead;
            }
            totalBytesRead += readCount;
            emitCompleteSegments();
        }
    }

    @Override
    public String toString() {
        return "buffer(" + this.sink + ")";
    }

    @Override
    public BufferedSinkWriter writeFromSource(long value) throws IOException {
        if (this.closed) {
            throw new IllegalStateException("closed");
        }
        // Appends value through the buffer's writeLong, then emits like the other write methods.
        this.buffer.writeLong(value);
        return emitCompleteSegments();
    }
}
