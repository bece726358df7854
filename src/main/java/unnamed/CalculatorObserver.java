/*
 * Acts as a Calculator whose reported value is the speed of the latest location rather than a
 * distance. Each accepted update stores the speed, tells the single speed listener, then every
 * value listener. While stopped, updates are ignored and the last speed stays.
 */
package unnamed;

import android.location.Location;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the speed of the last location event (in the unit the location carries) and passes each
 * new speed to its listeners.
 */
public class CalculatorObserver implements Calculator {

    /**
     * Volatile so that a speed written by the updating thread is seen by threads that read it.
     */
    public volatile double speed = 0;
    public volatile boolean active = true;
    public SpeedUpdateListener speedListener;
    /**
     * A copy-on-write list lets listeners be added while update is looping over them.
     */
    public List<ValueListener> listeners = new CopyOnWriteArrayList<>();

    public void setSpeedListener(SpeedUpdateListener speedListener) {
        this.speedListener = speedListener;
    }

    public void addListener(ValueListener listener) {
        listeners.add(listener);
    }

    @Override
    public double getDistance() {
        return speed;
    }

    @Override
    public void start() {
        active = true;
    }

    @Override
    public void stop() {
        active = false;
    }

    @Override
    public void reset() {
        // Listeners are not told about the reset; they see 0 only through getDistance.
        speed = 0;
    }

    @Override
    public void update(ParcelablePoint point, Location location) {
        if (!active || location == null) {
            return;
        }
        speed = location.getSpeed();
        if (speedListener != null) {
            speedListener.onSpeedUpdate(speed);
        }
        for (ValueListener listener : listeners) {
            listener.onValue(speed);
        }
    }
}
