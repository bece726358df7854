/*
 * Makes each overridden client operation throw an UnsupportedOperationException carrying the
 * message field, so any caller that reaches these four methods fails at once.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class UnsupportedApiClient extends GoogleApiClient {

    /**
     * Null unless the caller sets it, in which case the exceptions carry a null message.
     */
    public String message;

    @Override
    public final void i(GoogleApiClient.c listener) {
        throw new UnsupportedOperationException(message);
    }

    @Override
    public final void e() {
        throw new UnsupportedOperationException(message);
    }

    @Override
    public final void d() {
        throw new UnsupportedOperationException(message);
    }

    @Override
    public final void f(String str, FileDescriptor fileDescriptor, PrintWriter printWriter, String[] strArr) {
        throw new UnsupportedOperationException(message);
    }
}
