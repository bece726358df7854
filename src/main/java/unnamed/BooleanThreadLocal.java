/*
 * Per-thread Boolean flag that starts as false in each thread until that thread sets it.
 */
package unnamed;

public final class BooleanThreadLocal extends ThreadLocal<Boolean> {
  @Override public final Boolean initialValue() {
    return Boolean.FALSE;
  }
}
