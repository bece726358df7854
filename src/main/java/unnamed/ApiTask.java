/*
 * Abstract contract for a task run on a client of type A: subclasses list their features, do their
 * work in execute while completing the given TaskCompletionSource, and free resources in release.
 */
package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;

public abstract class ApiTask<A extends ApiSpec.Client, L>
{
    public abstract void release();
    
    public abstract FeatureInfo[] getFeatures();
    
    public abstract void execute(final A client, final TaskCompletionSource<Void> source);
    
    // Always throws a NullPointerException.
    public final boolean isAvailable() {
        throw null;
    }
}
