/*
 * Holds steering, motor, yaw, offsetter, filter and display settings as public mutable fields, and
 * the constructor gives every field except efficiencyMonitorEnabled a default. toReportString
 * renders most fields as a multi-line text block. sendConfigToDevice pushes a small subset to the
 * controller as ASTMessage commands, followed by an AST save and a CFGMessage sync. No method here
 * validates or clamps a value, so whatever callers write into the fields is exactly what gets
 * reported and sent.
 */
package unnamed;

import hu.ralnovik.mcu.ASTMessage;
import hu.ralnovik.mcu.CFGMessage;

public class AutoSteeringConfig {
    public boolean  isControlEnabled;
    /**
     * yawSampleCount is set to 0 by the constructor and appears in neither toReportString nor
     * sendConfigToDevice.
     */
    public int yawSampleCount;
    /**
     * Declared float, so the constructor's integer literal 7 is widened and the report prints
     * "7.0"; minFixedAhead and maxFixedAhead likewise print their defaults 5 and 3 as "5.0" and
     * "3.0".
     */
    public float defaultAheadDistanceInMeter;
    public double minFixedAhead;
    public double maxFixedAhead;

    /**
     * Acceptance thresholds for the three offsetter tiers that the report lists under its Wheel
     * Angle Sensor Offsetter heading. The constructor sets each one beside its tier's distance and
     * deviation thresholds. Defaults shrink from 0.025 to 0.015 to 0.01, going from the
     * approximate tier to the extra sensitive one.
     */
    public double wansAAcceptationThreshold;
    public double wansSAcceptationThreshold;
    public double wansESAcceptationThreshold;

    /**
     * The constructor never assigns efficiencyMonitorEnabled, so it starts false from the Java
     * field default, and toReportString does not print it; only the max value and path length,
     * defaulting to 0.15 and 150.0, appear in the report.
     */
    public boolean efficiencyMonitorEnabled;
    public double efficiencyMonitorMaxValue;
    public double efficiencyMonitorPathLength;

    public float  cvAxleJointDistance;//CVAxleJointDistance
    /**
     * The default range is symmetric, -30.0 to 30.0; the two are independent doubles and no code
     * here keeps the minimum below the maximum or checks their signs.
     */
    public double maxTurningAngleInDegree;
    public double minTurningAngleInDegree;
    public float   minTurningDiameter;
    public float axleDistance;
    public boolean hasTrailedImplement;
    public float implementMinTurningDiameter;
    public double defaultPivotOffsetInMeter;
    public double minSpeed;
    /**
     * torque is the first value sendConfigToDevice sends, through ASTMessage.makeSetTorque, and
     * defaults to 0; it is sent as is, without scaling or range checks.
     */
    public int torque;
    public boolean isWheelAngleSensorOnRightWheel;
    public float wheelAngleSensorAutoOffsetThreshold;
    /**
     * motorSpeedPercent (default 60) is printed in the report but never sent. The next four values
     * are sent in the order acceleration, deceleration, normal speed, maximum normal speed, with
     * defaults 1500, 2500, 150 and 1000. Nothing here enforces that the normal speed stays at or
     * below the maximum.
     */
    public int motorSpeedPercent;
    public int motorAccSpeed;
    public int motorDecSpeed;
    public int motorNormSpeed;
    public int motorMaxNormSpeed;

    // Yaw Offsetter parameters:
    public boolean yawOffsetEnabled;

    /**
     * manualYawOffsetEnabled defaults to true like the two flags around it. The report prints it
     * near the end, beside isDeveloperSettingsEnabled, not in the Yaw section where
     * yawOffsetEnabled and yawOffsetWhileSkiddingEnabled appear.
     */
    public boolean manualYawOffsetEnabled;

    public boolean yawOffsetWhileSkiddingEnabled;

