/*
 * An unchecked exception carrying a message and a cause, passed to RuntimeException.
 */
package unnamed;

public class WrappedRuntimeException2 extends RuntimeException {
    public WrappedRuntimeException2(String message, Throwable cause) {
        super(message, cause);
    }
}
