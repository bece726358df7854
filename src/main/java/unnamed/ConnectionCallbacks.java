/*
 * Callback pair for a connection being established or suspended.
 */
package unnamed;

import android.os.Bundle;

public interface ConnectionCallbacks {
    void onConnectionSuspended(int cause);

    void onConnected(Bundle connectionHint);
}
