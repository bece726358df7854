/*
 * Turns fixes from a selectable location provider into broadcasts of raw, tilt-corrected,
 * Kalman-filtered and blended positions. start reads user settings, builds two Kalman filters and
 * a heading tracker, then runs handleState, whose init sequence calls setGpsSource to create the
 * provider and attach a fix callback before starting a 100 ms Timer that polls updateLocation. The
 * callback does the per-fix work: metric conversion, tilt correction, feeding both Kalman filters
 * and blending their outputs. updateLocation reads the primary filter's result under lock and
 * re-broadcasts it at reduced rates. Both paths share the fields of one instance, and stop
 * releases the provider and cancels the timer.
 */
package hu.ralnovik.coordinategenerator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privotor.display.S3GlobalDefinitions;

import hu.ralnovik.calc.CalculatorChain;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.singletons.NavigationVariablesSingleton;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;
import hu.ralnovik.variant.VariantSpecificFunctions;

import java.util.Timer;
import java.util.TimerTask;

import math.geom2d.Point2D;

import mit.location.manager.lib.Services.KalmanLocationService;

import unnamed.AutosteeringSyncHelper;
import unnamed.CalculatorObserver;
import unnamed.DirectionTracker;
import unnamed.GpsMessageNames;
import unnamed.HeadingEstimator;
import unnamed.JobItem;
import unnamed.KalmanFilter;
import unnamed.LocationCallback;
import unnamed.LocationProvider;
import unnamed.ParcelablePoint;

public class LocationProviderService
{
	/**
	 * Created on the first getInstance call and reused afterwards, so a Context passed later is
	 * ignored.
	 */
	public static LocationProviderService instance;
	/**
	 * The location provider.
	 */
	public static LocationProvider activeSource = null;
	
	/**
	 * Provider type chosen by start from user settings and used by the init sequence in
	 * handleState.
	 */
	public GpsSources source;
	
	/**
	 * Set true at the end of start and false at the beginning of stop.
	 */
	public boolean running = false;
	// Scheduler for the location service.
	public Timer scheduler = null;
	
	// Data synchronization lock.
	public final Object lock = new Object();
	
	// Counters
	public long updateCount = 0;
	
	// Job
	public JobItem job;
	
