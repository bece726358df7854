/*
 * Abstract base whose constructor always throws RuntimeException, so no subclass instance can be
 * created.
 */
package unnamed;

@Deprecated
public abstract class StubBase2 {
    public StubBase2() {
        throw new RuntimeException("Stub!");
    }
}
