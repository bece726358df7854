package unnamed;

/**
 * Held by SimpleKmlGenerator, which calls none of its members; nothing else uses it.
 */
public class KmlLineWriter {
}
