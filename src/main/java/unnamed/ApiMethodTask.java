/*
 * Adapts one API request to the task interface it extends: failures, given either as a Status or
 * as an exception, become a call to fail on the request. Running passes the client taken from the
 * zabq task to the request, and d hands the request on to the zaad manager. A RuntimeException
 * thrown while running goes through the same exception path as any other failure.
 */
package unnamed;

import android.os.DeadObjectException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.zaad;
import com.google.android.gms.common.api.internal.zabq;
import com.google.android.gms.common.api.internal.zai;
import com.google.android.gms.common.internal.Preconditions;

public final class ApiMethodTask<A extends ApiRequest<? extends Result, Api.AnyClient>> extends zai {
    public final A methods;

    public ApiMethodTask(int queueSize, A methods) {
        super(queueSize);
        // Preconditions.checkNotNull throws NullPointerException with this message if methods is
        // null, so later calls use the field without a check.
        this.methods = Preconditions.checkNotNull(methods, "Null methods are not runnable.");
    }

    @Override
    public final void a(Status status) {
        // An IllegalStateException from fail is swallowed, so reporting a failure never throws out
        // of this method.
        try {
            methods.fail(status);
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public final void b(Exception e) {
        String simpleName = e.getClass().getSimpleName();
        String localizedMessage = e.getLocalizedMessage();
        // The message is the exception's simple class name, a colon and a space, then its
        // localized message; String.valueOf turns a null message into the text null. Example: an
        // IllegalArgumentException with message bad gives IllegalArgumentException: bad, and the
        // builder is sized 24 + 2 + 3 = 29.
        StringBuilder stringBuilder = new StringBuilder((String.valueOf(simpleName).length() + 2) + String.valueOf(localizedMessage).length());
        stringBuilder.append(simpleName).append(": ").append(localizedMessage);
        try {
            // The request fails with status code 10 carrying that message; as in a, an
            // IllegalStateException from fail is ignored.
            methods.fail(new Status(10, stringBuilder.toString()));
        } catch (IllegalStateException e2) {
        }
    }

    @Override
    public final void c(zabq<?> task) throws DeadObjectException {
        try {
            // Only RuntimeException is caught here; a DeadObjectException is declared and reaches
            // the caller instead of failing the request.
            methods.run(task.t());
        } catch (RuntimeException e) {
            b(e);
        }
    }

    @Override
    public final void d(zaad manager, boolean wasOnTop) {
        manager.a(methods, wasOnTop);
    }
}
