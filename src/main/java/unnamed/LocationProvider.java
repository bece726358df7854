/*
 * Base class for location sources. Subclasses implement fetchLocation and may override the
 * lifecycle hooks, which do nothing by default, while registered callbacks receive locations
 * through notifyListeners.
 */
package unnamed;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public abstract class LocationProvider {
    public List<LocationCallback> listeners = new ArrayList<>();

    public LocationProvider(Context context) {
    }

    public void addListener(LocationCallback listener) {
        this.listeners.add(listener);
    }

    public void activate() {}
    public void start() {}
    public void pause() {}
    public void resume() {}
    public void stop() {}
    public void release() {}

    public abstract Location fetchLocation();

    public void notifyListeners(Location location) {
        // A null location or an empty listener list sends nothing; otherwise each callback gets
        // the location with null as its second argument.
        if (listeners != null && listeners.size() > 0 && location != null) {
            for (LocationCallback listener: listeners) {
                listener.onLocationChanged(location, null);
            }
        }
    }
}