    public boolean isReversMovementDetectionEnabled;
    public boolean skidCompensationEnabled;
    /**
     * yawSmoothingFactor, steeringRateLimit, autoHeadingEnabled and, further down,
     * yawStabilityWindow receive defaults of 1.1, 1.5f, true and 20. toReportString leaves all
     * four out, so a report cannot confirm their values.
     */
    public double yawSmoothingFactor;
    public float steeringRateLimit;
    public boolean autoHeadingEnabled;
    public double yawMinSpeedInKmPh;
    public double yawWheelAngleMultiplier;
    public boolean yawToastsEnabled;
    /**
     * The report labels these yaw values with a YO prefix instead of their field names, so
     * searching a report for a field name finds nothing. By name each angle threshold pairs with a
     * timeout, defaulting to extreme 5 with 30 and medium 4 with 10.
     */
    public int yawExtremeAngleDeviationThreshold;
    public int yawMediumAngleDeviationThreshold;
    public int yawMediumTimeoutInSec;
    public int yawStabilityWindow;
    public int yawExtremeTimeoutInSec;
    public double yawSafetyOffsetThreshold;

    /**
     * Four tiers (sensitive, medium, extreme and veryExtreme) share the same five fields:
     * distance, calculation pause, deviation threshold, wheel angle maximum difference and average
     * threshold. Defaults widen from tier to tier, for example deviation 0.04, 0.06, 0.2.
     * veryExtreme starts as an exact copy of extreme, so the two hold the same values until one is
     * changed.
     */
    public double sensitiveDistanceInMeter;
    public int sensitiveCalculationPauseInSec;
    public double sensitiveDeviationThresholdInMeter;
    public double sensitiveWheelAngleMaxDifference;
    public double sensitiveWheelAngleAvgThreshold;

    public double mediumDistanceInMeter;
    public int mediumCalculationPauseInSec;
    public double mediumDeviationThresholdInMeter;
    public double mediumWheelAngleMaxDifference;
    public double mediumWheelAngleAvgThreshold;

    public double extremeDistanceInMeter;
    public int extremeCalculationPauseInSec;
    public double extremeDeviationThresholdInMeter;
    public double extremeWheelAngleMaxDifference;
    public double extremeWheelAngleAvgThreshold;

    public double veryExtremeDistanceInMeter;
    public int veryExtremeCalculationPauseInSec;
    public double veryExtremeDeviationThresholdInMeter;
    public double veryExtremeWheelAngleMaxDifference;
    public double veryExtremeWheelAngleAvgThreshold;

    public boolean isTestGraphicEnabled;
    public boolean isDebugTestGraphicEnabled;
    public boolean showSteeringCurve;

    /**
     * Both stall values reach the device, isStallEnabled directly and stallDetectionSensitivity
     * only after sendConfigToDevice converts it into a timeout.
     */
    public boolean isStallEnabled;
    public int stallDetectionSensitivity;
    /**
     * encoderType is sent unchanged through makeSetEncType; the default is 0.
     */
    public int encoderType;

    /**
     * Both correction values default to 1.0f and, like the two flags here, are only stored and
     * reported; sendConfigToDevice sends none of them.
     */
    public boolean useCalibrationCorrectedAngles;
    public float negativeAngleCorrectionValue;
    public float positiveAngleCorrectionValue;
    public boolean angleCorrectionEnabled;

    /**
     * The first six kalman values print under the report's angle correction heading, with the
     * kalman prefix dropped from their labels; kalmanEnabled, kalmanRoll and kalmanProcess print
     * under their own targetAngleKalmanFilter heading.
     */
    public double kalmanMaxAngle;
    public double kalmanSampleLength;
    public double kalmanDeviationThreshold;
    public double kalmanPauseInSec;
    public double kalmanSmallCorrection;
    public double kalmanStrongCorrection;
    public boolean kalmanEnabled;
    public double kalmanRoll;
    public double kalmanProcess;

    /**
     * Headland turn settings are reported but not sent; turningSkipLines defaults to 0 and
     * straightBeforeTurnLength to 10.0f.
     */
    public boolean showHeadlandTurnButtons;
    public int turningSkipLines;
    public float straightBeforeTurnLength;

    /**
     * The report lists these five in a different order from the declarations, with the range
     * multiplier printed before the distance threshold.
     */
    public double headingMatcherAngleThreshold;
    public double headingMatcherDistanceThreshold;
    public double headingMatcherRangeMultiplier;
    public double headingMatcherAngleMultiplier;
    public double headingMatcherAngleNullMakerThreshold;

    /**
     * enableImplementLink is reported. trailingImplementCorrection (default true) is not reported.
     * invertWheelAngleSensor is both reported and sent to the device by sendConfigToDevice.
     */
    public boolean enableImplementLink;
    public boolean trailingImplementCorrection;
    public boolean invertWheelAngleSensor;

