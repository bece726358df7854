/*
 * Runs a Callable on whatever thread runs this object, then posts a ResultPoster to the given
 * handler so the callback gets the result on that handler's thread.
 */
package unnamed;

import android.os.Handler;

import java.util.concurrent.Callable;

public class CallableRunnable<T> implements Runnable {
    public final Callable<T> callable;
    public final Handler handler;
    public final HandlerThreadRunner.ResultCallback<T> callback;

    public CallableRunnable(final Callable<T> callable, final Handler handler,
                            final HandlerThreadRunner.ResultCallback<T> callback) {
        this.callable = callable;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void run() {
        T result = null;
        // An exception from the callable is swallowed, so the callback then receives null, the
        // same as a callable that returned null.
        try {
            result = callable.call();
        } catch (final Exception ignored) {
        }

        handler.post(new ResultPoster(this, result));
    }
}
