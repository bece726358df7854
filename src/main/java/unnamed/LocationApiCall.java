/*
 * The a method passes the client and the completion source straight to the object that
 * TaskApiCall.Builder.zaa returns for the stored builder. The features, autoLoad flag and tag go
 * to the superclass.
 */
package unnamed;

import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class LocationApiCall extends TaskApiCall {

    public final TaskApiCall.Builder builder;

    public LocationApiCall(TaskApiCall.Builder builder, Feature[] features, boolean autoLoad, int tag) {
        super(features, autoLoad, tag);
        this.builder = builder;
    }

    @Override
    public final void a(Api.AnyClient client, TaskCompletionSource taskCompletionSource) {
        TaskApiCall.Builder.zaa(this.builder).a(client, taskCompletionSource);
    }
}
