package unnamed;

/**
 * Callback for receiving the result of an asynchronous operation.
 *
 * @param <R> the expected result type
 */
public interface ResultCallback3<R extends Result>
{
    /**
     * Called when the operation completes, and provides access to the corresponding {@link Result}.
     * 
     * @param result The result of the operation.
     */
    void onResult(R result);
}
