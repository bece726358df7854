// Stand-in for Google Maps' MapsInitializer (play-services-maps): the real one looks for Play
// services, which these machines lack. This one grants the preferred renderer at once.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public enum Renderer { LEGACY, LATEST }

    /** Returns ConnectionResult.SUCCESS (0). */
    public static synchronized int initialize(Context context, Renderer preferredRenderer, OnMapsSdkInitializedCallback callback) {
        callback.onMapsSdkInitialized(preferredRenderer);
        return 0;
    }
}
