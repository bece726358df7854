/*
 * Component contract covering release, readiness, diagnostic dumping, and registration of an API
 * request that returns the same request type.
 */
package unnamed;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public interface ManagedComponent {
    void release();
    void dump(String s, FileDescriptor fileDescriptor, PrintWriter writer, String[] strings);
    boolean isReady();
    <A extends Api.AnyClient, T extends ApiRequest<? extends Result, A>> T register(T request);
}
