package unnamed;

/**
 * Deprecated stub base class; constructing it always throws.
 */
@Deprecated
public abstract class StubBase {
    /**
     * Default no arg constructor.
     */
    public StubBase() {
        // Every subclass constructor runs this, so no instance can ever be created.
        throw new RuntimeException("Stub!");
    }
}
