/*
 * Executor that posts each task to a Handler on the given Looper. execute returns at once and the
 * task runs later on that Looper's thread.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class MainThreadExecutor implements Executor {
    public final Handler mainHandler;

    public MainThreadExecutor(Looper mainLooper) {
        mainHandler = new LooperHandler(mainLooper);
    }

    @Override
    public final void execute(Runnable command) {
        mainHandler.post(command);
    }
}
