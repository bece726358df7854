/*
 * Exception whose cause must be checked; commons-lang3 ConcurrentUtils.checkedException throws
 * IllegalArgumentException for a RuntimeException or an Error.
 */
package unnamed;

import org.apache.commons.lang3.concurrent.ConcurrentUtils;

public class CheckedWrapperException extends Exception {
    public CheckedWrapperException(String str, Throwable th) {
        super(str, ConcurrentUtils.checkedException(th));
    }
}
