/*
 * Produces Locations from accelerometer readings. onSensorChanged turns readings beyond a ±1 dead
 * band into X, Y and Z sums, chosen by the display rotation. fetchLocation calls flushOffset to
 * average and clear those sums and feeds the averages into the DisplacementTracker. It then
 * converts the tracker point to a Location through the MeterCoordinateSystemCalculator singleton.
 * sensorLock guards the sums shared by these two paths, locationLock guards the displacement and
 * lastLocation, and the paused flag stops both sampling and new fixes.
 */
package hu.ralnovik.coordinategenerator;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.util.Log;
import android.view.Surface;

import hu.ralnovik.singletons.DisplayInfoSingleton;

import java.util.GregorianCalendar;

import math.geom2d.Point2D;

import unnamed.DisplacementTracker;
import unnamed.LocationProvider;

public class LocationSensorDriver extends LocationProvider implements SensorEventListener {

    /**
     * Running sums since the last flushOffset. Only onSensorChanged adds to them, and they are
     * reset together with sampleCount under sensorLock.
     */
    public float accumulatedX = 0, accumulatedY = 0, accumulatedZ = 0;
    public int sampleCount = 0;

    /**
     * Static, so every instance shares one sign. rotate flips it, and fetchLocation hands it to
     * the tracker before each point is read.
     */
    public static int direction = 1;

    public Object sensorLock = new Object();
    public Object locationLock = new Object();

    public DisplacementTracker displacement = new DisplacementTracker();
    public SensorManager sensorManager;
    public boolean paused = false;
    /**
     * Returned as-is while paused and used as the start of the next speed calculation; stop clears
     * it.
     */
    public Location lastLocation = null;

    public LocationSensorDriver(Context context) {
        super(context);

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);

        // Anchors the metre plane at a fixed coordinate with initOffsets true, which resets the
        // calculator's current position to its offsets. setNewLocation ignores the pair if
        // CoordinateValidator rejects it.
        MeterCoordinateSystemCalculator.getInstance().setNewLocation(new Point2D(47.07527160644531, 20.020212173461914), true);
        Log.i("LocationSensorDriver", "constructor called...");
    }

    public static void rotate() {
        if (direction == 1) {
            direction = -1;
        } else {
            direction = 1;
        }
    }

    @Override
    public void start() {
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public Location fetchLocation() {

        // No flush happens while paused, and after stop this returns null.
        if(paused) return lastLocation;

        flushOffset();
        Location location = null;

        synchronized (locationLock) {
            try {
                displacement.applyDirection(direction);
                // pointToLocation returns null when the calculator has no origin. The setTime call
                // then throws, the empty catch swallows it, and null is returned with lastLocation
                // unchanged.
                location = MeterCoordinateSystemCalculator.getInstance().pointToLocation(displacement.getPoint());
                location.setTime((new GregorianCalendar()).getTimeInMillis());

                // speed from the distance travelled since the last location, in km/h
                if(location != null && lastLocation != null){
                    // Metres over seconds, times 3.6, gives km/h: 5 m in 2000 ms is 2.5 m/s,
                    // stored as 9 km/h.
                    float distance = lastLocation.distanceTo(location);
                    double time = (location.getTime() - lastLocation.getTime())/1000.0;
                    location.setSpeed(3.6f * (float) (distance/time));
                    // Listeners hear only fixes that have a predecessor, so the first fix after
                    // construction or stop is returned but not broadcast.
                    notifyListeners(location);
                }

                lastLocation = location;
            } catch (Exception e) {

            }
        }
        return location;
    }

    @Override
    public void stop() {
        Log.i("LocationSensorDriver","onPause");
        // Unlike pause, this also drops lastLocation, so the next speed calculation starts afresh
        // after resume.
        paused  = true;
        release();
        lastLocation = null;
    }

    @Override
    public void pause() {
        Log.i("LocationSensorDriver","onPause");
        paused = true;
        release();
    }

    @Override
    public void resume() {
        // Sums left from before the pause were not cleared, so they go into the next flush.
        paused = false;
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void release() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;
        if(paused) return;

        synchronized (sensorLock) {
            // Without a display the event is dropped whole, including the Z sum and sampleCount.
            if (DisplayInfoSingleton.getInstance().getDisplay() != null) {
                switch (DisplayInfoSingleton.getInstance().getDisplay().getRotation()) {
                    case Surface.ROTATION_0: // screen rotation is 0 degrees (portrait)
                        // Only the part above 1 counts, scaled by 1.5: a reading of 3.0 adds (3.0
                        // − 1.0) × 1.5 = 3.0. The sign picks X or Y, the mapping swaps at 180
                        // degrees, and 90 and 270 read values[1] instead.
                        if (event.values[0] > 1.0) {
                            accumulatedX += (Math.abs(event.values[0]) - 1.0F) * 1.5F;
                        } else if (event.values[0] < -1.0) {
                            accumulatedY += (Math.abs(event.values[0]) - 1.0F) * 1.5F;
                        }
                        break;
                    case Surface.ROTATION_180: // screen rotation is 180 degrees
                        if (event.values[0] > 1.0) {
                            accumulatedY += (Math.abs(event.values[0]) - 1.0F) * 1.5F;
                        } else if (event.values[0] < -1.0) {
                            accumulatedX += (Math.abs(event.values[0]) - 1.0F) * 1.5F;
                        }
                        break;
                    case Surface.ROTATION_90: // screen rotation is 90 degrees
                        if (event.values[1] > 1.0) {
                            accumulatedY += (Math.abs(event.values[1]) - 1.0F) * 1.5F;
                        } else if (event.values[1] < -1.0) {
                            accumulatedX += (Math.abs(event.values[1]) - 1.0F) * 1.5F;
                        }
                        break;
                    case Surface.ROTATION_270: // screen rotation is 270 degrees (landscape)
                        if (event.values[1] > 1.0) {
                            accumulatedX += (Math.abs(event.values[1]) - 1.0F) * 1.5F;
                        } else if (event.values[1] < -1.0) {
                            accumulatedY += (Math.abs(event.values[1]) - 1.0F) * 1.5F;
                        }
                        break;
                }
                accumulatedZ += (event.values[2] > 0) ? event.values[2] : 0;
                // Counted even for readings inside the dead band, so still samples lower the
                // averages.
                sampleCount++;
            }
        }
    }

    public final void flushOffset() {
        synchronized (sensorLock) {
            // Float averages are truncated toward zero: an X sum of 7.5 over 3 samples gives 2.5,
            // then 2. With no samples every sum is also 0, so 0/0 is NaN, the int cast yields 0,
            // and nothing moves.
            int offsetZ = (int) (accumulatedZ / sampleCount);
            int offsetX = (int) (accumulatedX / sampleCount);
            int offsetY = (int) (accumulatedY / sampleCount);

            // The Z average goes in as the first value and the X minus Y difference as the second.
            displacement.accumulate(offsetZ, offsetX-offsetY);

            accumulatedX = 0;
            accumulatedY = 0;
            accumulatedZ = 0;
            sampleCount = 0;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
