package hu.ralnovik.coordinategenerator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.ralnovik.intent.IntentFilters;

import unnamed.LocationProvider;

/**
 * LocationManagerDriver
 * coordinate point (position) provider
 * from the tablet's own GPS receiver through the Android LocationManager
 *
 */
public class LocationManagerDriver extends LocationProvider implements LocationListener {

  public Context context;
  public LocationManager locationManager;
  public Location lastLocation = null;

  /**
   * JobHandlerActivity asks for the fine location permission before this source is started.
   */
  @SuppressLint("MissingPermission")
  public LocationManagerDriver(Context context) {
    super(context);

    this.context = context;
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
  }

  @Override
  public Location fetchLocation() {
    Location location = lastLocation;
    return location != null ? new Location(location) : null;
  }

  @Override
  public void release() {
    locationManager.removeUpdates(this);
    lastLocation = null;
  }

  /**
   * Besides the listeners, the fix details hear of each fix as an NMEA_MESSAGE; for this source
   * they show its ACCURACY.
   */
  @Override
  public void onLocationChanged(Location location) {
    lastLocation = new Location(location);
    notifyListeners(new Location(location));

    Intent intent = IntentFilters.NMEA_MESSAGE.createIntent();
    intent.putExtra("POSITION", location);
    intent.putExtra("ACCURACY", location.getAccuracy());
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }
}
