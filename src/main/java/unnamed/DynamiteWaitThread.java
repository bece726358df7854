/*
 * Runs as a thread that is always named GmsDynamite, whatever name is passed in. It drops to the
 * lowest Android thread priority and then waits on itself until it is interrupted.
 */
package unnamed;

public final class DynamiteWaitThread extends Thread {

	public DynamiteWaitThread(ThreadGroup threadGroup, String str) {
		super(threadGroup, "GmsDynamite");
	}

	@Override
	public final void run() {
		android.os.Process.setThreadPriority(19);
		synchronized (this) {
			// Parks the thread until it is interrupted.
			try {
				while (true) {
					wait();
				}
			} catch (InterruptedException unused) {
			}
		}
	}

}
