/*
 * Creates threads from the platform default factory. Each thread wraps its task in a
 * PriorityRunnable with 0 and is named after the prefix plus a running index, e.g. "io[0]", then
 * "io[1]".
 */
package unnamed;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
  public final ThreadFactory defaultFactory;
  public final AtomicInteger threadCount = new AtomicInteger();
  public final String name;

  @Override
  public final Thread newThread(Runnable runnable) {
    Thread thread = defaultFactory.newThread(new PriorityRunnable(runnable, 0));
    String name = this.name;
    // getAndIncrement gives each thread a distinct index even when threads are created
    // concurrently.
    int andIncrement = threadCount.getAndIncrement();
    thread.setName(new StringBuilder(name.length() + 13).append(name).append("[").append(andIncrement).append("]").toString());
    return thread;
  }

  public NamedThreadFactory(String str)  {
    this.defaultFactory = Executors.defaultThreadFactory();
    // A null name is rejected at construction with this message.
    this.name = Preconditions.checkNotNull(str, "Name must not be null");
  }
}
