/*
 * Runs jobs one at a time on a background HandlerThread that is started on demand and shut down
 * after idleDelayMillis without work. post starts the thread if needed, cancels any pending quit
 * and queues the job; after each job a quit is scheduled for the delay, and quitIfIdle stops the
 * thread only if no job is waiting. Thread and handler changes all happen under lock, so a post
 * racing with a quit either finds the old handler still alive or starts a new thread. submit
 * delivers results through a callback, while callWithTimeout blocks the caller for them.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class HandlerThreadRunner {
    public final String threadName;
    public final int priority;
    public final int idleDelayMillis;
    public HandlerThread handlerThread;
    public Handler handler;
    public final Object lock = new Object();
    /**
     * Incremented each time post starts a new thread.
     */
    public int refCount;

    private static final int MSG_IDLE_QUIT = 0;
    private static final int MSG_RUN_JOB = 1;

    public Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_IDLE_QUIT:
                    quitIfIdle();
                    break;
                case MSG_RUN_JOB:
                    runAndScheduleQuit((Runnable) msg.obj);
                    break;
            }
            return true;
        }
    };

    public HandlerThreadRunner(final String threadName,
                               final int threadPriority, final int idleDelayMillis) {
        this.threadName = threadName;
        this.priority = threadPriority;
        this.idleDelayMillis = idleDelayMillis;
        refCount = 0;
    }

    /**
     * 遅延時間分待ってもRunnerジョブが無ければスレッドを終了する.
     */
    public void quitIfIdle() {
        synchronized (lock) {
            // A job queued after the quit was scheduled keeps the thread alive; that job's own
            // completion schedules the next quit.
            if (handler.hasMessages(MSG_RUN_JOB)) {
                return;
            }

            handlerThread.quit();
            // Clearing both fields makes the next post start a fresh thread.
            handlerThread = null;
            handler = null;
        }
    }

    /**
     * Runnableを実行し、終了時に終了予約を回す.
     */
    public void runAndScheduleQuit(final Runnable job) {
        job.run();

        // Each finished job restarts the idle timer: with idleDelayMillis 3000, jobs ending at 0
        // and 1000 ms leave a single quit at about 4000 ms.
        synchronized (lock) {
            // 前の予約が効いてたらメッセージを削除
            handler.removeMessages(MSG_IDLE_QUIT);

            final Message msg = handler.obtainMessage(MSG_IDLE_QUIT);
            handler.sendMessageDelayed(msg, idleDelayMillis);
        }
    }

    /**
     * handlerを起動してから、Runnableを実行する.
     */
    public final void post(final Runnable r) {
        synchronized (lock) {
            if (handlerThread == null) {
                handlerThread = new HandlerThread(threadName, priority);
                handlerThread.start();
                handler = new Handler(handlerThread.getLooper(), callback);
                refCount++;
            }

            // 消去予約があったら削除
            handler.removeMessages(MSG_IDLE_QUIT);
            // Jobs go through the message queue, so they run in posting order on the runner
            // thread.
            handler.sendMessage(handler.obtainMessage(MSG_RUN_JOB, r));
        }
    }

    /**
     * 同じスレッド上でnullか値が返ってくる実行してcallbackする.
     *
     * @param callable 実行するjob
     * @param listener コールバック
     * @param <T>      返ってくるデータのタイプ
     */
    public <T> void submit(final Callable<T> callable, final ResultCallback<T> listener) {
        // new Handler() binds to the calling thread's Looper, so submit must be called from a
        // thread that has one, and the callback runs on that thread.
        final Handler resultHandler = new Handler();
        post(new CallableRunnable<>(callable, resultHandler, listener));
    }

    /**
     * 値を返してくる実行をタイムアウト付きで実行する.
     *
     * @param c       実行するCallable
     * @param timeout ミリ秒
     * @param <T>     返す値のタイプ
     * @return 返す値(実行失敗時はnull)
     * @throws InterruptedException タイムアウト時
     */
    public <T> T callWithTimeout(final Callable<T> c, final int timeout) throws InterruptedException {
        // The job clears pending and signals under lock2, and the caller checks pending under
        // lock2 before waiting, so a job that finishes early is seen and its signal is not lost.
        final ReentrantLock lock2 = new ReentrantLock();
        final Condition cond = lock2.newCondition();
        final AtomicReference<T> retVal = new AtomicReference<>();
        final AtomicBoolean pending = new AtomicBoolean(true);

        post(new Runnable() {
            @Override
            public void run() {
                try {
                    retVal.set(c.call());
                } catch (final Exception ignored) {
                }

                lock2.lock();

                try {
                    pending.set(false);
                    cond.signal();
                } finally {
                    lock2.unlock();
                }
            }
        });

        lock2.lock();
        try {
            if (!pending.get()) {
                return retVal.get();
            }

            // A timeout of 500 ms becomes 500,000,000 nanoseconds; awaitNanos returns the time
            // left, and the loop keeps waiting across early wakeups until pending clears or that
            // time is used up.
            long nanos = TimeUnit.MILLISECONDS.toNanos(timeout);

            while (true) {
                try {
                    nanos = cond.awaitNanos(nanos);
                } catch (final InterruptedException ignored) {

                }

                if (!pending.get()) {
                    return retVal.get();
                }
                if (nanos <= 0) {
                    // A timeout is reported as InterruptedException, while a failed callable
                    // returns null. Calling this from the runner thread itself can only time out,
                    // because the queued job cannot run while that thread waits.
                    throw new InterruptedException("timeout");
                }
            }
        } finally {
            lock2.unlock();
        }
    }

    /**
     * 実行終了通知を受け取るコールバック
     */
    public interface ResultCallback<T> {
        void onResult(T value);
    }

}
