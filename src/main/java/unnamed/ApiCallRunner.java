/*
 * Defers one static call, zact.zad with the stored owner and task, until run is invoked, for
 * example by an executor or handler.
 */
package unnamed;

import com.google.android.gms.common.api.internal.zact;

/**
 * Runs zact.zad for the given client and result.
 */
public final class ApiCallRunner implements Runnable {
    public final zact owner;
    public final ResolutionResult task;

    public ApiCallRunner(zact owner, ResolutionResult task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void run() {
        zact.zad(this.owner, this.task);
    }
}
