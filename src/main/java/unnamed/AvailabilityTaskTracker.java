/*
 * Tracks one result per API key and settles a single task once every key has reported. The
 * constructor seeds results with each key mapped to null and sets remaining to the key count. Each
 * onResultReceived call records the result and message and counts down. The call that reaches zero
 * passes either an ApiAvailabilityException over results or the messages map to taskSource.
 */
package unnamed;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class AvailabilityTaskTracker {

    public int remaining;
    public boolean hasError = false;
    public final TaskCompletionSource<Map<ApiKey<?>, String>> taskSource = new TaskCompletionSource<Map<ApiKey<?>, String>>();
    public final SimpleArrayMap<ApiKey<?>, String> messages = new SimpleArrayMap<>();
    public final SimpleArrayMap<ApiKey<?>, ConnectionResult> results = new SimpleArrayMap();

    public AvailabilityTaskTracker(Iterable<? extends HasApiKey<?>> list) {
        Iterator iterator = list.iterator();

        while(iterator.hasNext()) {
            HasApiKey<?> hasApiKey = (HasApiKey<?>) iterator.next();
            results.put(hasApiKey.getApiKey(), null);
        }

        // Taken from the map size, so duplicate keys in the input count once: three items sharing
        // two keys give 2.
        remaining = results.keySet().size();
    }

    public final TaskResult<Map<ApiKey<?>, String>> getTask() {
        return taskSource.getTask();
    }

    public final Set<ApiKey<?>> getApiKeys() {
        return results.keySet();
    }

    public final void onResultReceived(ApiKey<?> hasApiKey, ConnectionResult connectionResult, String oString) {
        results.put(hasApiKey, connectionResult);
        messages.put(hasApiKey, oString);
        // Decremented on every call, repeated keys included, so completion follows the number of
        // calls.
        remaining--;
        // hasError is only ever set, so one result with x() false routes the final step to the
        // exception.
        if (!connectionResult.x()) {
            hasError = true;
        }

        if (remaining == 0) {
            if (hasError) {
                ApiAvailabilityException apiAvailabilityException = new ApiAvailabilityException(results);
                taskSource.b(apiAvailabilityException);
            } else {
                taskSource.c(messages);
            }
        }
    }
}
