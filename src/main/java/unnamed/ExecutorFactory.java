/*
 * Creates executors backed by a fixed-size ThreadPoolExecutor with an unbounded queue. The two
 * convenience methods both go through newThreadPool.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ExecutorFactory implements ExecutorProvider {
    public ExecutorFactory(ExecutorProviderConfig executorProviderConfig) {
    }

    @Override
    public final ExecutorService newSingleThreadExecutor(ThreadFactory threadFactory,
                                                         int poolSize) {
        // The pool size is fixed at one whatever poolSize is, giving a single worker that runs
        // tasks in order.
        return newThreadPool(1, threadFactory, 1);
    }

    @Override
    public final ExecutorService newFixedExecutor(int corePoolSize, int maximumPoolSize) {
        // corePoolSize sets both the core and the maximum size, and the thread factory is the
        // platform default.
        return newThreadPool(corePoolSize, Executors.defaultThreadFactory(), 2);
    }

    @Override
    public final ExecutorService newThreadPool(int poolSize, ThreadFactory threadFactory,
                                               int threadPriority) {
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                poolSize, poolSize, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                threadFactory);
        // Idle threads, core ones included, end after 60 seconds, so an unused pool holds no
        // threads.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        // The wrapper hides the ThreadPoolExecutor so that callers cannot cast it back and
        // reconfigure it.
        return Executors.unconfigurableExecutorService(threadPoolExecutor);
    }
}
