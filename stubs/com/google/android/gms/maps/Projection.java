// Stand-in for Google Maps' Projection (play-services-maps): these machines have no Play services.
// The visible region is the camera target with a span that halves at each zoom level.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;

    Projection(CameraPosition camera) {
        this.camera = camera;
    }

    public VisibleRegion getVisibleRegion() {
        double half = 180 / Math.pow(2, camera.zoom);
        LatLng sw = new LatLng(camera.target.latitude - half / 2, camera.target.longitude - half);
        LatLng ne = new LatLng(camera.target.latitude + half / 2, camera.target.longitude + half);
        return new VisibleRegion(sw, new LatLng(sw.latitude, ne.longitude), new LatLng(ne.latitude, sw.longitude), ne,
                new LatLngBounds(sw, ne));
    }
}
