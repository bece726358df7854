/*
 * Callback contract for the frames of an HTTP/2 stream: data, headers, push promises and stream
 * resets. The boolean methods report whether a frame is accepted. For data, the handler is given
 * the source and a byte length and must read or skip that payload itself.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

import okhttp3.internal.framed.ErrorCode;

public interface FrameHandler {
  /**
   * Shared stateless handler. It accepts every frame, ignores resets, and for data skips exactly
   * length bytes so that the payload does not stay in the source.
   */
  static FrameHandler noOp = new FrameHandler() {

    @Override
    public boolean acceptData(int streamID, ByteSource
                                  source, int length, boolean await)
            throws IOException {
      source.skip(length);
      return true;
    }

    @Override
    public boolean acceptPushPromise(int streamID, List<Http2Header> responseHeaders) {
      return true;
    }

    @Override
    public boolean acceptHeaders(int streamID, List<Http2Header> responseHeaders, boolean last) {

      return true;
    }

    @Override
    public void onRstStream(int streamID, ErrorCode errorCode) {

    }

  };

  boolean acceptPushPromise(int streamID, List<Http2Header> responseHeaders);

  boolean acceptHeaders(int streamID, List<Http2Header> headers, boolean fin);

  void onRstStream(int streamID, ErrorCode error);

  boolean acceptData(int streamID, ByteSource source, int length, boolean fin) throws IOException;

}
