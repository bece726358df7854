package unnamed;

import android.location.Location;

/**
 * A value calculated from the location updates that CalculatorChain hands on.
 */
public interface Calculator {
    double getDistance();

    void start();

    void stop();

    void reset();

    void update(ParcelablePoint point, Location location);
}