    /**
     * Distance and deviation thresholds per offsetter tier; the extra sensitive tier defaults both
     * to 0.0, unlike the approximate tier (20.0, 0.04) and the sensitive tier (25.0, 0.03).
     */
    public double wansApproximateOffsetterDistanceThreshold;
    public double wansApproximateOffsetterDeviationThreshold;

    public double wansSensitiveOffsetterDistanceThreshold;
    public double wansSensitiveOffsetterDeviationThreshold;

    public double wansExtraSensitiveOffsetterDistanceThreshold;
    public double wansExtraSensitiveOffsetterDeviationThreshold;

    public boolean isDeveloperSettingsEnabled;
    public boolean useAntennaVerticalOffsetWithoutYawSensor;
    /**
     * Both steering flags default to false and appear in neither the report nor the device
     * messages.
     */
    public boolean legacySteeringFlag;
    public boolean experimentalSteeringFlag;
    /**
     * tiltSyncTime goes to the device last, through CFGMessage.makeSync, after the AST save; its
     * default is 80.
     */
    public int tiltSyncTime;
    public boolean useLegacyPCANMethod;

    /**
     * Assignments here do not follow the declaration order; for example, the wans acceptance
     * thresholds and efficiency monitor values are set near the end, so search by field name when
     * changing a default.
     */
    public AutoSteeringConfig()
    {
        isControlEnabled = true;
        yawSampleCount=0;
        defaultAheadDistanceInMeter = 7;
        cvAxleJointDistance = 1.2f;
        maxTurningAngleInDegree = 30.0;
        minTurningAngleInDegree = -30.0;
        minTurningDiameter = 10.0f;
        axleDistance = 2.4f;
        hasTrailedImplement = false;
        implementMinTurningDiameter = 10;
        defaultPivotOffsetInMeter = 0.0;
        minSpeed = 1.0;

        torque = 0;
        isWheelAngleSensorOnRightWheel = false;
        wheelAngleSensorAutoOffsetThreshold = 0.03f;
        motorSpeedPercent = 60;
        motorAccSpeed = 1500;
        motorDecSpeed = 2500;
        motorNormSpeed = 150;
        motorMaxNormSpeed = 1000;

        yawOffsetEnabled = true;
        manualYawOffsetEnabled =  true;
        yawOffsetWhileSkiddingEnabled =  true;
        isReversMovementDetectionEnabled = true;
        skidCompensationEnabled = false;
        yawSmoothingFactor = 1.1;
        steeringRateLimit = 1.5f;
        autoHeadingEnabled = true;
        yawMinSpeedInKmPh = 2;
        yawWheelAngleMultiplier = 1.0;
        yawToastsEnabled = false;
        yawExtremeAngleDeviationThreshold = 5;
        yawMediumAngleDeviationThreshold = 4;
        yawMediumTimeoutInSec = 10;
        yawStabilityWindow = 20;
        yawExtremeTimeoutInSec = 30;
        yawSafetyOffsetThreshold = 30.0;

        sensitiveDistanceInMeter = 5.0;
        sensitiveCalculationPauseInSec = 2;
        sensitiveDeviationThresholdInMeter = 0.04;
        sensitiveWheelAngleMaxDifference = 1.5;
        sensitiveWheelAngleAvgThreshold = 1.0;

        mediumDistanceInMeter = 5.0;
        mediumCalculationPauseInSec = 3;
        mediumDeviationThresholdInMeter = 0.06;
        mediumWheelAngleMaxDifference = 2.0;
        mediumWheelAngleAvgThreshold = 1.5;

        extremeDistanceInMeter = 10.0;
        extremeCalculationPauseInSec = 10;
        extremeDeviationThresholdInMeter = 0.2;
        extremeWheelAngleMaxDifference = 4.0;
        extremeWheelAngleAvgThreshold = 2.0;

        // Same five values as the extreme tier.
        veryExtremeDistanceInMeter = 10.0;
        veryExtremeCalculationPauseInSec = 10;
        veryExtremeDeviationThresholdInMeter = 0.2;
        veryExtremeWheelAngleMaxDifference = 4.0;
        veryExtremeWheelAngleAvgThreshold = 2.0;

        isTestGraphicEnabled = false;
        isDebugTestGraphicEnabled = false;
        showSteeringCurve = false;

        isStallEnabled = true;
        stallDetectionSensitivity = 70;
        encoderType = 0;

        useCalibrationCorrectedAngles = true;
        negativeAngleCorrectionValue = 1.0f;
        positiveAngleCorrectionValue = 1.0f;
        angleCorrectionEnabled = true;

        kalmanMaxAngle = 15.0;
        kalmanSampleLength = 10.0;
        kalmanDeviationThreshold = 0.09;
        kalmanPauseInSec = 2.0;
        kalmanSmallCorrection = 0.09;
        kalmanStrongCorrection = 0.15;

        kalmanEnabled=false;
        kalmanRoll=0.005;
        kalmanProcess=0.0003;

        showHeadlandTurnButtons = false;

        turningSkipLines = 0;
        straightBeforeTurnLength = 10.0f;

        headingMatcherAngleThreshold = 2.0;
        headingMatcherDistanceThreshold = 0.015;
        headingMatcherRangeMultiplier = 6.0;
        headingMatcherAngleMultiplier = 0.7;
        headingMatcherAngleNullMakerThreshold = 0.25;

        enableImplementLink = false;
        trailingImplementCorrection = true;
        invertWheelAngleSensor = false;

        wansApproximateOffsetterDistanceThreshold = 20.0;
        wansApproximateOffsetterDeviationThreshold = 0.04;
        wansAAcceptationThreshold = 0.025;

        wansSensitiveOffsetterDistanceThreshold = 25.0;
        wansSensitiveOffsetterDeviationThreshold = 0.03;
        wansSAcceptationThreshold = 0.015;

        wansExtraSensitiveOffsetterDistanceThreshold = 0.0;
        wansExtraSensitiveOffsetterDeviationThreshold = 0.0;
        wansESAcceptationThreshold = 0.01;

        isDeveloperSettingsEnabled = true;
        useAntennaVerticalOffsetWithoutYawSensor = false;

        legacySteeringFlag = false;
        experimentalSteeringFlag =false;
        tiltSyncTime = 80;

        useLegacyPCANMethod = false;
        efficiencyMonitorMaxValue = 0.15;
        efficiencyMonitorPathLength = 150.0;

        minFixedAhead = 5;
        maxFixedAhead = 3;
    }

