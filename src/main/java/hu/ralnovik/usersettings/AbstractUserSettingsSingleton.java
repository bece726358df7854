/*
 * Keeps the app's user settings in the private SharedPreferences file "USER_SETTINGS" and keeps a
 * subset of them in public fields for quick reads. The constructor fills the tractor model list
 * and a few field defaults, then calls loadSettings, which opens the file, copies the cached
 * values into fields, writes some defaults back, and ends in the subclass hook onSettingsLoaded.
 * Most accessors go straight to the file under a fixed string key with an inline default. Setters
 * for cached values update both the field and the file. Grouped readers and writers translate
 * between the file and config objects for autosteering, section control and menu visibility.
 * saveAllSettings, the import methods and resetSettings rewrite many keys at once and, except
 * saveAllSettings, reload afterwards.
 */
package hu.ralnovik.usersettings;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.MacAddress;
import android.os.Build;
import android.preference.PreferenceManager;

import com.privotor.display.S3GlobalDefinitions;

import hu.ralnovik.R;
import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.compoundcontrols.gauge.GaugeType;
import hu.ralnovik.compoundcontrols.sectioncontrol.BSCConfigurationSingleton;
import hu.ralnovik.espwifi.BSCVariants;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.machinespecific.sprayer.nozzle.IsoNozzleHandler;
import hu.ralnovik.navigation.NavigationService;
import hu.ralnovik.navigationmode.NavigationMode;
import hu.ralnovik.userinterface.GroundTexture3DTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import unnamed.AutoSteeringConfig;
import unnamed.AutosteeringSyncHelper;
import unnamed.DrawerMenuBuilder;
import unnamed.RgbColor;
import unnamed.ShapeRecord;
import unnamed.TractorModelItem;
import unnamed.YawSettings;

/**
 * Abstract because loadSettings ends by calling onSettingsLoaded, which each subclass supplies.
 * Methods that use the preferences field depend on loadSettings having run first, and the
 * constructor runs it before the instance can be handed out.
 */
public abstract class AbstractUserSettingsSingleton {

	/**
	 * These four colour values are returned from the fields by their getters, not from the file;
	 * each setter updates the field and the matching *_COLOR key together.
	 */
	public int vehicleColor;
	public int lineColor;
	public int groundColor;
	public int overlapColor;
	public boolean emailRegistration;
	/**
	 * loadSettings uses this as the default for VEHICLE_WIDTH when the key is unset, so it
	 * replaces vehicleWidth's own initializer on first load: a fresh install reads 12.0, not 8.0.
	 */
	public float defaultVehicleWidth = 12.0f;
	/**
	 * Only setSettingsLoaded changes this flag; loadSettings does not touch it, so it does not by
	 * itself show that the file has been read.
	 */
	public boolean settingsLoaded = false;
	/**
	 * isDemoDataSavedToDb refreshes this from IS_DEMO_DATA_SAVED_TO_DB on every call, so the field
	 * holds the last value read or written, not a value fixed at load time.
	 */
	public boolean demoDataSavedToDb = false;
	/**
	 * Cached copy of NAVIGATION_MODE; getNavigationModeSetting reads the file directly instead of
	 * this field, so the two can differ only if the key is written without going through
	 * setNavigationMode.
	 */
	public int navigationMode;
	/**
	 * The initializer of 1 matches the default loadSettings uses for CAMERA_FIXED_TO_MACHINE, so
	 * an unset key gives the same value before and after loading.
	 */
	public int cameraFixedToMachine = 1;
	public String fileImportPath = "";
	public String fileExportPath = "";
	/**
	 * dirtyFlag, enabled and popupShown live only in memory: no key backs them, so they return to
	 * these initial values each time the object is created.
	 */
	public boolean dirtyFlag = false;
	public boolean enabled = true;
	public boolean popupShown = false;

	/**
	 * timedFlag and timedFlagTime are set as a pair by setTimedFlagAndTime and are not persisted;
	 * the time starts at -1 and getPendingTime returns it as is, with no check against a clock.
	 */
	public boolean timedFlag = false;

	public long timedFlagTime = -1;

	/**
	 * Set together with secondaryTimedFlag by setSecondaryTimedFlag; starts at -1 and, like the
	 * primary pair, exists only in memory.
	 */
	public long secondaryTimedFlagTime = -1;

	/**
	 * While true, getGpsSource ignores the stored GPS_SOURCE and returns the gyroscope source
	 * code. No method in this class clears it, so the public field itself must be set to false for
	 * the stored source to take effect.
	 */
	public boolean useGyroscopeGps = true;

	/**
	 * Relative folder returned unchanged by getDefaultExportFolder; it is not read from or written
	 * to the preferences file.
	 */
	public String defaultExportFolder = "AgriNav/Exports";
	/**
	 * loadSettings replaces this with ACTIVATION_CODE, defaulting to an empty string;
	 * setActivationCode writes field and key together with commit.
	 */
	public String activationCode = "";

	/**
	 * The three unit fields below and areaUnit are loaded from LENGTH_UNIT, SPEED_UNIT,
	 * IMPLEMENT_SPEED_UNIT and AREA_UNIT with default 0. unitLabel has no key and only changes
	 * through setUnitLabel.
	 */
	public int lengthUnit;
	public String unitLabel = "";
	public int speedUnit;
	public int implementSpeedUnit;
	public int areaUnit;
	public int navigationViewMode;
	/**
	 * Boxed, so it is null only until loadSettings runs; after that it holds the primitive result
	 * of getBoolean. setBluetoothDeviceAddressValidity unboxes its argument, so passing null there
	 * throws NullPointerException.
	 */
	public Boolean bluetoothDeviceAddressValid;

	/**
	 * The "-" initializer only shows before loading; loadSettings overwrites it with SYNC_LASTTIME
	 * or an empty string when that key is unset.
	 */
	public String syncLastTime = "-";

	public String bluetoothDeviceName = "";
	public String bluetoothDeviceAddress = "";
	/**
	 * Replaced in loadSettings through setVehicleWidth, with defaultVehicleWidth as the fallback,
	 * so this initial 8.0 is not seen after construction.
	 */
	public double vehicleWidth = 8.0d;
	public boolean secondaryTimedFlag = false;
	public double centerOffset = 0d;

	/**
	 * The three sync fields are loaded from SYNC_EMAIL, SYNC_PASSWORD and SYNC_LOGGEDIN, and their
	 * setters write field and key together with commit.
	 */
	public String syncEmail = "";
	public String syncPassword = "";
	public boolean syncLoggedIn = false;
	/**
	 * Assigned only in loadSettings. Every getter and setter that reads this field would throw
	 * NullPointerException if it ran before loading, which the constructor rules out.
	 */
	public SharedPreferences preferences;

	/**
	 * DISPLAY_TRACTOR_MODEL stores a position in this list (0 to 3 after the constructor), while
	 * selectTractorModel and getSelectedTractorModelId work with each item's id; the list order
	 * must stay fixed for stored positions to keep their meaning.
	 */
	public List<TractorModelItem> tractorModels = new ArrayList<>();

	/**
	 * Written by setGpsSource, but getGpsSource recomputes it from the file and useGyroscopeGps on
	 * every call, so reading the field directly can give a stale value.
	 */
	public int gpsSource;
	/**
	 * Loaded from APP_EXIT_COUNTER and advanced only by incrementAppExitCounter, which persists
	 * each new value.
	 */
	public int appExitCounter;

	/**
	 * The order of steps matters: the four models must be in the list before loadSettings indexes
	 * into it with the stored DISPLAY_TRACTOR_MODEL position. loadSettings then overwrites
	 * navigationMode, and getGpsSource bypasses the gpsSource set here.
	 */
	public AbstractUserSettingsSingleton() {
		tractorModels.add(new TractorModelItem(R.string.tractor_model_1, false));
		tractorModels.add(new TractorModelItem(R.string.tractor_model_2, false));
		tractorModels.add(new TractorModelItem(R.string.tractor_model_3, false));
		tractorModels.add(new TractorModelItem(R.string.tractor_model_4, false));

		navigationMode = NavigationMode.NAVIGATION_MODE_AB_STRAIGHT.getValue();
		gpsSource = GpsSources.LOCATION_GYROSCOPE_GPS_SOURCE.getCode();
		appExitCounter = 0;
		// loadSettings ends in onSettingsLoaded, and here that call runs from this superclass
		// constructor, before a subclass's field initializers and constructor body. An override
		// therefore sees its own fields still at their zero values.
		loadSettings();
	}

	/**
	 * When requestsStoragePermissionsOnly() on a new AutosteeringSyncHelper returns true, only the two storage permissions are
	 * requested, at any API level. Otherwise, from API 31 (S) on, the list holds fine location
	 * plus Bluetooth scan and connect, which exist only from that level, and no storage. Below it,
	 * the list holds storage plus fine location.
	 */
	public static String[] getPermissionsStorage() {
		String[] permissions;

		// A new helper is created on every call, so the choice always follows what that class
		// reports at the time of the call; nothing is cached here.
		if (new AutosteeringSyncHelper().requestsStoragePermissionsOnly()) {
			permissions = new String[]{
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE};
			return permissions;
		}

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
			permissions = new String[]{
					Manifest.permission.ACCESS_FINE_LOCATION
					, Manifest.permission.BLUETOOTH_SCAN
					, Manifest.permission.BLUETOOTH_CONNECT
			};
		} else {
			permissions = new String[]{
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.ACCESS_FINE_LOCATION};
		}

