/*
 * IInterface extension whose single call passes a ResultCallback2 to notifyListener.
 */
package unnamed;

import android.os.IInterface;

public interface ListenerDelegate extends IInterface {
	void notifyListener(ResultCallback2 callback);
}
