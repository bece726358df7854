/*
 * Runs a TaskApiCall against a connected client and reports the outcome through a
 * TaskCompletionSource. runTask invokes the call with the client's t() and the completion source.
 * A DeadObjectException is rethrown, a RemoteException becomes a Status that the mapper turns into
 * an exception, and any other RuntimeException fails the source directly. The call's b() and d()
 * answer the matching and feature queries.
 */
package unnamed;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.api.internal.zaad;
import com.google.android.gms.common.api.internal.zabq;
import com.google.android.gms.common.api.internal.zai;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class TaskApiOperation<ResultT> extends AbstractFeatureProvider
{
    public final TaskApiCall<Api.AnyClient, ResultT> apiCall;
    public final TaskCompletionSource<ResultT> completionSource;
    public final StatusExceptionMapper2 exceptionMapper;

    public TaskApiOperation(
            int featureId,
            TaskApiCall<Api.AnyClient, ResultT> apiCall,
            TaskCompletionSource<ResultT> completionSource,
            StatusExceptionMapper2 exceptionMapper) {
        super(featureId);
        this.completionSource = completionSource;
        this.apiCall = apiCall;
        this.exceptionMapper = exceptionMapper;
        // Feature id 2 combined with a true b() is refused here, so that combination fails at
        // construction rather than when the call runs.
        if (featureId == 2 && apiCall.b()) {
            throw new IllegalArgumentException(
                    "Best-effort write calls cannot pass methods that should auto-resolve missing features.");
        }
    }

    @Override
    public final void failWithStatus(Status status) {
        this.completionSource.d(this.exceptionMapper.getException(status));
    }

    @Override
    public final void failWithException(Exception error) {
        this.completionSource.d(error);
    }

    @Override
    public final void runTask(zabq<?> client) throws DeadObjectException {
        try {
            this.apiCall.a(client.t(), this.completionSource);
        } catch (DeadObjectException error) {
            throw error;
        } catch (RemoteException error) {
            this.failWithStatus(zai.zah(error));
        } catch (RuntimeException error) {
            this.completionSource.d(error);
        }
    }

    @Override
    public final void notifyCompletion(zaad zaad1, boolean z) {
        zaad1.b(completionSource, z);
    }

    @Override
    public final boolean matches(zabq<?> client) {
        return this.apiCall.b();
    }

    @Override
    public final Feature[] createFeatures(zabq<?> client) {
        return this.apiCall.d();
    }
}