		return permissions;
	}

	public int getAreaUnit() {
		return areaUnit;
	}

	public String getNtripPassword() {
		// The NTRIP getters and setters in this class all read or write with commit under NTRIP_*
		// keys; the password, username and mountpoint default to empty strings.
		return preferences.getString("NTRIP_PASSWORD", "");
	}

	public boolean isView3dCameraPositionEnabled() {
		return preferences.getBoolean("VIEW_3D_CAMERA_POSITION_ENABLED", true);
	}

	/**
	 * Alarm setters use apply, which updates the in-memory map at once and writes to disk in the
	 * background, so a reader on the same preferences object sees the new sound id immediately.
	 */
	public void setAlarmBscPressureDeviationSoundId(int soundId) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("ALARM_BSC_PRESSURE_DEVIATION_SOUND_ID", soundId);
		edit.apply();
	}

	/**
	 * The double is narrowed to float on write and widened on read. For example, 3.08 is stored as
	 * 3.08f and reads back as 3.0799999237060547; commit writes synchronously and blocks the
	 * caller until the file is written.
	 */
	public void setGpsAntennaHeightForTilt(double gpsAntennaHeightForTilt) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putFloat("GPS_ANTENNA_HEIGHT_FOR_TILT", (float) gpsAntennaHeightForTilt);
		edit.commit();
	}

	/**
	 * Memory only: both values are lost on restart, and getPendingTime returns the time exactly as
	 * passed here.
	 */
	public void setTimedFlagAndTime(boolean timedFlag, long timedFlagTime) {
		this.timedFlag = timedFlag;
		this.timedFlagTime = timedFlagTime;
	}

	public int getAutosteeringWorkSpeed() {
		// Default work speed of 6 when AUTOSTEERING_WORK_SPEED is unset; setAutosteeringWorkSpeed
		// stores it with apply.
		return preferences.getInt("AUTOSTEERING_WORK_SPEED", 6);
	}

	public String getNtripServerBackupIp() {
		// The backup server's defaults differ from the primary's only in host: both
		// getNtripServerPort and getNtripServerBackupPort default to 1338.
		return preferences.getString("NTRIP_SERVER_BACKUP_IP", "rtk2.guidance.example");
	}

	public boolean isAlarmBscLowTankLevelDetectEnabled() {
		return preferences.getBoolean("ALARM_BSC_LOW_TANK_LEVEL_DETECT_ENABLED", false);
	}

	public void setAlarmBscPressureOverloadDetectEnabled(boolean isEnabled) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("ALARM_BSC_PRESSURE_OVERLOAD_DETECT_ENABLED", isEnabled);
		edit.apply();
	}

	public void setGsaEnabled(boolean gsaEnabled) {
		// IS_GSAENABLED defaults to false in isGsaEnabled, so until this setter runs the flag
		// reads as off.
		preferences.edit().putBoolean("IS_GSAENABLED", gsaEnabled).apply();
	}

	/**
	 * IS_REVERSE_MOVEMENT_ENABLED is separate from AUTOSTEERING_IS_RECEVERSE_MOVEMENT_ENABLED_M in
	 * the autosteering config, so changing one leaves the other as it was.
	 */
	public void setReverseMovementEnabled(boolean enabled) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("IS_REVERSE_MOVEMENT_ENABLED", enabled);
		edit.commit();
	}

	public int getAutoLogClearPeriod() {
		// Default period of 30 when AUTO_LOG_CLEAR_PERIOD is unset; the flag that enables clearing
		// is the separate ENABLE_AUTO_LOG_CLEAR key.
		return preferences.getInt("AUTO_LOG_CLEAR_PERIOD", 30);
	}

	public int getNtripServerBackupPort() {
		return preferences.getInt("NTRIP_SERVER_BACKUP_PORT", 1338);
	}

	/**
	 * Host and port that NTRIPService.checkInternetConnection opens to tell whether the internet is
	 * reachable.
	 */
	public String getInternetProbeHost() {
		return preferences.getString("INTERNET_PROBE_HOST", "8.8.8.8");
	}

	/**
	 * Stored with commit, so the new probe host is on disk when this returns; the next
	 * getInternetProbeHost call returns it.
	 */
	public void setInternetProbeHost(String value) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("INTERNET_PROBE_HOST", value);
		edit.commit();
	}

	public int getInternetProbePort() {
		// Paired with getInternetProbeHost; the default port applies only while
		// INTERNET_PROBE_PORT is unset.
		return preferences.getInt("INTERNET_PROBE_PORT", 53);
	}

	public void setInternetProbePort(int value) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("INTERNET_PROBE_PORT", value);
		edit.commit();
	}

	public boolean isAlarmBscPressureDeviationDetectEnabled() {
		return preferences.getBoolean("ALARM_BSC_PRESSURE_DEVIATION_DETECT_ENABLED", false);
	}

	public void setAlarmBscPressureOverloadSoundId(int soundId) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("ALARM_BSC_PRESSURE_OVERLOAD_SOUND_ID", soundId);
		edit.apply();
	}

	public void setGalileoFix(boolean galileoFix) {
		preferences.edit().putBoolean("IS_GALILEOFIX", galileoFix).apply();
	}

	public void setAlarmReverseMovementDetectionSoundId(int soundId) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("ALARM_REVERSE_MOVEMENT_DETECTION_SOUND_ID", soundId);
		edit.apply();
	}

	/**
	 * Builds a new AutoSteeringConfig on every call by reading each field from the file, so the
	 * caller gets a snapshot: changing it does nothing until saveAutosteeringConfig writes it
	 * back. Each field must be read under the same key that saveAutosteeringConfig writes, even
	 * where the key's wording differs from the field name. Otherwise a saved value is never read
	 * back.
	 */
	public AutoSteeringConfig getAutosteeringConfig() {
		AutoSteeringConfig autosteeringConfig = new AutoSteeringConfig();
		autosteeringConfig.isControlEnabled = preferences.getBoolean("AUTOSTEERING_CONTROL_STATE", false);
		// yawSampleCount is stored under AUTOSTEERING_METHOD_M; exported and imported settings
		// refer to that key name, not to the field name.
		autosteeringConfig.yawSampleCount = preferences.getInt("AUTOSTEERING_METHOD_M", 0);
		autosteeringConfig.defaultAheadDistanceInMeter = preferences.getFloat("AUTOSTEERING_CONTROL_AHEADDISTANCE_M3", 7f);
		autosteeringConfig.isTestGraphicEnabled = preferences.getBoolean("AUTOSTEERING_CONTROL_IS_TEST_GRAPIC_ENABLED_M", false);
		autosteeringConfig.isDebugTestGraphicEnabled = preferences.getBoolean("AUTOSTEERING_CONTROL_IS_DEBUG_TEST_GRAPHIC_ENABLED", false);
		// Symmetric default limits of +30 and -30 degrees; saveAutosteeringConfig writes both with
		// a float cast, so values beyond float precision are rounded on save.
		autosteeringConfig.maxTurningAngleInDegree = preferences.getFloat("AUTOSTEERING_CONTROL_MAX_TURNING_ANGLE_IN_DEGREE", 30f);
		autosteeringConfig.minTurningAngleInDegree = preferences.getFloat("AUTOSTEERING_CONTROL_MIN_TURNING_ANGLE_IN_DEGREE", -30f);
		autosteeringConfig.axleDistance = preferences.getFloat("AUTOSTEERING_CONTROL_AXLE_DISTANCE", 2.4f);
		autosteeringConfig.isDeveloperSettingsEnabled = preferences.getBoolean("AUTOSTEERING_CONTROL_IS_DEVELOPER_SETTINGS_ENABLED_M", true);
		autosteeringConfig.isWheelAngleSensorOnRightWheel = preferences.getBoolean("AUTOSTEERING_CONTROL_IS_SENSOR_ON_RIGHT_WHEEL_M", false);
		autosteeringConfig.cvAxleJointDistance = preferences.getFloat("AUTOSTEERING_CONTROL_CV_AXLE_JOINT_DISTANCE", 1.2f);
		autosteeringConfig.useCalibrationCorrectedAngles = preferences.getBoolean("AUTOSTEERING_CONTROL_IS_SIDE_SENSOR_MODE_ENABLED_M", true);
		autosteeringConfig.turningSkipLines = preferences.getInt("AUTOSTEERING_TURNING_SKIP_LINES", 0);
		autosteeringConfig.straightBeforeTurnLength = preferences.getFloat("AUTOSTEERING_TURNING_STRAIGHT_BEFORE_TURN_LENGTH", 5f);
		autosteeringConfig.torque = preferences.getInt("AUTOSTEERING_CONTROL_TORQUE", 0);
		autosteeringConfig.isStallEnabled = preferences.getBoolean("AUTOSTEERING_IS_STALL_ENABLED", true);
		// ENCODER_TYPE is also read by getEncoderType and written by setEncoderType, so the config
		// and those two methods share one stored value.
		autosteeringConfig.encoderType = preferences.getInt("ENCODER_TYPE", 0);
		autosteeringConfig.minTurningDiameter = preferences.getFloat("AUTOSTEERING_TURNING_DIAMETER", 10f);
		autosteeringConfig.showSteeringCurve = preferences.getBoolean("AUTOSTEERING_SHOW_STEERING_CURVE", false);
		autosteeringConfig.showHeadlandTurnButtons = preferences.getBoolean("AUTOSTEERING_SHOW_HEADLAND_TURN_BUTTONS", false);
		autosteeringConfig.negativeAngleCorrectionValue = preferences.getFloat("AUTOSTEERING_NEGATIVE_ANGLE_CORRECTION_VALUE", 1f);
		autosteeringConfig.positiveAngleCorrectionValue = preferences.getFloat("AUTOSTEERING_POSITIVE_ANGLE_CORRECTION_VALUE", 1f);
		autosteeringConfig.motorSpeedPercent = preferences.getInt("AUTOSTEERING_MOTOR_SPEED_PERCENT_M1", 60);
		autosteeringConfig.motorAccSpeed = preferences.getInt("AUTOSTEERING_MOTOR_ACC_SPEED", 1500);
		autosteeringConfig.motorDecSpeed = preferences.getInt("AUTOSTEERING_MOTOR_DEC_SPEED", 2500);
		autosteeringConfig.motorNormSpeed = preferences.getInt("AUTOSTEERING_MOTOR_NORM_SPEED", 150);
		autosteeringConfig.motorMaxNormSpeed = preferences.getInt("AUTOSTEERING_MOTOR_MAX_NORM_SPEED_M2", 1000);
		autosteeringConfig.wheelAngleSensorAutoOffsetThreshold = preferences.getFloat("AUTOSTEERING_AUTO_OFFSET_TRESHOLD_M", 0.03f);
		// The pivot offset defaults to 0 when unset, so a fresh install applies no pivot offset
		// until one is saved.
		autosteeringConfig.defaultPivotOffsetInMeter = preferences.getFloat("AUTOSTEERING_DEFAULT_PIVOT_OFFSET_M",0);
		autosteeringConfig.implementMinTurningDiameter = preferences.getFloat("AUTOSTEERING_MINIMUM_IMPLEMENT_TURNING_DIAMTER", 10f);
		autosteeringConfig.hasTrailedImplement = preferences.getBoolean("AUTOSTEERING_HAS_TRAILED_IMPLEMENT", false);
		autosteeringConfig.skidCompensationEnabled = preferences.getBoolean("AUTOSTEERING_SKID_COMPENSATION_ENABLED", false);
		autosteeringConfig.yawOffsetEnabled = preferences.getBoolean("AUTOSTEERING_YAW_OFFSET_ENABLED_M", true);
		autosteeringConfig.yawOffsetWhileSkiddingEnabled = preferences.getBoolean("AUTOSTEERING_YAW_OFFSET_WHILE_SKIDDING_ENABLED", true);
		autosteeringConfig.stallDetectionSensitivity = preferences.getInt("AUTOSTEERING_STALL_TIMEOUT_M", 70);
		autosteeringConfig.isReversMovementDetectionEnabled = preferences.getBoolean("AUTOSTEERING_IS_RECEVERSE_MOVEMENT_ENABLED_M", true);
		autosteeringConfig.minSpeed = preferences.getFloat("AUTOSTEERING_MIN_SPEED_M", 1f);

		// This field and the next three are read from keys named for other quantities (skidding
		// multiplier, scale skidding multiplier, NASC skid multiplier). The key, not the field
		// name, is what saved and imported settings use.
		autosteeringConfig.yawSmoothingFactor = preferences.getFloat("AUTOSTEERING_SKIDDING_MULTIPLIER", 1.1f);
		autosteeringConfig.autoHeadingEnabled = preferences.getBoolean("AUTOSTEERING_SCALE_SKIDDING_MULTIPLIER", true);
		autosteeringConfig.yawMediumTimeoutInSec = preferences.getInt("AUTOSTEERING_YO_ACCEPT_MEDIUM_TIMEOUT_IN_SEC_M", 10);
		autosteeringConfig.steeringRateLimit = preferences.getFloat("AUTOSTEERING_NASC_SKID_MULTIPLIER", 1.5f);
		autosteeringConfig.yawSafetyOffsetThreshold = preferences.getFloat("AUTOSTEERING_YO_SAFETY_OFFSET_THRESHOLD", 30f);
		autosteeringConfig.yawMinSpeedInKmPh = preferences.getFloat("AUTOSTEERING_YO_MIN_SPEED", 2f);
		autosteeringConfig.yawWheelAngleMultiplier = preferences.getFloat("AUTOSTEERING_YO_WHEEL_ANGLE_MULTIPLIER_M2", 1f);
		autosteeringConfig.yawToastsEnabled = preferences.getBoolean("AUTOSTEERING_YO_TOASTS_ENABLED", false);
		autosteeringConfig.manualYawOffsetEnabled = preferences.getBoolean("AUTOSTEERING_MANUAL_YAW_OFFSET_ENABLED", true);
		autosteeringConfig.yawExtremeAngleDeviationThreshold = preferences.getInt("AUTOSTEERING_YO_ACCEPT_EXTREME_ANGLE_DEVIATION_THRESHOLD_M", 5);
		autosteeringConfig.yawMediumAngleDeviationThreshold = preferences.getInt("AUTOSTEERING_YO_ACCEPT_MEDIUM_ANGLE_DEVIATION_THRESHOLD_M", 4);
		// yawStabilityWindow comes from the key worded as the STRONG timeout, which sits between
		// the MEDIUM and EXTREME timeout keys; getYawSettings passes it on as strongWindowSeconds.
		autosteeringConfig.yawStabilityWindow = preferences.getInt("AUTOSTEERING_YO_ACCEPT_STRONG_TIMEOUT_IN_SEC_M", 20);
		autosteeringConfig.yawExtremeTimeoutInSec = preferences.getInt("AUTOSTEERING_YO_ACCEPT_EXTREME_TIMEOUT_IN_SEC_M", 30);

		// Each tier has five values in the same order: distance, calculation pause, deviation
		// threshold, wheel angle maximum difference, and skidding wheel angle threshold. SEN, MED,
		// STR and EXT follow this order, and getYawSettings copies each tier into its own group.
		autosteeringConfig.sensitiveDistanceInMeter = preferences.getFloat("AUTOSTEERING_YO_SEN_DISTANCE_IN_METER", 5f);
		autosteeringConfig.sensitiveCalculationPauseInSec = preferences.getInt("AUTOSTEERING_YO_SEN_CALCULATION_PAUSE_IN_SEC", 2);
		autosteeringConfig.sensitiveDeviationThresholdInMeter = preferences.getFloat("AUTOSTEERING_YO_SEN_DEVIATION_THRESHOLD_IN_METER", 0.04f);
		autosteeringConfig.sensitiveWheelAngleMaxDifference = preferences.getFloat("AUTOSTEERING_YO_SEN_WHEEL_ANGLE_MAX_DIFFERENCE", 1.5f);
		autosteeringConfig.sensitiveWheelAngleAvgThreshold = preferences.getFloat("AUTOSTEERING_YO_SEN_SKIDDING_WHEEL_ANGLE_THRESHOLD", 1.0f);
		autosteeringConfig.mediumDistanceInMeter = preferences.getFloat("AUTOSTEERING_YO_MED_DISTANCE_IN_METER", 5f);
		autosteeringConfig.mediumCalculationPauseInSec = preferences.getInt("AUTOSTEERING_YO_MED_CALCULATION_PAUSE_IN_SEC", 3);
		autosteeringConfig.mediumDeviationThresholdInMeter = preferences.getFloat("AUTOSTEERING_YO_MED_DEVIATION_THRESHOLD_IN_METER", 0.06f);
		autosteeringConfig.mediumWheelAngleMaxDifference = preferences.getFloat("AUTOSTEERING_YO_MED_WHEEL_ANGLE_MAX_DIFFERENCE", 2.0f);
		autosteeringConfig.mediumWheelAngleAvgThreshold = preferences.getFloat("AUTOSTEERING_YO_MED_SKIDDING_WHEEL_ANGLE_THRESHOLD", 1.5f);
		autosteeringConfig.extremeDistanceInMeter = preferences.getFloat("AUTOSTEERING_YO_STR_DISTANCE_IN_METER", 10f);
		autosteeringConfig.extremeCalculationPauseInSec = preferences.getInt("AUTOSTEERING_YO_STR_CALCULATION_PAUSE_IN_SEC", 10);
		autosteeringConfig.extremeDeviationThresholdInMeter = preferences.getFloat("AUTOSTEERING_YO_STR_DEVIATION_THRESHOLD_IN_METER", 0.2f);
		autosteeringConfig.extremeWheelAngleMaxDifference = preferences.getFloat("AUTOSTEERING_YO_STR_WHEEL_ANGLE_MAX_DIFFERENCE", 4.0f);
		autosteeringConfig.extremeWheelAngleAvgThreshold = preferences.getFloat("AUTOSTEERING_YO_STR_SKIDDING_WHEEL_ANGLE_THRESHOLD", 2.0f);
		autosteeringConfig.veryExtremeDistanceInMeter = preferences.getFloat("AUTOSTEERING_YO_EXT_DISTANCE_IN_METER", 10f);
		autosteeringConfig.veryExtremeCalculationPauseInSec = preferences.getInt("AUTOSTEERING_YO_EXT_CALCULATION_PAUSE_IN_SEC", 10);
		autosteeringConfig.veryExtremeDeviationThresholdInMeter = preferences.getFloat("AUTOSTEERING_YO_EXT_DEVIATION_THRESHOLD_IN_METER", 0.2f);
		autosteeringConfig.veryExtremeWheelAngleMaxDifference = preferences.getFloat("AUTOSTEERING_YO_EXT_WHEEL_ANGLE_MAX_DIFFERENCE", 4.0f);
		autosteeringConfig.veryExtremeWheelAngleAvgThreshold = preferences.getFloat("AUTOSTEERING_YO_EXT_SKIDDING_WHEEL_ANGLE_THRESHOLD", 2.0f);
		autosteeringConfig.angleCorrectionEnabled = preferences.getBoolean("AUTOSTEERING_ANGLE_CORRECTION_ENABLED", true);
		// The AUTOSTEERING_AC_ keys fill six kalman* fields, while the AUTOSTEERING_TAKF_ keys
		// below fill kalmanEnabled, kalmanRoll and kalmanProcess; the two groups are stored
		// independently.
		autosteeringConfig.kalmanMaxAngle = preferences.getFloat("AUTOSTEERING_AC_MAX_ANGLE_M2", 15f);
		autosteeringConfig.kalmanSampleLength = preferences.getFloat("AUTOSTEERING_AC_SAMPL_LENGTH_M", 10f);
		autosteeringConfig.kalmanDeviationThreshold = preferences.getFloat("AUTOSTEERING_AC_DEVIATION_THRESHOLD_M3", 0.09f);
		autosteeringConfig.kalmanPauseInSec = preferences.getFloat("AUTOSTEERING_AC_PAUSE_IN_SEC_M", 2f);
		autosteeringConfig.kalmanSmallCorrection = preferences.getFloat("AUTOSTEERING_AC_SMALL_CORRECTION", 0.09f);
		autosteeringConfig.kalmanStrongCorrection = preferences.getFloat("AUTOSTEERING_AC_STRONG_CORRECTION", 0.15f);
		autosteeringConfig.headingMatcherAngleThreshold = preferences.getFloat("AUTOSTEERING_HM_ANGLE_THRESHOLD_M", 2f);
		autosteeringConfig.headingMatcherDistanceThreshold = preferences.getFloat("AUTOSTEERING_HM_DISTANCE_THRESHOLD", 0.015f);
		autosteeringConfig.headingMatcherRangeMultiplier = preferences.getFloat("AUTOSTEERING_HM_MAX_SPEED", 6f);
		autosteeringConfig.headingMatcherAngleMultiplier = preferences.getFloat("AUTOSTEERING_HM_ANGLE_MULTIPLIER", 0.7f);
		autosteeringConfig.headingMatcherAngleNullMakerThreshold = preferences.getFloat("AUTOSTEERING_HM_NULL_MAKER_THRESHOLD", 0.25f);
		autosteeringConfig.kalmanEnabled = preferences.getBoolean("AUTOSTEERING_TAKF_ENABLED", false);
		autosteeringConfig.kalmanRoll = preferences.getFloat("AUTOSTEERING_TAKF_ROLL", 0.005f);
		autosteeringConfig.kalmanProcess = preferences.getFloat("AUTOSTEERING_TAKF_PROCESS", 0.0003f);
		autosteeringConfig.useAntennaVerticalOffsetWithoutYawSensor = preferences.getBoolean("AUTOSTEERING_USE_ANTENNA_VERTICAL_OFFSET_WITHOUT_YAW_SENSOR", false);
		// The key is spelled with mixed case and SharedPreferences keys are case sensitive, so a
		// value imported as "TILT_SYNCTIME" would land under a different key and not reach this
		// field.
		autosteeringConfig.tiltSyncTime = preferences.getInt("TILT_syncTime", 80);
		autosteeringConfig.useLegacyPCANMethod = preferences.getBoolean("AUTOSTEERING_USE_LEGACY_PCAN_METHOD_M2", false);
		autosteeringConfig.invertWheelAngleSensor = preferences.getBoolean("AUTOSTEERING_INVERT_WHEEL_ANGLE_SENSOR", false);
		autosteeringConfig.legacySteeringFlag = preferences.getBoolean("AUTOSTEERING_DEV_PANEL_ENABLED_M2", false);
		autosteeringConfig.experimentalSteeringFlag = preferences.getBoolean("AUTOSTEERING_TILT_LOG_RECORDER_ENABLED", false);

		// Three offsetter pairs, each a distance and a deviation: approximate (AS), sensitive (SS)
		// and extra sensitive (ESS). The ESS pair alone carries the _M3 suffix, which must match
		// on both the read and the save side.
		autosteeringConfig.wansApproximateOffsetterDistanceThreshold = preferences.getFloat("WANS_AS_OFFSET_DISTANCE", 20f);
		autosteeringConfig.wansApproximateOffsetterDeviationThreshold = preferences.getFloat("WANS_AS_OFFSET_DEVIATION", 0.04f);
		autosteeringConfig.wansSensitiveOffsetterDistanceThreshold = preferences.getFloat("WANS_SS_OFFSET_DISTANCE", 25f);
		autosteeringConfig.wansSensitiveOffsetterDeviationThreshold = preferences.getFloat("WANS_SS_OFFSET_DEVIATION", 0.03f);
		autosteeringConfig.wansExtraSensitiveOffsetterDistanceThreshold = preferences.getFloat("WANS_ESS_OFFSET_DISTANCE_M3", 10f);
		autosteeringConfig.wansExtraSensitiveOffsetterDeviationThreshold = preferences.getFloat("WANS_ESS_OFFSET_DEVIATION_M3", 0.015f);

		autosteeringConfig.minFixedAhead = preferences.getFloat("AUTOSTEERING_MINIMUM_FIXED_AHEAD_DISTANCE", 5f);
		autosteeringConfig.maxFixedAhead = preferences.getFloat("AUTOSTEERING_MAXIMUM_FIXED_AHEAD_DISTANCE", 3f);
		autosteeringConfig.wansAAcceptationThreshold = preferences.getFloat("AUTOSTEERING_WANS_A_ACCEPTATION_THRESHOLD", 0.01f);
		autosteeringConfig.wansSAcceptationThreshold = preferences.getFloat("AUTOSTEERING_WANS_S_ACCEPTATION_THRESHOLD", 0.015f);
		autosteeringConfig.wansESAcceptationThreshold = preferences.getFloat("AUTOSTEERING_WANS_ES_ACCEPTATION_THRESHOLD", 0.025f);
		autosteeringConfig.efficiencyMonitorMaxValue = preferences.getFloat("AUTOSTEERING_EFFICIENCY_MONITOR_MAX_DISTANCE", 0.15f);
		autosteeringConfig.efficiencyMonitorPathLength = preferences.getFloat("AUTOSTEERING_EFFICIENCY_MONITOR_PATH_LENGTH", 150f);

		// Both link flags come from keys outside the AUTOSTEERING_ naming of their fields;
		// trailingImplementCorrection is read from AUTOSTEERING_ENABLE_NO_RTK_AUTOSTEERING_LINK
		// and defaults to true.
		autosteeringConfig.enableImplementLink = preferences.getBoolean("AUTOSTEERING_ENABLE_IMPLEMENT_LINK", false);
		autosteeringConfig.trailingImplementCorrection = preferences.getBoolean("AUTOSTEERING_ENABLE_NO_RTK_AUTOSTEERING_LINK", true);

		return autosteeringConfig;
	}

	public String getNtripServerIp() {
		return preferences.getString("NTRIP_SERVER_IP", "rtk.guidance.example");
	}

	/**
	 * Folder on the update server that holds route.txt and the update files; ends with "/".
	 */
	public String getUpdateServerUrl() {
		return preferences.getString("UPDATE_SERVER_URL", "https://updates.example/releases/app/");
	}

	/**
	 * Base address of the cloud sync server that CloudSyncClient calls; ends with "/".
	 */
	public String getCloudSyncServerUrl() {
		return preferences.getString("CLOUD_SYNC_SERVER_URL", hu.ralnovik.sync.CloudSyncConstants.BASE_URL);
	}

	/**
	 * Base of the newsletter list API; the list members path is appended to it.
	 */
	public String getMailchimpBaseUrl() {
		return preferences.getString("MAILCHIMP_BASE_URL", "https://us11.api.mailchimp.com/3.0");
	}

	public boolean isAlarmBscPressureOverloadDetectEnabled() {
		return preferences.getBoolean("ALARM_BSC_PRESSURE_OVERLOAD_DETECT_ENABLED", false);
	}

	public void setAlarmFieldLeaveEnabled(boolean alarmFieldLeaveEnabled) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("ALARM_FIELD_LEAVE_ENABLED", alarmFieldLeaveEnabled);
		edit.apply();
	}

	public void setGaugeVisible(GaugeType gaugeType, boolean visible) {
		// The key is "GAUGE_" plus the enum constant name, so GaugeType.PITCH maps to
		// "GAUGE_PITCH"; renaming an enum constant orphans its stored visibility.
		preferences.edit().putBoolean("GAUGE_" + gaugeType.name(), visible).apply();
	}

	public void setSbasEnabled(boolean sbasEnabled) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("IS_SBAS_ENABLED", sbasEnabled);
		edit.commit();
	}

	public boolean isAutoWheelAngleOffsetEnabled() {
		return preferences.getBoolean("AUTO_WHEEL_ANGLE_OFFSET_ENABLED", false);
	}

	public int getNtripServerPort() {
		return preferences.getInt("NTRIP_SERVER_PORT", 1338);
	}

	public boolean isAlarmFieldLeaveEnabled() {
		return preferences.getBoolean("ALARM_FIELD_LEAVE_ENABLED", false);
	}

	public void setAlarmLowSpeedDetectEnabled(boolean isEnabled) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("ALARM_LOW_SPEED_DETECT_ENABLED", isEnabled);
		edit.apply();
	}

	public void setGpsSource(int gpsSource) {
		// Writes both field and GPS_SOURCE, but getGpsSource re-reads the file and, while
		// useGyroscopeGps is true, returns the gyroscope code whatever was stored here.
		this.gpsSource = gpsSource;
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("GPS_SOURCE", gpsSource);
		edit.commit();
	}

	public void setSaveAllSharedPreferences(boolean saveAllSharedPreferences) {
		// Stored with apply and read back by isSaveAllSharedPreferences with default false.
		preferences.edit().putBoolean("SAVE_ALL_SHARED_PREFERENCES", saveAllSharedPreferences).apply();
	}

	public int getAutoWheelAngleOffsetPause() {
		return preferences.getInt("AUTO_WHEEL_ANGLE_OFFSET_PAUSE_M", 1);
	}

	public String getNtripUsername() {
		return preferences.getString("NTRIP_USERNAME", "");
	}

	public boolean isAlarmLowSpeedDetectEnabled() {
		return preferences.getBoolean("ALARM_LOW_SPEED_DETECT_ENABLED", false);
	}

	public void setAlarmLowSpeedSoundId(int soundId) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("ALARM_LOW_SPEED_SOUND_ID", soundId);
		edit.apply();
	}

	public void setGroundColor(int groundColor) {
		// Field first, then the file, so getGroundColor reflects the new value even before commit
		// finishes writing to disk.
		this.groundColor = groundColor;
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("GROUND_COLOR", groundColor);
		edit.commit();
	}

	public void setBluetoothDeviceAddress(String bluetoothDeviceAddress) {
		// Updates the cached address used by getBluetoothDeviceAddress; the validity flag is a
		// separate key, set by setBluetoothDeviceAddressValidity.
		this.bluetoothDeviceAddress = bluetoothDeviceAddress;
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("BLUETOOTH_DEVICE_ADDRESS", bluetoothDeviceAddress);
		edit.commit();
	}

	public float getAutosteeringAggressiveness() {
		return preferences.getFloat("AUTOSTEERING_AGGRESSIVENESS", 0.5f);
	}

	/**
	 * Snapshot of the drawer menu flags, read fresh on each call. Each field pairs with a key
	 * whose wording differs from the field name, and saveMenuVisibilityConfig must write the same
	 * key per field. showGpsSource and showProsolus default to false, and the rest default to
	 * true.
	 */
	public DrawerMenuBuilder getMenuVisibilityConfig() {
		DrawerMenuBuilder menuConfig = new DrawerMenuBuilder();
		menuConfig.showFeedback = preferences.getBoolean("OPTIONS_MENU_CONFIG_VISIBILITY_OVERLAP", true);
		menuConfig.showSettings = preferences.getBoolean("OPTIONS_MENU_CONFIG_VISIBILITY_GAUGES", true);
		menuConfig.showSync = preferences.getBoolean("OPTIONS_MENU_CONFIG_VISIBILITY_GPS_SOURCE", true);
		menuConfig.showLogout = preferences.getBoolean("OPTIONS_MENU_CONFIG_VISIBILITY_SIZE_AND_ALIGNMENT", true);
		menuConfig.showExport = preferences.getBoolean("OPTIONS_MENU_CONFIG_VISIBILITY_ANTENNA_OFFSET", true);
		menuConfig.showImport = preferences.getBoolean("OPTIONS_MENU_CONFIG_VISIBILITY_SECTION_CONTROL", true);
		menuConfig.showBscOptions = preferences.getBoolean("OPTIONS_MENU_CONFIG_VISIBILITY_MANUAL_VALVE_CONTROL", true);
		menuConfig.showCalibration = preferences.getBoolean("OPTIONS_MENU_CONFIG_VISIBILITY_AUTOSTEERING", true);
		menuConfig.showUpdates = preferences.getBoolean("OPTIONS_MENU_CONFIG_VISIBILITY_TILT", true);
		// showGpsSource is tracked by the AUTOSTEERING2 key, which is the one
		// saveMenuVisibilityConfig compares against to decide whether to clear the advanced config
		// flag.
		menuConfig.showGpsSource = preferences.getBoolean("OPTIONS_MENU_CONFIG_VISIBILITY_AUTOSTEERING2", false);
		menuConfig.showProsolus = preferences.getBoolean("OPTIONS_MENU_CONFIG_VISIBILITY_HYDRAULIC_CONTROL", false);
		menuConfig.showReports = preferences.getBoolean("OPTIONS_MENU_CONFIG_VISIBILITY_GUIDANCE_MODE", true);
		menuConfig.showMap = preferences.getBoolean("OPTIONS_MENU_CONFIG_VISIBILITY_DISPLAY", true);
		menuConfig.showSensors = preferences.getBoolean("OPTIONS_MENU_CONFIG_VISIBILITY_SEND_LOG", true);
		menuConfig.showRegistration = preferences.getBoolean("OPTIONS_MENU_CONFIG_VISIBILITY_LICENSING", true);
		menuConfig.showAbout = preferences.getBoolean("OPTIONS_MENU_CONFIG_VISIBILITY_HELP_AND_ABOUT", true);
		menuConfig.showDemo = preferences.getBoolean("OPTIONS_MENU_CONFIG_VISIBILITY_ALARMS", true);
		menuConfig.showHelp = preferences.getBoolean("OPTIONS_MENU_CONFIG_VISIBILITY_CONFIGURATIONS", true);
		return menuConfig;
	}

	public boolean isAlarmAutosteerDeviationDetectEnabled() {
		return preferences.getBoolean("ALARM_AUTOSTEER_DEVIATION_DETECT_ENABLED", false);
	}

	public void setAlarmAutosteerDeviationDetectEnabled(boolean isEnabled) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("ALARM_AUTOSTEER_DEVIATION_DETECT_ENABLED", isEnabled);
		edit.apply();
	}

	public void setHydraulicAutomationCloseConfig(String hydraulicAutomationCloseConfig) {
		// Stored as an opaque string with commit; getHydraulicAutomationCloseConfig returns it
		// unchanged, with an empty string when unset.
		preferences.edit().putString("HYDRAULIC_AUTOMATION_CLOSE_CONFIG", hydraulicAutomationCloseConfig).commit();
	}

	public void setBluetoothDeviceName(String bluetoothDeviceName) {
		this.bluetoothDeviceName = bluetoothDeviceName;
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("BLUETOOTH_DEVICE_NAME", bluetoothDeviceName);
		edit.commit();

	}

	/**
	 * Pushes the stored values into the shared BSCConfigurationSingleton instead of building a new
	 * object, so every holder of that instance sees the change, and returns that same instance.
	 * Many keys are named for other quantities than the setter they feed, and
	 * saveSectionControlConfig writes each value back under the same key. That pairing must be
	 * kept, whatever the names say.
	 */
	public BSCConfigurationSingleton loadSectionControlConfig() {
		BSCConfigurationSingleton.getInstance().setActive(preferences.getBoolean("IS_SECTION_CONTROL_ENABLED", false));
		// The default is the singleton's current section count, so an unset SECTION_CONTROL_NUMBER
		// leaves the count as it already was rather than resetting it.
		BSCConfigurationSingleton.getInstance().setSectionCount(preferences.getInt("SECTION_CONTROL_NUMBER", BSCConfigurationSingleton.getInstance().getSectionCount()));
		// Translates the stored integer through BSCVariants.getByCode; saveSectionControlConfig
		// stores getVariants().getCode(), so the code must map back to the same variant.
		BSCConfigurationSingleton.getInstance().setVariants(BSCVariants.getByCode(preferences.getInt("SECTION_CONTROL_MODE_INT", 0)));
		BSCConfigurationSingleton.getInstance().setSectionString(preferences.getString("SECTION_CONTROL_SECTION_WIDTHS", ""));
		BSCConfigurationSingleton.getInstance().setSprayerWidth(preferences.getFloat("SECTION_CONTROL_SECTION_TOTAL_WIDTH", 8f));
		// NOZZLE_TYPE is used as a position in the nozzle list, and get throws
		// IndexOutOfBoundsException when the stored number is outside that list. The save side
		// writes getNozzle().getShapeType(), so a nozzle only round-trips when that value equals
		// its position.
		BSCConfigurationSingleton.getInstance().setNozzle(IsoNozzleHandler.getInstance(BaseApplication.getAppContext()).getNozzles().get(preferences.getInt("NOZZLE_TYPE", 0)));
		BSCConfigurationSingleton.getInstance().setRateFactor(preferences.getFloat("DISTANCE_BETWEEEN_NOZZLES", 0.5f));
		BSCConfigurationSingleton.getInstance().setStartOffset(preferences.getFloat("INITIAL_TANK_LIQUID_LEVEL", 0));
		BSCConfigurationSingleton.getInstance().setLeftOffset(preferences.getFloat("ACTUAL_TANK_LIQUID_LEVEL", 0));
		BSCConfigurationSingleton.getInstance().setScaleA(preferences.getFloat("SPRAYER_APP_RATE", 0));
		BSCConfigurationSingleton.getInstance().setStartSection(preferences.getInt("BSC_FLOWMETER_IMPULSE_PER_LITER", 0));
		BSCConfigurationSingleton.getInstance().setScaleB(preferences.getFloat("DENSITY_LEVEL", 1.0f));
		BSCConfigurationSingleton.getInstance().setLapCount(preferences.getInt("SC_OVERLAP_PERCENT_ID", 0));
		BSCConfigurationSingleton.getInstance().setDelayA(preferences.getFloat("MANUAL_PRESSURE_VALUE", 0));
		BSCConfigurationSingleton.getInstance().setDelayB(preferences.getFloat("SECTION_ON_DELAY", 0));
		BSCConfigurationSingleton.getInstance().setDelayC(preferences.getFloat("SECTION_OFF_DELAY", 0));
		// The 40 default under BSC_REGULATION_DYNAMIC_IN_PERCENT feeds setMaxSections, and
		// saveSectionControlConfig writes getMaxSections back under the same key.
		BSCConfigurationSingleton.getInstance().setMaxSections(preferences.getInt("BSC_REGULATION_DYNAMIC_IN_PERCENT", 40));
		BSCConfigurationSingleton.getInstance().setReverseOrder(preferences.getBoolean("AUTO_MASTER_DISABLED", false));
		BSCConfigurationSingleton.getInstance().setSmoothing(preferences.getFloat("REGULATION_MIN_SPEED", 2f));
		BSCConfigurationSingleton.getInstance().setThreshold(preferences.getFloat("LAST_WIFI_FIRMWARE_NEW", 0.0f));
		BSCConfigurationSingleton.getInstance().setMasterEnabled(preferences.getBoolean("IS_BSC_IMPLEMENT_SWITCH_ENABLED", false));
		BSCConfigurationSingleton.getInstance().setSplitMode(preferences.getBoolean("IS_BSC_IMPLEMENT_SWITCH_INVERTED", false));
		BSCConfigurationSingleton.getInstance().setOverrideMode(preferences.getBoolean("IS_BSC_MAIN_SECTION_INVERTED", false));
		BSCConfigurationSingleton.getInstance().setSectionsLocked(preferences.getBoolean("IS_BSC_SECTIONS_INVERTED", false));
		BSCConfigurationSingleton.getInstance().setWideMode(preferences.getBoolean("IS_BSC_REGULATOR_INVERTED", false));
		BSCConfigurationSingleton.getInstance().setInvertSections(preferences.getBoolean("IS_BSC_FLOW_BYPASS_ENABLED", false));
		// The pressure and timing keys from here to the end feed width scale and the four range
		// setters, with defaults of 8, 2, 2, 5 and 10.
		BSCConfigurationSingleton.getInstance().setWidthScale(preferences.getFloat("MAX_PRESSURE_VALUE", 8f));
		BSCConfigurationSingleton.getInstance().setRangeA(preferences.getFloat("MIN_PRESSURE_VALUE", 2f));
		BSCConfigurationSingleton.getInstance().setRangeB(preferences.getFloat("FORCED_SPRY_PRESSURE_VALUE", 2f));
		BSCConfigurationSingleton.getInstance().setRangeC(preferences.getFloat("TIMED_FORCED_SPRY_TIME", 5f));
		BSCConfigurationSingleton.getInstance().setRangeD(preferences.getFloat("TIMED_FORCED_SPRY_SPEED", 10f));
		BSCConfigurationSingleton.getInstance().setAutoSwitch(preferences.getBoolean("SWITCH_SECTIONS_WITH_MAIN", true));
		return BSCConfigurationSingleton.getInstance();
	}

	public int getOverlapColor() {
		return overlapColor;
	}

	public boolean isAlarmObstacleEnabled() {
		return preferences.getBoolean("ALARM_OBSTACLE_ENABLED", false);
	}

	public void setAlarmAutosteerDeviationDetectSoundId(int soundId) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("ALARM_AUTOSTEER_DEVIATION_DETECT_SOUND_ID", soundId);
		edit.apply();
	}

	public void setHydraulicAutomationOpenConfig(String hydraulicAutomationOpenConfig) {
		// The key is spelled HYDRAULIC_AUTOMATION_OEPN_CONFIG, and
		// getHydraulicAutomationOpenConfig reads that exact spelling, so both must change
		// together.
		preferences.edit().putString("HYDRAULIC_AUTOMATION_OEPN_CONFIG", hydraulicAutomationOpenConfig).commit();
	}

	public void setGpsUpdateRatePosition(int gpsUpdateRatePosition) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("GPS_UPDATE_RATE_POSITION", gpsUpdateRatePosition);
		edit.commit();
	}

	/**
	 * Returns null when BSSID is unset or empty. Otherwise MacAddress.fromString parses the stored
	 * text; that class exists from API 28, and malformed text written through setBssid makes the
	 * parse throw IllegalArgumentException.
	 */
	public MacAddress getBssidAddress() {
		String bssid = preferences.getString("BSSID", "");
		if (bssid.isEmpty()) {
			return null;
		}
		return MacAddress.fromString(bssid);
	}

	public int getPressureUnit() {
		return preferences.getInt("PRESSURE_UNIT", 0);
	}

	public boolean isAlarmRtkConnectionLossEnabled() {
		// The _M suffix is part of the key, and setAlarmRtkConnectionLossEnabled writes the same
		// suffixed key.
		return preferences.getBoolean("ALARM_RTK_CONNECTION_LOSS_ENABLED_M", false);
	}

	public void setAlarmObstacleSoundId(int soundId) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("ALARM_OBSTACLE_SOUND_ID", soundId);
		edit.apply();
	}

	public void setHydraulicControlConfig(String hydraulicControlConfig) {
		preferences.edit().putString("HYDRAULIC_CONTROL_CONFIG", hydraulicControlConfig).commit();
	}

	/**
	 * Selects every item whose id matches and clears all the others, storing the list position of
	 * the match, not the id. For example, with the constructor's four models, selecting the third
	 * id stores 2. If no id matches, such as -1 from getSelectedTractorModelId, all items end up
	 * unselected and nothing is written. Duplicate ids would each be selected, with the last
	 * match's position stored.
	 */
	public void selectTractorModel(int selectedModelId) {
		int index = 0;
		for (TractorModelItem item : tractorModels) {
			// Each match gets its own editor and commit inside the loop, so the write happens at
			// the moment of the match rather than after the loop.
			if (item.getId() == selectedModelId) {
				item.setSelected(true);
				SharedPreferences.Editor edit = preferences.edit();
				edit.putInt("DISPLAY_TRACTOR_MODEL", index);
				edit.commit();
			} else {
				item.setSelected(false);
			}
			index++;
		}
	}

	public Boolean getBluetoothDeviceAddressValidity() {
		// Returns the boxed cached value, which is non-null once loadSettings has run.
		return bluetoothDeviceAddressValid;
	}

	public int getPrn1Number() {
		return preferences.getInt("PRN1_NUMBER", 123);
	}

	public boolean isAlarmStallDetectEnabled() {
		return preferences.getBoolean("ALARM_STALL_DETECT_ENABLED", false);
	}

	public void setAlarmObstacleEnabled(boolean isEnabled) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("ALARM_OBSTACLE_ENABLED", isEnabled);
		edit.apply();
	}

	public void setHydraulicControlState(boolean hydraulicControlState) {
		// Stored with commit; isHydraulicControlState reads it back with default false.
		preferences.edit().putBoolean("HYDRAULIC_CONTROL_STATE", hydraulicControlState).commit();
	}

	public void setPrnAreaPosition(int prnAreaPosition) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("PRN_AREA_POSITION", prnAreaPosition);
		edit.commit();
	}

	/**
	 * Uses the cached vehicleWidth, not the file, scaled to 95 percent: a width of 8.0 gives 7.6,
	 * and the 12.0 default gives 11.4.
	 */
	public double getEffectiveVehicleWidth() {
		return getVehicleWidth() * 0.95;
	}

	public int getPrn2Number() {
		return preferences.getInt("PRN2_NUMBER", 136);
	}

	public boolean isEnableAutoLogClear() {
		return preferences.getBoolean("ENABLE_AUTO_LOG_CLEAR", false);
	}

	public void setAlarmRtkConnectionLossEnabled(boolean alarmRtkConnectionLossEnabled) {
		preferences.edit().putBoolean("ALARM_RTK_CONNECTION_LOSS_ENABLED_M", alarmRtkConnectionLossEnabled).apply();
	}

	public void setImplementSpeedUnit(int implementSpeedUnit) {
		this.implementSpeedUnit = implementSpeedUnit;
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("IMPLEMENT_SPEED_UNIT", implementSpeedUnit);
		edit.commit();
	}

	public void setSelectedTexture(int selectedTexture) {
		// SELECTED_TEXTURE is a different key from GROUND_TEXTURE_ID, so setting one does not
		// change the other.
		preferences.edit().putInt("SELECTED_TEXTURE", selectedTexture).commit();
	}

	public String getUnitLabel() {
		return unitLabel;
	}

	public String getRecentlyUsedConfigurationFileName() {
		// "---" stands for no configuration yet; setRecentlyUsedConfiguration writes this key
		// together with RECENTLY_USED_CONFIGURATION_NAME.
		return preferences.getString("RECENTLY_USED_CONFIGURATION_FILE_NAME", "---");
	}

	public boolean isAutosteeringAdvancedConfigEnabled() {
		return preferences.getBoolean("AUTOSTEERING_ENABLE_ADVANCED_CONFIG", false);
	}

	public void setAlarmRtkConnectionLossSoundId(int soundId) {
		preferences.edit().putInt("ALARM_RTK_CONNECTION_LOSS_SOUND_ID", soundId).apply();
	}

	public void setInfinityHeadlandPopupEnabled(boolean infinityHeadlandPopupEnabled) {
		preferences.edit().putBoolean("INFINITY_HEADLAND_POPUP_ENABLED", infinityHeadlandPopupEnabled).apply();
	}

	public void setSpeedUnit(int speedUnit) {
		this.speedUnit = speedUnit;
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("SPEED_UNIT", speedUnit);
		edit.commit();
	}

	public int getHeadlandNumberAbCurve() {
		// All three headland counts (AB curve, AB straight, A plus) default to 2 when their keys
		// are unset.
		return preferences.getInt("HEADLAND_NUMBER_AB_CURVE", 2);
	}

	public String getRecentlyUsedConfigurationName() {
		return preferences.getString("RECENTLY_USED_CONFIGURATION_NAME", "---");
	}

	public boolean isAutomotive() {
		// IS_AUTOMOTIVE defaults to true, so an unset key counts as on.
		return preferences.getBoolean("IS_AUTOMOTIVE", true);
	}

	public void setAlarmStallDetectEnabled(boolean isEnabled) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("ALARM_STALL_DETECT_ENABLED", isEnabled);
		edit.apply();
	}

	public void setJobDateFormatConverted(boolean isConverted) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("IS_JOB_DATE_FORMAT_CONVERTED_TO_ISOFORMAT", isConverted);
		edit.apply();
	}

	public void setStepLineModeAuto(boolean stepLineModeAuto) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("IS_STEP_LINE_MODE_AUTO", stepLineModeAuto);
		edit.apply();
	}

	public int getModelId() {
		return preferences.getInt("MODEL_ID", 2);
	}

	public double getModelScale() {
		return preferences.getFloat("MODEL_SCALE", 1f);
	}

	public long getPendingTime() {
		// Returns the primary timed flag's time, -1 until setTimedFlagAndTime has supplied one.
		return timedFlagTime;
	}

	public boolean isAutosteeringControlState() {
		// Reads the whole autosteering config just to return one flag, so each call does the full
		// set of preference reads; the key is the same one setAutosteeringControlState writes.
		return getAutosteeringConfig().isControlEnabled;
	}

	/**
	 * Builds the yaw offsetter settings from the stored autosteering config, so the keys and
	 * defaults stay those of getAutosteeringConfig. The tiers map by key: SEN to sensitive, MED to
	 * medium, STR (the config's extreme* fields) to strong and EXT (veryExtreme*) to extreme.
	 */
	public YawSettings getYawSettings() {
		AutoSteeringConfig config = getAutosteeringConfig();
		YawSettings settings = new YawSettings();
		settings.showToasts = config.yawToastsEnabled;
		settings.detectReverse = config.isReversMovementDetectionEnabled;
		settings.autoOffsetEnabled = config.yawOffsetEnabled;
		// Read directly from the file because AutoSteeringConfig has no field for it, so
		// saveAutosteeringConfig does not store this flag; it changes only when the key is written
		// or imported by name.
		settings.useMultipleOffsetters = preferences.getBoolean("AUTOSTEERING_YO_MULTIPLE_OFFSETTERS_ENABLED", true);
		settings.smoothingEnabled = config.yawOffsetWhileSkiddingEnabled;
		settings.offsetGain = config.yawWheelAngleMultiplier;
		settings.minSpeed = config.yawMinSpeedInKmPh;
		settings.minOffsetDiff = config.yawSafetyOffsetThreshold;
		settings.strongTurnThreshold = config.yawExtremeAngleDeviationThreshold;
		settings.mediumTurnThreshold = config.yawMediumAngleDeviationThreshold;
		settings.mediumWindowSeconds = config.yawMediumTimeoutInSec;
		settings.strongWindowSeconds = config.yawStabilityWindow;
		settings.extremeWindowSeconds = config.yawExtremeTimeoutInSec;

		settings.sensitiveTargetOffset = config.sensitiveDistanceInMeter;
		settings.sensitiveDelaySeconds = config.sensitiveCalculationPauseInSec;
		settings.sensitiveLineTolerance = config.sensitiveDeviationThresholdInMeter;
		settings.sensitiveOffsetRange = config.sensitiveWheelAngleMaxDifference;
		settings.sensitiveStableThreshold = config.sensitiveWheelAngleAvgThreshold;

		settings.mediumTargetOffset = config.mediumDistanceInMeter;
		settings.mediumDelaySeconds = config.mediumCalculationPauseInSec;
		settings.mediumLineTolerance = config.mediumDeviationThresholdInMeter;
		settings.mediumOffsetRange = config.mediumWheelAngleMaxDifference;
		settings.mediumStableThreshold = config.mediumWheelAngleAvgThreshold;

		settings.strongTargetOffset = config.extremeDistanceInMeter;
		settings.strongDelaySeconds = config.extremeCalculationPauseInSec;
		settings.strongLineTolerance = config.extremeDeviationThresholdInMeter;
		settings.strongOffsetRange = config.extremeWheelAngleMaxDifference;
		settings.strongStableThreshold = config.extremeWheelAngleAvgThreshold;

		settings.extremeTargetOffset = config.veryExtremeDistanceInMeter;
		settings.extremeDelaySeconds = config.veryExtremeCalculationPauseInSec;
		settings.extremeLineTolerance = config.veryExtremeDeviationThresholdInMeter;
		settings.extremeOffsetRange = config.veryExtremeWheelAngleMaxDifference;
		settings.extremeStableThreshold = config.veryExtremeWheelAngleAvgThreshold;
		return settings;
	}

	public float getManualOffsetStepAngle() {
		// The manual offset, inertial reference and IMU gyro values below all default to 0 and are
		// written with apply, so the new value is visible to the next getter call at once.
		return preferences.getFloat("AUTOSTEERING_MANUAL_OFFSET_STEP_ANGLE", 0f);
	}

	public void setManualOffsetStepAngle(float value) {
		preferences.edit().putFloat("AUTOSTEERING_MANUAL_OFFSET_STEP_ANGLE", value).apply();
	}

	public float getInertialRefAnglePerMin() {
		return preferences.getFloat("AUTOSTEERING_INERTIAL_REF_ANGLE_PER_MIN", 0f);
	}

	public void setInertialRefAnglePerMin(float value) {
		preferences.edit().putFloat("AUTOSTEERING_INERTIAL_REF_ANGLE_PER_MIN", value).apply();
	}

	public float getManualOffsetIncreaseLimit() {
		return preferences.getFloat("AUTOSTEERING_MANUAL_OFFSET_INCREASE_LIMIT", 0f);
	}

	public void setManualOffsetIncreaseLimit(float value) {
		preferences.edit().putFloat("AUTOSTEERING_MANUAL_OFFSET_INCREASE_LIMIT", value).apply();
	}

	public float getImuGyroXOffset() {
		// Each gyro axis has its own key, so a calibration that changes all three must call all
		// three setters; nothing here writes them as a group.
		return preferences.getFloat("IMU_GYRO_X_OFFSET", 0f);
	}

	public void setImuGyroXOffset(float offset) {
		preferences.edit().putFloat("IMU_GYRO_X_OFFSET", offset).apply();
	}

	public float getImuGyroYOffset() {
		return preferences.getFloat("IMU_GYRO_Y_OFFSET", 0f);
	}

	public void setImuGyroYOffset(float offset) {
		preferences.edit().putFloat("IMU_GYRO_Y_OFFSET", offset).apply();
	}

	public float getImuGyroZOffset() {
		return preferences.getFloat("IMU_GYRO_Z_OFFSET", 0f);
	}

	public void setImuGyroZOffset(float offset) {
		preferences.edit().putFloat("IMU_GYRO_Z_OFFSET", offset).apply();
	}

	public void setAlarmStallDetectSoundId(int soundId) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("ALARM_STALL_DETECT_SOUND_ID", soundId);
		edit.apply();
	}

	public void setSecondaryTimedFlag(boolean secondaryTimedFlag, long secondaryTimedFlagTime) {
		// Memory only, set as a pair; getSecondaryTimedFlagTime returns the time exactly as passed
		// here.
		this.secondaryTimedFlag = secondaryTimedFlag;
		this.secondaryTimedFlagTime = secondaryTimedFlagTime;
	}

	public void setHeadlandNumberAbStraight(int headlandNumberAbStraight) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("HEADLAND_NUMBER_AB_STRAIGHT", headlandNumberAbStraight);
		edit.commit();
	}

	/**
	 * Returns the id of the first selected model, or -1 when none is selected. After loadSettings
	 * one item is selected, the one at the stored position.
	 */
	public int getSelectedTractorModelId() {
		for (TractorModelItem item : tractorModels) {
			if (item.isSelected()) {
				return item.getId();
			}
		}

		return -1;
	}

	public int getAlarmReverseMovementDetectionSoundId() {
		return preferences.getInt("ALARM_REVERSE_MOVEMENT_DETECTION_SOUND_ID", 0);
	}

	public int getCameraFixedToMachine() {
		// Cached value loaded from CAMERA_FIXED_TO_MACHINE with default 1.
		return cameraFixedToMachine;
	}

	public void setAlarmStopSteeringSoundId(int soundId) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("ALARM_STOP_STEERING_SOUND_ID", soundId);
		edit.apply();
	}

	public void setJobLocationsCleanedUp(boolean isCleanedUp) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("JOBLOCATIONS_CLEANED_UP", isCleanedUp);
		edit.apply();
	}

	public void setSyncEmail(String syncEmail) {
		// The field is set first and then written from the field with commit, so getSyncEmail
		// returns the new address even if the write fails.
		this.syncEmail = syncEmail;
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("SYNC_EMAIL", this.syncEmail);
		edit.commit();
	}

	public int getEncoderType() {
		// Same key as the encoderType field of getAutosteeringConfig, so this returns the value
		// saved through either path.
		return preferences.getInt("ENCODER_TYPE", 0);
	}

	public String getBluetoothDeviceName() {
		return bluetoothDeviceName;
	}

	public boolean isDatabaseVacuumed() {
		return preferences.getBoolean("IS_DATABASE_VACUUMED", false);
	}

	public void setAllowedOverlap(double allowedOverlap) {
		// Narrowed to float on write; getAllowedOverlap widens it back with default 0, so
		// precision beyond float is lost in the round trip.
		SharedPreferences.Editor edit = preferences.edit();
		edit.putFloat("ALLOWED_OVERLAP", (float) allowedOverlap);
		edit.commit();
	}

	public void setLegacyHeadlandModeEnabled(boolean isEnabled) {
		preferences.edit().putBoolean("LEGACY_HEADLAND_MODE_ENABLED", isEnabled).apply();
	}

	public void setSyncLastTime(String syncLastTime) {
		// loadSettings reads this key back with an empty-string default, so until a sync time is
		// stored the getter returns "" rather than the field's initial "-".
		this.syncLastTime = syncLastTime;
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("SYNC_LASTTIME", this.syncLastTime);
		edit.commit();
	}

	public String getDefaultExportFolder() {
		return defaultExportFolder;
	}

	public String getBluetoothDeviceAddress() {
		return bluetoothDeviceAddress;
	}

	public boolean isSettingsLoaded() {
		return settingsLoaded;
	}

	/**
	 * Clears the whole "USER_SETTINGS" file and loads it again, so every value goes back to its
	 * default.
	 */
	public void resetSettings() {
		// After the clear is committed, loadSettings writes CENTER_OFFSET, VEHICLE_WIDTH and the
		// ten gauge keys back right away, so those keys exist again as soon as the reset returns.
		preferences.edit().clear().commit();
		// Reloading refreshes the cached fields from the now-empty file and runs onSettingsLoaded
		// again, so subclasses see the defaults too.
		loadSettings();
	}

	public void setAntennaDistance(double antennaDistance) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putFloat("ANTENNA_DISTANCE", (float) antennaDistance);
		edit.commit();
	}

	public void setLengthUnit(int lengthUnit) {
		this.lengthUnit = lengthUnit;
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("LENGTH_UNIT", lengthUnit);
		edit.commit();
	}

	public void setSyncLoggedIn(boolean syncLoggedIn) {
		this.syncLoggedIn = syncLoggedIn;
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("SYNC_LOGGEDIN", this.syncLoggedIn);
		edit.commit();
	}

	public void markNewsletterShown() {
		// The two newsletter keys are independent: this one records that the prompt was shown,
		// while NEWSLETTER_HANDLED takes an explicit value.
		preferences.edit().putBoolean("NEWSLETTER_SHOWN", true).apply();
	}

	public void setNewsletterHandled(boolean handled) {
		preferences.edit().putBoolean("NEWSLETTER_HANDLED", handled).apply();
	}

	public float getAlarmFieldLeaveDistance() {
		// Default distance of 15 when ALARM_FIELD_LEAVE_DISTANCE is unset;
		// setAlarmFieldLeaveDistance stores it with apply.
		return preferences.getFloat("ALARM_FIELD_LEAVE_DISTANCE", 15f);
	}

	public int getGpsUpdateRatePositionValue() {
		return preferences.getInt("GPS_UPDATE_RATE_POSITION", 9);
	}

	public boolean isUseGyroscopeGps() {
		return useGyroscopeGps;
	}

	public void setAntennaHeightOffset(double antennaHeightOffset) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putFloat("ANTENNA_HEIGHT_OFFSET", (float) antennaHeightOffset);
		edit.commit();
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("LINE_COLOR", lineColor);
		edit.commit();
	}

	public void setSyncPassword(String syncPassword) {
		this.syncPassword = syncPassword;
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("SYNC_PASSWORD", this.syncPassword);
		edit.commit();
	}

	public int getAlarmFieldLeaveSoundId() {
		// A default of -1 marks an alarm with no sound chosen; most alarm sound getters use it,
		// while the stop steering and reverse movement sounds default to other values.
		return preferences.getInt("ALARM_FIELD_LEAVE_SOUND_ID", -1);
	}

	public int getPrnAreaPosition() {
		return preferences.getInt("PRN_AREA_POSITION", 0);
	}

	public boolean isDemoDataSavedToDb() {
		// Re-reads the key on every call and overwrites the field, so the field never lags behind
		// the file after this is called.
		demoDataSavedToDb = preferences.getBoolean("IS_DEMO_DATA_SAVED_TO_DB", false);
		return demoDataSavedToDb;
	}

	public void setAntennaHorisontalOffset(double antennaHorisontalOffset) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putFloat("ANTENNA_HORISONTAL_OFFSET", (float) antennaHorisontalOffset);
		edit.commit();
	}

	public void setLiquidCapacityUnit(int unitId) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("LIQUID_CAPACITY_UNIT", unitId);
		edit.commit();
	}

	public void setTestGuidanceId(int guidanceId) {
		preferences.edit().putInt("TEST_GUIDANCE_ID", guidanceId).apply();
	}

	public String getFileExportPath() {
		// Refreshes fileExportPath from the file on each call, the same pattern getFileImportPath
		// uses for the import path.
		fileExportPath = preferences.getString("FILE_EXPORT_PATH", "");
		return fileExportPath;
	}

	public int getSelectedTexture() {
		return preferences.getInt("SELECTED_TEXTURE", 0);
	}

	public boolean isEmailRegistration() {
		return emailRegistration;
	}

	public void setAntennaVerticalOffset(double antennaVerticalOffset) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putFloat("ANTENNA_VERTICAL_OFFSET", (float) antennaVerticalOffset);
		edit.commit();
	}

	public void setLiquidDensityUnit(int unitId) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("LIQUID_DESNITY_UNIT", unitId);
		edit.commit();
	}

	public void setGroundTextureId(int variant) {
		preferences.edit().putInt("GROUND_TEXTURE_ID", variant).commit();
	}

	public String getFileImportPath() {
		fileImportPath = preferences.getString("FILE_IMPORT_PATH", "");
		return fileImportPath;
	}

	/**
	 * Opens the "USER_SETTINGS" file by name rather than through the field, so it reads the same
	 * store loadSettings uses. Each entry becomes one line of four spaces, key, colon and value.
	 * Because every line has the same prefix, sorting the lines orders them by key text; for
	 * example, VEHICLE_WIDTH set to 8.0 gives "    VEHICLE_WIDTH: 8.0" followed by a newline.
	 */
	public String getAllSettingsAsText() {
		SharedPreferences prefs = BaseApplication.getAppContext().getSharedPreferences("USER_SETTINGS", Context.MODE_PRIVATE);
		Map<String, ?> keys = prefs.getAll();
		List<String> keyStringList = new ArrayList<>();
		for (Map.Entry<String, ?> entry : keys.entrySet()) {
			// toString on the stored object gives "true", "8.0", "3" or the raw string, which is
			// the form importSetting recognises when these lines are read back as settings.
			keyStringList.add("    " + entry.getKey() + ": " + entry.getValue().toString() + "\n");
		}
		Collections.sort(keyStringList);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < keyStringList.size(); i++) {
			if (!keyStringList.get(i).isEmpty()) {
				sb.append(keyStringList.get(i));
			}
		}

		return sb.toString();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setHeadlandNumberAPlus(int headlandNumberAPlus) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("HEADLAND_NUMBER_A_PLUS", headlandNumberAPlus);
		edit.commit();
	}

	public void setAlarmLowTankLevelValue(float value) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putFloat("ALARM_LOW_TANK_LEVEL_VALUE", value);
		edit.apply();
	}

	public void setTiltFilteringPercent(int tiltFilteringPercent) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("TILT_FILTERING_PERCENT_M3", tiltFilteringPercent);
		edit.commit();
	}

	public String getFolderUri() {
		return preferences.getString("FOLDER_URI", "");
	}

	public SharedPreferences getSharedPreferences() {
		// Returns the "USER_SETTINGS" file, the same store the preferences field holds. Within one
		// process, Context returns the same SharedPreferences instance for a given name, so writes
		// through either are seen by both.
		PreferenceManager.getDefaultSharedPreferences(BaseApplication.getAppContext());
		return BaseApplication.getAppContext().getSharedPreferences("USER_SETTINGS", Context.MODE_PRIVATE);
	}

	public boolean isGsaEnabled() {
		return preferences.getBoolean("IS_GSAENABLED", false);

	}

	public void setApplicationRateUnit(int applicationRateUnit) {
		// APPLICATIONRATE_UNIT is written with commit; getApplicationRateUnit reads it with
		// default 0.
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("APPLICATIONRATE_UNIT", applicationRateUnit);
		edit.commit();
	}

	public void setMachineType(int machineTypeId) {
		preferences.edit().putInt("MACHINE_TYPE", machineTypeId).commit();
	}

	public void setTiltOffsetX(float tiltOffsetX) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putFloat("TILT_OFFSET_X", tiltOffsetX);
		edit.apply();
	}

	public int getGpsGnssConfig() {
		return preferences.getInt("GPS_GNSS_CONFIG", 0);
	}

	public int getSpeedUnit() {
		return speedUnit;
	}

	public boolean isGalileoFix() {
		// IS_GALILEOFIX defaults to true here, unlike IS_GSAENABLED, which defaults to false.
		return preferences.getBoolean("IS_GALILEOFIX", true);
	}

	public void setAreaUnit(int areaUnit) {
		this.areaUnit = areaUnit;
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("AREA_UNIT", areaUnit);
		edit.commit();
	}

	public void setMapType(boolean mapType) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("MAP_TYPE", mapType);
		edit.apply();
	}

	public void setTiltOffsetY(float tiltOffsetY) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putFloat("TILT_OFFSET_Y", tiltOffsetY);
		edit.apply();
	}

	public double getGpsAntennaHeightForTilt() {
		// The 3.08 default is the same as the ANTENNA_HEIGHT_OFFSET default in
		// getAntennaHeightOffset, but the two are separate keys and can diverge once either is
		// set.
		return preferences.getFloat("GPS_ANTENNA_HEIGHT_FOR_TILT", 3.08f);
	}

	public int getHeadlandNumberAbStraight() {
		return preferences.getInt("HEADLAND_NUMBER_AB_STRAIGHT", 2);
	}

	public boolean isHydraulicControlState() {
		return preferences.getBoolean("HYDRAULIC_CONTROL_STATE", false);
	}

	public void setAutosteeringWorkSpeed(int autosteeringWorkSpeed) {
		preferences.edit().putInt("AUTOSTEERING_WORK_SPEED", autosteeringWorkSpeed).apply();
	}

	public void setAlarmMaxBscPressureDeviationPercentage(int value) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("ALARM_MAX_BSC_PRESSURE_DEVIATION_PERCENTAGE_VALUE", value);
		edit.apply();
	}

	public void setTiltReactionTimePercent(int tiltReactionTimePercent) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("TILT_REACTION_TIME_PERCENT", tiltReactionTimePercent);
		edit.commit();
	}

	public boolean isGaugeVisible(GaugeType gaugeType) {
		// Defaults to true, but initGaugeVisibility stores false for its ten gauges during every
		// load, so for those gauges the stored false wins and only other gauge types fall back to
		// true.
		return preferences.getBoolean("GAUGE_" + gaugeType.name(), true);
	}

	public String getSyncEmail() {
		return syncEmail;
	}

	public boolean isInfinityHeadlandPopupEnabled() {
		return preferences.getBoolean("INFINITY_HEADLAND_POPUP_ENABLED", true);
	}

	public void setEnableAutoLogClear(boolean isEnabled) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("ENABLE_AUTO_LOG_CLEAR", isEnabled);
		edit.commit();
	}

	public void setDirtyFlag(boolean dirtyFlag) {
		// Memory only; no key stores the dirty state, so it resets to false on every new instance.
		this.dirtyFlag = dirtyFlag;
	}

	public void setTimeUnit(int timeUnit) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("TIME_UNIT", timeUnit);
		edit.commit();
	}

	public boolean isGaugeVisible(GaugeType gaugeType, boolean isVisibleByDefault) {
		// Same key as the one-argument form, with a caller-chosen default; initGaugeVisibility
		// uses it with false to fix the first-run value.
		return preferences.getBoolean("GAUGE_" + gaugeType.name(), isVisibleByDefault);
	}

	public String getSyncLastTime() {
		return syncLastTime;
	}

	public boolean isJobDateFormatConverted() {
		return preferences.getBoolean("IS_JOB_DATE_FORMAT_CONVERTED_TO_ISOFORMAT", false);
	}

	public void setAutoLogClearPeriod(int autoLogClearPeriod) {
		// Stored with commit, while the matching enable flag uses its own key; both are written
		// again by saveAllSettings.
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("AUTO_LOG_CLEAR_PERIOD", autoLogClearPeriod);
		edit.commit();
	}

	public void setVehicleColor(int vehicleColor) {
		// The key is written from the field rather than the parameter, which holds the same value
		// once the assignment above has run.
		this.vehicleColor = vehicleColor;
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("VEHICLE_COLOR", this.vehicleColor);
		edit.commit();
	}

	public void setUtilsFastAccelerometerDefaultDeviation(float defaultDeviation) {
		// The six UTILS_FAST and UTILS_SMOOTH filter values all use keys ending in _M and are
		// stored with apply. The fast defaults are 0.3 and the smooth defaults are 0.1.
		SharedPreferences.Editor edit = preferences.edit();
		edit.putFloat("UTILS_FAST_ACCELEROMETER_DEFAULT_DEVIATION_M", defaultDeviation);
		edit.apply();
	}

	public boolean isJobLocationsCleanedUp() {
		return preferences.getBoolean("JOBLOCATIONS_CLEANED_UP", false);
	}

	public int getGpsSource() {
		gpsSource = preferences.getInt("GPS_SOURCE", 0);
		// the stored source is overridden while the gyroscope source is forced
		if (useGyroscopeGps) {
			gpsSource = GpsSources.LOCATION_GYROSCOPE_GPS_SOURCE.getCode();
		}

		return gpsSource;
	}

	public boolean isSyncLoggedIn() {
		return syncLoggedIn;
	}

	public boolean isSecondaryTimedFlag() {
		return secondaryTimedFlag;
	}

	/**
	 * Writes each field of the config under the key getAutosteeringConfig reads it from; a null
	 * config writes nothing. Every key gets its own editor and apply, so the in-memory values
	 * change one at a time, and a reader on another thread can see a mix of old and new keys until
	 * the method returns.
	 */
	public void saveAutosteeringConfig(AutoSteeringConfig autosteeringConfig) {
		if (autosteeringConfig == null) {
			return;
		}

		preferences.edit().putInt("AUTOSTEERING_METHOD_M", autosteeringConfig.yawSampleCount).apply();
		preferences.edit().putBoolean("AUTOSTEERING_CONTROL_STATE", autosteeringConfig.isControlEnabled).apply();
		preferences.edit().putFloat("AUTOSTEERING_CONTROL_AHEADDISTANCE_M3", autosteeringConfig.defaultAheadDistanceInMeter).apply();
		preferences.edit().putBoolean("AUTOSTEERING_CONTROL_IS_TEST_GRAPIC_ENABLED_M", autosteeringConfig.isTestGraphicEnabled).apply();
		preferences.edit().putBoolean("AUTOSTEERING_CONTROL_IS_DEBUG_TEST_GRAPHIC_ENABLED", autosteeringConfig.isDebugTestGraphicEnabled).apply();
		// Fields held as doubles are cast to float for storage, so, for example, a value of 0.1
		// comes back as 0.10000000149011612 on the next getAutosteeringConfig.
		preferences.edit().putFloat("AUTOSTEERING_CONTROL_MAX_TURNING_ANGLE_IN_DEGREE", (float) autosteeringConfig.maxTurningAngleInDegree).apply();
		preferences.edit().putFloat("AUTOSTEERING_CONTROL_MIN_TURNING_ANGLE_IN_DEGREE", (float) autosteeringConfig.minTurningAngleInDegree).apply();
		preferences.edit().putFloat("AUTOSTEERING_CONTROL_AXLE_DISTANCE", autosteeringConfig.axleDistance).apply();
		preferences.edit().putBoolean("AUTOSTEERING_CONTROL_IS_DEVELOPER_SETTINGS_ENABLED_M", autosteeringConfig.isDeveloperSettingsEnabled).apply();
		preferences.edit().putFloat("AUTOSTEERING_CONTROL_CV_AXLE_JOINT_DISTANCE", autosteeringConfig.cvAxleJointDistance).apply();
		preferences.edit().putBoolean("AUTOSTEERING_CONTROL_IS_SENSOR_ON_RIGHT_WHEEL_M", autosteeringConfig.isWheelAngleSensorOnRightWheel).apply();
		preferences.edit().putBoolean("AUTOSTEERING_CONTROL_IS_SIDE_SENSOR_MODE_ENABLED_M", autosteeringConfig.useCalibrationCorrectedAngles).apply();
		preferences.edit().putInt("AUTOSTEERING_TURNING_SKIP_LINES", autosteeringConfig.turningSkipLines).apply();
		preferences.edit().putFloat("AUTOSTEERING_TURNING_STRAIGHT_BEFORE_TURN_LENGTH", autosteeringConfig.straightBeforeTurnLength).apply();
		preferences.edit().putInt("AUTOSTEERING_CONTROL_TORQUE", autosteeringConfig.torque).apply();
		preferences.edit().putBoolean("AUTOSTEERING_IS_STALL_ENABLED", autosteeringConfig.isStallEnabled).apply();
		preferences.edit().putInt("ENCODER_TYPE", autosteeringConfig.encoderType).apply();
		preferences.edit().putFloat("AUTOSTEERING_TURNING_DIAMETER", autosteeringConfig.minTurningDiameter).apply();
		preferences.edit().putBoolean("AUTOSTEERING_SHOW_STEERING_CURVE", autosteeringConfig.showSteeringCurve).apply();
		preferences.edit().putBoolean("AUTOSTEERING_SHOW_HEADLAND_TURN_BUTTONS", autosteeringConfig.showHeadlandTurnButtons).apply();
		preferences.edit().putFloat("AUTOSTEERING_NEGATIVE_ANGLE_CORRECTION_VALUE", autosteeringConfig.negativeAngleCorrectionValue).apply();
		preferences.edit().putFloat("AUTOSTEERING_POSITIVE_ANGLE_CORRECTION_VALUE", autosteeringConfig.positiveAngleCorrectionValue).apply();
		preferences.edit().putInt("AUTOSTEERING_MOTOR_SPEED_PERCENT_M1", autosteeringConfig.motorSpeedPercent).apply();
		preferences.edit().putInt("AUTOSTEERING_MOTOR_ACC_SPEED", autosteeringConfig.motorAccSpeed).apply();
		preferences.edit().putInt("AUTOSTEERING_MOTOR_DEC_SPEED", autosteeringConfig.motorDecSpeed).apply();
		preferences.edit().putInt("AUTOSTEERING_MOTOR_NORM_SPEED", autosteeringConfig.motorNormSpeed).apply();
		preferences.edit().putInt("AUTOSTEERING_MOTOR_MAX_NORM_SPEED_M2", autosteeringConfig.motorMaxNormSpeed).apply();
		preferences.edit().putFloat("AUTOSTEERING_AUTO_OFFSET_TRESHOLD_M", autosteeringConfig.wheelAngleSensorAutoOffsetThreshold).apply();
		preferences.edit().putFloat("AUTOSTEERING_DEFAULT_PIVOT_OFFSET_M", (float) autosteeringConfig.defaultPivotOffsetInMeter).apply();
		preferences.edit().putFloat("AUTOSTEERING_MINIMUM_IMPLEMENT_TURNING_DIAMTER", autosteeringConfig.implementMinTurningDiameter).apply();
		preferences.edit().putBoolean("AUTOSTEERING_HAS_TRAILED_IMPLEMENT", autosteeringConfig.hasTrailedImplement).apply();
		preferences.edit().putBoolean("AUTOSTEERING_SKID_COMPENSATION_ENABLED", autosteeringConfig.skidCompensationEnabled).apply();
		preferences.edit().putBoolean("AUTOSTEERING_YAW_OFFSET_ENABLED_M", autosteeringConfig.yawOffsetEnabled).apply();
		preferences.edit().putBoolean("AUTOSTEERING_YAW_OFFSET_WHILE_SKIDDING_ENABLED", autosteeringConfig.yawOffsetWhileSkiddingEnabled).apply();
		preferences.edit().putBoolean("AUTOSTEERING_MANUAL_YAW_OFFSET_ENABLED", autosteeringConfig.manualYawOffsetEnabled).apply();
		preferences.edit().putFloat("AUTOSTEERING_SKIDDING_MULTIPLIER", (float) autosteeringConfig.yawSmoothingFactor).apply();
		preferences.edit().putBoolean("AUTOSTEERING_SCALE_SKIDDING_MULTIPLIER", autosteeringConfig.autoHeadingEnabled).apply();
		preferences.edit().putInt("AUTOSTEERING_STALL_TIMEOUT_M", autosteeringConfig.stallDetectionSensitivity).apply();
		preferences.edit().putBoolean("AUTOSTEERING_IS_RECEVERSE_MOVEMENT_ENABLED_M", autosteeringConfig.isReversMovementDetectionEnabled).apply();
		preferences.edit().putFloat("AUTOSTEERING_MIN_SPEED_M", (float) autosteeringConfig.minSpeed).apply();
		preferences.edit().putFloat("AUTOSTEERING_YO_SAFETY_OFFSET_THRESHOLD", (float) autosteeringConfig.yawSafetyOffsetThreshold).apply();
		preferences.edit().putFloat("AUTOSTEERING_YO_MIN_SPEED", (float) autosteeringConfig.yawMinSpeedInKmPh).apply();
		preferences.edit().putBoolean("AUTOSTEERING_YO_TOASTS_ENABLED", autosteeringConfig.yawToastsEnabled).apply();
		preferences.edit().putFloat("AUTOSTEERING_YO_WHEEL_ANGLE_MULTIPLIER_M2", (float) autosteeringConfig.yawWheelAngleMultiplier).apply();
		preferences.edit().putInt("AUTOSTEERING_YO_ACCEPT_EXTREME_ANGLE_DEVIATION_THRESHOLD_M", autosteeringConfig.yawExtremeAngleDeviationThreshold).apply();
		preferences.edit().putInt("AUTOSTEERING_YO_ACCEPT_MEDIUM_ANGLE_DEVIATION_THRESHOLD_M", autosteeringConfig.yawMediumAngleDeviationThreshold).apply();
		preferences.edit().putInt("AUTOSTEERING_YO_ACCEPT_MEDIUM_TIMEOUT_IN_SEC_M", autosteeringConfig.yawMediumTimeoutInSec).apply();
		preferences.edit().putInt("AUTOSTEERING_YO_ACCEPT_STRONG_TIMEOUT_IN_SEC_M", autosteeringConfig.yawStabilityWindow).apply();
		preferences.edit().putInt("AUTOSTEERING_YO_ACCEPT_EXTREME_TIMEOUT_IN_SEC_M", autosteeringConfig.yawExtremeTimeoutInSec).apply();
		preferences.edit().putFloat("AUTOSTEERING_NASC_SKID_MULTIPLIER", autosteeringConfig.steeringRateLimit).apply();
		preferences.edit().putFloat("AUTOSTEERING_YO_SEN_DISTANCE_IN_METER", (float) autosteeringConfig.sensitiveDistanceInMeter).apply();
		preferences.edit().putInt("AUTOSTEERING_YO_SEN_CALCULATION_PAUSE_IN_SEC", autosteeringConfig.sensitiveCalculationPauseInSec).apply();
		preferences.edit().putFloat("AUTOSTEERING_YO_SEN_DEVIATION_THRESHOLD_IN_METER", (float) autosteeringConfig.sensitiveDeviationThresholdInMeter).apply();
		preferences.edit().putFloat("AUTOSTEERING_YO_SEN_WHEEL_ANGLE_MAX_DIFFERENCE", (float) autosteeringConfig.sensitiveWheelAngleMaxDifference).apply();
		preferences.edit().putFloat("AUTOSTEERING_YO_SEN_SKIDDING_WHEEL_ANGLE_THRESHOLD", (float) autosteeringConfig.sensitiveWheelAngleAvgThreshold).apply();
		preferences.edit().putFloat("AUTOSTEERING_YO_MED_DISTANCE_IN_METER", (float) autosteeringConfig.mediumDistanceInMeter).apply();
		preferences.edit().putInt("AUTOSTEERING_YO_MED_CALCULATION_PAUSE_IN_SEC", autosteeringConfig.mediumCalculationPauseInSec).apply();
		preferences.edit().putFloat("AUTOSTEERING_YO_MED_DEVIATION_THRESHOLD_IN_METER", (float) autosteeringConfig.mediumDeviationThresholdInMeter).apply();
		preferences.edit().putFloat("AUTOSTEERING_YO_MED_WHEEL_ANGLE_MAX_DIFFERENCE", (float) autosteeringConfig.mediumWheelAngleMaxDifference).apply();
		preferences.edit().putFloat("AUTOSTEERING_YO_MED_SKIDDING_WHEEL_ANGLE_THRESHOLD", (float) autosteeringConfig.mediumWheelAngleAvgThreshold).apply();
		preferences.edit().putFloat("AUTOSTEERING_YO_STR_DISTANCE_IN_METER", (float) autosteeringConfig.extremeDistanceInMeter).apply();
		preferences.edit().putInt("AUTOSTEERING_YO_STR_CALCULATION_PAUSE_IN_SEC", autosteeringConfig.extremeCalculationPauseInSec).apply();
		preferences.edit().putFloat("AUTOSTEERING_YO_STR_DEVIATION_THRESHOLD_IN_METER", (float) autosteeringConfig.extremeDeviationThresholdInMeter).apply();
		preferences.edit().putFloat("AUTOSTEERING_YO_STR_WHEEL_ANGLE_MAX_DIFFERENCE", (float) autosteeringConfig.extremeWheelAngleMaxDifference).apply();
		preferences.edit().putFloat("AUTOSTEERING_YO_STR_SKIDDING_WHEEL_ANGLE_THRESHOLD", (float) autosteeringConfig.extremeWheelAngleAvgThreshold).apply();
		preferences.edit().putFloat("AUTOSTEERING_YO_EXT_DISTANCE_IN_METER", (float) autosteeringConfig.veryExtremeDistanceInMeter).apply();
		preferences.edit().putInt("AUTOSTEERING_YO_EXT_CALCULATION_PAUSE_IN_SEC", autosteeringConfig.veryExtremeCalculationPauseInSec).apply();
		preferences.edit().putFloat("AUTOSTEERING_YO_EXT_DEVIATION_THRESHOLD_IN_METER", (float) autosteeringConfig.veryExtremeDeviationThresholdInMeter).apply();
		preferences.edit().putFloat("AUTOSTEERING_YO_EXT_WHEEL_ANGLE_MAX_DIFFERENCE", (float) autosteeringConfig.veryExtremeWheelAngleMaxDifference).apply();
		preferences.edit().putFloat("AUTOSTEERING_YO_EXT_SKIDDING_WHEEL_ANGLE_THRESHOLD", (float) autosteeringConfig.veryExtremeWheelAngleAvgThreshold).apply();
		preferences.edit().putBoolean("AUTOSTEERING_TAKF_ENABLED", autosteeringConfig.kalmanEnabled).apply();
		preferences.edit().putFloat("AUTOSTEERING_TAKF_ROLL", (float) autosteeringConfig.kalmanRoll).apply();
		preferences.edit().putFloat("AUTOSTEERING_TAKF_PROCESS", (float) autosteeringConfig.kalmanProcess).apply();
		preferences.edit().putBoolean("AUTOSTEERING_USE_ANTENNA_VERTICAL_OFFSET_WITHOUT_YAW_SENSOR", autosteeringConfig.useAntennaVerticalOffsetWithoutYawSensor).apply();
		// Mixed-case key, matching the read in getAutosteeringConfig character for character.
		preferences.edit().putInt("TILT_syncTime", autosteeringConfig.tiltSyncTime).apply();
		preferences.edit().putBoolean("AUTOSTEERING_ANGLE_CORRECTION_ENABLED", autosteeringConfig.angleCorrectionEnabled).apply();
		preferences.edit().putFloat("AUTOSTEERING_AC_MAX_ANGLE_M2", (float) autosteeringConfig.kalmanMaxAngle).apply();
		preferences.edit().putFloat("AUTOSTEERING_AC_SAMPL_LENGTH_M", (float) autosteeringConfig.kalmanSampleLength).apply();
		preferences.edit().putFloat("AUTOSTEERING_AC_DEVIATION_THRESHOLD_M3", (float) autosteeringConfig.kalmanDeviationThreshold).apply();
		preferences.edit().putFloat("AUTOSTEERING_AC_PAUSE_IN_SEC_M", (float) autosteeringConfig.kalmanPauseInSec).apply();
		preferences.edit().putFloat("AUTOSTEERING_AC_SMALL_CORRECTION", (float) autosteeringConfig.kalmanSmallCorrection).apply();
		preferences.edit().putFloat("AUTOSTEERING_AC_STRONG_CORRECTION", (float) autosteeringConfig.kalmanStrongCorrection).apply();
		preferences.edit().putFloat("AUTOSTEERING_HM_ANGLE_THRESHOLD_M", (float) autosteeringConfig.headingMatcherAngleThreshold).apply();
		preferences.edit().putFloat("AUTOSTEERING_HM_DISTANCE_THRESHOLD", (float) autosteeringConfig.headingMatcherDistanceThreshold).apply();
		preferences.edit().putFloat("AUTOSTEERING_HM_MAX_SPEED", (float) autosteeringConfig.headingMatcherRangeMultiplier).apply();
		preferences.edit().putFloat("AUTOSTEERING_HM_ANGLE_MULTIPLIER", (float) autosteeringConfig.headingMatcherAngleMultiplier).apply();
		preferences.edit().putFloat("AUTOSTEERING_HM_NULL_MAKER_THRESHOLD", (float) autosteeringConfig.headingMatcherAngleNullMakerThreshold).apply();
		preferences.edit().putBoolean("AUTOSTEERING_USE_LEGACY_PCAN_METHOD_M2", autosteeringConfig.useLegacyPCANMethod).apply();
		preferences.edit().putBoolean("AUTOSTEERING_DEV_PANEL_ENABLED_M2", autosteeringConfig.legacySteeringFlag).apply();
		preferences.edit().putBoolean("AUTOSTEERING_TILT_LOG_RECORDER_ENABLED", autosteeringConfig.experimentalSteeringFlag).apply();
		preferences.edit().putBoolean("AUTOSTEERING_ENABLE_IMPLEMENT_LINK", autosteeringConfig.enableImplementLink).apply();
		preferences.edit().putBoolean("AUTOSTEERING_ENABLE_NO_RTK_AUTOSTEERING_LINK", autosteeringConfig.trailingImplementCorrection).apply();
		preferences.edit().putBoolean("AUTOSTEERING_INVERT_WHEEL_ANGLE_SENSOR", autosteeringConfig.invertWheelAngleSensor).apply();
		preferences.edit().putFloat("WANS_AS_OFFSET_DISTANCE", (float) autosteeringConfig.wansApproximateOffsetterDistanceThreshold).apply();
		preferences.edit().putFloat("WANS_AS_OFFSET_DEVIATION", (float) autosteeringConfig.wansApproximateOffsetterDeviationThreshold).apply();
		preferences.edit().putFloat("WANS_SS_OFFSET_DISTANCE", (float) autosteeringConfig.wansSensitiveOffsetterDistanceThreshold).apply();
		preferences.edit().putFloat("WANS_SS_OFFSET_DEVIATION", (float) autosteeringConfig.wansSensitiveOffsetterDeviationThreshold).apply();
		preferences.edit().putFloat("WANS_ESS_OFFSET_DISTANCE_M3", (float) autosteeringConfig.wansExtraSensitiveOffsetterDistanceThreshold).apply();
		preferences.edit().putFloat("WANS_ESS_OFFSET_DEVIATION_M3", (float) autosteeringConfig.wansExtraSensitiveOffsetterDeviationThreshold).apply();
		preferences.edit().putFloat("AUTOSTEERING_MINIMUM_FIXED_AHEAD_DISTANCE", (float) autosteeringConfig.minFixedAhead).apply();
		preferences.edit().putFloat("AUTOSTEERING_MAXIMUM_FIXED_AHEAD_DISTANCE", (float) autosteeringConfig.maxFixedAhead).apply();
		preferences.edit().putFloat("AUTOSTEERING_WANS_A_ACCEPTATION_THRESHOLD", (float) autosteeringConfig.wansAAcceptationThreshold).apply();
		preferences.edit().putFloat("AUTOSTEERING_WANS_S_ACCEPTATION_THRESHOLD", (float) autosteeringConfig.wansSAcceptationThreshold).apply();
		preferences.edit().putFloat("AUTOSTEERING_WANS_ES_ACCEPTATION_THRESHOLD", (float) autosteeringConfig.wansESAcceptationThreshold).apply();
		preferences.edit().putFloat("AUTOSTEERING_EFFICIENCY_MONITOR_MAX_DISTANCE", (float) autosteeringConfig.efficiencyMonitorMaxValue).apply();
		preferences.edit().putFloat("AUTOSTEERING_EFFICIENCY_MONITOR_PATH_LENGTH", (float) autosteeringConfig.efficiencyMonitorPathLength).apply();
	}

	public void setAlarmAutosteerDeviationValue(float value) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putFloat("ALARM_AUTOSTEER_DEVIATION_VALUE", value);
		edit.apply();
	}

	public void setUtilsFastDefaultPosFactor(float defaultPosFactor) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putFloat("UTILS_FAST_DEFAULT_POS_FACTOR_M", defaultPosFactor);
		edit.apply();
	}

	/**
	 * Reads each setting and writes it straight back, so keys that existed only as inline defaults
	 * become stored values, and cached fields such as vehicle width, colours, units and sync data
	 * overwrite whatever the file held. Many of these setters use commit, which writes
	 * synchronously, so the whole method blocks while dozens of file writes run in turn.
	 */
	public void saveAllSettings() {
		setAutomotive(isAutomotive());
		setGalileoFix(isGalileoFix());
		setGsaEnabled(isGsaEnabled());
		setSyncEmail(getSyncEmail());
		setSyncPassword(getSyncPassword());
		setSyncLoggedIn(isSyncLoggedIn());
		setSyncLastTime(getSyncLastTime());
		setVehicleWidth(getVehicleWidth());
		setCenterOffset(getCenterOffset());
		setAntennaDistance(getAntennaDistance());
		setAllowedOverlap(getAllowedOverlap());
		// Rewrites the stored position of the selected model; if no model is selected, the id is
		// -1, nothing matches, every item is cleared and DISPLAY_TRACTOR_MODEL keeps its old
		// value.
		selectTractorModel(getSelectedTractorModelId());
		setGpsGnssConfig(getGpsGnssConfig());
		setLengthUnit(getLengthUnit());
		setSpeedUnit(getSpeedUnit());
		setImplementSpeedUnit(getImplementSpeedUnit());
		setAreaUnit(getAreaUnit());
		setVehicleColor(getVehicleColor());
		setLineColor(getLineColor());
		setGroundColor(getGroundColor());
		setOverlapColor(getOverlapColor());
		// Reads NAVIGATION_MODE from the file, not the field, so afterwards the cached
		// navigationMode matches the file.
		setNavigationMode(getNavigationModeSetting());
		setCameraFixedToMachine(getCameraFixedToMachine());
		setNavigationViewModeValue(getNavigationViewMode());
		setEmailRegistration(isEmailRegistration());
		setBluetoothDeviceName(getBluetoothDeviceName());
		setBluetoothDeviceAddress(getBluetoothDeviceAddress());
		setBluetoothDeviceAddressValidity(getBluetoothDeviceAddressValidity());
		setDemoDataSavedToDb(isDemoDataSavedToDb());
		setFileExportPath(getFileExportPath());
		setFileImportPath(getFileImportPath());
		// The two camera arrays hold three values each, in the order the matching setter takes
		// them, so indexes 0, 1 and 2 go back to the same three keys.
		float[] values3d = getView3dCameraPosition();
		setView3dCameraPosition(values3d[0], values3d[1], values3d[2]);
		float[] values2d = getView2dCameraPosition();
		setView2dCameraPosition(values2d[0], values2d[1], values2d[2]);
		setView3dCameraPositionEnabled(isView3dCameraPositionEnabled());
		setAntennaHeightOffset(getAntennaHeightOffset());
		setAntennaVerticalOffset(getAntennaVerticalOffset());
		setAntennaHorisontalOffset(getAntennaHorisontalOffset());
		// Converts the stored visibility int back into a boolean, so any stored value other than
		// VISIBLE is rewritten as INVISIBLE.
		setNavigationSupportArrowEnabled(getNavigationSupportArrowState() == S3GlobalDefinitions.VISIBLE);
		setNtripServerBackupIp(getNtripServerBackupIp());
		setNtripServerIp(getNtripServerIp());
		setNtripServerBackupPort(getNtripServerBackupPort());
		setNtripServerPort(getNtripServerPort());
		setNtripMountpoint(getNtripMountpoint());
		setNtripUsername(getNtripUsername());
		setNtripPassword(getNtripPassword());
		setNtripMountpointExtra(getNtripMountpointExtra());
		setMlist(getMlist());
		setElist(getElist());
		// With MANLOCLIST unset, the getter gives three zeros and the setter then stores
		// "0.0;0.0;0.0", so the key exists from this point on.
		setManualLocationList(getManualLocationList());
		setSsid(getSsid());
		setPressureUnit(getPressureUnit());
		setTimeUnit(getTimeUnit());
		setLiquidCapacityUnit(getLiquidCapacityUnit());
		setVolumeUnit(getVolumeUnit());
		setModelId(getModelId());
		setEnableAutoLogClear(isEnableAutoLogClear());
		setAutoLogClearPeriod(getAutoLogClearPeriod());

		setSbasEnabled(isSbasEnabled());
		setNodeSbasEnabled(isNodeSbasEnabled());
		setPrn1Number(getPrn1Number());
		setPrn2Number(getPrn2Number());
		setPrnAreaPosition(getPrnAreaPosition());
		setGpsUpdateRatePosition(getGpsUpdateRatePositionValue());
		setHydraulicControlState(isHydraulicControlState());
		setHydraulicControlConfig(getHydraulicControlConfig());
		setHydraulicAutomationOpenConfig(getHydraulicAutomationOpenConfig());
		setHydraulicAutomationCloseConfig(getHydraulicAutomationCloseConfig());
		setActivationCode(getActivationCode());
		setMachineType(getMachineType());
		setVehicleJointMachineDistance(getVehicleJointMachineDistance());
		setVehicleJointTractorDistance(getVehicleJointTractorDistance());
		setSelectedTexture(getSelectedTexture());
		setReverseMovementEnabled(isReverseMovementEnabled());
		setAlarmReverseMovementDetectionSoundId(getAlarmReverseMovementDetectionSoundId());
		setHeadingAPlusAngle(getHeadingAPlusAngle());
		setHeadingAPlusMultiAngle(getHeadingAPlusMultiAngle());
		setHeadlandNumberAbStraight(getHeadlandNumberAbStraight());
		setHeadlandNumberAbCurve(getHeadlandNumberAbCurve());
		setHeadlandNumberAPlus(getHeadlandNumberAPlus());
		setNavigationLineIndexingEnabled(isNavigationLineIndexingEnabled());
		setDatabaseVacuumed(isDatabaseVacuumed());
		setAlarmFieldLeaveEnabled(isAlarmFieldLeaveEnabled());
		setAlarmFieldLeaveDistance(getAlarmFieldLeaveDistance());
		setAlarmFieldLeaveSoundId(getAlarmFieldLeaveSoundId());
		setAlarmStallDetectEnabled(isAlarmStallDetectEnabled());
		setAlarmStallDetectSoundId(getAlarmStallDetectSoundId());
		setAlarmStopSteeringSoundId(getAlarmStopSteeringSoundId());
		setStepLineModeAuto(isStepLineModeAuto());
		setGpsAntennaHeightForTilt(getGpsAntennaHeightForTilt());
		// setAutosteeringControlState and saveAutosteeringConfig both write
		// AUTOSTEERING_CONTROL_STATE with the same value read from the file, so the second write
		// leaves it unchanged.
		setAutosteeringControlState(isAutosteeringControlState());
		saveAutosteeringConfig(getAutosteeringConfig());
		// The menu config is written back with its current values, so showGpsSource does not
		// change and saveMenuVisibilityConfig leaves the advanced config flag alone; the next line
		// then reads that flag after this call.
		saveMenuVisibilityConfig(getMenuVisibilityConfig());
		setAdvancedConfigEnabled(isAutosteeringAdvancedConfigEnabled());
		setUtilsFastAccelerometerDefaultDeviation(getUtilsFastAccelerometerDefaultDeviation());
		setUtilsFastDefaultVelFactor(getUtilsFastDefaultVelFactor());
		setUtilsFastDefaultPosFactor(getUtilsFastDefaultPosFactor());
		setUtilsSmoothAccelerometerDefaultDeviation(getUtilsSmoothAccelerometerDefaultDeviation());
		setUtilsSmoothDefaultVelFactor(getUtilsSmoothDefaultVelFactor());
		setUtilsSmoothDefaultPosFactor(getUtilsSmoothDefaultPosFactor());
		// setUnitLabel only sets the field, so this line stores nothing in the file.
		setUnitLabel(getUnitLabel());
		setTiltOffsetX(getTiltOffsetX());
		setTiltOffsetY(getTiltOffsetY());
		setTiltFilteringPercent(getTiltFilteringPercent());
		setTiltReactionTimePercent(getTiltReactionTimePercent());
		setJobLocationsCleanedUp(isJobLocationsCleanedUp());
		setRecentlyUsedConfiguration(getRecentlyUsedConfigurationName(), getRecentlyUsedConfigurationFileName());
		setTestGuidanceId(getTestGuidanceId());
		setAlarmRtkConnectionLossEnabled(isAlarmRtkConnectionLossEnabled());
		setAlarmRtkConnectionLossSoundId(getAlarmRtkConnectionLossSoundId());
		setLegacyHeadlandModeEnabled(isLegacyHeadlandModeEnabled());
		setInfinityHeadlandPopupEnabled(isInfinityHeadlandPopupEnabled());
		// Popup state has no key, so this line only reassigns the field to itself.
		setPopupShown(isPopupShown());
		setAlarmObstacleEnabled(isAlarmObstacleEnabled());
		setAlarmObstacleSoundId(getAlarmObstacleSoundId());
		setGroundTextureId(getGroundTextureId());

		setAutoWheelAngleOffsetEnabled(isAutoWheelAngleOffsetEnabled());
		setAutoWheelAngleOffsetPause(getAutoWheelAngleOffsetPause());
		setAutosteeringAggressiveness(getAutosteeringAggressiveness());
		setAutosteeringWorkSpeed(getAutosteeringWorkSpeed());

		setAlarmBscPressureOverloadDetectEnabled(isAlarmBscPressureOverloadDetectEnabled());
		setAlarmBscPressureDeviationDetectEnabled(isAlarmBscPressureDeviationDetectEnabled());
		setAlarmBscLowTankLevelDetectEnabled(isAlarmBscLowTankLevelDetectEnabled());
		setAlarmLowSpeedDetectEnabled(isAlarmLowSpeedDetectEnabled());

		setAlarmBscPressureOverloadSoundId(getAlarmBscPressureOverloadSoundId());
		setAlarmBscPressureDeviationSoundId(getAlarmBscPressureDeviationSoundId());
		setAlarmBscLowTankLevelSoundId(getAlarmBscLowTankLevelSoundId());
		setAlarmLowSpeedSoundId(getAlarmLowSpeedSoundId());

		setAlarmLowTankLevelValue(getAlarmLowTankLevelValue());
		setAlarmMaxBscPressureDeviationPercentage(getAlarmMaxBscPressureDeviationPercentage());
		setFolderUri(getFolderUri());
		setJobDateFormatConverted(isJobDateFormatConverted());

		setAlarmAutosteerDeviationDetectEnabled(isAlarmAutosteerDeviationDetectEnabled());
		setAlarmAutosteerDeviationDetectSoundId(getAlarmAutosteerDeviationDetectSoundId());
		setAlarmAutosteerDeviationValue(getAlarmAutosteerDeviationValue());
		setEncoderType(getEncoderType());
		setMapType(isMapType());
		setRtkErrorPopupEnabled(isRtkErrorPopupEnabled());
	}

	public int getGroundColor() {
		return groundColor;
	}

	public String getSyncPassword() {
		return syncPassword;
	}

	public boolean isLegacyHeadlandModeEnabled() {
		return preferences.getBoolean("LEGACY_HEADLAND_MODE_ENABLED", false);
	}

	public void setAutoWheelAngleOffsetEnabled(boolean enabled) {
		// Paired with getAutoWheelAngleOffsetPause, whose key carries an _M suffix that this
		// enable key does not.
		preferences.edit().putBoolean("AUTO_WHEEL_ANGLE_OFFSET_ENABLED", enabled).apply();
	}

	public void setNavigationLineIndexingEnabled(boolean isEnabled) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("IS_NAVIGATION_LINE_INDEXING_ENABLED", isEnabled);
		edit.commit();
	}

	public void setUtilsFastDefaultVelFactor(float defaultVelFactor) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putFloat("UTILS_FAST_DEFAULT_VEL_FACTOR_M", defaultVelFactor);
		edit.apply();
	}

	public void setAdvancedConfigEnabled(boolean advancedConfigEnabled) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("AUTOSTEERING_ENABLE_ADVANCED_CONFIG", advancedConfigEnabled);
		edit.apply();
	}

	public String getHydraulicAutomationCloseConfig() {
		return preferences.getString("HYDRAULIC_AUTOMATION_CLOSE_CONFIG", "");
	}

	public int getTestGuidanceId() {
		return preferences.getInt("TEST_GUIDANCE_ID", 0);
	}

	public boolean isMapType() {
		return preferences.getBoolean("MAP_TYPE", false);
	}

	public void setAutoWheelAngleOffsetPause(int autoWheelAngleOffsetPause) {
		preferences.edit().putInt("AUTO_WHEEL_ANGLE_OFFSET_PAUSE_M", autoWheelAngleOffsetPause).apply();
	}

	public void setNavigationMode(int navigationMode) {
		// The field is updated before the write, and loadSettings reads the same key into it on
		// the next load.
		this.navigationMode = navigationMode;
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("NAVIGATION_MODE", this.navigationMode);
		edit.commit();
	}

	public void setUtilsSmoothAccelerometerDefaultDeviation(float defaultDeviation) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putFloat("UTILS_SMOOTH_ACCELEROMETER_DEFAULT_DEVIATION_M", defaultDeviation);
		edit.apply();
	}

	public void doNothing() {
	}

	public String getHydraulicAutomationOpenConfig() {
		return preferences.getString("HYDRAULIC_AUTOMATION_OEPN_CONFIG", "");
	}

	public int getGroundTextureId() {
		// An unset key falls back to the id of GroundTexture3DTypes.D8, read from that enum on
		// each call.
		return preferences.getInt("GROUND_TEXTURE_ID", GroundTexture3DTypes.D8.getId());
	}

	public boolean isDirtyFlag() {
		return dirtyFlag;
	}

	public void setAutomotive(boolean automotive) {
		preferences.edit().putBoolean("IS_AUTOMOTIVE", automotive).apply();
	}

	public void setNavigationSupportArrowEnabled(boolean navigationSupportArrowEnabled) {
		SharedPreferences.Editor edit = preferences.edit();
		// Stored as an int visibility constant rather than a boolean, so readers of this key must
		// use getInt; getBoolean on it would throw ClassCastException.
		edit.putInt("IS_NAVIGATION_SUPPORT_ARROW_ENABLED", navigationSupportArrowEnabled ? S3GlobalDefinitions.VISIBLE : S3GlobalDefinitions.INVISIBLE);
		edit.commit();
	}

	public void setUtilsSmoothDefaultPosFactor(float defaultPosFactor) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putFloat("UTILS_SMOOTH_DEFAULT_POS_FACTOR_M", defaultPosFactor);
		edit.apply();
	}

	/**
	 * Defaults of 0, 41 and -1.3 under TOPX, TOPY and TOPZ; setView2dCameraPosition writes its
	 * angleX, angleY and zoom parameters to those keys in that order.
	 */
	public float[] getView2dCameraPosition() {
		float[] vals = new float[]{
				preferences.getFloat("VIEW_2D_CAMERA_POSITION_TOPX", 0f)
				, preferences.getFloat("VIEW_2D_CAMERA_POSITION_TOPY", 41f)
				, preferences.getFloat("VIEW_2D_CAMERA_POSITION_TOPZ", -1.3f)
		};
		return vals;
	}

	public String getHydraulicControlConfig() {
		return preferences.getString("HYDRAULIC_CONTROL_CONFIG", "");
	}

	public int getTiltFilteringPercent() {
		return preferences.getInt("TILT_FILTERING_PERCENT_M3", 95);
	}

	public int getNavigationSupportArrowState() {
		// Any stored value other than VISIBLE, including values outside the two constants, is
		// returned as INVISIBLE.
		int ret = preferences.getInt("IS_NAVIGATION_SUPPORT_ARROW_ENABLED", S3GlobalDefinitions.VISIBLE);
		if (ret == S3GlobalDefinitions.VISIBLE) {
			return S3GlobalDefinitions.VISIBLE;
		}
		return S3GlobalDefinitions.INVISIBLE;
	}

	public void setAutosteeringAggressiveness(float value) {
		preferences.edit().putFloat("AUTOSTEERING_AGGRESSIVENESS", value).apply();
	}

	public void setNavigationViewModeValue(int navigationViewMode) {
		// Field and NAVIGATION_VIEW_MODE are updated together; loadSettings reads the key back
		// with default 0.
		this.navigationViewMode = navigationViewMode;
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("NAVIGATION_VIEW_MODE", this.navigationViewMode);
		edit.commit();
	}

	public void setUtilsSmoothDefaultVelFactor(float defaultVelFactor) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putFloat("UTILS_SMOOTH_DEFAULT_VEL_FACTOR_M", defaultVelFactor);
		edit.apply();
	}

	/**
	 * Defaults of 0, -17.4 and 35 under ANGX, ANGY and DIST, in the order setView3dCameraPosition
	 * takes its three parameters.
	 */
	public float[] getView3dCameraPosition() {
		float[] vals = new float[]{
				preferences.getFloat("VIEW_3D_CAMERA_POSITION_ANGX", 0f)
				, preferences.getFloat("VIEW_3D_CAMERA_POSITION_ANGY", -17.4f)
				, preferences.getFloat("VIEW_3D_CAMERA_POSITION_DIST", 35f)
		};
		return vals;
	}

	public int getImplementSpeedUnit() {
		return implementSpeedUnit;
	}

	public float getTiltOffsetX() {
		return preferences.getFloat("TILT_OFFSET_X", 0f);
	}

	public boolean isNewVersionPopupShown(String versionName) {
		// One key per version: the name is appended with no separator, so each version's popup
		// state is stored independently, and an unset key counts as shown.
		return preferences.getBoolean("NEW_VERSION_PUPUP" + versionName, true);
	}

	public void setAutosteeringControlState(boolean isControlEnabled) {
		preferences.edit().putBoolean("AUTOSTEERING_CONTROL_STATE", isControlEnabled).apply();
	}

	public void setNewVersionPopupShown(String versionName, boolean shown) {
		preferences.edit().putBoolean("NEW_VERSION_PUPUP" + versionName, shown).apply();
	}

	public void setCenterOffset(double centerOffset) {
		// Widened back to double by loadSettings, which passes the stored float into this setter
		// and so rewrites the key on every load.
		this.centerOffset = centerOffset;
		SharedPreferences.Editor edit = preferences.edit();
		edit.putFloat("CENTER_OFFSET", (float) centerOffset);
		edit.commit();
	}

	public double getHeadingAPlusAngle() {
		return preferences.getFloat("HEADING_A_PLUS_ANGLE", 0f);
	}

	public boolean isNavigationLineIndexingEnabled() {
		return preferences.getBoolean("IS_NAVIGATION_LINE_INDEXING_ENABLED", true);
	}

	public float getTiltOffsetY() {
		return preferences.getFloat("TILT_OFFSET_Y", 0f);
	}

	public boolean isNodeSbasEnabled() {
		return preferences.getBoolean("IS_NODE_SBAS_ENABLED", false);
	}

	/**
	 * Mirror of loadSectionControlConfig: each value goes to the key that method reads it from,
	 * and a null argument writes nothing. As in saveAutosteeringConfig, each key is applied
	 * through its own editor.
	 */
	public void saveSectionControlConfig(BSCConfigurationSingleton section) {
		if (section == null) {
			return;
		}

		preferences.edit().putBoolean("IS_SECTION_CONTROL_ENABLED", section.isActive()).apply();
		preferences.edit().putInt("SECTION_CONTROL_NUMBER", section.getSectionCount()).apply();
		preferences.edit().putInt("SECTION_CONTROL_MODE_INT", section.getVariants().getCode()).apply();
		preferences.edit().putString("SECTION_CONTROL_SECTION_WIDTHS", section.getSectionString()).apply();
		preferences.edit().putFloat("SECTION_CONTROL_SECTION_TOTAL_WIDTH", section.getSprayerWidth()).apply();
		// Stores the nozzle's shape type under NOZZLE_TYPE, which loadSectionControlConfig then
		// uses as a position in the nozzle list.
		preferences.edit().putInt("NOZZLE_TYPE", section.getNozzle().getShapeType()).apply();
		preferences.edit().putFloat("DISTANCE_BETWEEEN_NOZZLES", (float) section.getRateFactor()).apply();
		preferences.edit().putFloat("INITIAL_TANK_LIQUID_LEVEL", section.getStartOffset()).apply();
		preferences.edit().putFloat("ACTUAL_TANK_LIQUID_LEVEL", section.getLeftOffset()).apply();
		preferences.edit().putFloat("SPRAYER_APP_RATE", section.getScaleA()).apply();
		preferences.edit().putInt("BSC_FLOWMETER_IMPULSE_PER_LITER", section.getStartSection()).apply();
		preferences.edit().putFloat("DENSITY_LEVEL", section.getScaleB()).apply();
		preferences.edit().putInt("SC_OVERLAP_PERCENT_ID", section.getLapCount()).apply();
		preferences.edit().putFloat("MANUAL_PRESSURE_VALUE", section.getDelayA()).apply();
		preferences.edit().putFloat("SECTION_ON_DELAY", section.getDelayB()).apply();
		preferences.edit().putFloat("SECTION_OFF_DELAY", section.getDelayC()).apply();
		preferences.edit().putInt("BSC_REGULATION_DYNAMIC_IN_PERCENT", section.getMaxSections()).apply();
		preferences.edit().putBoolean("AUTO_MASTER_DISABLED", section.isReverseOrder()).apply();
		preferences.edit().putFloat("REGULATION_MIN_SPEED", (float) section.getSmoothing()).apply();
		preferences.edit().putFloat("LAST_WIFI_FIRMWARE_NEW", section.getThreshold()).apply();
		preferences.edit().putBoolean("IS_BSC_IMPLEMENT_SWITCH_ENABLED", section.isMasterEnabled()).apply();
		preferences.edit().putBoolean("IS_BSC_IMPLEMENT_SWITCH_INVERTED", section.isSplitMode()).apply();
		preferences.edit().putBoolean("IS_BSC_MAIN_SECTION_INVERTED", section.isOverrideMode()).apply();
		preferences.edit().putBoolean("IS_BSC_SECTIONS_INVERTED", section.isSectionsLocked()).apply();
		preferences.edit().putBoolean("IS_BSC_REGULATOR_INVERTED", section.isWideMode()).apply();
		preferences.edit().putBoolean("IS_BSC_FLOW_BYPASS_ENABLED", section.isInvertSections()).apply();
		preferences.edit().putFloat("MAX_PRESSURE_VALUE", (float) section.getWidthScale()).apply();
		preferences.edit().putFloat("MIN_PRESSURE_VALUE", (float) section.getRangeA()).apply();
		preferences.edit().putFloat("FORCED_SPRY_PRESSURE_VALUE", (float) section.getRangeB()).apply();
		preferences.edit().putFloat("TIMED_FORCED_SPRY_TIME", (float) section.getRangeC()).apply();
		preferences.edit().putFloat("TIMED_FORCED_SPRY_SPEED", (float) section.getRangeD()).apply();
		preferences.edit().putBoolean("SWITCH_SECTIONS_WITH_MAIN", section.isAutoSwitch()).apply();
	}

	public void setNodeSbasEnabled(boolean nodeSbasEnabled) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("IS_NODE_SBAS_ENABLED", nodeSbasEnabled);
		edit.commit();
	}

	public void setVehicleJointMachineDistance(double value) {
		preferences.edit().putFloat("VEHICLE_JOINT_MACHINE_DISTANCE", (float) value).commit();
	}

	public double getHeadingAPlusMultiAngle() {
		return preferences.getFloat("HEADING_A_PLUS_MULTI_ANGLE", 0f);
	}

	public long getSecondaryTimedFlagTime() {
		return secondaryTimedFlagTime;
	}

	public int getTiltReactionTimePercent() {
		return preferences.getInt("TILT_REACTION_TIME_PERCENT", 5);
	}

	public boolean isPopupShown() {
		return popupShown;
	}

	public void setBssid(String bssid) {
		// Stored as raw text with commit; getBssidAddress parses it, so text that is not a valid
		// MAC address makes that getter throw.
		preferences.edit().putString("BSSID", bssid).commit();
	}

	/**
	 * Joins the values with ";" using Double's text form, for example {47.5, 19.0, 120.0} becomes
	 * "47.5;19.0;120.0". The array must hold at least one element, because index 0 is read before
	 * the loop.
	 */
	public void setManualLocationList(Double[] manualLocations) {
		SharedPreferences.Editor edit = preferences.edit();
		String appended = manualLocations[0] + "";
		for (int i = 1; i < manualLocations.length; i++) {
			appended += ";" + manualLocations[i];
		}

		edit.putString("MANLOCLIST", appended);
		edit.commit();
	}

	public void setVehicleJointTractorDistance(double value) {
		preferences.edit().putFloat("VEHICLE_JOINT_TRACTOR_DISTANCE", (float) value).commit();
	}

	public String getActivationCode() {
		return activationCode;
	}

	public int getLengthUnit() {
		return lengthUnit;
	}

	public int getTimeUnit() {
		return preferences.getInt("TIME_UNIT", 1);
	}

	public boolean isRtkErrorPopupEnabled() {
		return preferences.getBoolean("IS_RTK_ERROR_POPUP_ENABLED", true);
	}

	public void setBluetoothDeviceAddressValidity(Boolean bluetoothDeviceAddressValidity) {
		// The field keeps the boxed value, but putBoolean unboxes it, so a null argument throws
		// NullPointerException after the field has already been set to null.
		this.bluetoothDeviceAddressValid = bluetoothDeviceAddressValidity;
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("BLUETOOTH_DEVICE_ADDRESS_VALIDITY", bluetoothDeviceAddressValidity);
		edit.commit();
	}

	public void setNtripMountpoint(String value) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("NTRIP_MOUNTPOINT", value);
		edit.commit();
	}

	public void setVehicleWidth(double vehicleWidth) {
		// Field first, then the file; loadSettings calls this on every load, so VEHICLE_WIDTH is
		// always present afterwards.
		this.vehicleWidth = vehicleWidth;
		SharedPreferences.Editor edit = preferences.edit();
		edit.putFloat("VEHICLE_WIDTH", (float) vehicleWidth);
		edit.commit();
	}

	public int getAlarmBscLowTankLevelSoundId() {
		return preferences.getInt("ALARM_BSC_LOW_TANK_LEVEL_SOUND_ID", -1);
	}

	public int getLineColor() {
		return lineColor;
	}

	public float getUtilsFastAccelerometerDefaultDeviation() {
		return preferences.getFloat("UTILS_FAST_ACCELEROMETER_DEFAULT_DEVIATION_M", 0.3f);
	}

	public boolean isTimedFlag() {
		return timedFlag;
	}

	public void setCameraFixedToMachine(int cameraFixedToMachine) {
		// Field and key change together; loadSettings reads the key back into the field with
		// default 1.
		this.cameraFixedToMachine = cameraFixedToMachine;
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("CAMERA_FIXED_TO_MACHINE", this.cameraFixedToMachine);
		edit.commit();
	}

	/**
	 * Joins the sizes with ";", so {200, 400} becomes "200;400" and an empty array stores "",
	 * which getElist turns back into an empty array.
	 */
	public void setElist(Integer[] tankSizes) {
		SharedPreferences.Editor edit = preferences.edit();
		String appended = "";
		if (tankSizes.length > 0) {
			appended = tankSizes[0] + "";
		}

		for (int i = 1; i < tankSizes.length; i++) {
			appended += ";" + tankSizes[i];
		}

		edit.putString("ELIST", appended);
		edit.commit();
	}

	public void setVolumeUnit(int unit) {
		SharedPreferences.Editor edit = preferences.edit();
		// VOLUME_UNIT and LIQUID_CAPACITY_UNIT are separate keys, each with default 0.
		edit.putInt("VOLUME_UNIT", unit);
		edit.commit();
	}

	public int getAlarmBscPressureDeviationSoundId() {
		return preferences.getInt("ALARM_BSC_PRESSURE_DEVIATION_SOUND_ID", -1);
	}

	public int getLiquidCapacityUnit() {
		return preferences.getInt("LIQUID_CAPACITY_UNIT", 0);
	}

	public float getUtilsFastDefaultPosFactor() {
		return preferences.getFloat("UTILS_FAST_DEFAULT_POS_FACTOR_M", 0.3f);
	}

	public boolean isReverseMovementEnabled() {
		return preferences.getBoolean("IS_REVERSE_MOVEMENT_ENABLED", true);
	}

	public void setUnitLabel(String unitLabel) {
		// Memory only: there is no key for the label, so it is empty after each new instance until
		// set again.
		this.unitLabel = unitLabel;
	}

	public void setNtripMountpointExtra(int value) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("NTRIP_MOUNTPOINT_EXTRA", value);
		edit.commit();
	}

	public void setSsid(String value) {
		// Stored with commit and read back by getSsid with an empty default.
		preferences.edit().putString("SSID", value).commit();
	}

	public int getAlarmBscPressureOverloadSoundId() {
		return preferences.getInt("ALARM_BSC_PRESSURE_OVERLOAD_SOUND_ID", -1);
	}

	public int getLiquidDensityUnit() {
		// The key is spelled LIQUID_DESNITY_UNIT, and setLiquidDensityUnit writes the same
		// spelling.
		return preferences.getInt("LIQUID_DESNITY_UNIT", 0);
	}

	public float getUtilsFastDefaultVelFactor() {
		return preferences.getFloat("UTILS_FAST_DEFAULT_VEL_FACTOR_M", 0.3f);
	}

	public boolean isSbasEnabled() {
		return preferences.getBoolean("IS_SBAS_ENABLED", true);
	}

	public void setHeadlandNumberAbCurve(int headlandNumberAbCurve) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("HEADLAND_NUMBER_AB_CURVE", headlandNumberAbCurve);
		edit.commit();
	}

	/**
	 * Joins with ";", so an entry that itself contains ";" reads back from getMlist as several
	 * entries, and trailing empty entries are dropped by split: {"a", ""} is stored as "a;" and
	 * reads back as {"a"}.
	 */
	public void setMlist(String[] mList) {
		SharedPreferences.Editor edit = preferences.edit();
		String appended = "";
		if (mList.length > 0) {
			appended = mList[0] + "";
			for (int i = 1; i < mList.length; i++) {
				appended += ";" + mList[i];
			}
		}

		edit.putString("MLIST", appended);
		edit.commit();
	}

	/**
	 * Runs at the end of every loadSettings, including the first one from the constructor and
	 * those after resetSettings and importSettings.
	 */
	public abstract void onSettingsLoaded();

	public int getAlarmLowSpeedSoundId() {
		return preferences.getInt("ALARM_LOW_SPEED_SOUND_ID", -1);
	}

	public String getLogFilesPath() {
		// Builds the log folder path under the app's external files directory; this method does
		// not create the folder.
		return BaseApplication.getAppContext().getExternalFilesDir(null).getAbsolutePath() + "/LogFiles";
	}

	public float getUtilsSmoothAccelerometerDefaultDeviation() {
		return preferences.getFloat("UTILS_SMOOTH_ACCELEROMETER_DEFAULT_DEVIATION_M", 0.1f);
	}

	public boolean isSaveAllSharedPreferences() {
		return preferences.getBoolean("SAVE_ALL_SHARED_PREFERENCES", false);
	}

	public void setDatabaseVacuumed(boolean isVacuumed) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("IS_DATABASE_VACUUMED", isVacuumed);
		edit.commit();
	}

	public void setNtripPassword(String value) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("NTRIP_PASSWORD", value);
		edit.commit();
	}

	public int getAlarmAutosteerDeviationDetectSoundId() {
		return preferences.getInt("ALARM_AUTOSTEER_DEVIATION_DETECT_SOUND_ID", -1);
	}

	public float getAlarmLowTankLevelValue() {
		return preferences.getFloat("ALARM_LOW_TANK_LEVEL_VALUE", 5f);
	}

	public float getUtilsSmoothDefaultPosFactor() {
		return preferences.getFloat("UTILS_SMOOTH_DEFAULT_POS_FACTOR_M", 0.1f);
	}

	public boolean isStepLineModeAuto() {
		return preferences.getBoolean("IS_STEP_LINE_MODE_AUTO", true);
	}

	public void setSettingsLoaded(boolean settingsLoaded) {
		// The only writer of settingsLoaded; the flag keeps whatever the caller last passed.
		this.settingsLoaded = settingsLoaded;
	}

	public void setNtripServerBackupIp(String value) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("NTRIP_SERVER_BACKUP_IP", value);
		edit.commit();
	}

	public int getAlarmObstacleSoundId() {
		return preferences.getInt("ALARM_OBSTACLE_SOUND_ID", -1);
	}

	public int getMachineType() {
		// MACHINE_TYPE is written with commit by setMachineType and defaults to 0 here.
		return preferences.getInt("MACHINE_TYPE", 0);
	}

	public float getUtilsSmoothDefaultVelFactor() {
		return preferences.getFloat("UTILS_SMOOTH_DEFAULT_VEL_FACTOR_M", 0.1f);
	}

	/**
	 * Final, so subclasses cannot change the loading order. The steps are: open the file, restore
	 * the tractor selection, fix gauge defaults, load the cached fields, then run the hook.
	 * Because some steps go through setters, each load also writes a few keys back with commit.
	 */
	public final void loadSettings() {
		preferences = BaseApplication.getAppContext().getSharedPreferences("USER_SETTINGS", Context.MODE_PRIVATE);

		// The stored value is a list position, not an id; with the key unset, position 1 selects
		// the second model on a fresh install.
		int selectedModelId = preferences.getInt("DISPLAY_TRACTOR_MODEL", 1);
		for (TractorModelItem item : tractorModels) {
			item.setSelected(false);
		}
		// The stored position must lie within the four models the constructor adds, 0 to 3, or get
		// throws IndexOutOfBoundsException and loading stops here.
		tractorModels.get(selectedModelId).setSelected(true);
		// Runs before the fields below are loaded; it writes the ten gauge keys, so they exist
		// from the first load on.
		initGaugeVisibility();

		// Going through the setters rather than assigning the fields writes CENTER_OFFSET and
		// VEHICLE_WIDTH back with commit on every load.
		setCenterOffset(preferences.getFloat("CENTER_OFFSET", 0f));
		setVehicleWidth(preferences.getFloat("VEHICLE_WIDTH", defaultVehicleWidth));

		navigationMode = preferences.getInt("NAVIGATION_MODE", NavigationMode.NAVIGATION_MODE_AB_STRAIGHT.getValue());

		lengthUnit = preferences.getInt("LENGTH_UNIT", 0);
		speedUnit = preferences.getInt("SPEED_UNIT", 0);
		implementSpeedUnit = preferences.getInt("IMPLEMENT_SPEED_UNIT", 0);
		areaUnit = preferences.getInt("AREA_UNIT", 0);

		vehicleColor = preferences.getInt("VEHICLE_COLOR", 0);
		groundColor = preferences.getInt("GROUND_COLOR", 0);
		overlapColor = preferences.getInt("OVERLAP_COLOR", 0);

		appExitCounter = preferences.getInt("APP_EXIT_COUNTER", 0);
		cameraFixedToMachine = preferences.getInt("CAMERA_FIXED_TO_MACHINE", 1);
		navigationViewMode = preferences.getInt("NAVIGATION_VIEW_MODE", 0);
		emailRegistration = preferences.getBoolean("EMAIL_REGISTRATION", false);
		bluetoothDeviceName = preferences.getString("BLUETOOTH_DEVICE_NAME", "");
		bluetoothDeviceAddress = preferences.getString("BLUETOOTH_DEVICE_ADDRESS", "");
		bluetoothDeviceAddressValid = preferences.getBoolean("BLUETOOTH_DEVICE_ADDRESS_VALIDITY", false);

		preferences.getInt("SECTION_CONTROL_NUMBER", 8);
		preferences.getInt("SECTION_CONTROL_MODE_INT", 0);

		syncEmail = preferences.getString("SYNC_EMAIL", "");
		syncPassword = preferences.getString("SYNC_PASSWORD", "");
		syncLoggedIn = preferences.getBoolean("SYNC_LOGGEDIN", false);
		// The default here is an empty string, which replaces the field's "-" initializer whenever
		// no sync time has been stored.
		syncLastTime = preferences.getString("SYNC_LASTTIME", "");

		activationCode = preferences.getString("ACTIVATION_CODE", "");

		// The hook runs last, so an override sees every cached field already loaded from the file.
		onSettingsLoaded();
	}

	/**
	 * Reads each of the ten gauges with a default of false and writes the result back. On the
	 * first run this stores false for all ten, and later runs rewrite the stored values unchanged.
	 * After this, the one-argument isGaugeVisible returns false for these gauges until they are
	 * shown.
	 */
	public final void initGaugeVisibility() {
		setGaugeVisible(GaugeType.AVG_SPEED, isGaugeVisible(GaugeType.AVG_SPEED, false));
		setGaugeVisible(GaugeType.TARGET_APPLICATION_RATE, isGaugeVisible(GaugeType.TARGET_APPLICATION_RATE, false));
		setGaugeVisible(GaugeType.MEASURED_APPLICATION_RATE, isGaugeVisible(GaugeType.MEASURED_APPLICATION_RATE, false));
		setGaugeVisible(GaugeType.NOZZLE_TYPE, isGaugeVisible(GaugeType.NOZZLE_TYPE, false));
		setGaugeVisible(GaugeType.TANK_LEVEL, isGaugeVisible(GaugeType.TANK_LEVEL, false));
		setGaugeVisible(GaugeType.PRESSURE, isGaugeVisible(GaugeType.PRESSURE, false));
		setGaugeVisible(GaugeType.FLOW, isGaugeVisible(GaugeType.FLOW, false));
		setGaugeVisible(GaugeType.WHEEL_ANGLE, isGaugeVisible(GaugeType.WHEEL_ANGLE, false));
		setGaugeVisible(GaugeType.PITCH, isGaugeVisible(GaugeType.PITCH, false));
		setGaugeVisible(GaugeType.ROLL, isGaugeVisible(GaugeType.ROLL, false));
	}

	public void setDemoDataSavedToDb(boolean dataSavedToDb) {
		// The field and IS_DEMO_DATA_SAVED_TO_DB change together, and isDemoDataSavedToDb reads
		// the key back into the field.
		demoDataSavedToDb = dataSavedToDb;
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("IS_DEMO_DATA_SAVED_TO_DB", demoDataSavedToDb);
		edit.commit();
	}

	public void setNtripServerBackupPort(int value) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("NTRIP_SERVER_BACKUP_PORT", value);
		edit.commit();
	}

	public int getAlarmRtkConnectionLossSoundId() {
		return preferences.getInt("ALARM_RTK_CONNECTION_LOSS_SOUND_ID", -1);
	}

	public int getAlarmMaxBscPressureDeviationPercentage() {
		return preferences.getInt("ALARM_MAX_BSC_PRESSURE_DEVIATION_PERCENTAGE_VALUE", 10);
	}

	public double getCenterOffset() {
		return centerOffset;
	}

	public void setView2dCameraPosition(float angleX, float angleY, float zoom) {
		// The angleX, angleY and zoom parameters go to the TOPX, TOPY and TOPZ keys, which
		// getView2dCameraPosition returns in the same order; all three are written in one commit.
		SharedPreferences.Editor edit = preferences.edit();
		edit.putFloat("VIEW_2D_CAMERA_POSITION_TOPX", angleX);
		edit.putFloat("VIEW_2D_CAMERA_POSITION_TOPY", angleY);
		edit.putFloat("VIEW_2D_CAMERA_POSITION_TOPZ", zoom);
		edit.commit();
	}

	public void setEmailRegistration(boolean emailRegistration) {
		this.emailRegistration = emailRegistration;
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("EMAIL_REGISTRATION", emailRegistration);
		edit.commit();
	}

	public void setNtripServerIp(String value) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("NTRIP_SERVER_IP", value);
		edit.commit();
	}

	public int getAlarmStallDetectSoundId() {
		return preferences.getInt("ALARM_STALL_DETECT_SOUND_ID", -1);
	}

	public int getVehicleColor() {
		return vehicleColor;
	}

	public double getVehicleJointMachineDistance() {
		return preferences.getFloat("VEHICLE_JOINT_MACHINE_DISTANCE", 0f);
	}

	public void setView3dCameraPosition(float angleX, float angleY, float zoom) {
		// One editor and one commit for the three keys, so the file never holds a partly updated
		// 3D camera position.
		SharedPreferences.Editor edit = preferences.edit();
		edit.putFloat("VIEW_3D_CAMERA_POSITION_ANGX", angleX);
		edit.putFloat("VIEW_3D_CAMERA_POSITION_ANGY", angleY);
		edit.putFloat("VIEW_3D_CAMERA_POSITION_DIST", zoom);
		edit.commit();
	}

	public void setModelId(int modelId) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("MODEL_ID", modelId);
		edit.commit();
	}

	public void setNtripServerPort(int value) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("NTRIP_SERVER_PORT", value);
		edit.commit();
	}

	public int getAlarmStopSteeringSoundId() {
		return preferences.getInt("ALARM_STOP_STEERING_SOUND_ID", 93);
	}

	public float getAlarmAutosteerDeviationValue() {
		return preferences.getFloat("ALARM_AUTOSTEER_DEVIATION_VALUE", 0.5f);
	}

	public double getVehicleJointTractorDistance() {
		return preferences.getFloat("VEHICLE_JOINT_TRACTOR_DISTANCE", 0f);
	}

	/**
	 * Infers the type from the text alone, and the order of the tests decides it. Exact "true" or
	 * "false" becomes a boolean; digits, a dot and digits become a float; an optionally signed run
	 * of digits becomes an int; anything else becomes a string. For example "-0.5" is a float,
	 * "12" an int, and "True", ".5" and "1e3" all become strings. Readers must use the getter that
	 * matches the inferred type, because SharedPreferences throws ClassCastException on a type
	 * mismatch.
	 */
	public void importSetting(String name, String value) {
		SharedPreferences.Editor editor = preferences.edit();
		try {
			if (value.matches("true|false")) {
				editor.putBoolean(name, value.equals("true"));
				String logMsg = "boolean - key: " + name + ", value: " + value;

			} else if (value.matches("^-?([0-9]+)\\.([0-9]+)")) {
				editor.putFloat(name, Float.parseFloat(value));
				String logMsg = "float - key: " + name + ", value: " + value;

			} else if (value.matches("^-?\\d+$")) {
				// An integer too large for int, such as "3000000000", passes the pattern but makes
				// parseInt throw; the catch below then runs before apply, so nothing is stored for
				// that key.
				editor.putInt(name, Integer.parseInt(value));
				String logMsg = "int - key: " + name + ", value: " + value;

			} else {
				editor.putString(name, value);
				String logMsg = "string - key: " + name + ", value: " + value;

			}
			editor.apply();
		} catch (Exception e) {
			e.printStackTrace();
			String logMsg = "save imported setting error: " + e.getMessage();
		}
	}

	public void setEncoderType(int encoderType) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("ENCODER_TYPE", encoderType);
		edit.apply();
	}

	public void setNtripUsername(String value) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("NTRIP_USERNAME", value);
		edit.commit();
	}

	public double getAllowedOverlap() {
		return preferences.getFloat("ALLOWED_OVERLAP", 0f);
	}

	public int getNavigationModeSetting() {
		return preferences.getInt("NAVIGATION_MODE", NavigationMode.NAVIGATION_MODE_AB_STRAIGHT.getValue());
	}

	public double getVehicleWidth() {
		return vehicleWidth;
	}

	/**
	 * Stores the value with an explicit type code: "s" string, "f" float, "i" int, "b" boolean. An
	 * unknown code puts nothing, so apply commits an empty edit. For "b", only the exact text
	 * "true" gives true, so "TRUE" or "1" are stored as false.
	 */
	public void importTypedSetting(String name, String type, String value) {
		SharedPreferences.Editor editor = preferences.edit();
		try {
			if (type.equals("s")) {
				editor.putString(name, value);
			}
			if (type.equals("f")) {
				// A parse failure here, such as "abc" with type "f", throws before apply and is
				// caught below, so the key keeps its previous value.
				editor.putFloat(name, Float.parseFloat(value));
			}
			if (type.equals("i")) {
				editor.putInt(name, Integer.parseInt(value));
			}
			if (type.equals("b")) {
				editor.putBoolean(name, value.equals("true"));
			}

			editor.apply();

			String logMsg = "conf-deb: key: " + name + ", value: " + value;

		} catch (Exception e) {
			e.printStackTrace();
			String logMsg = "save imported setting error: " + e.getMessage();
		}
	}

	public void setAlarmFieldLeaveDistance(float distance) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putFloat("ALARM_FIELD_LEAVE_DISTANCE", distance);
		edit.apply();
	}

	public void setPopupShown(boolean popupShown) {
		this.popupShown = popupShown;
	}

	public double getAntennaDistance() {
		return preferences.getFloat("ANTENNA_DISTANCE", 2f);
	}

	public Class getNavigationServiceClass() {
		return NavigationService.class;
	}

	public int getVolumeUnit() {
		return preferences.getInt("VOLUME_UNIT", 0);
	}

	public void setView3dCameraPositionEnabled(boolean enabled) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("VIEW_3D_CAMERA_POSITION_ENABLED", enabled);
		edit.commit();
	}

	public void setAlarmFieldLeaveSoundId(int soundId) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("ALARM_FIELD_LEAVE_SOUND_ID", soundId);
		edit.apply();
	}

	/**
	 * A null builder writes nothing. If the stored showGpsSource differs from the new value, the
	 * advanced config flag is switched off before the new flags are written, and each flag then
	 * goes to the same key getMenuVisibilityConfig reads.
	 */
	public void saveMenuVisibilityConfig(DrawerMenuBuilder drawerMenuBuilder) {
		if (drawerMenuBuilder == null) {
			return;
		}

		// The old value must be read before the write of the same key below replaces it. An unset
		// key counts as false here, matching the default in getMenuVisibilityConfig.
		boolean originalGpsSourceValue = preferences.getBoolean("OPTIONS_MENU_CONFIG_VISIBILITY_AUTOSTEERING2", false);
		// True exactly when the old and new values differ, for example stored false with the new
		// value true; when they are equal, the advanced config flag is left as it is.
		if ((originalGpsSourceValue && !drawerMenuBuilder.showGpsSource) || (!originalGpsSourceValue && drawerMenuBuilder.showGpsSource)) {
			setAdvancedConfigEnabled(false);
		}

		preferences.edit().putBoolean("OPTIONS_MENU_CONFIG_VISIBILITY_OVERLAP", drawerMenuBuilder.showFeedback).apply();
		preferences.edit().putBoolean("OPTIONS_MENU_CONFIG_VISIBILITY_GAUGES", drawerMenuBuilder.showSettings).apply();
		preferences.edit().putBoolean("OPTIONS_MENU_CONFIG_VISIBILITY_GPS_SOURCE", drawerMenuBuilder.showSync).apply();
		preferences.edit().putBoolean("OPTIONS_MENU_CONFIG_VISIBILITY_SIZE_AND_ALIGNMENT", drawerMenuBuilder.showLogout).apply();
		preferences.edit().putBoolean("OPTIONS_MENU_CONFIG_VISIBILITY_ANTENNA_OFFSET", drawerMenuBuilder.showExport).apply();
		preferences.edit().putBoolean("OPTIONS_MENU_CONFIG_VISIBILITY_SECTION_CONTROL", drawerMenuBuilder.showImport).apply();
		preferences.edit().putBoolean("OPTIONS_MENU_CONFIG_VISIBILITY_MANUAL_VALVE_CONTROL", drawerMenuBuilder.showBscOptions).apply();
		preferences.edit().putBoolean("OPTIONS_MENU_CONFIG_VISIBILITY_AUTOSTEERING", drawerMenuBuilder.showCalibration).apply();
		preferences.edit().putBoolean("OPTIONS_MENU_CONFIG_VISIBILITY_AUTOSTEERING2", drawerMenuBuilder.showGpsSource).apply();
		preferences.edit().putBoolean("OPTIONS_MENU_CONFIG_VISIBILITY_HYDRAULIC_CONTROL", drawerMenuBuilder.showProsolus).apply();
		preferences.edit().putBoolean("OPTIONS_MENU_CONFIG_VISIBILITY_GUIDANCE_MODE", drawerMenuBuilder.showReports).apply();
		preferences.edit().putBoolean("OPTIONS_MENU_CONFIG_VISIBILITY_DISPLAY", drawerMenuBuilder.showMap).apply();
		preferences.edit().putBoolean("OPTIONS_MENU_CONFIG_VISIBILITY_SEND_LOG", drawerMenuBuilder.showSensors).apply();
		preferences.edit().putBoolean("OPTIONS_MENU_CONFIG_VISIBILITY_LICENSING", drawerMenuBuilder.showRegistration).apply();
		preferences.edit().putBoolean("OPTIONS_MENU_CONFIG_VISIBILITY_HELP_AND_ABOUT", drawerMenuBuilder.showAbout).apply();
		preferences.edit().putBoolean("OPTIONS_MENU_CONFIG_VISIBILITY_ALARMS", drawerMenuBuilder.showDemo).apply();
		preferences.edit().putBoolean("OPTIONS_MENU_CONFIG_VISIBILITY_CONFIGURATIONS", drawerMenuBuilder.showHelp).apply();
	}

	public double getAntennaHeightOffset() {
		// Default of 3.08 when ANTENNA_HEIGHT_OFFSET is unset; setAntennaHeightOffset narrows the
		// double to float on write.
		return preferences.getFloat("ANTENNA_HEIGHT_OFFSET", 3.08f);
	}

	public int getNavigationViewMode() {
		return navigationViewMode;
	}

	public double getReservedOffset() {
		// Fixed value here; the method is not final, so a subclass can return its own.
		return -2.5;
	}

	public void setHeadingAPlusAngle(double angle) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putFloat("HEADING_A_PLUS_ANGLE", (float) angle);
		edit.commit();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setOverlapColor(int overlapColor) {
		this.overlapColor = overlapColor;
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("OVERLAP_COLOR", overlapColor);
		edit.commit();
	}

	public double getAntennaHorisontalOffset() {
		return preferences.getFloat("ANTENNA_HORISONTAL_OFFSET", 0f);
	}

	public Double[] getManualLocationList() {
		// An unset or empty list returns three zeros rather than an empty array. Otherwise each
		// ";"-separated part is parsed with Double.valueOf, so "47.5;19.0;120.0" gives three
		// elements, and a part that is not a number throws NumberFormatException.
		String storedList = preferences.getString("MANLOCLIST", "");
		if (storedList.equals("")) {
			return new Double[]{0d, 0d, 0d};
		}

		Double[] ret;
		String[] splitStr = storedList.split(";");
		ret = new Double[splitStr.length];
		for (int i = 0; i < splitStr.length; i++) {
			ret[i] = Double.valueOf(splitStr[i]);
		}

		return ret;
	}

	public String getSsid() {
		return preferences.getString("SSID", "");
	}

	/**
	 * Address and port of the section controller that BetterWifi opens once the Wi-Fi is joined.
	 */
	public String getBscControllerAddress() {
		return preferences.getString("BSC_CONTROLLER_ADDRESS", "192.168.4.1");
	}

	public void setBscControllerAddress(String value) {
		preferences.edit().putString("BSC_CONTROLLER_ADDRESS", value).commit();
	}

	public int getBscControllerPort() {
		return preferences.getInt("BSC_CONTROLLER_PORT", 333);
	}

	public void setBscControllerPort(int value) {
		preferences.edit().putInt("BSC_CONTROLLER_PORT", value).commit();
	}

	public void setHeadingAPlusMultiAngle(double angle) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putFloat("HEADING_A_PLUS_MULTI_ANGLE", (float) angle);
		edit.commit();
	}

	public void setEnabledWithLabel(boolean enabled, String label) {
		this.enabled = enabled;
	}

	public void setPressureUnit(int unitId) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("PRESSURE_UNIT", unitId);
		edit.commit();
	}

	public double getAntennaVerticalOffset() {
		return preferences.getFloat("ANTENNA_VERTICAL_OFFSET", 0f);
	}

	public String getNtripMountpoint() {
		return preferences.getString("NTRIP_MOUNTPOINT", "");
	}

	public boolean isSimulated() {
		// Fixed result here; as a non-final method, a subclass can override it.
		return false;
	}

	public void setActivationCode(String activationCode) {
		// Field and ACTIVATION_CODE change together, and loadSettings reads the key back with an
		// empty default.
		this.activationCode = activationCode;
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("ACTIVATION_CODE", this.activationCode);
		edit.commit();
	}

	public void setFileExportPath(String fileExportPath) {
		this.fileExportPath = fileExportPath;
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("FILE_EXPORT_PATH", fileExportPath);
		edit.commit();
	}

	public void setPrn1Number(int value) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("PRN1_NUMBER", value);
		edit.commit();
	}

	public int getHeadlandNumberAPlus() {
		return preferences.getInt("HEADLAND_NUMBER_A_PLUS", 2);
	}

	public Integer[] getElist() {
		// Unlike getManualLocationList, an unset key gives an empty array. Each part is parsed
		// with Integer.valueOf, so a part that is not an integer throws NumberFormatException.
		String eList = preferences.getString("ELIST", "");
		if (eList.equals("")) {
			return new Integer[]{};
		}

		String[] eListSplit = eList.split(";");
		Integer[] retList = new Integer[eListSplit.length];
		for (int i = 0; i < eListSplit.length; i++) {
			retList[i] = Integer.valueOf(eListSplit[i]);
		}

		return retList;
	}

	/**
	 * Each triple holds the key in first, a type code or an empty string in second, and the value
	 * text in third. An empty code sends the pair to the inferring importSetting, and any other
	 * code goes to importTypedSetting. One loadSettings at the end refreshes the cached fields and
	 * reruns the hook, and because apply updates memory at once, the reload sees every imported
	 * value.
	 */
	public void importSettings(ArrayList<RgbColor<String, String, String>> list) {
		for (int i = 0; i < list.size(); i++) {
			RgbColor<String, String, String> s = list.get(i);
			if (list.get(i).second.equals("")) {
				importSetting(s.first, s.third);
			} else {
				importTypedSetting(s.first, s.second, s.third);
			}
		}
		loadSettings();
	}

	public void setAlarmBscLowTankLevelDetectEnabled(boolean isEnabled) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("ALARM_BSC_LOW_TANK_LEVEL_DETECT_ENABLED", isEnabled);
		edit.apply();
	}

	public void setFileImportPath(String fileImportPath) {
		this.fileImportPath = fileImportPath;
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("FILE_IMPORT_PATH", fileImportPath);
		edit.commit();
	}

	public void setPrn2Number(int value) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("PRN2_NUMBER", value);
		edit.commit();
	}

	public int getReservedValue() {
		// Fixed result here; not final, so a subclass may supply another value.
		return 0;
	}

	public int getNtripMountpointExtra() {
		return preferences.getInt("NTRIP_MOUNTPOINT_EXTRA", 1);
	}

	public void incrementAppExitCounter() {
		// Starts from the value loadSettings read, so with 4 stored the counter becomes 5 and is
		// committed at once.
		appExitCounter++;
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("APP_EXIT_COUNTER", appExitCounter);
		edit.commit();
	}

	public void setAlarmBscLowTankLevelSoundId(int soundId) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("ALARM_BSC_LOW_TANK_LEVEL_SOUND_ID", soundId);
		edit.apply();
	}

	public void setFolderUri(String path) {
		// Stored with apply and read back by getFolderUri with an empty default.
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("FOLDER_URI", path);
		edit.apply();
	}

	public void setRtkErrorPopupEnabled(boolean rtkErrorPopupEnabled) {
		preferences.edit().putBoolean("IS_RTK_ERROR_POPUP_ENABLED", rtkErrorPopupEnabled).apply();
	}

	public int getApplicationRateUnit() {
		return preferences.getInt("APPLICATIONRATE_UNIT", 0);
	}

	public String[] getMlist() {
		// An unset or empty key gives an empty array; otherwise split removes trailing empty
		// parts, as setMlist's comment shows.
		String mList = preferences.getString("MLIST", "");
		if (mList.equals("")) {
			return new String[]{};
		}

		String[] mListSplit = mList.split(";");
		return mListSplit;
	}

	public void setAlarmBscPressureDeviationDetectEnabled(boolean isEnabled) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("ALARM_BSC_PRESSURE_DEVIATION_DETECT_ENABLED", isEnabled);
		edit.apply();
	}

	public void setGpsGnssConfig(int config) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("GPS_GNSS_CONFIG", config);
		edit.commit();
	}

	/**
	 * The same editor is applied twice. Each apply writes the changes put so far, so both keys end
	 * up stored, the name first and then the file name.
	 */
	public void setRecentlyUsedConfiguration(String name, String fileName) {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("RECENTLY_USED_CONFIGURATION_NAME", name).apply();
		edit.putString("RECENTLY_USED_CONFIGURATION_FILE_NAME", fileName).apply();
	}

	public enum VERSION {
		PRO,
		MAIN,
		BUZ,
		PROSOLUS,
		BOGBALLE,
		ALTEK,
		MAIN_USA,
		RSPILOT,
		SKSPRAYER,
		ORCHARD
	}
}
