/*
 * Connects local broadcasts to the auto-steering calculator and to three wheel angle sensor offset
 * estimators. Call registerReceivers after construction so that broadcasts arrive. stopService
 * unregisters the receivers and then disposes the calculator. Each filtered location fix feeds the
 * calculator. Its cross-track error then goes to all three estimators, and any offset one of them
 * yields is sent as an AST offset message if it passes its threshold. The location receiver drops
 * the curve set by setCurve when the calculator flags the angle or the position strays from it,
 * which lets setCurve accept a new one. Other receivers handle fix quality, AST wheel angles,
 * calibration and aggressiveness.
 */
package hu.ralnovik.navigation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privotor.display.S3GlobalDefinitions;

import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.coordinatesystem.GeneralCalculations;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.mcu.ASTMessage;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.List;

import math.geom2d.Point2D;

import unnamed.AngleSensorOffsetter;
import unnamed.AutoSteeringConfig;
import unnamed.ParcelablePoint;

public class NavigationAutoSteeringService {
    public LocalBroadcastManager broadcastManager;
    public NavigationAutoSteeringCalculator calculator;
    /**
     * The three estimators get their distance and deviation thresholds once, in the constructor.
     * reloadSettings does not rebuild them, so changed offsetter thresholds reach them only with a
     * new service.
     */
    public final AngleSensorOffsetter approximateEstimator;
    public final AngleSensorOffsetter extraSensitiveEstimator;
    public final AngleSensorOffsetter sensitiveEstimator;

    /**
     * Acceptance thresholds and the trailing implement correction flag are read from this on every
     * broadcast, so a reloadSettings call takes effect with the next one.
     */
    public AutoSteeringConfig settings;

    /**
     * Clears only the calculator's points. The curve field stays set, so setCurve keeps ignoring
     * new curves until the location receiver resets it.
     */
    public void clearCurve() {
        this.calculator.setPoints(null);
    }

    /**
     * Receivers are removed before the calculator is disposed, so no broadcast reaches it
     * afterwards. The named objects are deleted twice with a 5 ms pause between. An interrupt
     * during the pause only prints a stack trace, and the second deletion and the disposal still
     * run.
     */
    public void stopService() {
        this.broadcastManager.unregisterReceiver(this.locationReceiver);
        this.broadcastManager.unregisterReceiver(this.fixQualityReceiver);
        this.broadcastManager.unregisterReceiver(this.locationReceiver);
        this.broadcastManager.unregisterReceiver(this.astMessageReceiver);
        this.broadcastManager.unregisterReceiver(this.angleSensorReceiver);
        this.broadcastManager.unregisterReceiver(this.angleSensorReceiver);
        this.broadcastManager.unregisterReceiver(this.angleSensorReceiver);
        this.broadcastManager.unregisterReceiver(this.aggressivenessReceiver);
        this.broadcastManager.unregisterReceiver(this.aggressivenessReceiver);
        S3GlobalDefinitions.onDeleteNamedObjects("efg");
        try {
            Thread.sleep(5L);
        } catch (InterruptedException exception) {
            exception.printStackTrace();
        }
        S3GlobalDefinitions.onDeleteNamedObjects("efg");
        this.calculator.dispose();
    }

    public AutoSteeringConfig getSettings() {
        return this.settings;
    }

    /**
     * Forwards the value unchanged to the calculator's setClosestLineId; no speed value is stored
     * here.
     */
    public void setSpeedLimit(int i) {
        this.calculator.setClosestLineId(i);
    }

    /**
     * The points are passed on, and kept as the curve, only when there are at least two of them
     * and the curve field is null. Otherwise the call is ignored.
     */
    public void setCurve(List<Point2D> arrayList) {
        // The curve == null test makes the first accepted curve stick, and a later call is ignored
        // even with valid points. Example: after a 3-point list is accepted, a later 5-point list
        // is dropped until the location receiver sets curve back to null.
        if ((arrayList != null) && (arrayList.size() >= 2) && (this.curve == null)) {
             this.calculator.setPoints(arrayList);
             this.curve = new Curve2D(arrayList);
        }
    }

