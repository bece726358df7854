/*
 * Binder interface whose methods each build one camera update, returned as an IObjectWrapper, from
 * a target position, bounds, scroll offset or zoom change.
 */
package unnamed;

import android.os.IInterface;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public interface ICameraUpdateFactory extends IInterface {
    IObjectWrapper newCameraPosition(CameraPosition cameraPosition);

    IObjectWrapper newLatLng(LatLng latLng);

    IObjectWrapper newLatLngBounds(LatLngBounds bounds, int padding);

    /**
     * This form fits the bounds into a width-by-height box rather than the full map; in both
     * bounds forms, padding is the inset in pixels kept around the bounds.
     */
    IObjectWrapper newLatLngBounds(LatLngBounds bounds, int width, int height, int padding);

    IObjectWrapper newLatLngZoom(LatLng latLng,
            float zoom);

    IObjectWrapper scrollBy(float x, float y);

    IObjectWrapper zoomBy(float amount);

    /**
     * x and y give the screen point that stays fixed while zooming.
     */
    IObjectWrapper zoomBy(float amount, int x, int y);

    IObjectWrapper zoomIn();

    IObjectWrapper zoomOut();

    IObjectWrapper zoomTo(float zoom);
}
