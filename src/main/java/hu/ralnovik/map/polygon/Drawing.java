package hu.ralnovik.map.polygon;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.List;

/**
 * Draws the editable shape on the map shared through Data. Vertex markers are titled and tagged
 * "MARKER", midpoint markers "MARKER_MID"; the selected marker is kept in Data and drawn on top.
 */
public class Drawing {

    public static Marker addMarker(LatLng point) {
        return addMarker(point, true);
    }

    public static Marker addMarker(LatLng point, boolean draggable) {
        return addTaggedMarker(new MarkerOptions().position(point).draggable(draggable), "MARKER");
    }

    public static Marker addMidMarker(LatLng point) {
        return addTaggedMarker(new MarkerOptions().position(point).draggable(true).alpha(0.5f), "MARKER_MID");
    }

    private static Marker addTaggedMarker(MarkerOptions options, String tag) {
        Marker marker = Data.getInstance().getMap().addMarker(options.title(tag));
        marker.setTag(tag);
        return marker;
    }

    /**
     * Returns null, and draws nothing, while there is no map or no point.
     */
    public static Polygon drawPolygon(List<LatLng> points, int fillColor, int strokeColor, int strokeWidth) {
        GoogleMap map = Data.getInstance().getMap();
        if (map == null || points.isEmpty()) {
            return null;
        }
        return map.addPolygon(new PolygonOptions().addAll(points).fillColor(fillColor).strokeColor(strokeColor).strokeWidth(strokeWidth));
    }

    public static void selectMarker(Marker marker) {
        deselectMarker();
        Data.getInstance().setMarker(marker);
        marker.setZIndex(1f);
    }

    public static void deselectMarker() {
        Marker marker = Data.getInstance().getMarker();
        if (marker != null) {
            marker.setZIndex(0f);
            Data.getInstance().setMarker(null);
        }
    }
}
