/*
 * Base type for units of work, each supplying a no-argument run method.
 */
package unnamed;

public abstract class Task {
	public abstract void run();
}
