/*
 * Debug position source that starts a background thread on the first fetchLocation call and
 * returns copies of lastLocation. That thread is expected to write lastLocation. start only clears
 * stopRequested, while release sets it and unregisters the receiver from the LocalBroadcastManager
 * of context.
 */
package hu.ralnovik.coordinategenerator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.location.Location;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.ralnovik.sync.FileLog;

import unnamed.LocationProvider;

/**
 * LocationArchiveDriver
 * the coordinate point (position) provider
 * for debug
 *
 */
public class LocationArchiveDriver extends LocationProvider {

  public Context context;

  public Thread thread;
  public Location lastLocation;
  public boolean started;
  public boolean stopRequested;

  public BroadcastReceiver receiver;

  protected LocationArchiveDriver() {
    super(null);
  }

  @Override
  public void start() {
    stopRequested = false;
  }

  @Override
  public void resume() {

  }

  @Override
  public void release() {
    stopRequested = true;
    unregisterReceiver();
  }

  public void unregisterReceiver() {
    LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
  }

  @Override
  public Location fetchLocation() {

    if (!started) {
      try {
        thread.start();
      } catch (Exception e) {
        FileLog.e("LocationArchiveDriver", "Exception during the achive location provide thread start: " + e.getMessage());
      }
      // started becomes true even when thread.start throws, so the start is not retried.
      started = true;

    }

    //the thread sets the location field
    if (lastLocation != null) {
      // The copy carries only latitude, longitude and time, so speed, bearing and accuracy of
      // lastLocation are dropped.
      Location loc = new Location("BT_POSITION");
      loc.setLatitude(lastLocation.getLatitude());
      loc.setLongitude(lastLocation.getLongitude());
      loc.setTime(lastLocation.getTime());
      return loc;
    } else {
      // This returns null until the thread has set lastLocation.
      return null;
    }


  }

}