    /**
     * Builds the text by appending one indented "name = value" line per entry, each ending in a
     * newline, with deeper indents under section headings. The result is then wrapped between an
     * "AutoSteeringConfiguration:" line and a "--------" line. String.valueOf gives Java's default
     * text: booleans print as true or false, ints without a decimal point, and floats and doubles
     * with one, so torque 0 prints "0" and minSpeed 1.0 prints "1.0".
     */
    public String toReportString()
    {
        String sReport = "";

        sReport += "  isControlEnabled = " + String.valueOf(isControlEnabled) + "\n";
        sReport += "  defaultAheadDistanceInMeter = " + String.valueOf(defaultAheadDistanceInMeter) + "\n";
        sReport += "  minFixedAhead = " + String.valueOf(minFixedAhead) + "\n";
        sReport += "  maxFixedAhead = " + String.valueOf(maxFixedAhead) + "\n";
        // These three acceptance thresholds print here under labels that differ from the field
        // names. They print a second time near the end, under the Wheel Angle Sensor Offsetter
        // heading, with the field names, so each value appears twice in a report.
        sReport += "  wansAAcceptionThreshold = " + String.valueOf(wansAAcceptationThreshold) + "\n";
        sReport += "  wansSAcceptionThreshold = " + String.valueOf(wansSAcceptationThreshold) + "\n";
        sReport += "  wansESAcceptionThreshold = " + String.valueOf(wansESAcceptationThreshold) + "\n";

        sReport += "  CVAxleJointDistance = " + String.valueOf(cvAxleJointDistance) + "\n";
        sReport += "  maxTurningAngleInDegree = " + String.valueOf(maxTurningAngleInDegree) + "\n";
        sReport += "  minTurningAngleInDegree = " + String.valueOf(minTurningAngleInDegree) + "\n";
        sReport += "  minTurningDiameter = " + String.valueOf(minTurningDiameter) + "\n";
        sReport += "  axleDistance = " + String.valueOf(axleDistance) + "\n";
        sReport += "  hasTrailedImplement = " + String.valueOf(hasTrailedImplement) + "\n";
        sReport += "  implementMinTurningDiameter = " + String.valueOf(implementMinTurningDiameter) + "\n";
        sReport += "  defaultPivotOffsetInMeter = " + String.valueOf(defaultPivotOffsetInMeter) + "\n";
        sReport += "  minSpeed = " + String.valueOf(minSpeed) + "\n";
        sReport += "  torque = " + String.valueOf(torque) + "\n";
        sReport += "  isWheelAngleSensorOnRightWheel = " + String.valueOf(isWheelAngleSensorOnRightWheel) + "\n";
        sReport += "  wheelAngleSensorAutoOffsetThreshold = " + String.valueOf(wheelAngleSensorAutoOffsetThreshold) + "\n";
        sReport += "  motorSpeedPercent = " + String.valueOf(motorSpeedPercent) + "\n";
        sReport += "  motorAccSpeed = " + String.valueOf(motorAccSpeed) + "\n";
        sReport += "  motorDecSpeed = " + String.valueOf(motorDecSpeed) + "\n";
        sReport += "  motorNormSpeed = " + String.valueOf(motorNormSpeed) + "\n";
        sReport += "  motorMaxNormSpeed = " + String.valueOf(motorMaxNormSpeed) + "\n";
        sReport += "  skidCompensationEnabled = " + String.valueOf(skidCompensationEnabled) + "\n";
        sReport += "  isReversMovementDetectionEnabled = " + String.valueOf(isReversMovementDetectionEnabled) + "\n";
        sReport += "  Yaw:\n";
        sReport += "   yawOffsetEnabled = " + String.valueOf(yawOffsetEnabled) + "\n";
        sReport += "   yawOffsetWhileSkiddingEnabled = " + String.valueOf(yawOffsetWhileSkiddingEnabled) + "\n";
        sReport += "   YOsafetyOffsetThreshold = " + String.valueOf(yawSafetyOffsetThreshold) + "\n";
        sReport += "  Triad Yaw Ofsetter parameters:";
        sReport += "      YOminSpeedInKpH = " + String.valueOf(yawMinSpeedInKmPh) + "\n";
        sReport += "      YOwheelAngleMultiplier = " + String.valueOf(yawWheelAngleMultiplier) + "\n";
        sReport += "      YOacceptExtremeAngleDeviationThreshold = " + String.valueOf(yawExtremeAngleDeviationThreshold) + "\n";
        sReport += "      YOacceptMediumAngleDeviationThreshold = " + String.valueOf(yawMediumAngleDeviationThreshold) + "\n";
        sReport += "      YOacceptExtremeTimeTimeOutInSec = " + String.valueOf(yawExtremeTimeoutInSec) + "\n";
        sReport += "      YOacceptMediumTimeTimeOutInSec = " + String.valueOf(yawMediumTimeoutInSec) + "\n";
        sReport += "    Sensitive:";
        sReport += "      distanceInMeter = " + String.valueOf(sensitiveDistanceInMeter) + "\n";
        sReport += "      calculationPauseInSec = " + String.valueOf(sensitiveCalculationPauseInSec) + "\n";
        sReport += "      deviationThresholdInMeter = " + String.valueOf(sensitiveDeviationThresholdInMeter) + "\n";
        sReport += "      wheelAngleMaxDifference = " + String.valueOf(sensitiveWheelAngleMaxDifference) + "\n";
        sReport += "      wheelAngleAvgThreshold = " + String.valueOf(sensitiveWheelAngleAvgThreshold) + "\n";
        sReport += "    Medium:";
        sReport += "      distanceInMeter = " + String.valueOf(mediumDistanceInMeter) + "\n";
        sReport += "      calculationPauseInSec = " + String.valueOf(mediumCalculationPauseInSec) + "\n";
        sReport += "      deviationThresholdInMeter = " + String.valueOf(mediumDeviationThresholdInMeter) + "\n";
        sReport += "      wheelAngleMaxDifference = " + String.valueOf(mediumWheelAngleMaxDifference) + "\n";
        sReport += "      wheelAngleAvgThreshold = " + String.valueOf(mediumWheelAngleAvgThreshold) + "\n";
        sReport += "    Extreme:";
        sReport += "      distanceInMeter = " + String.valueOf(extremeDistanceInMeter) + "\n";
        sReport += "      calculationPauseInSec = " + String.valueOf(extremeCalculationPauseInSec) + "\n";
        sReport += "      deviationThresholdInMeter = " + String.valueOf(extremeDeviationThresholdInMeter) + "\n";
        sReport += "      wheelAngleMaxDifference = " + String.valueOf(extremeWheelAngleMaxDifference) + "\n";
        sReport += "      wheelAngleAvgThreshold = " + String.valueOf(extremeWheelAngleAvgThreshold) + "\n";
        sReport += "    VeryExtreme:";
        sReport += "      distanceInMeter = " + String.valueOf(veryExtremeDistanceInMeter) + "\n";
        sReport += "      calculationPauseInSec = " + String.valueOf(veryExtremeCalculationPauseInSec) + "\n";
        sReport += "      deviationThresholdInMeter = " + String.valueOf(veryExtremeDeviationThresholdInMeter) + "\n";
        sReport += "      wheelAngleMaxDifference = " + String.valueOf(veryExtremeWheelAngleMaxDifference) + "\n";
        sReport += "      wheelAngleAvgThreshold = " + String.valueOf(veryExtremeWheelAngleAvgThreshold) + "\n";
        sReport += "  isTestGraphicEnabled = " + String.valueOf(isTestGraphicEnabled) + "\n";
        sReport += "  isDebugTestGraphicEnabled = " + String.valueOf(isDebugTestGraphicEnabled) + "\n";
        sReport += "  showSteeringCurve = " + String.valueOf(showSteeringCurve) + "\n";
        sReport += "  yawToastsEnabled = " + String.valueOf(yawToastsEnabled) + "\n";
        sReport += "  isStallEnabled = " + String.valueOf(isStallEnabled) + "\n";
        sReport += "  stallDetectionSensitivity = " + String.valueOf(stallDetectionSensitivity) + "\n";
        sReport += "  encoderType = " + String.valueOf(encoderType) + "\n";
        sReport += "  angle correction:\n";
        sReport += "    useCalibrationCorrectedAngles = " + String.valueOf(useCalibrationCorrectedAngles) + "\n";
        sReport += "    negativeAngleCorrectionValue = " + String.valueOf(negativeAngleCorrectionValue) + "\n";
        sReport += "    positiveAngleCorrectionValue = " + String.valueOf(positiveAngleCorrectionValue) + "\n";
        sReport += "    angleCorrectionEnabled = " + String.valueOf(angleCorrectionEnabled) + "\n";
        sReport += "       MaxAngle = " + String.valueOf(kalmanMaxAngle) + "\n";
        sReport += "       SampleLength = " + String.valueOf(kalmanSampleLength) + "\n";
        sReport += "       DeviationThreshold = " + String.valueOf(kalmanDeviationThreshold) + "\n";
        sReport += "       PauseInSec = " + String.valueOf(kalmanPauseInSec) + "\n";
        sReport += "       SmallCorrection = " + String.valueOf(kalmanSmallCorrection) + "\n";
        sReport += "       StrongCorrection = " + String.valueOf(kalmanStrongCorrection) + "\n";

        sReport += "  targetAngleKalmanFilter\n";
        sReport += "    enabled = " + String.valueOf(kalmanEnabled) + "\n";
        sReport += "    roll = " + String.valueOf(kalmanRoll) + "\n";
        sReport += "    process = " + String.valueOf(kalmanProcess) + "\n";

        sReport += "  headingMatcher:\n";
        sReport += "    headingMatcherAngleThreshold = " + String.valueOf(headingMatcherAngleThreshold) + "\n";
        sReport += "    headingMatcherRangeMultiplier = " + String.valueOf(headingMatcherRangeMultiplier) + "\n";
        sReport += "    headingMatcherDistanceThreshold = " + String.valueOf(headingMatcherDistanceThreshold) + "\n";
        sReport += "    headingMatcherAngleMultiplier = " + String.valueOf(headingMatcherAngleMultiplier) + "\n";
        sReport += "    headingMatcherAngleNullMakerThreshold = " + String.valueOf(headingMatcherAngleNullMakerThreshold) + "\n";

        sReport += "  showHeadlandTurnButtons = " + String.valueOf(showHeadlandTurnButtons) + "\n";
        sReport += "  turningSkipLines = " + String.valueOf(turningSkipLines) + "\n";
        sReport += "  straightBeforeTurnLength = " + String.valueOf(straightBeforeTurnLength) + "\n";

        sReport += "  isDeveloperSettingsEnabled = " + String.valueOf(isDeveloperSettingsEnabled) + "\n";
        sReport += "  manualYawOffsetEnabled = " + String.valueOf(manualYawOffsetEnabled) + "\n";
        sReport += "  useAntennaVerticalOffsetWithoutYawSensor = " + String.valueOf(useAntennaVerticalOffsetWithoutYawSensor) + "\n";
        sReport += "  tiltSyncTime = " + String.valueOf(tiltSyncTime) + "\n";
        sReport += "  useLegacyPCANMethod = " + String.valueOf(useLegacyPCANMethod) + "\n";

        sReport += "  enableImplementLink = " + String.valueOf(enableImplementLink) + "\n";
        sReport += "  invertWheelAngleSensor = " + String.valueOf(invertWheelAngleSensor) + "\n";

        sReport += "  Wheel Angle Sensor Offsetter: \n";
        sReport += "     wansApproximateOffsetterDistanceThreshold = " + String.valueOf(wansApproximateOffsetterDistanceThreshold) + "\n";
        sReport += "     wansApproximateOffsetterDeviationThreshold = " + String.valueOf(wansApproximateOffsetterDeviationThreshold) + "\n";
        sReport += "     wansAAcceptationThreshold = " + String.valueOf(wansAAcceptationThreshold) + "\n";

        sReport += "     wansSensitiveOffsetterDistanceThreshold = " + String.valueOf(wansSensitiveOffsetterDistanceThreshold) + "\n";
        sReport += "     wansSensitiveOffsetterDeviationThreshold = " + String.valueOf(wansSensitiveOffsetterDeviationThreshold) + "\n";
        sReport += "     wansSAcceptationThreshold = " + String.valueOf(wansSAcceptationThreshold) + "\n";

        sReport += "     wansExtraSensitiveOffsetterDistanceThreshold = " + String.valueOf(wansExtraSensitiveOffsetterDistanceThreshold) + "\n";
        sReport += "     wansExtraSensitiveOffsetterDeviationThreshold = " + String.valueOf(wansExtraSensitiveOffsetterDeviationThreshold) + "\n";
        sReport += "     wansESAcceptationThreshold = " + String.valueOf(wansESAcceptationThreshold) + "\n";

        sReport += "  efficiencyMonitorMaxValue = " + String.valueOf(efficiencyMonitorMaxValue) + "\n";
        sReport += "  efficiencyMonitorPathLength = " + String.valueOf(efficiencyMonitorPathLength) + "\n";

        return "AutoSteeringConfiguration:\n" + sReport + "--------\n";
    }

