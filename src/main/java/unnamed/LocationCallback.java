/*
 * Callback that receives a new Location together with an extras Bundle.
 */
package unnamed;

import android.location.Location;
import android.os.Bundle;

public interface LocationCallback {
   void onLocationChanged(Location location, Bundle extras);
}
