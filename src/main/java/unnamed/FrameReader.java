/*
 * Defines an HTTP/2 frame reader. After readConnectionPreface, each nextFrame call reads a frame
 * and reports it through the FrameHandler method for that frame type, passing along the stream id
 * and the decoded fields.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

import okhttp3.internal.framed.ErrorCode;
import okhttp3.internal.framed.HeadersMode;

import okio.ByteString;

public interface FrameReader extends Closeable
{
  void readConnectionPreface() throws IOException;

  boolean nextFrame(FrameReader.FrameHandler handler)
    throws IOException;

  public static abstract interface FrameHandler
  {
    void data(boolean inFinished, int streamId, ByteSource source, int length)
      throws IOException;

    void headers(boolean outFinished, boolean inFinished, int streamId, int associatedStreamId, List<Http2Header> headerBlock, HeadersMode headersMode);

    void rstStream(int aStreamId, ErrorCode aErrorCode);

    void settings(boolean clearPrevious, Http2Settings settings);

    /**
     * Under HTTP/2, a ping carries 8 bytes of opaque data, passed here as two ints.
     */
    void ping(boolean ack, int payload1, int payload2);

    void goAway(int lastGoodStreamId, ErrorCode errorCode, ByteString debugData);

    /**
     * Under HTTP/2, stream id 0 refers to the whole connection rather than a single stream.
     */
    void windowUpdate(int streamId, long windowSizeIncrement);

    void priority(int streamId, int streamDependency, int weight, boolean exclusive);

    void pushPromise(int streamId, int promisedStreamId, List<Http2Header> requestHeaders);

    void settingsAck();
  }
}
