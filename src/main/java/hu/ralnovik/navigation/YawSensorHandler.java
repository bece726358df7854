/*
 * Maintains a corrected yaw angle by adding a learned offset to a raw yaw reading, where the
 * offset comes from comparing raw yaw with the GPS course. Callers push readings through
 * setRawYaw, setGpsYaw, setWheelYaw and setHeading, then call onGpsUpdate. onGpsUpdate returns
 * early until raw and wheel yaw hold usable values; otherwise it feeds the YawOffsetter instances,
 * checks driving direction and runs the safety check. Offsetter events arrive in the anonymous
 * listener, which ranks them by type, computes a new yawOffsetDifference and marks accuracy
 * ACCURATE. Local broadcasts trigger manual offsets, setting reloads, direction flips and resets,
 * and all these paths share state through fields in which -1000 stands for a missing angle.
 */
package hu.ralnovik.navigation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.coordinatesystem.GeneralCalculations;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import math.geom2d.Point2D;

import unnamed.YawOffsetListener;
import unnamed.YawSettings;

public class YawSensorHandler {

    /**
     * Only ACCURATE lets setRawYaw compute yaw and grow the histories; updateAccuracy refuses
     * upgrades while the inputs they need still hold -1000.
     */
    public YawAccuracy accuracy;
    public double gpsYaw;
    public double wheelYaw;
    /**
     * The three histories stay index-aligned and capped at 15 entries by setRawYaw; verifySafety
     * pairs gpsYawHistory entry i with yawHistory entry i.
     */
    public List<Double> yawHistory;
    public List<Double> rawYawHistory;
    public List<Double> gpsYawHistory;
    public Double yaw;
    /**
     * Offset added to rawYaw to get yaw; lastOffsetDifference keeps the previous one as the
     * starting point of the blend in getSmoothedOffset.
     */
    public Double yawOffsetDifference;
    public Double rawYaw;
    public double heading;
    /**
     * Counts safety re-applications since the last offset event. It is cleared by onOffset and
     * resetState, and once it is above 7 verifySafety resets everything instead.
     */
    public int safetyRetries;
    /**
     * Bounds for verifySafety: every history difference must lie above minOffsetDiff and at most
     * maxOffsetDiff.
     */
    public double minOffsetDiff;
    public double maxOffsetDiff;

    public double minSpeed;
    public boolean useMultipleOffsetters;
    public double offsetGain;
    public boolean showToasts;
    public boolean forward;
    public boolean detectReverse;
    public boolean autoOffsetEnabled;
    public boolean smoothing;

    public boolean scaleOffset;

    /**
     * Time of the last accepted offset for each type, read by the window checks in onOffset; the
     * times start 20 s in the past.
     */
    public Long lastExtremeTime = System.currentTimeMillis() - 20000;
    public Long lastSensitiveTime = System.currentTimeMillis() - 20000;
    public Long lastMediumTime = System.currentTimeMillis() - 20000;
    public Long lastStrongTime = System.currentTimeMillis() - 20000;

    public YawOffsetter extremeOffsetter;
    public YawOffsetter strongOffsetter;
    public YawOffsetter mediumOffsetter;
    public YawOffsetter sensitiveOffsetter;
    public YawOffsetter customOffsetter;

    /**
     * Yaw-jump thresholds and per-type windows used by onOffset; loadSettings overwrites these
     * defaults.
     */
    public double strongTurnThreshold;
    public double mediumTurnThreshold;
    public int mediumWindowSeconds;
    public int strongWindowSeconds;
    public int extremeWindowSeconds;

    public YawOffsetListener offsetListener;
    public double lastOffset;
    public Double lastOffsetDifference;
    public boolean hasOffset;
    /**
     * Blend weight for getSmoothedOffset, from 0 (previous offset) to 1 (current offset).
     */
    public double smoothOffsetCount;

    /**
     * verifySafety waits 3 s after this time before judging the histories.
     */
    public long lastDirectionChangeTime = System.currentTimeMillis();

