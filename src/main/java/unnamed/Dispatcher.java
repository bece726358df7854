/*
 * Keeps the in-flight calls under this object's lock: enqueue adds a call, and finished removes
 * it, throwing AssertionError when the call was not present.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.Deque;

import okhttp3.RealCall;

public final class Dispatcher {
    /** Calls currently in flight. */
    public final Deque<RealCall> runningCalls = new ArrayDeque<>();

    public Dispatcher() {
        new ArrayDeque<>();
        new ArrayDeque<>();
    }

    public synchronized void enqueue(RealCall call) {
        runningCalls.add(call);
    }

    public synchronized void finished(HttpCall call) {
        if (!runningCalls.remove(call)) throw new AssertionError("Call wasn't in-flight!");
    }

}
