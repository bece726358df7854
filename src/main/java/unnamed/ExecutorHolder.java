/*
 * Two process-wide executors, created once at class initialization and shared by every caller.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class ExecutorHolder {
  public static final Executor serialExecutor = new SerialExecutor();
  public static final Executor networkExecutor = new NetworkExecutor();
}
