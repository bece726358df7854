package hu.ralnovik.coordinategenerator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.ralnovik.intent.IntentFilters;

import unnamed.LocationCallback;
import unnamed.LocationProvider;

/**
 * LocationBluetoothDriver
 * coordinate point (position) provider
 * for external receivers: the positions the NMEA parser of the Bluetooth or BLE link
 * broadcasts in NMEA_MESSAGE
 *
 */
public class LocationBluetoothDriver extends LocationProvider {

  public Context context;
  public Location lastLocation = null;

  /**
   * Only messages with a POSITION (GGA, or RMC when GGA is off) move the driver. Listeners get the
   * message's extras, so the tilt and heading readings of the same sentence go along with the fix.
   */
  public BroadcastReceiver nmeaReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Location location = intent.getParcelableExtra("POSITION");
      if (location == null) {
        return;
      }
      lastLocation = new Location(location);
      Bundle extras = intent.getExtras();
      for (LocationCallback listener : listeners) {
        listener.onLocationChanged(new Location(location), extras);
      }
    }
  };

  public LocationBluetoothDriver(Context context) {
    super(context);

    this.context = context;
    LocalBroadcastManager.getInstance(context).registerReceiver(nmeaReceiver, IntentFilters.NMEA_MESSAGE.getFilter());
  }

  @Override
  public Location fetchLocation() {
    // A copy is returned so the next message does not change locations already handed out.
    Location location = lastLocation;
    return location != null ? new Location(location) : null;
  }

  @Override
  public void release() {
    LocalBroadcastManager.getInstance(context).unregisterReceiver(nmeaReceiver);
    lastLocation = null;
  }
}
