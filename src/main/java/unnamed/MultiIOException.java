/*
 * Collects IOExceptions from several operations. The first becomes the cause, and each later one
 * becomes the primary, carrying the previous primary as a suppressed exception. addSuppressed is
 * looked up once by reflection.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressWarnings("serial")
public final class MultiIOException extends Exception {
    public static final Method addSuppressedMethod;

    static {
        Method method;
        try {
            method = Throwable.class.getDeclaredMethod("addSuppressed", Throwable.class);
        } catch (Exception e) {
            // Where Throwable has no such method, the field stays null and suppression is skipped.
            method = null;
        }
        addSuppressedMethod = method;
    }

    public IOException primaryException;

    public MultiIOException(IOException exception) {
        super(exception);
        this.primaryException = exception;
    }

    public void addException(IOException exception) {
        // Adds first and then replaces, so the chain runs from newest to oldest: after A then B, B
        // is primary and holds A.
        addSuppressedSafely(exception, this.primaryException);
        this.primaryException = exception;
    }

    // Calls addSuppressed reflectively, doing nothing where it is unavailable.
    public final void addSuppressedSafely(IOException exception, IOException suppressed) {
        if (addSuppressedMethod != null) {
            try {
                addSuppressedMethod.invoke(exception, suppressed);
            } catch (InvocationTargetException | IllegalAccessException ignored) {
            }
        }
    }

    public IOException getPrimaryException() {
        return primaryException;
    }
}
