package hu.ralnovik.map.polygon;

import unnamed.MapController;
import unnamed.Marker;

public class Data {
    public MapController map;
    public Marker marker;

    public static Data instance;

    /**
     * Lazily creates the shared instance under the class lock, so concurrent first calls get one
     * object. The fields themselves are not guarded.
     */
    public static Data getInstance() {
        synchronized (Data.class) {
            if (instance == null) {
                instance = new Data();
            }
            return instance;
        }
    }

    public MapController getMap() {
        return map;
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMap(MapController map) {
        this.map = map;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }
}
