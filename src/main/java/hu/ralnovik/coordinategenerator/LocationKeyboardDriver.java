package hu.ralnovik.coordinategenerator;

import android.location.Location;

import java.util.GregorianCalendar;

import unnamed.KeyboardInput;
import unnamed.LocationProvider;

/**
 * LocationKeyboardDriver
 * simulates the track from keyboard
 *
 */
public class LocationKeyboardDriver extends LocationProvider {

  public KeyboardInput keyboard;

  protected LocationKeyboardDriver() {
    super(null);
  }

  @Override
  public Location fetchLocation() {

      //Create a simple location object somewhere on position reflect to the key event
      Location newLocation = MeterCoordinateSystemCalculator.getInstance().pointToLocation(keyboard.getCurrentPoint());

      if (newLocation != null) {
        // The fetch time is used, so each fetch looks like a new fix.
        newLocation.setTime(new GregorianCalendar().getTimeInMillis());
        notifyListeners(newLocation);
        return newLocation;
      }

      return null;

  }
}
