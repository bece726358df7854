/*
 * Keeps a context for building the location source: getTaggedMessage returns the tag unchanged,
 * and createLocationDriver returns a LocationSensorDriver on that context whatever GPS source is
 * passed.
 */
package hu.ralnovik.variant;

import android.content.Context;

import hu.ralnovik.coordinategenerator.LocationSensorDriver;
import hu.ralnovik.gpssource.GpsSources;

import unnamed.LocationProvider;

public class VariantSpecificFunctions {
    public final Context context;

    public VariantSpecificFunctions(Context context) {
        this.context = context;
    }

    public static String getTaggedMessage(String tag) {
        return tag;
    }

    public LocationProvider createLocationDriver(GpsSources gpsSource) {
        return new LocationSensorDriver(context);
    }
}
