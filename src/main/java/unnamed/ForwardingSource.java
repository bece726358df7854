/*
 * Wraps another Source and hands read, timeout and close straight to it, so a subclass overrides
 * only the calls it needs to change.
 */
package unnamed;

import java.io.IOException;

public abstract class ForwardingSource implements Source
{

	@Override
	public long read(Buffer2 sink, long byteCount) throws IOException
	{
		return delegate.read(sink, byteCount);
	}

	@Override
	public Timeout timeout()
	{
		return delegate.timeout();
	}

	@Override
	public void close() throws IOException
	{
		delegate.close();
	}

	@Override
	public String toString()
	{
		// Shows the runtime subclass's simple name with the delegate's own text in parentheses.
		return getClass().getSimpleName() + "(" + delegate.toString() + ")";
	}
	public final Source	delegate;

	public ForwardingSource(Source delegate)
	{
		// A null delegate is rejected here, so every forwarded call can use it without a check.
		if (delegate == null)
		{
			throw new IllegalArgumentException("delegate == null");
		}
		this.delegate = delegate;
	}

}
