/*
 * Wraps a sink so that the first IOException from write, flush or close is reported once through
 * onIoError and never thrown.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

public abstract class ErrorTrackingSink extends ForwardingSink {
  /**
   * Once set, it is never reset, so every later call short-circuits.
   */
  public boolean failed;

  public ErrorTrackingSink(Sink delegate) {
    super(delegate);
  }

  public abstract void onIoError(IOException e);

  @Override public void write(Buffer2 source, long byteCount) throws EOFException {
    if (failed) {
      // Skipping still consumes byteCount bytes from source, so the caller's buffer drains as if
      // the data had been written.
      source.skip(byteCount);
      return;
    }
    try {
      super.write(source, byteCount);
    } catch (IOException e) {
      failed = true;
      onIoError(e);
    }
  }

  @Override public void flush() {
    if (failed) return;
    try {
      super.flush();
    } catch (IOException e) {
      failed = true;
      onIoError(e);
    }
  }

  @Override public void close() {
    if (failed) return;
    try {
      super.close();
    } catch (IOException e) {
      failed = true;
      onIoError(e);
    }
  }
}
