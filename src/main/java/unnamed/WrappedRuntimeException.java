/*
 * Unchecked exception built around a cause, with or without a message; both constructors pass
 * straight to RuntimeException.
 */
package unnamed;

public class WrappedRuntimeException extends RuntimeException {
    public WrappedRuntimeException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public WrappedRuntimeException(Throwable throwable) {
        super(throwable);
    }
}