	/**
	 * The context only matters on the first call, when the constructor registers its receivers
	 * with it.
	 */
	public static LocationProviderService getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new LocationProviderService(context);

		}
		
		return instance;
	}
	
	/**
	 * Registers the calculator observer and three local receivers (tilt offset, log toggle,
	 * direction rotation); of these, stop unregisters only tiltOffsetReceiver, and start
	 * re-registers it.
	 */
	public LocationProviderService(Context context)
	{
		this.context = context;
		
		FileLog.i("LocationProviderService", "LocationProviderService instanced");
		
		CalculatorChain.getInstance().addCalculator(calculatorListener);

		//LOCALIZATION FOR TILT CALIBRATION
		LocalBroadcastManager.getInstance(context).registerReceiver(tiltOffsetReceiver,IntentFilters.TILT_CALIBRATION_OFFSET_INTENT.getFilter());
		LocalBroadcastManager.getInstance(context).registerReceiver(logToggleReceiver,IntentFilters.AS_TILT_LOG_TOGGLE_INTENT.getFilter());

		LocalBroadcastManager.getInstance(context).registerReceiver(rotateReceiver,IntentFilters.ROTATE_DIRECTION_BUTTON_PRESSED.getFilter());
	}
	
	// Application level context to which bind the service.
	public final Context context;

	/**
	 * Verifies if the service is running.
	 * @return <code>true</code> if the service is running.
	 */
	public boolean isRunning()
	{
		return running;
	}
	
	// Last coordinates from location listener
	public double longitude = 0.0;
	public double latitude = 0.0;
	
	// Coordinate system calculator.
	public final CalculatorObserver calculatorListener = new CalculatorObserver();

	/**
	 * Stops the service.
	 */
	public void stop()
	{
		// Clears running first, then detaches the observer, releases the provider, announces
		// shutdown with LOCATION_PROVIDER_SHUTDOWN_INTENT and cancels polling.
		running = false;
		FileLog.i("LocationProviderService","onDestroy");
		
		// unregister the listener
		CalculatorChain.getInstance().removeCalculator(calculatorListener);

		if(activeSource != null)
		{
			activeSource.release();
		}
		

		Intent intent = IntentFilters.LOCATION_PROVIDER_SHUTDOWN_INTENT
				.createIntent();
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		
		LocalBroadcastManager.getInstance(context).unregisterReceiver(tiltOffsetReceiver);

		// stopScheduler nulls the field, so after 200 ms the field is cleared only if it still
		// holds this old timer; a timer created by a start call in the meantime is kept.
		final Timer stoppedScheduler = scheduler;
		stopScheduler();
		
		// new Handler() binds to the calling thread's Looper, so stop must run on a thread that
		// has one, such as the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(scheduler == stoppedScheduler) {
					scheduler = null;
				}
			}
		}, 200);

		// Free memory
		activeSource = null;
		// The shared meter calculator is released after the provider reference is dropped.
		MeterCoordinateSystemCalculator.getInstance().release();
	}
	
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	/**
	 * Created in start from the Smooth and Fast user settings; the callback feeds both, while
	 * updateLocation reads only the primary one.
	 */
	public KalmanLocationService primaryKalman;
	public KalmanLocationService secondaryKalman;
	/**
	 * jumpValidator screens fixes before they enter the Kalman filters; coordinateValidator checks
	 * the primary filter's output in updateLocation.
	 */
	public final CoordinateValidator jumpValidator = new CoordinateValidator();
	public final CoordinateValidator coordinateValidator = new CoordinateValidator();
	public final KalmanFilter speedFilter = new KalmanFilter();
	public final HeadingEstimator headingFilter = new HeadingEstimator();
	/**
	 * Last drawn point of each test path, so each drawTestPath call draws on from the previous
	 * point.
	 */
	public Point2D fusedPath = null;
	public Point2D primaryPath = null;
	public Point2D secondaryPath = null;
	/**
	 * Passed back into headingSmoother.update on the next fix; each fix overwrites it twice, first
	 * from headingSmoother and then from headingFilter.
	 */
	public double bearing;
	/**
	 * Set from headingSmoother.getOutputHeading on each real fix.
	 */
	public double turnRate;
	//Tilt calibration

	public float tiltOffsetX = 0;
	public float tiltOffsetY = 0;
	/**
	 * Selects the LeanCorrection instance; start loads it from the tilt reaction time setting.
	 */
	public int leanCorrectionId = 1;
	/**
	 * Passed to applyCorrection; start loads it from the antenna height offset setting.
	 */
	public double leanParameter = 0.0;
	/**
	 * Created in start; updateLocation and the callback use it without a null check, so start must
	 * run before they do.
	 */
	public DirectionTracker headingSmoother = null;
	/**
	 * Counts fixes carrying raw tilt, so that a TILT_MESSAGE goes out on every fifth one.
	 */
	public int tiltSampleCount = 0;
	/**
	 * Time of the last fix rejected by jumpValidator; 0 means none since start.
	 */
	public long lastInvalidTime = 0;
	/**
	 * Copy of the previous corrected fix, used for the back bearing, the acceleration and the map
	 * scale.
	 */
	public Location previousLocation = null;
	/**
	 * Previous endpoints of the drawn navigation and tilt lines, so each draw joins the last point
	 * to the new one.
	 */
	public double navLineX = 0;
	public double navLineY = 0;
	public double tiltLineX = 0;
	public double tiltLineY = 0;
	/**
	 * Flipped by each AS_TILT_LOG_TOGGLE broadcast; when true, each tilt fix is logged.
	 */
	public boolean logEnabled = false;

	public final BroadcastReceiver logToggleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			logEnabled = !logEnabled;
		}
	};

	/**
	 * Performs location update.
	 */
	public final void updateLocation()
	{
		// Runs on the Timer thread every 100 ms, and lock keeps overlapping calls from
		// interleaving; nothing happens until a provider is set.
		synchronized(lock)
		{
			if(activeSource == null)
			{
				return;
			}
			// Raw fix from the provider; kl below is the primary Kalman output read in the same
			// poll.
			Location l = activeSource.fetchLocation();
			Location kl = null;
			Point2D klMM = null;
			
			if(primaryKalman != null) {
				kl = primaryKalman.getLastFilteredLocation(); 
			}
			if( l != null ) {
				// Only a fix that moved by more than 1e-9 degrees in latitude or longitude counts,
				// so repeated polls of the same fix neither advance updateCount nor the broadcast
				// rates derived from it.
				if( Math.abs(l.getLatitude() - latitude) > 1e-9  || Math.abs(l.getLongitude() - longitude) > 1e-9 ) { 
					longitude = l.getLongitude();
					latitude = l.getLatitude();

					++updateCount;
					
					if(kl != null) { 
						// Converts the filtered fix to the local meter grid used in every
						// broadcast.
						klMM = MeterCoordinateSystemCalculator
								.getInstance()
								.locationToMeterPoint(kl.getLatitude(), kl.getLongitude());
					}
					// coordinateValidator.updateLocation is called here and called again further
					// down with the same kl in the same poll.
					if(kl != null && coordinateValidator.updateLocation(kl) && klMM != null ) {
						// distanceTo gives meters: a filtered fix 12 m from the raw one is
						// replaced by the raw fix, while one 8 m away is kept.
						if(kl.distanceTo(l) > 10) { 
							// Filtered position drifted too far; fall back to the raw location.
							klMM = MeterCoordinateSystemCalculator
									.getInstance()
									.locationToMeterPoint(l.getLatitude(), l.getLongitude());
							kl = l;
						}
						if(updateCount % 1 == 0) { 
							// Sets the bearing to the smoothed heading before broadcasting; when
							// kl was swapped for l, this also sets the bearing of l, which the
							// last-valid broadcast below then carries.
							kl.setBearing((float)headingSmoother.getCalculatedHeading());
							// Store current position.
							MeterCoordinateSystemCalculator.getInstance().setCorrectedPosition(new ParcelablePoint(klMM), context);
							//broadcast filtered location
							broadcastLocationWithDirection(IntentFilters.NEW_LOCATION_INTENT_FAST_UPDATE, kl, new ParcelablePoint(klMM), headingSmoother.getDirection());
							// Every fifth counted update (counts 5, 10, 15) also sends the
							// normal-rate broadcast and logs raw against filtered coordinates.
							if( updateCount % 5 == 0) {
								broadcastLocation(IntentFilters.NEW_LOCATION_INTENT, kl, new ParcelablePoint(klMM));
								String uiVal = "";
								uiVal = ""
										+"Raw GPS lat: "+ l.getLatitude() +", long: " + l.getLongitude() + ", speed: " + l.getSpeed()
										+ "\nKalman filter GPS lat: "+ kl.getLatitude() +", long: " + kl.getLongitude() + l.getSpeed();

								FileLog.i(GpsMessageNames.gpsNavMeasType, uiVal);
							}
						}
					}
					// While the job has no real start location, the first real raw fix becomes it
					// and is saved to the database.
					if(job != null && !CoordinateValidator.isRealLocation(job.toLocation())) {
						if( !CoordinateValidator.isRealLocation(job.getLatitude(), job.getLongitude())  && CoordinateValidator.isRealLocation(l)) {
							job.setLatitude(l.getLatitude());
							job.setLongitude(l.getLongitude());
							// The database is opened and released around this single update.
							DatabaseHandler dbh = DatabaseHandler.getInstance(context);
							dbh.openDatabase();
							dbh.updateJobInitialLocation(job);
							dbh.releaseDatabase();
							FileLog.i("LocationProviderService", "Job init location is set.");
						}
					}
				}
			}
			// Sent on every poll that has a real raw fix, unchanged ones included; the meter point
			// comes from coordinateValidator when it has one, otherwise from converting l.
			if(l != null && CoordinateValidator.isRealLocation(l)) { // valid location

				ParcelablePoint pointL;

				pointL = coordinateValidator.getPoint() == null ?
						new ParcelablePoint(MeterCoordinateSystemCalculator
								.getInstance()
								.locationToMeterPoint(l.getLatitude(), l.getLongitude()))
						: new ParcelablePoint(coordinateValidator.getPoint());
				broadcastLocation(IntentFilters.LAST_VALID_LOCATION_INTENT_UPDATE, l, pointL);
			}
			// On every tenth count the meter calculator is updated from the primary filter's own
			// output, even when kl was swapped for the raw fix. klMM is only set in a poll where
			// the fix moved, so an unchanged count does not resend.
			if(kl != null && coordinateValidator.updateLocation(kl)) {

				if(klMM != null && updateCount % 10 == 0) { 
					// Store current position.
					MeterCoordinateSystemCalculator.getInstance().updateFromLocation(primaryKalman.getLastFilteredLocation());
					//broadcast filtered location
					broadcastLocation(IntentFilters.NEW_LOCATION_INTENT_VERY_SLOW_UPDATE, kl, new ParcelablePoint(klMM));
				}
			}
		}

	}

	/**
	 * Pauses the service
	 */
	public void pause()
	{
		// Pause and resume only forward to the provider when one exists; the polling timer keeps
		// running.
		if(activeSource != null)
		{
			activeSource.pause();
		}
	}

	/**
	 * Resumes the service
	 */
	public void resume()
	{
		if(activeSource != null)
		{
			activeSource.resume();
		}
	}

	/**
	 * Reloads both offsets from user settings when calibration announces new ones; the callback
	 * adds them to each raw tilt reading.
	 */
	public BroadcastReceiver tiltOffsetReceiver = new BroadcastReceiver()  {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(IntentFilters.TILT_CALIBRATION_OFFSET_INTENT.name())) {
				tiltOffsetX = UserSettingsSingleton.getInstance().getTiltOffsetX();
				tiltOffsetY = UserSettingsSingleton.getInstance().getTiltOffsetY();
			}
		}
	};

	/**
	 * Flips the smoothed travel direction; the press is ignored until start has created
	 * headingSmoother.
	 */
	public BroadcastReceiver rotateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(IntentFilters.ROTATE_DIRECTION_BUTTON_PRESSED.name())) {
				if(headingSmoother!=null) {
					headingSmoother.toggleDirection();
				}
			}
		}
	};
	/**
	 * Broadcasts location.
	 * @param intentFilter   IntentFilter
	 * @param location   Source location.
	 * @param pointL   LocationInM
	 */
	public void broadcastLocation(IntentFilters intentFilter, Location location, ParcelablePoint pointL)
	{
		// Each location broadcast carries the fix under COORDINATE and its meter point under
		// COORDINATE_IN_METER.
		Intent intent = intentFilter.createIntent();
		intent.putExtra("COORDINATE", location);
		intent.putExtra("COORDINATE_IN_METER", pointL);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Uses the same keys, plus DIRECTION.
	 */
	public void broadcastLocationWithDirection(IntentFilters intentFilter, Location location, ParcelablePoint pointL, DirectionEnum direction)
	{
		Intent intent = intentFilter.createIntent();
		intent.putExtra("COORDINATE", location);
		intent.putExtra("COORDINATE_IN_METER", pointL);
		intent.putExtra("DIRECTION", direction);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}


	/**
	 * Set location provider type.
	 * @param   source   Provider type.
	 */
	public final void setGpsSource(GpsSources source)
	{
		// Stores the type, builds the matching provider, makes it activeSource and attaches the
		// fix callback; the init sequence in handleState calls this before activation.
		this.source = source;
		LocationProvider provider;

		FileLog.i("LocationProviderService", "setLocatizationType: " + source);

		// Create new location provider instances.
		switch(source)
		{
			// Bluetooth and BLE types share the same Bluetooth driver factory; USB and
			// location-manager types have their own, archive and gyroscope types use local
			// drivers, and any other type goes to the variant-specific factory.
			case LOCATION_BLE_GPS_SOURCE: {
				provider = new AutosteeringSyncHelper().createBluetoothDriver(context);
				break;
			}
			case LOCATION_BLUETOOTH_GPS_SOURCE: {
				provider = new AutosteeringSyncHelper().createBluetoothDriver(context);
				break;
			}

			case LOCATION_MANAGER_GPS_SOURCE: {
				provider = new AutosteeringSyncHelper().createLocationManagerDriver(context);
				break;
			}

			case LOCATION_USB_GPS_SOURCE: {
				provider = new AutosteeringSyncHelper().createUsbDriver(context);
				break;
			}

			case LOCATION_ARCHIVE_GPS_SOURCE: {
				provider = new LocationArchiveKMLDriver(context);
				break;
			}

			case LOCATION_GYROSCOPE_GPS_SOURCE:
				provider = new LocationSensorDriver(context);
				break;

			case LOCATION_BLUETOOTH_RALNOVIK_SM1_GPS_SOURCE: {
				provider = new AutosteeringSyncHelper().createBluetoothDriver(context);
				break;
			}

			case LOCATION_BLUETOOTH_RALNOVIK_DM1_GPS_SOURCE: {
				provider = new AutosteeringSyncHelper().createBluetoothDriver(context);
				break;
			}

			case LOCATION_BLUETOOTH_RALNOVIK_CM1_GPS_SOURCE:
			case LOCATION_MG_NODE_GPS_SOURCE:
			case LOCATION_MG_PICO_GPS_SOURCE: {
				provider = new AutosteeringSyncHelper().createBluetoothDriver(context);
				break;
			}

			case LOCATION_NOVATELAGSTAR_BLUETOOTH_GPS_SOURCE: {
				provider = new AutosteeringSyncHelper().createBluetoothDriver(context);
				break;
			}

			default:
				VariantSpecificFunctions vspecificfunc = new VariantSpecificFunctions(context);
				provider = vspecificfunc.createLocationDriver(source);
		}
		
		// Replace the provider.
		activeSource = provider;
		
		// Add location callback.
		if(activeSource != null)
		{
			// Per fix: rebuild a clean Location, correct it for tilt, feed both Kalman filters,
			// blend their outputs and broadcast the results. It runs outside lock.
			activeSource.addListener(new LocationCallback() {
				@Override
				
				public void onLocationChanged(Location location, Bundle extras) {
					if(location != null) {
						if(CoordinateValidator.isRealLocation(location)) {
							float speed = location.getSpeed();
							speedFilter.filter(speed);
							// Copies only position, altitude, speed and time, so no bearing or
							// accuracy from the provider carries over.
							Location filteredLocation = new Location("");
							filteredLocation.setLatitude(location.getLatitude());
							filteredLocation.setLongitude(location.getLongitude());
							filteredLocation.setAltitude(location.getAltitude());
							filteredLocation.setSpeed(speed);
							filteredLocation.setTime(location.getTime());
							// A null meter point means the meter grid is not set up yet, so it is
							// set up from this fix before converting.
							if(MeterCoordinateSystemCalculator.getInstance().locationToMeterPoint(
									filteredLocation.getLatitude(), filteredLocation.getLongitude()) == null) {
								MeterCoordinateSystemCalculator.getInstance().updateFromLocation(filteredLocation);
							}


							ParcelablePoint filteredMeterscaledPoint = new ParcelablePoint(
									MeterCoordinateSystemCalculator.getInstance().locationToMeterPoint(
											filteredLocation.getLatitude(), filteredLocation.getLongitude()));

							// The smoothing step takes the previous bearing and the map scale,
							// which is set further down from the interval between fixes.
							headingSmoother.update(filteredMeterscaledPoint.toPoint2D(), bearing,
									(int) NavigationVariablesSingleton.getInstance().getScale(), true, speed, 0.5);
							bearing = headingSmoother.getCalculatedHeading();
							turnRate = headingSmoother.getOutputHeading();

							//converting tilt coordinate to meterscaled coordinate
							if (extras != null) {
								// Correction runs only when both raw tilts are present; the
								// calibration offsets are added, and the corrected values are
								// written back into extras for the final broadcast.
								if(extras.containsKey("TILT_X_RAW") && extras.containsKey("TILT_Y_RAW")) {
									double pitchTILT_X = extras.getDouble("TILT_X_RAW");
									double leftRightTILT_Y = extras.getDouble("TILT_Y_RAW");
									double speedTILT = extras.getDouble("SENSOR_HEADING");
									double tiltX = tiltOffsetX + pitchTILT_X;
									double tiltY = tiltOffsetY + leftRightTILT_Y;

									extras.putDouble("TILT_X", tiltX);
									extras.putDouble("TILT_Y", tiltY);

									tiltSampleCount++;
									// On every fifth tilt fix, the corrected and raw tilts are
									// broadcast together.
									if (tiltSampleCount % 5 == 0) {
										Intent intentTILT = IntentFilters.TILT_MESSAGE.createIntent();
										intentTILT.putExtra("TILT_X", tiltX);
										intentTILT.putExtra("TILT_Y", tiltY);
										intentTILT.putExtra("TILT_X_RAW", pitchTILT_X);
										intentTILT.putExtra("TILT_Y_RAW", leftRightTILT_Y);
										LocalBroadcastManager.getInstance(context).sendBroadcast(intentTILT);
									}

									// Draws from the previous tilt point to the uncorrected meter
									// point and stores that point; a missing native link for the
									// draw call is ignored.
									if (UserSettingsSingleton.getInstance().isSettingsLoaded()) {
										try {
											S3GlobalDefinitions.onSetNavigationLine("1", "", 46,
													tiltLineX, tiltLineY,
													filteredMeterscaledPoint.pointX, filteredMeterscaledPoint.pointY,
													0.05,
													S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE - 0.15, S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE_VERT);
										} catch (UnsatisfiedLinkError ule) {
										}
										tiltLineX = filteredMeterscaledPoint.pointX;
										tiltLineY = filteredMeterscaledPoint.pointY;
									}

									// Shifts the meter point using the lean model, fed with tilt,
									// antenna height and heading; the result replaces both the
									// meter point and the latitude and longitude of the fix.
									Point2D tiltsCalculatedPos = LeanCorrection.getInstance(leanCorrectionId)
											.applyCorrection(leanParameter, filteredMeterscaledPoint.pointX, filteredMeterscaledPoint.pointY, tiltY, tiltX, headingSmoother.getOutputHeading());

									if (logEnabled) {
										String tiltlog = tiltsCalculatedPos.x() + "; " + tiltsCalculatedPos.y() + ";-; " + filteredMeterscaledPoint.pointX + "; " + filteredMeterscaledPoint.pointY + ";_; " + bearing;

										FileLog.i("TILT_REV", "meterScaled: " + filteredMeterscaledPoint + ", MXA_Y: " + pitchTILT_X + ", Speed: " + leftRightTILT_Y + ", Movement: " + speedTILT);
									}

									Location locationTILT = MeterCoordinateSystemCalculator.getInstance().pointToLocation(tiltsCalculatedPos);
									filteredLocation.setLatitude(locationTILT.getLatitude());
									filteredLocation.setLongitude(locationTILT.getLongitude());

									filteredMeterscaledPoint = new ParcelablePoint(tiltsCalculatedPos);
								}
								else{
									// A fix whose extras carry no tilt still sends a TILT_MESSAGE
									// with no values.
									Intent intentTILT = IntentFilters.TILT_MESSAGE.createIntent();
									LocalBroadcastManager.getInstance(context).sendBroadcast(intentTILT);
								}
							}

							// Draws the navigation line to the point after any tilt correction.
							if (UserSettingsSingleton.getInstance().isSettingsLoaded()) {
								try {
									S3GlobalDefinitions.onSetNavigationLine("1", "", 31,
											navLineX, navLineY,
											filteredMeterscaledPoint.pointX, filteredMeterscaledPoint.pointY,
											0.05,
											S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE - 0.15, S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE_VERT);
								} catch (UnsatisfiedLinkError ule) {
								}
								navLineX = filteredMeterscaledPoint.pointX;
								navLineY = filteredMeterscaledPoint.pointY;

							}
							if (previousLocation != null) {
								// bearingTo points from this fix back to the previous one, and NaN
								// becomes 0. The Kalman filters receive this value, but it is
								// overwritten by headingFilter's bearing before the final
								// broadcast.
								float bearingLP = filteredLocation.bearingTo(previousLocation);
								if (Double.isNaN(bearingLP)) {
									bearingLP = 0.0F;
								}
								filteredLocation.setBearing(bearingLP);
							}

							// The filters are started on demand by the first real fix that finds
							// them stopped, and every input is given accuracy 1.
							if (primaryKalman != null && secondaryKalman != null) {
								if (primaryKalman.serviceStatus == KalmanLocationService.ServiceStatus.SERVICE_STOPPED) {
									primaryKalman.start();
								}
								if (secondaryKalman.serviceStatus == KalmanLocationService.ServiceStatus.SERVICE_STOPPED) {
									secondaryKalman.start();
								}
								filteredLocation.setAccuracy(1);

								//jump validator
								boolean isValid = jumpValidator.updateLocation(filteredLocation);
								//save invalid time
								if (!isValid) {
									lastInvalidTime = System.currentTimeMillis();
								}
								//acc calc
								double acc = 0.1;
								if (previousLocation != null) {
									// Example: speeds 10 and 12, 500 ms apart, give 2 × 0.2778 /
									// 0.5 ≈ 1.11. Equal times give 0/0 or an infinite value, which
									// is reset to 0.
									acc = (filteredLocation.getSpeed() - previousLocation.getSpeed()) * 0.2778 /
											((filteredLocation.getTime() - previousLocation.getTime()) / 1000.0);
									if (Double.isNaN(acc) || Double.isInfinite(acc)) {
										acc = 0;
									}
								}
								//heading
								if (isValid && (lastInvalidTime == 0 || (System.currentTimeMillis() - lastInvalidTime > 1000L))) {

									// Reached only if jumpValidator accepts the fix and either no
									// rejection has happened or over 1000 ms have passed since
									// one. For example, a valid fix 600 ms after a rejection still
									// takes the else path.
									primaryKalman.addLocation(filteredLocation, acc);
									secondaryKalman.addLocation(filteredLocation, acc);
								} else {
									// Each filter gets this fix with its position replaced by that
									// filter's own getLastFilteredLocation() result, so the rejected position never
									// reaches it.
									if (primaryKalman.getLastFilteredLocation() != null) {
										filteredLocation.setLongitude(primaryKalman.getLastFilteredLocation().getLongitude());
										filteredLocation.setLatitude(primaryKalman.getLastFilteredLocation().getLatitude());
										primaryKalman.addLocation(filteredLocation, acc);
									}
									if (secondaryKalman.getLastFilteredLocation() != null) {
										filteredLocation.setLongitude(secondaryKalman.getLastFilteredLocation().getLongitude());
										filteredLocation.setLatitude(secondaryKalman.getLastFilteredLocation().getLatitude());
										secondaryKalman.addLocation(filteredLocation, acc);
									}
								}
							}

							if (previousLocation != null) {
								// The fix rate in hertz, floored at 1, becomes the map scale.
								// Fixes 200 ms apart give 5, and fixes 2 s apart give 0.5, which
								// becomes 1. Equal times give infinity, which the int cast turns
								// into Integer.MAX_VALUE.
								double filterMapScale = 1 / ((filteredLocation.getTime() - previousLocation.getTime()) / 1000.0);
								int mapScale = filterMapScale < 1 ? 1 : (int) (filterMapScale);
								NavigationVariablesSingleton.getInstance().setScale(mapScale);
							}

							// A copy is kept, so the bearing set later on filteredLocation does
							// not alter the stored previous fix.
							previousLocation = new Location(filteredLocation);
							// Sent before the blend and the final bearing exist, so it carries the
							// corrected position with the back bearing.
							broadcastLocation(IntentFilters.NEW_LOCATION_EVENT_INTENT, filteredLocation, filteredMeterscaledPoint);

							//COORDINATES FOR KALMAN FILTER
							Location secondaryFiltLoc = null;
							Point2D secondaryFiltPoint = null;
							// Only real filter outputs are converted, and either point may stay
							// null, in which case no blend is made.
							if (secondaryKalman != null && secondaryKalman.getLastFilteredLocation() != null &&
									CoordinateValidator.isRealLocation(secondaryKalman.getLastFilteredLocation())) {
								secondaryFiltLoc = secondaryKalman.getLastFilteredLocation();
								secondaryFiltPoint = MeterCoordinateSystemCalculator
										.getInstance().locationToMeterPoint(secondaryFiltLoc.getLatitude(), secondaryFiltLoc.getLongitude());
							}
							Location primaryFiltLoc = null;
							Point2D primaryFiltPoint = null;
							if (primaryKalman != null && primaryKalman.getLastFilteredLocation() != null &&
									CoordinateValidator.isRealLocation(primaryKalman.getLastFilteredLocation())) {
								primaryFiltLoc = primaryKalman.getLastFilteredLocation();
								primaryFiltPoint = MeterCoordinateSystemCalculator
										.getInstance().locationToMeterPoint(primaryFiltLoc.getLatitude(), primaryFiltLoc.getLongitude());
							}
							Point2D kalmanSum = null;
							// Blend both filters, weighting the secondary one more as they drift apart.
							if (primaryFiltPoint != null && secondaryFiltPoint != null)
							{
								// With d from distance(): below 0.005 the primary is used alone.
								// Otherwise the secondary weight is 4 × min(d, 0.25); d = 0.1
								// gives 0.4 secondary and 0.6 primary, and d ≥ 0.25 gives the
								// secondary alone.
								double distance = Math.abs(primaryFiltPoint.distance(secondaryFiltPoint));
								double multiOffset = 0.005F;

								if (distance > multiOffset) {
									distance = distance > 0.25 ? 0.25 : distance;
									double multiplier = 4.0 * distance;
									kalmanSum = new Point2D((secondaryFiltPoint.x() * multiplier) + (primaryFiltPoint.x() * (1 - multiplier)),
											(secondaryFiltPoint.y() * multiplier) + (primaryFiltPoint.y() * (1 - multiplier)));
								} else {
									kalmanSum = new Point2D(primaryFiltPoint);
								}
							}

							//Direction Calc
							bearing = headingFilter.updateGpsHeading(filteredMeterscaledPoint.toPoint2D(), speed);
							// Replaces bearing with headingFilter's value from the meter point and
							// speed; the quick heading is passed on in extras as QUICK_HEADING.
							Double quickHeading = headingFilter.updateCompassHeading(filteredMeterscaledPoint.toPoint2D());
							if (extras != null)
								extras.putDouble("QUICK_HEADING", quickHeading);

							//correct all locations
							filteredLocation.setBearing((float) bearing);

							// All three fixes get the same final bearing.
							if (secondaryFiltLoc != null)
								secondaryFiltLoc.setBearing((float) bearing);
							if (primaryFiltLoc != null)
								primaryFiltLoc.setBearing((float) bearing);

							// When there is no blend, or distance() exceeds 2.0, the fused point falls
							// back to the tilt-corrected meter point.
							if (kalmanSum == null || kalmanSum.distance(filteredMeterscaledPoint.toPoint2D()) > 2.0) {
								kalmanSum = filteredMeterscaledPoint.toPoint2D();
							}

							// The final broadcast holds the corrected fix, its meter point, the
							// blended point, and the extras with the tilt and QUICK_HEADING values
							// added above.
							Intent intent1 = IntentFilters.NEW_FILTERED_LOCATION_EVENT_INTENT.createIntent();

							intent1.putExtra("COORDINATE", filteredLocation);
							intent1.putExtra("COORDINATE_IN_METER", filteredMeterscaledPoint);
							intent1.putExtra("COORDINATE_IN_METER_KALMAN_SUM", new ParcelablePoint(kalmanSum));

							intent1.putExtra("EXTRAS", extras);


							LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);

							// TEST ONLY !!!!!
							S3GlobalDefinitions.drawTestPath(secondaryFiltPoint, secondaryPath, 59);
							S3GlobalDefinitions.drawTestPath(primaryFiltPoint, primaryPath, 33);
							S3GlobalDefinitions.drawTestPath(kalmanSum, fusedPath, 11);
							// A point is stored only when non-null, so a missing one leaves the
							// previous point for the next draw.
							if (secondaryFiltPoint != null)
								secondaryPath = new Point2D(secondaryFiltPoint);
							if (primaryFiltPoint != null)
								primaryPath = new Point2D(primaryFiltPoint);
							if (kalmanSum != null)
								fusedPath = new Point2D(kalmanSum);
						}
					}
				}
			});
		}
	}

	/**
	 * Handles states.
	 * @param newState   New state.
	 */
	public final void handleState(LocationProviderState newState)
	{
		// INIT rebuilds the provider from source, stops any timer, then enters BROADCASTING, which
		// starts the 100 ms poll and activates the provider. NO_BROADCASTING stops polling and
		// releases the provider, and the remaining states only log. BROADCASTING and
		// NO_BROADCASTING both need a provider, because activeSource is used without a check.
		switch(newState)
		{
		case LOCATION_PROVIDER_COORDINATE_BROADCASTING:

				FileLog.i("LocationProviderService", "State: LOCATION_PROVIDER_COORDINATE_BROADCASTING");

				startScheduler();

				activeSource.activate();
				break;
		case LOCATION_PROVIDER_INIT_SEQUENCE:

				FileLog.i("LocationProviderService", "State: LOCATION_PROVIDER_INIT_SEQUENCE");

				setGpsSource(source);

				stopScheduler();

				// Jump into COORDINATE BROADCASTING
				handleState(LocationProviderState.LOCATION_PROVIDER_COORDINATE_BROADCASTING);
				break;
			case LOCATION_PROVIDER_NO_BROADCASTING:
				FileLog.i("LocationProviderService", "State: LOCATION_PROVIDER_NO_BROADCASTING");

				stopScheduler();

				activeSource.release();
				break;

			default:
				FileLog.i("LocationProviderService", "State: default");

		}
	}

	/**
	 * Resets jump timing, loads the lean settings, builds both Kalman filters, takes source from
	 * settings, refreshes the tilt offsets and their receiver, and creates a new heading tracker
	 * before the init sequence. running is set only after that sequence returns.
	 */
	public void start()
	{
		lastInvalidTime = 0;
		leanCorrectionId = UserSettingsSingleton.getInstance().getTiltReactionTimePercent();
		leanParameter = UserSettingsSingleton.getInstance().getAntennaHeightOffset();

		//initialize kalman filters
		primaryKalman = new KalmanLocationService(UserSettingsSingleton.getInstance().getUtilsSmoothAccelerometerDefaultDeviation(),
				UserSettingsSingleton.getInstance().getUtilsSmoothDefaultVelFactor(),
				UserSettingsSingleton.getInstance().getUtilsSmoothDefaultPosFactor());
		secondaryKalman = new KalmanLocationService(UserSettingsSingleton.getInstance().getUtilsFastAccelerometerDefaultDeviation(),
				UserSettingsSingleton.getInstance().getUtilsFastDefaultVelFactor(),
				UserSettingsSingleton.getInstance().getUtilsFastDefaultPosFactor());

		// The setting is an ordinal into GpsSources, so an index outside the enum throws
		// ArrayIndexOutOfBoundsException.
		GpsSources autoUserLssource = GpsSources.values()[UserSettingsSingleton.getInstance().getGpsSource()];
		if (source != autoUserLssource)
			source = autoUserLssource;

		tiltOffsetX = UserSettingsSingleton.getInstance().getTiltOffsetX();
		tiltOffsetY = UserSettingsSingleton.getInstance().getTiltOffsetY();
		// Unregistering first keeps the receiver from being registered twice on top of the
		// constructor's registration.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(tiltOffsetReceiver);
		LocalBroadcastManager.getInstance(context).registerReceiver(tiltOffsetReceiver,IntentFilters.TILT_CALIBRATION_OFFSET_INTENT.getFilter());
		headingSmoother = new DirectionTracker(2.0);


		handleState(LocationProviderState.LOCATION_PROVIDER_INIT_SEQUENCE);
		running = true;
	}

	public final void startScheduler()
	{

		FileLog.i("LocationProviderService","scheduler started.");
		// Only one timer at a time: a call while one exists just logs. The first poll runs at
		// once, then every 100 ms on the Timer's own thread.
		if(scheduler == null) {
			scheduler = new Timer();

			scheduler.schedule(new TimerTask() {
				@Override
				public void run() {
					updateLocation();
				}
			}, 0, 100L);
		}
	}

	public final void stopScheduler()
	{
		// cancel stops future runs, but a poll already in progress finishes.
		if(scheduler != null)
		{
			scheduler.cancel();
			scheduler.purge();
			scheduler = null;
		}
	}
}