    /**
     * One receiver can serve several filters: angleSensorReceiver gets three actions and
     * aggressivenessReceiver gets two. Each receiver tells its actions apart by the intent action.
     */
    public void registerReceivers() {
        this.broadcastManager.registerReceiver(this.fixQualityReceiver, IntentFilters.NMEA_MESSAGE_RARE.getFilter());
        this.broadcastManager.registerReceiver(this.locationReceiver, IntentFilters.NEW_FILTERED_LOCATION_EVENT_INTENT.getFilter());
        this.broadcastManager.registerReceiver(this.astMessageReceiver, IntentFilters.AST_MESSAGE.getFilter());
        this.broadcastManager.registerReceiver(this.angleSensorReceiver, IntentFilters.ANGLE_SENSOR_MAKE_OFFSET.getFilter());
        this.broadcastManager.registerReceiver(this.angleSensorReceiver, IntentFilters.ANGLE_SENSOR_AUTO_OFFSET.getFilter());
        this.broadcastManager.registerReceiver(this.angleSensorReceiver, IntentFilters.ANGLE_SENSOR_OFFSET_PAUSE_CHANGE.getFilter());
        this.broadcastManager.registerReceiver(this.aggressivenessReceiver, IntentFilters.AS_AGGRESSIVENESS_INTENT.getFilter());
        this.broadcastManager.registerReceiver(this.aggressivenessReceiver, IntentFilters.AS_WORK_SPEED_INTENT.getFilter());
    }

    /**
     * Reads the settings once to size the three estimators. No receiver is registered here.
     */
    public NavigationAutoSteeringService(Context context) {
        broadcastManager =  LocalBroadcastManager.getInstance(context);
        calculator = new NavigationAutoSteeringCalculator();
        settings = UserSettingsSingleton.getInstance().getAutosteeringConfig();

        approximateEstimator = new AngleSensorOffsetter(settings.wansApproximateOffsetterDistanceThreshold,
                settings.wansApproximateOffsetterDeviationThreshold);

        sensitiveEstimator = new AngleSensorOffsetter(settings.wansSensitiveOffsetterDistanceThreshold,
                settings.wansSensitiveOffsetterDeviationThreshold);

        extraSensitiveEstimator = new AngleSensorOffsetter(settings.wansExtraSensitiveOffsetterDistanceThreshold,
                settings.wansExtraSensitiveOffsetterDeviationThreshold);
    }

    /**
     * The calculator reloads its own settings, then this class swaps the config it reads
     * thresholds from. The estimators keep their construction thresholds.
     */
    public void reloadSettings() {
        if (calculator != null) {
            calculator.loadSettings();
        }
        this.settings = UserSettingsSingleton.getInstance().getAutosteeringConfig();
    }

    /**
     * Non-null while a curve is being followed. setCurve fills it only while it is null, and the
     * location receiver sets it back to null.
     */
    public Curve2D curve = null;
    public final BroadcastReceiver locationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            ParcelablePoint coordinateInMeter;
            ParcelablePoint newMeterCoordinateKalmanSum;
            Location gpsLocation;
            double currentYaw;
            boolean skidding, directionForward;
            Bundle extras;