    /**
     * Sends nine settings as separate ASTMessage commands, then an AST save, and finally a CFG
     * sync carrying tiltSyncTime. Each message is built and sent before the next one is made, so
     * the order below is the order of sending. Fields not named here, such as motorSpeedPercent,
     * the angle limits and every yaw, offsetter and kalman value, are not sent by this method.
     */
    public void sendConfigToDevice()
    {
        ASTMessage.makeSetTorque(torque).send();
        ASTMessage.makeSetStallEnabled(isStallEnabled).send();
        // The sensitivity is sent as 100 minus its value: the default 70 sends 30, 100 sends 0,
        // and anything above 100 sends a negative number, with no clamping.
        ASTMessage.makeSetStallTimeout(100-stallDetectionSensitivity).send();
        ASTMessage.makeSetAcc(motorAccSpeed).send();
        ASTMessage.makeSetDec(motorDecSpeed).send();

        ASTMessage.makeSetGSpeed(motorNormSpeed).send();
        ASTMessage.makeSetMaxGSpeed(motorMaxNormSpeed).send();
        ASTMessage.makeInvertWheelAngleSensor(invertWheelAngleSensor).send();
        ASTMessage.makeSetEncType(encoderType).send();
        ASTMessage.makeSave().send();
        CFGMessage.makeSync(tiltSyncTime).send();
    }
}
