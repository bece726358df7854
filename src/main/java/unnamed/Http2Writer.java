/*
 * Declares the operations of a writer of HTTP/2 frames: reply and push headers, data taken from a
 * Buffer2, settings and their acknowledgement, ping, window updates, stream reset and go-away,
 * plus flushing and closing. Of the frame methods, only goAway and rstStream declare no
 * IOException, so callers need not handle it for those two.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

import okhttp3.internal.framed.ErrorCode;

public interface Http2Writer extends Closeable
{
    int getMaxFrameSize();

    void synReply(boolean outFinished, boolean inFinished, int streamId, int associatedStreamId, List<Http2Header> headerBlock)
            throws IOException;

    void goAway(int lastGoodStreamId, ErrorCode errorCode, byte[] debugData);

    void ackSettings()
            throws IOException;

    void rstStream(int streamId, ErrorCode errorCode);

    void flush()
            throws IOException;

    void ping(boolean ack, int payload1, int payload2)
            throws IOException;

    void data(boolean outFinished, int streamId, Buffer2 source, int byteCount)
            throws IOException;

    void windowUpdate(int streamId, long windowSizeIncrement)
            throws IOException;

    void pushPromise(int streamId, int promisedStreamId, List<Http2Header> headerBlock)
            throws IOException;

    void settings(Http2Settings settings)
            throws IOException;

    void changeSettings(Http2Settings settings)
            throws IOException;
}
