/*
 * Debug provider that replays positions from a raw resource. The constructor prepares an unstarted
 * reader thread and seeds lastLocation with a fixed position stamped with the current time. It
 * also swaps the vehicle width to 8.5. The first fetchLocation call starts the thread, which
 * parses one "longitude,latitude,..." line every 200 ms, replaces lastLocation and notifies
 * listeners. stop and release restore the width, raise stopRequested and clear lastLocation.
 */
package hu.ralnovik.coordinategenerator;

import hu.ralnovik.R;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;

import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.GregorianCalendar;

import unnamed.LocationProvider;

/**
 * LocationArchiveKMLDriver
 * coordinate point (position) provider
 * for debug from KML file
 *
 */
public class LocationArchiveKMLDriver extends LocationProvider {

  public Context context;

  public Thread thread;

  public boolean started = false;
  /**
   * This field is volatile because the reader thread writes it while fetchLocation reads it on the
   * caller's thread.
   */
  public volatile Location lastLocation = null;
  /**
   * The default is replaced in the constructor by the width configured before the swap.
   */
  public double savedSetting = 8;

  public LocationArchiveKMLDriver(Context context) {
    super(context);

    this.context = context;

    thread = new Thread(fileReader,
            "ARCHIVE KML FILE PROCESSER");

    lastLocation = new Location("BT_POSITION");

    //initial debug position
    lastLocation.setLatitude(47.075260162353516f);
    lastLocation.setLongitude(20.020221710205078f);

    lastLocation.setTime(new GregorianCalendar().getTimeInMillis());

    //keep the original setting and set the debug setting
    savedSetting = UserSettingsSingleton.getInstance().getVehicleWidth();
    // Constructing this driver replaces the configured vehicle width with 8.5; savedSetting keeps
    // the previous value for stop() to restore.
    UserSettingsSingleton.getInstance().setVehicleWidth(8.5);

  }

  @Override
  public void stop() {

    //return the original setting
    try {
      // An exception here is swallowed so that stop still raises the flag and clears the location.
      UserSettingsSingleton.getInstance().setVehicleWidth(savedSetting);
    } catch (Exception e) {
    }

    this.stopRequested = true;
    // After this, fetchLocation returns null unless the reader writes a new position.
    this.lastLocation = null;

    release2();
  }

  @Override
  public void resume() {
  }

  @Override
  public void release() {

    //do the same
    stop();
  }

  public void release2() {

  }

  @Override
  public Location fetchLocation() {

    if (!started) {
      try {
        thread.start();
      } catch (Exception e) {
        FileLog.e("LocationArchiveDriver", "Exception during the achive location provide thread start: " + e.getMessage());
      }
      // As in the other archive driver, this is set even if start threw, so the thread is never
      // restarted.
      started = true;

    }

    //the thread sets the location field
    Location current = lastLocation;
    if (current != null) {
      return new Location(current);
    } else {
      FileLog.i("LocationArchiveDriver", "getNewLocation is returning with null.");
      return null;
    }
  }

  public volatile boolean stopRequested = false;

  public Runnable fileReader = new Runnable() {
    @Override
    public void run() {

      InputStream ins = null;
      InputStreamReader insr = null;
      BufferedReader bis = null;
      int index = 0;

      Resources res = context.getResources();

      try {

        ins = res.openRawResource(R.raw.kert0630);
        insr = new InputStreamReader(ins);
        bis = new BufferedReader(insr);

        FileLog.i("LocationArchiveDriver", "NMEA log file is opened.");

        String line;
        // The next line is read before stopRequested is checked. The loop ends at end of file or
        // on stop, and the last parsed position stays in lastLocation.
        while ((line = bis.readLine()) != null && !stopRequested) {
          index = index + 1;

          if (line.startsWith("<")) {
            //markup lines are skipped
            continue;
          }

          // For example, "19.5,47.2,0" yields longitude 19.5 and latitude 47.2; lines with fewer
          // than two fields are skipped.
          String[] splitted = line.split(",");
          if (splitted.length < 2) {
            continue;
          }

          try {

            Location next = new Location("BT_POSITION");
            next.setLatitude(Double.parseDouble(splitted[1]));
            next.setLongitude(Double.parseDouble(splitted[0]));
            // The timestamp is the current wall-clock time, not a value taken from the file.
            next.setTime(new GregorianCalendar().getTimeInMillis());
            lastLocation = next;
            notifyListeners(next);

            FileLog.i("LocationArchiveDriver", "line index: " + index);

          } catch (NumberFormatException ne) {

            // A line that fails to parse is logged, and the loop still sleeps before the next
            // line.
            FileLog.e("LocationArchiveDriver", "NumberFormatException: " + ne.getMessage());

          }

          // An interrupt during the sleep leaves the loop through the outer catch and is logged.
          Thread.sleep(200);

        }

      } catch (Exception e) {
        FileLog.e("LocationArchiveDriver", e.toString());
      } finally {
        // A failure while closing any stream is logged, and the remaining closes are skipped.
        try {

          if (insr != null) {
            insr.close();
          }
          if (ins != null) {
            ins.close();
          }
          if (bis != null) {
            bis.close();
          }

        } catch (Exception e) {
          FileLog.e("LocationArchiveDriver", e.toString());
        }
      }
    }

  };
}
