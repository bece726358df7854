/*
 * Holds a single shared map and marker, reached through a lazily created instance so code without
 * the map view can read or replace them.
 */
package hu.ralnovik.map.polygon;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class Data {
    public GoogleMap map;
    public Marker marker;

    public static Data instance;

    /**
     * Locking on the class stops simultaneous first calls from each creating an instance.
     */
    public static Data getInstance() {
        synchronized (Data.class) {
            if (instance == null) {
                instance = new Data();
            }
            return instance;
        }
    }

    public GoogleMap getMap() {
        return map;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMap(GoogleMap map) {
        this.map = map;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }
}