    public final BroadcastReceiver manualOffsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each receiver re-checks the action name before acting, although it was registered
            // with its own filter.
            if (intent.getAction().equals(IntentFilters.MANUAL_YAW_OFFSET_INTENT.name())) {
                applyManualOffset();
            }
        }
    };

    public final BroadcastReceiver configChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(IntentFilters.CONFIGURATION_CHANGED_INTENT.name())) {
                loadSettings();
            }
        }
    };

    public final BroadcastReceiver rotateVehicleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent){
            if (intent.getAction().equals(IntentFilters.ROTATE_DIRECTION_BUTTON_PRESSED.name())){
                // Flips the direction, starts or stops the offsetters to match, then turns the
                // offset by 180, which rotates the next yaw computed in setRawYaw by the same
                // amount.
                forward = !forward;

                updateOffsetters();

                yawOffsetDifference = GeneralCalculations.getAngleSumIn360(yawOffsetDifference, 180);
            }
        }
    };

    public final BroadcastReceiver resetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(IntentFilters.RESET_YAW_SENSOR_HANDLER_INTENT.name())) {
                reset();
            }
        }
    };

    /**
     * Order matters: the offsetters must exist, and resetState must create the histories, before
     * loadSettings runs, because loadSettings may start the offsetters or call reset.
     */
    public YawSensorHandler () {
        lastOffsetDifference = yawOffsetDifference = 0.0;
        minOffsetDiff = 30.0;
        maxOffsetDiff = 90.0;

        minSpeed = 0.47;
        useMultipleOffsetters = true;
        autoOffsetEnabled = true;
        forward = true;
        smoothing = false;
        scaleOffset = false;

        strongTurnThreshold = 5.0;
        mediumTurnThreshold = 4.0;
        mediumWindowSeconds = 10;
        strongWindowSeconds = 20;
        extremeWindowSeconds = 30;

        smoothOffsetCount = 0.0;

        YawOffsetListener listener = new YawOffsetListener() {
            @Override
            public void onOffset(Double gpsAngle, Double imuAngle, YawOffsetter.YawOffsetterType offsetterType) {
                // Events are ignored while reversing; updateOffsetters normally stops the
                // offsetters in that state.
                if(!forward){
                    return;
                }
                long currentTime = System.currentTimeMillis();
                double currentYawDiff = 0;
                // currentYawDiff measures how far the proposed heading (GPS course plus the
                // event's offset) lies from the current yaw; it stays 0 when yaw is null.
                if(yaw != null) {
                    double angle2 = GeneralCalculations.getAngleSumIn360(gpsYaw, imuAngle);
                    currentYawDiff = Math.abs(GeneralCalculations.getAngleDifference(angle2, yaw));
                }
                // a coarser offsetter is only accepted on a large yaw jump or when no finer one fired within its window
                boolean uniqueOffset = false;
                // Example: with extremeWindowSeconds 30, a Medium event 12 s ago and
                // currentYawDiff 3 against strongTurnThreshold 5, an Extreme event is rejected.
                // Sensitive and Custom events are always accepted.
                switch (offsetterType) {
                    case Extreme:
                        if ((currentYawDiff > strongTurnThreshold) || !(((currentTime - lastMediumTime) < extremeWindowSeconds * 1000) || ((currentTime - lastSensitiveTime) < extremeWindowSeconds * 1000) || ((currentTime - lastStrongTime) < extremeWindowSeconds * 1000))) {
                            lastExtremeTime = currentTime;
                            uniqueOffset = true;
                        }
                        break;
                    case Strong:
                        if ((currentYawDiff > strongTurnThreshold) || !(((currentTime - lastMediumTime) < strongWindowSeconds * 1000) || ((currentTime - lastSensitiveTime) < strongWindowSeconds * 1000))) {
                            lastStrongTime = currentTime;
                            uniqueOffset = true;
                        }
                        break;
                    case Medium:
                        if ((currentYawDiff > mediumTurnThreshold) || ((currentTime - lastSensitiveTime) > mediumWindowSeconds * 1000)) {
                            lastMediumTime = currentTime;
                            uniqueOffset = true;
                        }
                        break;
                    case Sensitive:
                        lastSensitiveTime = currentTime;
                        uniqueOffset = true;
                        break;
                    case Custom:
                        uniqueOffset = true;
                        break;
                }
                // A rejected event still restarts the offsetters, because the offsetter that fired
                // has deactivated itself.
                if(!uniqueOffset){
                    if (forward && autoOffsetEnabled) {
                        startOffsetters(false);
                    }
                    return;
                }
                double scaleIn = 1.0;
                // Later checks overwrite earlier ones, so the largest matching band wins; for
                // example, imuAngle 12 gives 1.15, and with offsetGain 1 a new angle of 13.8.
                if(scaleOffset){
                    if(Math.abs(imuAngle) > 5.0){
                        scaleIn = 1.1;
                    }
                    if(Math.abs(imuAngle) > 10.0){
                        scaleIn = 1.15;
                    }
                    if(Math.abs(imuAngle) > 15.0){
                        scaleIn = 1.2;
                    }
                }
                double newAngle = offsetGain * scaleIn * imuAngle;
                // Readings within 0.01 of zero become exactly 0, whatever the gain.
                if(GeneralCalculations.equals(imuAngle, 0, 0.01)){
                    newAngle = 0;
                }
                lastOffset = newAngle;
                // The new offset is the signed difference between the event's averaged raw yaw and
                // the GPS course shifted by the scaled angle.
                double angle2 = GeneralCalculations.getAngleSumIn360(gpsYaw, newAngle);

                // With the count reset to 0, the getSmoothedOffset call below yields
                // lastOffsetDifference, which is the offset in force before this event.
                resetSmoothOffsetCount();
                lastOffsetDifference = yawOffsetDifference;
                yawOffsetDifference = GeneralCalculations.getSignedAngleDifference(gpsAngle, angle2);
                Log.i("YawSensorHandler", "TTT type: " + offsetterType + " yawOffsetEventListener onOffset - lastOffsetDifference: " + String.valueOf(lastOffsetDifference) + ", newOffsetDifference: " + String.valueOf(yawOffsetDifference));
                hasOffset = true;
                yaw = GeneralCalculations.getAngleSumIn360(rawYaw, getSmoothedOffset());
                updateAccuracy(YawAccuracy.ACCURATE);
                if (showToasts) {
                    Toast.makeText(BaseApplication.getAppContext(), "YAW OFFSET " + offsetterType.name(), Toast.LENGTH_SHORT).show();
                }
                // Clearing the counter gives the safety check its full run of retries after a
                // learned offset.
                safetyRetries = 0;
                if (forward && autoOffsetEnabled) {
                    startOffsetters(false);
                }
            }

            @Override
            public void onSmoothingChanged(boolean smoothingStart) {
                // Mirrors the offsetter flag for isSmoothing; with four offsetters, the last one
                // to change sets it.
                smoothing = smoothingStart;
            }
        };
        offsetListener = listener;
        // useMultipleOffsetters is set true above, so the four typed offsetters are built and
        // customOffsetter stays null.
        if (useMultipleOffsetters) {
            extremeOffsetter = new YawOffsetter(listener, YawOffsetter.YawOffsetterType.Extreme);
            strongOffsetter = new YawOffsetter(offsetListener, YawOffsetter.YawOffsetterType.Strong);
            mediumOffsetter = new YawOffsetter(offsetListener, YawOffsetter.YawOffsetterType.Medium);
            sensitiveOffsetter = new YawOffsetter(offsetListener, YawOffsetter.YawOffsetterType.Sensitive);
        }
        else {
            customOffsetter = new YawOffsetter(listener);
        }

        resetState(); // egyszeri alaphelyzetbe állítás, csak init-nél

        loadSettings();

        LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).registerReceiver(rotateVehicleReceiver, IntentFilters.ROTATE_DIRECTION_BUTTON_PRESSED.getFilter());

        LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).registerReceiver(manualOffsetReceiver, IntentFilters.MANUAL_YAW_OFFSET_INTENT.getFilter());

        LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).registerReceiver(configChangedReceiver, IntentFilters.CONFIGURATION_CHANGED_INTENT.getFilter());

        LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).registerReceiver(resetReceiver, IntentFilters.RESET_YAW_SENSOR_HANDLER_INTENT.getFilter());
    }

    public void onGpsUpdate(Point2D location, float speed) {
        // A value within 1 of -1000 counts as missing, so nothing is fed until both raw and wheel
        // yaw are set. rawYaw becomes each sample's angle and wheelYaw its offset.
        if (rawYaw == null) {
            return;
        }
        if ((GeneralCalculations.equals(wheelYaw, -1000, 1) || GeneralCalculations.equals(rawYaw, -1000, 1))) {
            return;
        }
        if(useMultipleOffsetters) {
            extremeOffsetter.addSample(speed, location, rawYaw, wheelYaw);
            strongOffsetter.addSample(speed, location, rawYaw, wheelYaw);
            mediumOffsetter.addSample(speed, location, rawYaw, wheelYaw);
            sensitiveOffsetter.addSample(speed, location, rawYaw, wheelYaw);
        }
        else {
            customOffsetter.addSample(speed, location, rawYaw, wheelYaw);
        }
        // Direction is updated before the safety check, so a reversal detected on this update
        // already keeps verifySafety from running.
        if (detectReverse) {
            updateDirection();
        }

        if (forward && speed > minSpeed) {
            verifySafety();
        }
    }

    public double getCurrentYaw() {
        return getDirectedGpsYaw();
    }

    public double getDirectedGpsYaw() {
        // Returns the GPS course turned by 180 when getAngleDifference against yaw exceeds 125;
        // for example, a course of 10 becomes 190. A missing course returns -1000.
        if (gpsYaw > -1000) {
            if (GeneralCalculations.getAngleDifference(gpsYaw, yaw) > 125) {
                return GeneralCalculations.getAngleSumIn360(gpsYaw, 180);
            }
            else {
                return gpsYaw;
            }
        }
        else {
            return -1000;
        }
    }

    public double getRawYaw() {
        return ((rawYaw != null) ? rawYaw : -1000);
    }
    public YawAccuracy getAccuracy () {
        return accuracy;
    }


    /**
     * Each YawOffsetter reads its own thresholds, and only customOffsetter is reloaded here.
     * maxOffsetDiff and minSpeed are not read from settings and keep their constructor values.
     */
    public void loadSettings() {
        YawSettings settings = UserSettingsSingleton.getInstance().getYawSettings();

        showToasts = settings.showToasts;
        detectReverse = settings.detectReverse;
        offsetGain = settings.offsetGain;
        strongTurnThreshold = settings.strongTurnThreshold;
        mediumTurnThreshold = settings.mediumTurnThreshold;
        mediumWindowSeconds = settings.mediumWindowSeconds;
        strongWindowSeconds = settings.strongWindowSeconds;
        extremeWindowSeconds = settings.extremeWindowSeconds;
        minOffsetDiff = settings.minOffsetDiff;
        boolean multipleOffsetters = settings.useMultipleOffsetters;
        setAutoOffsetEnabled(settings.autoOffsetEnabled);

        if (customOffsetter != null) {
            customOffsetter.loadSettings();
        }
        // setAutoOffsetEnabled has already stored false, so this reset clears the state without
        // restarting the offsetters.
        if (!settings.autoOffsetEnabled) {
            reset();
        }

    }

    public void setGpsYaw(double newGpsYaw){
        // A value below -999 or NaN marks the course as missing and drops accuracy to INVALID.
        if (newGpsYaw < -999 || Double.isNaN(newGpsYaw)) {
            gpsYaw = -1000;
            if (accuracy.value > 0) {
                updateAccuracy(YawAccuracy.INVALID);
            }
            return;
        }
        // Negative courses are wrapped: -30 % 360 + 360 = 330. Non-negative values are stored
        // unchanged.
        gpsYaw = (newGpsYaw < 0) ? newGpsYaw % 360 + 360 : newGpsYaw;
    }

    public void setRawYaw(double newRawYaw){
        // A value below -999 marks raw yaw as missing and drops accuracy to INVALID.
        if (newRawYaw < -999) {
            rawYaw = -1000.0;
            if (accuracy.value > 0) {
                updateAccuracy(YawAccuracy.INVALID);
            }
            return;
        }
        rawYaw = newRawYaw;

        // A usable raw reading lifts INVALID to INACCURATE when GPS and wheel yaw are also
        // present; only the offset paths set ACCURATE.
        if (accuracy != YawAccuracy.ACCURATE) {
            updateAccuracy(YawAccuracy.INACCURATE);
        }

        // Yaw is recomputed and recorded only once an offset has been learned.
        if (accuracy == YawAccuracy.ACCURATE) {
            yaw = GeneralCalculations.getAngleSumIn360(rawYaw, yawOffsetDifference);
            yawHistory.add(yaw);
            rawYawHistory.add(rawYaw);
            gpsYawHistory.add(gpsYaw);
            // At 16 entries the oldest element of each list is removed, holding all three lists at
            // 15 entries and aligned.
            if (yawHistory.size() > 15) {
                yawHistory.remove(0);
                rawYawHistory.remove(0);
                gpsYawHistory.remove(0);
            }
        }
    }

    public void setWheelYaw(double newWheelYaw){
        // Only NaN marks wheel yaw as missing; any other value is accepted.
        if (Double.isNaN(newWheelYaw)) {
            wheelYaw = -1000;
            if (this.accuracy.value > 0) {
                updateAccuracy(YawAccuracy.INVALID);
            }
            return;
        }
        wheelYaw = newWheelYaw;
    }

    public void setHeading(double newHeading){
        heading = newHeading;
    }

    public boolean isForward(){
        return forward;
    }

    public boolean isSmoothing() {
        return smoothing;
    }

    public void applyManualOffset() {
        applyOffset(false, "MANUAL");
    }

    public void reset() {
        // Returns every angle to -1000 and accuracy to INVALID; with auto offset on, it then
        // restarts every offsetter with an empty window.
        resetState();
        if (autoOffsetEnabled) {
            startOffsetters(true);
        }
    }

    public void setAutoOffsetEnabled(boolean autoOffset) {
        // The offsetters are started or stopped before the flag is stored.
        if (autoOffset) {
            startOffsetters(false);
        }
        else {
            stopOffsetters();
        }
        autoOffsetEnabled = autoOffset;
    }

    /**
     * When restart is true, every offsetter is started, which discards its collected samples. When
     * it is false, only inactive offsetters are started, so windows in progress keep their
     * samples. Extreme (or custom in single mode) is handled last through activeOffsetter, and the
     * method returns early if that one is already running.
     */
    public void startOffsetters(boolean restart) {
        YawOffsetter activeOffsetter = null;
        if (restart) {
            if (!useMultipleOffsetters) {
                activeOffsetter = customOffsetter;
            }
            else {
                sensitiveOffsetter.start();
                mediumOffsetter.start();
                strongOffsetter.start();
                activeOffsetter = extremeOffsetter;
            }
        }
        else {
            if (!useMultipleOffsetters) {
                if (customOffsetter.isActive()) {
                    return;
                }
                activeOffsetter = customOffsetter;
            }
            else {
                if (!sensitiveOffsetter.isActive()) {
                    sensitiveOffsetter.start();
                }
                if (!mediumOffsetter.isActive()) {
                    mediumOffsetter.start();
                }
                if (!strongOffsetter.isActive()) {
                    strongOffsetter.start();
                }
                if (extremeOffsetter.isActive()) {
                    return;
                }
                activeOffsetter = extremeOffsetter;
            }
        }
        activeOffsetter.start();
    }

    /**
     * Mirrors startOffsetters: it stops every running offsetter and returns early if the extreme
     * one, or custom in single mode, is already stopped.
     */
    public void stopOffsetters() {
        YawOffsetter activeOffsetter = null;
        if (!useMultipleOffsetters) {
            if (!customOffsetter.isActive()) {
                return;
            }
            activeOffsetter = customOffsetter;
        }
        else {
            if (sensitiveOffsetter.isActive()) {
                sensitiveOffsetter.stop();
            }
            if (mediumOffsetter.isActive()) {
                mediumOffsetter.stop();
            }
            if (strongOffsetter.isActive()) {
                strongOffsetter.stop();
            }
            if (!extremeOffsetter.isActive()) {
                return;
            }
            activeOffsetter = extremeOffsetter;
        }
        activeOffsetter.stop();
    }

    /**
     * Does nothing while auto offset is off, so a manual direction flip then leaves the offsetters
     * as they are.
     */
    public void updateOffsetters() {
        if (autoOffsetEnabled) {
            if (forward) {
                startOffsetters(false);
            }
            else {
                stopOffsetters();
            }
        }
    }

    public void updateDirection() {
        // Needs a learned offset and a heading. Differences below 60 mean forward and above 125
        // mean reverse; values between 60 and 125 leave the direction unchanged.
        if (accuracy != YawAccuracy.ACCURATE || heading < -999) {
            return;
        }
        double yawDiff = GeneralCalculations.getAngleDifference(heading, yaw);

        boolean currentlyForward = yawDiff < 60;
        boolean currentlyReverse = yawDiff > 125;

        if (currentlyReverse && forward) {
            forward = false;
            // The recorded change time holds off verifySafety for 3 s.
            lastDirectionChangeTime = System.currentTimeMillis();
            updateOffsetters();
            if (showToasts) {
                Toast.makeText(BaseApplication.getAppContext(), "Reverse Movement Detected (raw)", Toast.LENGTH_SHORT).show();
            }
        }

        if (currentlyForward && !forward) {
            forward = true;
            lastDirectionChangeTime = System.currentTimeMillis();
            updateOffsetters();
            if (showToasts) {
                Toast.makeText(BaseApplication.getAppContext(), "Forward Movement Detected (raw)", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // re-applies the offset when the whole recent yaw history deviates strongly from the GPS course
    public void verifySafety() {
        // Twelve of the at most 15 history entries are required, so the check waits until
        // setRawYaw has recorded that many accurate readings.
        if (gpsYawHistory.size() < 12
                || !forward
                || accuracy != YawAccuracy.ACCURATE) {
            return;
        }

        if (System.currentTimeMillis() - lastDirectionChangeTime < 3000) {
            return;
        }

        boolean safety = true;
        List<Double> diffs = new ArrayList<>();
        // The loop stops at the first difference outside the range from minOffsetDiff (exclusive)
        // to maxOffsetDiff (inclusive). With the defaults 30 and 90, every entry must differ by
        // more than 30 and at most 90.
        for (int i = 0; i < gpsYawHistory.size() && safety; i++) {
            double calcYawDiff = GeneralCalculations.getAngleDifference(gpsYawHistory.get(i), yawHistory.get(i));
            diffs.add(calcYawDiff);
            if (Math.abs(calcYawDiff) <= minOffsetDiff || Math.abs(calcYawDiff) > maxOffsetDiff) {
                safety = false;
            }
        }

        if (safety) {
            // After eight re-applications without an intervening offset event, the next trigger
            // resets the handler instead.
            if (safetyRetries > 7) {
                reset();
            } else {
                safetyRetries++;
                double angleDiff = GeneralCalculations.getAngleAvg(diffs);
                // Passing false makes applyOffset use the current raw yaw as its reference.
                applyOffset(false, "SAFETY");
            }
        }
    }

    public final void resetSmoothOffsetCount() {
        smoothOffsetCount = 0;
    }

    // blends from the previous offset to the new one in steps of 0.05 per call
    public final double getSmoothedOffset() {
        // Example: with a count of 0.25, a previous offset of 10 and a current offset of 30, the
        // result is 0.75*10 + 0.25*30 = 15. The clamp holds the result on the current offset once
        // the count reaches 1.
        if (smoothOffsetCount >= 1) {
            smoothOffsetCount = 1;
        }
        double smoothedOffset = (1 - smoothOffsetCount) * lastOffsetDifference + smoothOffsetCount * yawOffsetDifference;
        smoothOffsetCount += 0.05;
        Log.i("YawSensorHandler", "TTT YawSensorHandler smoothOffsetCount: " + smoothOffsetCount);
        return smoothedOffset;
    }

    public final void applyOffset(boolean useAverage, String type) {
        // Needs a present raw yaw and GPS course; otherwise nothing changes and the offsetters
        // keep running.
        if (rawYaw == null || rawYaw < -999 || (gpsYaw < -999)) {
            return;
        }
        // Stopping first discards any window collected under the old offset. The offsetters
        // restart with empty windows at the end, but only when moving forward, so a reverse call
        // leaves them stopped.
        stopOffsetters();
        double referenceAngle = rawYaw;
        if (useAverage) {
            double avgRawAngle = GeneralCalculations.getAngleAvg(yawHistory);
            if (avgRawAngle > -999) {
                referenceAngle = avgRawAngle;
            }
        }
        // When useAverage is set and yawHistory yields an average above -999, that average
        // replaces rawYaw as the reference.
        double newOffset = GeneralCalculations.getSignedAngleDifference(referenceAngle, gpsYaw);
        if (forward) {
            yawOffsetDifference = newOffset;
            yaw = GeneralCalculations.getAngleSumIn360(rawYaw, yawOffsetDifference);
            updateAccuracy(YawAccuracy.ACCURATE);
        } else {
            return;
        }
        if (showToasts) {
            Toast.makeText(BaseApplication.getAppContext(), type + " YAW OFFSET", Toast.LENGTH_SHORT).show();
        }
        if (forward && autoOffsetEnabled) {
            startOffsetters(false);
        }
    }

    public final void updateAccuracy(YawAccuracy targetAccuracy) {
        // INVALID is always accepted. ACCURATE needs the GPS, yaw, raw and wheel values above
        // -999, and INACCURATE needs all of them except yaw. A refused upgrade leaves the current
        // value in place.
        boolean valid = true;
        if (targetAccuracy == YawAccuracy.ACCURATE) {
            valid = gpsYaw > -999 && yaw > -999 && rawYaw > -999 && wheelYaw > -999;
        } else if (targetAccuracy == YawAccuracy.INACCURATE) {
            valid = gpsYaw > -999 && rawYaw > -999 && wheelYaw > -999;
        }
        if (valid) {
            accuracy = targetAccuracy;
        }
    }

    public final void resetState() {
        // Leaves lastOffsetDifference, the smoothing count, the per-type times and the offsetters
        // untouched.
        accuracy = YawAccuracy.INVALID;
        yawHistory = new ArrayList<>();
        rawYawHistory = new ArrayList<>();
        gpsYawHistory = new ArrayList<>();
        yawOffsetDifference = 0.0;
        yaw = -1000.0;
        gpsYaw = -1000.0;
        wheelYaw = -1000.0;
        heading = -1000.0;
        rawYaw = -1000.0;
        yaw = -1000.0;
        safetyRetries = 0;
        forward = true;
        smoothing = false;
    }

    @Override
    public String toString() {
        // Locale.US fixes the decimal point, and getRawYaw prints -1000 when raw yaw is null.
        return "GPS:" + String.format(Locale.US, "%.1f", gpsYaw) + "°, "
                + "Wheel:" + String.format(Locale.US, "%.1f", wheelYaw) + "°, "
                + "Yaw:" + String.format(Locale.US, "%.1f", yaw) + "°, "
                + "Raw Yaw:" + String.format(Locale.US, "%.1f", getRawYaw());
    }
}
