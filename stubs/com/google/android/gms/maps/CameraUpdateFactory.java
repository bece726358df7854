// Stand-in for Google Maps' CameraUpdateFactory (play-services-maps): these machines have no Play
// services to initialise the real one. Each update is a change of the camera position, which the
// GoogleMap stand-in applies.
package com.google.android.gms.maps;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.function.UnaryOperator;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return update(camera -> new CameraPosition(target, zoom, camera.tilt, camera.bearing));
    }

    /** Centres the bounds at the zoom where their larger span fills the view. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, bounds.northeast.longitude - bounds.southwest.longitude);
        float zoom = (float) Math.min(21, Math.log(360 / Math.max(span, 1e-6)) / Math.log(2));
        return update(camera -> new CameraPosition(bounds.getCenter(), zoom, camera.tilt, camera.bearing));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return update(camera -> new CameraPosition(camera.target, zoom, camera.tilt, camera.bearing));
    }

    private static CameraUpdate update(UnaryOperator<CameraPosition> move) {
        return new CameraUpdate(ObjectWrapper.wrap(move));
    }
}
