/*
 * TimeSource backed by the wall clock; now returns System.currentTimeMillis, and a shared instance
 * is provided.
 */
package unnamed;

public class SystemTimeSource implements TimeSource {
    public static final SystemTimeSource instance = new SystemTimeSource();

    @Override
    public long now() {
        return System.currentTimeMillis();
    }
}
