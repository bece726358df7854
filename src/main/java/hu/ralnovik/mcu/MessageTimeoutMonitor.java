package hu.ralnovik.mcu;

import android.os.Handler;

/**
 * Masodpercenkent ellenorzi, hogy az utolso aktivitas ota letelt-e az idokorlat,
 * es ha igen, lefuttatja a megadott muveletet.
 */
public class MessageTimeoutMonitor {
    public long lastActivityTime = 0;  // Utolso esemeny ideje (millisec)
    public boolean running = false;

    /**
     * Rechecks every second until the timeout passes, then stops without rescheduling. With a 5000
     * ms timeout, the action runs between 5 and about 6 seconds after the last touch.
     */
    public Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() - lastActivityTime > timeoutMillis) {
                running = false;
                timeoutAction.run();
            } else {
                handler.postDelayed(checkTask, 1000);
            }
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the monitor, so that
     * thread must have one. The checks and the action run on that thread.
     */
    public Handler handler = new Handler();
    public Runnable timeoutAction;     // Hivja ha letelt az ido.
    public long timeoutMillis;         // Meddig jelzunk? (millisec)

    public MessageTimeoutMonitor(Runnable action, long timeoutMillis) {
        this.timeoutAction = action;
        this.timeoutMillis = timeoutMillis;
    }

    // Frissiti az utolso aktivitas idejet
    public void touch() {
        lastActivityTime = System.currentTimeMillis();
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        running = true;
        lastActivityTime = System.currentTimeMillis();
        // Calling start while already running posts a second check chain; stop removes all pending
        // checks.
        handler.postDelayed(checkTask, 1000);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(checkTask);
    }
}