            if (intent.getAction().equals(IntentFilters.NEW_FILTERED_LOCATION_EVENT_INTENT.name())) {
                coordinateInMeter = intent.getParcelableExtra("COORDINATE_IN_METER");
                gpsLocation = intent.getParcelableExtra("COORDINATE");
                newMeterCoordinateKalmanSum = intent.getParcelableExtra("COORDINATE_IN_METER_KALMAN_SUM");

                // Defaults used when the intent carries no EXTRAS bundle: not skidding, driving
                // forward and a yaw of -1001.
                skidding = false;
                directionForward = true;
                currentYaw = -1001.0;

                extras = intent.getBundleExtra("EXTRAS");
                if (extras != null) {
                    currentYaw = extras.getDouble("YAW", -1001.0);
                    skidding = extras.getBoolean("SKIDDING", false);
                    directionForward = extras.getBoolean("DIRECTION_FORWARD", true);
                }

                // A fix without a usable metric coordinate is dropped whole: no calculator update,
                // no offset checks and no curve reset.
                boolean locationsValid = coordinateInMeter != null
                        && !Double.isNaN(coordinateInMeter.pointX)
                        && !Double.isNaN(coordinateInMeter.pointY) ;

                if (locationsValid) {
                    // Speed, bearing and the estimators all need the GPS location. Without it,
                    // only the curve check below runs.
                    if (gpsLocation != null && !Double.isNaN(gpsLocation.getSpeed())) {

                        // Falls back to the raw metric coordinate, so the calculator still gets a
                        // position when the Kalman sum is absent.
                        if (newMeterCoordinateKalmanSum == null) {
                            newMeterCoordinateKalmanSum = new ParcelablePoint(coordinateInMeter.pointX, coordinateInMeter.pointY);
                            Log.i("NAutoSteeringService", "newMeterCoordinateKalmanSum is null");
                        }

                        // Set before onCoordinateReceived so that this fix is handled with its own
                        // skidding state.
                        calculator.ignoreFlag(skidding);
                        calculator.onCoordinateReceived(newMeterCoordinateKalmanSum.toPoint2D(), gpsLocation.getSpeed(), gpsLocation.getBearing());

                        // Cross-track error of the fix just processed. The same value goes to all
                        // three estimators, and each also gets the raw metric coordinate, not the
                        // Kalman sum.
                        double mct = calculator.getCrossTrackError();

                        //angles according to the distance from the planned parcel...... approximate
                        Long approximateTraversal = approximateEstimator.onLocationReceived(gpsLocation, coordinateInMeter.toPoint2D(), mct);

                        //angles according to the distance from the planned parcel...... sensitive
                        Long sensitiveTraversal = sensitiveEstimator.onLocationReceived(gpsLocation, coordinateInMeter.toPoint2D(), mct);

                        //angles according to the distance from the planned parcel...... extra sensitive
                        Long extraSensitiveTraversal = extraSensitiveEstimator.onLocationReceived(gpsLocation, coordinateInMeter.toPoint2D(), mct);

                        // A non-null result means that estimator produced an offset on this fix.
                        // The estimators are checked in the order extra-sensitive, sensitive,
                        // approximate, so if several yield an offset on one fix, several offset
                        // messages go out in that order.
                        if (extraSensitiveTraversal != null) {
                            double distanceAverage = extraSensitiveEstimator.getAngleOffset();
                            // Accepted when the average is beyond the threshold or within 1e-9 of
                            // zero, and, for this estimator only, when speed is below 4 m/s.
                            // Example with threshold 0.05: an average of 0.08 at 3 m/s is
                            // accepted, 0.02 is rejected, 0.0 is accepted, and 0.08 at 5 m/s is
                            // rejected.
                            if ((Math.abs(distanceAverage) > settings.wansESAcceptationThreshold || GeneralCalculations.equals(distanceAverage, 0, 0.000000001)) && gpsLocation.getSpeed() < 4) {
                                ASTMessage.makeOffset(extraSensitiveTraversal).send();
                                FileLog.i("NAutoSteeringService", "Wheel Angle Sensor Offset - Extra Sensitive accepted - " + extraSensitiveTraversal + ", distance avg: " + distanceAverage + ", speed: " + gpsLocation.getSpeed());
                                Toast.makeText(BaseApplication.getAppContext(), "OFFSET ES", Toast.LENGTH_LONG).show();
                            } else {
                                FileLog.i("NAutoSteeringService", "Wheel Angle Sensor Offset - Extra Sensitive rejected - " + extraSensitiveTraversal + ", distance avg: " + distanceAverage + ", speed: " + gpsLocation.getSpeed());
                            }
                            // Sent whether the offset was accepted or rejected, so listeners hear
                            // of every estimator result.
                            LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).sendBroadcast(IntentFilters.WHEEL_ANGLE_OFFSET_INTENT.createIntent());
                        }
                        if (sensitiveTraversal != null) {
                            double distanceAverage = sensitiveEstimator.getAngleOffset();
                            // Same test as for the extra-sensitive estimator, but with its own
                            // threshold and no speed limit.
                            if (Math.abs(distanceAverage) > settings.wansSAcceptationThreshold || GeneralCalculations.equals(distanceAverage, 0, 0.000000001)) {
                                ASTMessage.makeOffset(sensitiveTraversal).send();
                                FileLog.i("NAutoSteeringService", "Wheel Angle Sensor Offset - Sensitive accepted - " + sensitiveTraversal + ", distance avg: " + distanceAverage);
                                Toast.makeText(BaseApplication.getAppContext(), "OFFSET S", Toast.LENGTH_LONG).show();
                            } else {
                                FileLog.i("NAutoSteeringService", "Wheel Angle Sensor Offset - Sensitive rejected - " + sensitiveTraversal + ", distance avg: " + distanceAverage);
                            }
                            LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).sendBroadcast(IntentFilters.WHEEL_ANGLE_OFFSET_INTENT.createIntent());
                        }
                        if (approximateTraversal != null) {
                            double distanceAverage = approximateEstimator.getAngleOffset();
                            // Same test again, using the approximate threshold and no speed limit.
                            if (Math.abs(distanceAverage) > settings.wansAAcceptationThreshold || GeneralCalculations.equals(distanceAverage, 0, 0.000000001)) {
                                ASTMessage.makeOffset(approximateTraversal).send();
                                FileLog.i("NAutoSteeringService", "Wheel Angle Sensor Offset - Approximate accepted - " + approximateTraversal + ", distance avg: " + distanceAverage);
                                Toast.makeText(BaseApplication.getAppContext(), "OFFSET A", Toast.LENGTH_LONG).show();
                            } else {
                                FileLog.i("NAutoSteeringService", "Wheel Angle Sensor Offset - Approximate rejected - " + approximateTraversal + ", distance avg: " + distanceAverage );
                            }
                            LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).sendBroadcast(IntentFilters.WHEEL_ANGLE_OFFSET_INTENT.createIntent());
                        }
                    }
                    // Because && binds tighter than ||, this reads as (curve set and calculator
                    // angle flag) or (curve set and position more than 4 m from the curve).
                    // Example: at 4.5 m off, the curve is dropped and the flag cleared, and
                    // setCurve can then accept a new curve. The calculator's points are not
                    // cleared here.
                    if ((curve != null) && (calculator.getAngleNotOk()) || (curve != null) && Math.abs(curve.distanceTo(coordinateInMeter.toPoint2D())) > 4) {
                        curve = null;
                        calculator.resetAngleNotOk();
                    }
                }
            }
        }
    };

    /**
     * Registered only for NMEA_MESSAGE_RARE, so the action is not checked. Sends a stop when
     * trailing implement correction is on, the GPS source is one of the two listed and the fix
     * quality is anything but 4. A missing extra reads as -1 and also causes a stop.
     */
    public final BroadcastReceiver fixQualityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // trailing implements correction
            if (settings.trailingImplementCorrection &&
                    (UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_BLUETOOTH_RALNOVIK_CM1_GPS_SOURCE.getCode()
                            || UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode()) &&
                    intent.getIntExtra("FIX_QUALITY", -1) != 4) {

                ASTMessage.makeStop().send();
            }

        }
    };

    /**
     * Acts only on payload text of the form RA,<number>; any other text is ignored.
     */
    public final BroadcastReceiver astMessageReceiver = new BroadcastReceiver() {
            @Override

            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(IntentFilters.AST_MESSAGE.name())) {
                    // The bytes are decoded with the platform default charset.
                    String message = new String(intent.getByteArrayExtra("ASTMSG"));

                    if (message.isEmpty() || !message.startsWith("RA,")) return;

                    try {
                        // Every RA, is removed before parsing. Example: RA,12.5 becomes 12.5 and
                        // is passed to setFixedOffset, while RA,abc fails to parse and leaves the
                        // fixed offset unchanged.
                        double wAngle = Double.parseDouble(message.replace("RA,", ""));
                        calculator.setFixedOffset(wAngle);

                    } catch (NumberFormatException e) {
                        // an unparsable wheel angle is ignored
                    }
                }
            }
    };

    /**
     * The three actions are checked independently. Each applies the same change to all three
     * estimators so they stay in step.
     */
    public BroadcastReceiver angleSensorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(IntentFilters.ANGLE_SENSOR_MAKE_OFFSET.name())) {
                FileLog.d("NAutoSteeringService", "WANS MAKE OFFSET");
                sensitiveEstimator.startCalibration();
                approximateEstimator.startCalibration();
                extraSensitiveEstimator.startCalibration();
            }
            if (intent.getAction().equals(IntentFilters.ANGLE_SENSOR_AUTO_OFFSET.name())) {
                // A missing extra disables auto calibration.
                boolean enable = intent.getBooleanExtra("WANS_OFFSET_ENABLE", false);
                FileLog.d("NAutoSteeringService", "WANS AUTO OFFSET ENABLE: " + enable);
                sensitiveEstimator.setAutoCalibration(enable);
                approximateEstimator.setAutoCalibration(enable);
                extraSensitiveEstimator.setAutoCalibration(enable);
            }
            if (intent.getAction().equals(IntentFilters.ANGLE_SENSOR_OFFSET_PAUSE_CHANGE.name())) {
                // Defaults to 5 when the extra is missing. The value is written to user settings
                // as well as applied to the estimators.
                int delay = intent.getIntExtra("WANS_OFFSET_PAUSE", 5);

                UserSettingsSingleton.getInstance().setAutoWheelAngleOffsetPause(delay);
                sensitiveEstimator.setCalibrationDelaySeconds(delay);
                approximateEstimator.setCalibrationDelaySeconds(delay);
                extraSensitiveEstimator.setCalibrationDelaySeconds(delay);
            }
        }
    };

    public BroadcastReceiver aggressivenessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(IntentFilters.AS_AGGRESSIVENESS_INTENT.name())) {
                // A missing extra gives 0.5; the float is widened to double.
                double aggressiveness = intent.getFloatExtra("AS_AGGRESSIVENESS_VALUE", 0.5F);
                calculator.setAggressiveness(aggressiveness);
            }
            if (intent.getAction().equals(IntentFilters.AS_WORK_SPEED_INTENT.name())) {
                int workSpeed = intent.getIntExtra("AS_WORK_SPEED_VALUE", -1);
                // A zero, negative or missing value (-1) leaves the work speed unchanged.
                if (workSpeed > 0) {
                    calculator.setWorkSpeed(workSpeed);
                }
            }
        }
    };

}
