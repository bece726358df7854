/*
 * A base sink that passes write, flush, timeout and close straight to its delegate; subclasses
 * override only the calls they need to intercept.
 */
package unnamed;

import java.io.IOException;

public abstract class ForwardingSink implements Sink {
  public final Sink delegate;

  public ForwardingSink(Sink delegate) {
    // Rejecting null here lets every forwarded call use the delegate without checks.
    if (delegate == null) throw new IllegalArgumentException("delegate == null");
    this.delegate = delegate;
  }

  @Override public void write(Buffer2 source, long byteCount) throws IOException {
    delegate.write(source, byteCount);
  }

  @Override public void flush() throws IOException {
    delegate.flush();
  }

  @Override public Timeout timeout() {
    return delegate.timeout();
  }

  @Override public void close() throws IOException {
    delegate.close();
  }

  @Override public String toString() {
    // e.g. a subclass named Foo gives "Foo(" plus the delegate's own text plus ")".
    return getClass().getSimpleName() + "(" + delegate.toString() + ")";
  }
}
