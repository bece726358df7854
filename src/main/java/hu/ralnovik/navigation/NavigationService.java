/*
 * Runs navigation guidance as a started Android service whose work happens in local broadcast
 * receivers, not in onHandleIntent. onStart reads the navigation mode, loads the field boundary,
 * builds the BaseNavigationController that matches the mode and registers the receivers.
 * navigationReceiver turns user point presses into reference points A, B and C and state changes,
 * builds a ReferenceLineContainer and hands it to guidance through setupReferenceLine.
 * locationReceiver corrects and averages each filtered position and feeds it to guidance, which
 * answers through the NavigationListener callbacks. Those callbacks draw lines through
 * S3GlobalDefinitions, record them in the static renderedLines list under linesLock, and broadcast
 * distance, line, state and control-button intents for the UI.
 */
package hu.ralnovik.navigation;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privotor.display.S3GlobalDefinitions;

import hu.ralnovik.R;
import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.boundary.BoundaryLoader;
import hu.ralnovik.coordinategenerator.MeterCoordinateSystemCalculator;
import hu.ralnovik.coordinatesystem.GeneralCalculations;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.log.KMLLog;
import hu.ralnovik.navigationmode.NavigationMode;
import hu.ralnovik.singletons.NavigationVariablesSingleton;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import math.geom2d.AffineTransform2D;
import math.geom2d.Angle2D;
import math.geom2d.Point2D;
import math.geom2d.Vector2D;
import math.geom2d.conic.Circle2D;
import math.geom2d.line.Line2D;

import unnamed.CurveLine;
import unnamed.ParcelablePoint;
import unnamed.GpsMessageNames;
import unnamed.CurvePathNavigator;
import unnamed.ReferenceLineContainer;
import unnamed.ReferencePoint;
import unnamed.BaseNavigationController;
import unnamed.ReferenceLineSaverTask;
import unnamed.PolygonAlarmChecker;
import unnamed.APlusGuidanceHandler;
import unnamed.ABSurroundingGuidanceHandler;
import unnamed.NavigationLineController;
import unnamed.AdaptiveCurveGuidanceHandler;
import unnamed.GeofenceAlarmTask;
import unnamed.NavigationListener;

/**
 * Service implementation to calculate the optimal diriving route and to send corresponding notifications to the user to
 * manage the journey.
 */
public class NavigationService extends IntentService implements NavigationListener {


    /**
     * Tag for FileLog and Log output; onDestroy appends "S" to it for its own entries.
     */
    private static final String TAG = "NavigationService";

    /**
     * Set from the NAVIGATION_MODE ordinal in onStart; it picks the guidance handler type and
     * chooses branches in almost every receiver.
     */
    public NavigationMode navigationMode;

    /**
     * Current step of the reference-point and guiding workflow. navigationReceiver sets it,
     * publishNavigationState broadcasts it, and updateControlButtons maps it to UI buttons.
     */
    public NavigationState navigationState;

    /**
     * Handle the responsibilities of the navigation task (calculating the best curve for {@link NavigationMode} etc.)
     */
    public BaseNavigationController guidanceHandler;

    /**
     * Created only when auto steering is enabled, in onStart or later by configReceiver, so it can
     * stay null for the whole run.
     */
    public NavigationAutoSteeringService steeringService;

    /**
     * Assigned in onStart; every publish method, sendControlButton and receiver registration uses
     * it, so none of them can run before onStart.
     */
    public LocalBroadcastManager broadcastManager;

    /**
     * Non-null only after loadBoundary found a boundary UUID; set back to null when boundary
     * creation starts and in onDestroy.
     */
    public BoundaryLoader boundaryLoader;

    /**
     * Database id of the loaded boundary, or -1 when the loader had no boundary; it is stored as
     * the single line id of the reference line.
     */
    public long boundaryId;

    /**
     * Geographic locations of the reference points, kept next to the meter coordinates refA, refB
     * and refC.
     */
    public Location aLocation;
    public Location bLocation;
    public Location cLocation;

    /**
     * Reference points in the local meter coordinate system; when both A and B are set,
     * setupReferenceLine derives referenceDirection from them.
     */
    public Point2D refA = null;
    public Point2D refB = null;
    public Point2D refC = null;

    /**
     * 5 m circle around the position where the line index was last computed; updateLineIndexCoords
     * rebuilds the index only after the position leaves it or when a reset is requested.
     */
    public Circle2D lineIndexCircle;

    /**
     * Result of the last inside test against lineIndexCircle; it is true on the first call, when
     * the circle is created.
     */
    public boolean positionOutsideCircle;

    /**
     * Points of the rendered line whose id equals closestLineId, found in updateLineIndexCoords
     * and cleared by onGuidanceReset.
     */
    public List<Point2D> closestLinePoints;

    /**
     * Taken from the optional JOB_ID extra and used to name the KML log; stays -1 when the extra
     * is absent.
     */
    public long jobId = -1L;

    /**
     * Static guard shared by all instances: onStart initializes only while it is false, and
     * onDestroy sets it back.
     */
    public static boolean serviceRunning = false;

    /**
     * True while a NavigationLineRefresher is drawing or deleting; other refreshers return at
     * once, and redrawLinesDelayed waits 150 ms instead of 0.
     */
    public static boolean indexRunning = false;

    /**
     * Construct a NavigationService with the name from the class name.
     */
    public NavigationService() {
        // IntentService requires a worker name; the simple class name is used.
        super(NavigationService.class.getSimpleName());
    }

    /**
     * Set to true by the headland (surrounding) modes in setupGuidanceHandler. It selects the
     * legacy line selection in the refresher and lets onNavigationLine extend the steered curve.
     */
    public boolean surroundingEnabled = false;

    /**
     * Vehicle width minus allowed overlap, read once in onStart; for example 6.0 - 0.2 gives 5.8,
     * which is passed to every guidance handler constructor.
     */
    public double lineSpacing;

    /**
     * Headland count for the active mode: 1 for the single-surrounding modes, otherwise read from
     * the settings.
     */
    public int surroundingCount;

    /**
     * startPoint is stored on each start press; endPoint is set by an end press or, in
     * AB_WITH_SURROUNDING, by a start press after initialization.
     */
    public Point2D startPoint;
    public Point2D endPoint;
    /**
     * Latest corrected position, written under positionLock by locationReceiver. It stays null
     * until the second location sample whose coordinates differ from the first.
     */
    public ParcelablePoint currentPosition = null;

    /**
     * Gates locationReceiver and stepLineReceiver; onStart sets it only after all setup, so events
     * that arrive earlier are ignored.
     */
    public boolean running = false;

    /**
     * Last distance reported to publishDistance. A type 0 line correction uses its negation to
     * move the line onto the vehicle and then resets it to 0.
     */
    public double navigationDistance = 0.0;

    /**
     * Built lazily by addReferencePoint or loaded by loadTask; setupReferenceLine may replace it
     * with the container it shifted for asymmetric mode.
     */
    public ReferenceLineContainer referenceLine = null;
    /**
     * Sliding window of the last maxPositionCount positions, averaged by averagePosition for
     * reference points and for throttled guidance updates.
     */
    public List<Point2D> recentPositions = new ArrayList<>();

    /**
     * Id of the line last reported through onNavigationLine; a different id counts as a line
     * change. It starts at -100000, the value used elsewhere to mean no line.
     */
    public Integer lastLineId = -100000;

    /**
     * Holds at most two positions at least 1.5 m apart; directionVector runs from the older one to
     * the newer one.
     */
    public List<Point2D> directionPoints = new ArrayList<>();
    /**
     * directionVector is the current travel direction; referenceDirection runs from refA to refB.
     */
    public Vector2D directionVector;
    public Vector2D referenceDirection;

    /**
     * Start-to-end vector of the current navigation line; computeDirectionSign compares it with
     * directionVector.
     */
    public Vector2D navigationLineDirection = null;

    /**
     * Set by guidance through onInnerHeadlandClosestLine; while it is -100000 the proximity
     * filtering in applyNormalSelection is skipped.
     */
    public int closestHeadlandLineId = -100000;

    /**
     * Guards currentPosition between locationReceiver, the line correction handler and
     * updateLineIndexCoords.
     */
    public Object positionLock = new Object();

    /**
     * Alarm checkers: the surrounding one is built from the boundary outline, the boundary one
     * from the safety curves. Each position update above 0.5 m/s runs them on a new thread.
     */
    public PolygonAlarmChecker surroundingCalculator = null;
    public GeofenceAlarmTask boundaryCalculator = null;

    /**
     * While true, manual left and right step requests are ignored and guidance chooses the line
     * itself.
     */
    public boolean autoStepLine = true;

    /**
     * Copy of the auto steering setting, refreshed by loadAutoSteeringSetting.
     */
    public boolean autoSteeringEnabled = false;

    /**
     * Read from the settings in onStart; a value more than 0.001 from zero turns on
     * asymmetricMode, which shifts the reference line and broadcasts a shifted position.
     */
    public double centerOffset = 0.0;

    public boolean asymmetricMode = false;

    /**
     * Broadcast receiver for configuration event intents.
     */
    public final BroadcastReceiver configReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the auto steering flag; if it became enabled after start, the steering
            // service is created here, and any existing service reloads its settings. An existing
            // service is kept when the flag turns off.
            if (intent.getAction().equals(IntentFilters.CONFIGURATION_CHANGED_INTENT.name())){
                loadAutoSteeringSetting();
                if (autoSteeringEnabled && steeringService == null) {
                    steeringService = new NavigationAutoSteeringService(NavigationService.this);
                    steeringService.registerReceivers();
                }
                if (steeringService != null) {
                    steeringService.reloadSettings();
                }
            }
        }
    };


    /**
     * Makes loadBoundary run once. NAVIGATION_BOUNDARY_CREATED clears it so the new boundary is
     * read.
     */
    public boolean boundaryLoaded = false;

    /**
     * Counts NavigationLineRefresher runs; the line index is rebuilt on every tenth and the
     * counter restarts at 0.
     */
    public int redrawCounter = 0;

    /**
     * Tracks whether line indexing is shown; when it is turned off, an empty LineIndex document is
     * sent so the display drops the labels.
     */
    public final BroadcastReceiver indexReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(IntentFilters.DISPLAY_LINE_INDEXING_ENABLED_CHANGED.name())) {
                indexingEnabled = intent.getBooleanExtra("DISPLAY_LINE_INDEXING_ENABLED_STATE", false);

                if (!indexingEnabled) {
                    S3GlobalDefinitions.onReceiveLineIndexCoords("<LineIndex></LineIndex>");
                }
            }
        }
    };
    /**
     * True while navigationReceiver applies a point press, so updateControlButtons calls from the
     * location path do nothing until the new state is set.
     */
    public boolean handlingPoint = false;


    /**
     * Handles navigation relevant point - provided via {@link NavigationPointType} - intents, except regular location
     * updates.
     */
    public final BroadcastReceiver navigationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            FileLog.i(TAG, "action: " + intent.getAction());

            if (intent.getAction().equals(IntentFilters.NAVIGATION_POINT_INTENT.name())) {
                FileLog.i(TAG, "navigationPointReceiver - onReceive - NAVIGATION_POINT_INTENT");

                // The point type arrives as a NavigationPointType ordinal and defaults to 0 when
                // the extra is absent.
                int navigationPointTypeIndex = intent.getIntExtra("NAVIGATION_POINT_TYPE", 0);
                // The point is the mean of the recent positions rather than the latest sample,
                // which damps jitter in the recorded reference points.
                ParcelablePoint coordinate = averagePosition();
                Location location = MeterCoordinateSystemCalculator.getInstance().meterToLocation(coordinate);

                if (coordinate != null) {
                    FileLog.i(TAG, "point: " + coordinate.toString());
                }

                if (location != null) {
                    FileLog.i(TAG, "location: " + location.toString());
                }

                // An index outside the enum range throws ArrayIndexOutOfBoundsException, and the
                // receiver stops there.
                NavigationPointType navigationPointType =
                        NavigationPointType.values()[navigationPointTypeIndex];

                Point2D currentPoint = coordinate.toPoint2D();

                if (coordinate != null) {
                    // handlingPoint stays set for the whole switch, so position updates cannot
                    // move the control buttons while the state is changing.
                    handlingPoint = true;

                    switch (navigationPointType) {

                        case NAVIGATION_REF_A_POINT:

                            FileLog.i(TAG, "NAVIGATION_REF_A_POINT case");

                            if (location != null) {
                                FileLog.i(TAG, "NAVIGATION_REF_A_POINT case location != null");
                                addReferencePoint(NavigationPointType.NAVIGATION_REF_A_POINT, location, coordinate.toPoint2D());

                                refA = coordinate.toPoint2D();

                                aLocation = location;

                                navigationState = NavigationState.NAVIGATION_REF_A_SET;


                                // Display marker index 0 is A; B uses 1, the pause point 2 and C
                                // 3.
                                S3GlobalDefinitions.onSetReferencePoint(0, coordinate.pointX, coordinate.pointY, 0, null);


                                FileLog.i(TAG, "aReferencepoint x:" + coordinate.pointX + ", y:" + coordinate.pointY);
                                FileLog.i(GpsMessageNames.gpsNavMeasType, "REFEENCE A COORDINATE lat: " + location.getLatitude() + ", long: "
                                        + location.getLongitude() + ", speed: " + location.getSpeed());
                                KMLLog.addPoint(location, "A ref.");
                            }


                            // In the A-plus modes no B press is needed: B is derived from A and
                            // the configured heading, and guiding starts at once.
                            if (navigationMode == NavigationMode.NAVIGATION_MODE_A_PLUS
                                    || navigationMode == NavigationMode.NAVIGATION_MODE_A_PLUS_MULTI_SURROUNDING) {

                                // The unit x vector is rotated by the heading counterclockwise in
                                // radians: 90 degrees gives (0,1), so B lands at A + (0,20); 0
                                // degrees puts B at A + (20,0).
                                Point2D p0 = new Point2D(0, 0);
                                Point2D p1 = new Point2D(1, 0);
                                Vector2D v0 = new Vector2D(p0, p1);

                                double angle = navigationMode == NavigationMode.NAVIGATION_MODE_A_PLUS ? UserSettingsSingleton.getInstance().getHeadingAPlusAngle() : UserSettingsSingleton.getInstance().getHeadingAPlusMultiAngle();
                                Vector2D rotatedVector = v0.transform(AffineTransform2D.createRotation
                                        (Math.toRadians(angle)));
                                // The B point is placed 20 m from A in the configured direction.
                                Vector2D rotatedUnitVector = rotatedVector.normalize().times(20);

                                Point2D offsetBPoint = currentPoint.translate(rotatedUnitVector.x(), rotatedUnitVector.y());

                                refB = offsetBPoint;
                                bLocation = MeterCoordinateSystemCalculator.getInstance().pointToLocation(refB);

                                addReferencePoint(NavigationPointType.NAVIGATION_REF_B_POINT, bLocation, refB);
                                // The synthetic B is added to the container first, so the saved
                                // line holds both A and B.
                                setupReferenceLine(referenceLine, true);
                                navigationState = NavigationState.NAVIGATION_INFO_PROVIDING;
                            }

                            // Pivot mode needs only A: the line length is set to zero and guiding
                            // starts.
                            if (navigationMode == NavigationMode.NAVIGATION_MODE_PIVOT) {
                                referenceLine.setLength(0);
                                setupReferenceLine(referenceLine, true);
                                navigationState = NavigationState.NAVIGATION_INFO_PROVIDING;
                            }



                            break;

                        // B press. PIVOT3 waits for a C point; every other mode builds the line
                        // from A and B and starts guiding.
                        case NAVIGATION_REF_B_POINT:
                            FileLog.i(TAG, "NAVIGATION_REF_B_POINT case");
                            refB = coordinate.toPoint2D();
                            bLocation = location;
                            addReferencePoint(NavigationPointType.NAVIGATION_REF_B_POINT, location, coordinate.toPoint2D());
                            S3GlobalDefinitions.onSetReferencePoint(1, coordinate.pointX, coordinate.pointY, 0, null);

                            // In PIVOT3 the line is not set up yet; updateControlButtons later
                            // enables the C button once the vehicle is more than 15 m from B.
                            if (navigationMode == NavigationMode.NAVIGATION_MODE_PIVOT3) {
                                navigationState = NavigationState.NAVIGATION_REF_B_SET;
                            } else {
                                setupReferenceLine(referenceLine, true);
                                navigationState = NavigationState.NAVIGATION_INFO_PROVIDING;
                            }

                            FileLog.i(TAG, "bReferencepoint x:" + coordinate.pointX + ", y:" + coordinate.pointY);
                            FileLog.i(GpsMessageNames.gpsNavMeasType, "REFEENCE B COORDINATE lat: " + location.getLatitude() + ", long: "
                                    + location.getLongitude() + ", speed: " + location.getSpeed());
                            KMLLog.addPoint(location, "B ref.");
                            break;
                        // C press, meaningful only when A and B exist; otherwise C is stored and
                        // the state does not change.
                        case NAVIGATION_REF_C_POINT:
                            FileLog.i(TAG, "NAVIGATION_REF_C_POINT case");
                            refC = coordinate.toPoint2D();
                            cLocation = location;

                            if (refA != null && refB != null) {
                                Line2D lineFromAB = new Line2D(refA, refB);
                                Line2D lineFromAC = new Line2D(refA, refC);

                                Line2D perpendicularToAB = GeneralCalculations.getPerpendicular(lineFromAB.p1, lineFromAB.p2);
                                Line2D perpendicularToAC = GeneralCalculations.getPerpendicular(lineFromAC.p1, lineFromAC.p2);

                                Point2D intersectionPoint = GeneralCalculations.calculateIntersectionPoint(perpendicularToAB.p1, perpendicularToAB.p2,
                                        perpendicularToAC.p1, perpendicularToAC.p2);

                                // No intersection of the two perpendiculars means A, B and C
                                // cannot define the pivot. C is dropped, and the state is
                                // published back to REF_B_SET so the user can place C again.
                                if (intersectionPoint == null) {
                                    cLocation = null;
                                    refC = null;
                                    publishNavigationState(NavigationState.NAVIGATION_REF_B_SET);
                                    navigationState = NavigationState.NAVIGATION_REF_B_SET;
                                } else {
                                    addReferencePoint(NavigationPointType.NAVIGATION_REF_C_POINT, location, coordinate.toPoint2D());
                                    setupReferenceLine(referenceLine, true);
                                    navigationState = NavigationState.NAVIGATION_INFO_PROVIDING;
                                    S3GlobalDefinitions.onSetReferencePoint(3, coordinate.pointX, coordinate.pointY, 0, null);
                                    FileLog.i(TAG, "cReferencepoint x:" + coordinate.pointX + ", y:" + coordinate.pointY);
                                    FileLog.i(GpsMessageNames.gpsNavMeasType, "REFEENCE C COORDINATE lat: " + location.getLatitude() + ", long: "
                                            + location.getLongitude() + ", speed: " + location.getSpeed());
                                    KMLLog.addPoint(location, "C ref.");
                                }
                            }
                            break;
                        // Only changes the state; updateControlButtons then enables the A button
                        // once a nonzero position arrives.
                        case NAVIGATION_START_DISABLED_POINT:
                            navigationState = NavigationState.NAVIGATION_START_DISABLED;
                            break;

                        // The first start press from UNINITIALIZED begins reference-point
                        // collection; later presses resume guiding.
                        case NAVIGATION_START_POINT:

                            startPoint = coordinate.toPoint2D();

                            if (navigationState == NavigationState.NAVIGATION_UNINITIALIZED) {
                                navigationState = NavigationState.NAVIGATION_STARTED;
                            } else {
                                if (navigationMode == NavigationMode.NAVIGATION_MODE_AB_WITH_SURROUNDING) {
                                    endPoint = coordinate.toPoint2D();
                                }

                                navigationState = NavigationState.NAVIGATION_INFO_PROVIDING;
                            }

                            // These modes need no reference points, so a start press always goes
                            // straight to guiding and overrides NAVIGATION_STARTED.
                            switch (navigationMode) {
                                case NAVIGATION_MODE_TEST:
                                case NAVIGATION_MODE_AB_ROUND:
                                case NAVIGATION_MODE_ADAPTIVE_CURVE:
                                case NAVIGATION_MODE_FREELINE:

                                    navigationState = NavigationState.NAVIGATION_INFO_PROVIDING;

                                    break;
                            }

                            break;
                        case NAVIGATION_END_POINT:

                            endPoint = coordinate.toPoint2D();
                            navigationState = NavigationState.NAVIGATION_INFO_PROVIDING;

                            break;
                        // Pausing places display marker 2 at the pause position.
                        case NAVIGATION_PAUSE_POINT:
                            navigationState = NavigationState.NAVIGATION_GUIDING_PAUSED;
                            S3GlobalDefinitions.onSetReferencePoint(2, coordinate.pointX, coordinate.pointY, 0, null);
                            break;

                        case NAVIGATION_CONTINUE_POINT:
                            navigationState = NavigationState.NAVIGATION_INFO_PROVIDING;
                            break;
                    }

                    // The state is published before handlingPoint is cleared, then the buttons are
                    // updated with a copy of the averaged coordinate.
                    publishNavigationState(navigationState);

                    handlingPoint = false;
                    updateControlButtons(new ParcelablePoint(coordinate.pointX,
                            coordinate.pointY));

                    FileLog.i(TAG, "Navigation state: " + navigationState);
                }
            }

            // Boundary creation started: the stored boundary and obstacles are deleted, and both
            // alarm checkers are given null polygons.
            if (intent.getAction().equals(IntentFilters.NAVIGATION_BOUNDARY_CREATION_STARTED_INTENT.name())) {
                boundaryLoader = null;

                BoundaryLoader.deleteExistingBoundary();
                BoundaryLoader.deleteExistingObstacle();

                setupSurroundingCalculator(null);
                setupBoundaryCalculator(null);

                // In the headland modes, lines were generated from the old boundary, so the list
                // and display objects are cleared and guidance is rebuilt from the reference line.
                if (navigationMode == NavigationMode.NAVIGATION_MODE_AB_WITH_SURROUNDING
                        || navigationMode == NavigationMode.NAVIGATION_MODE_AB_CURVE_SURROUNDING
                        || navigationMode == NavigationMode.NAVIGATION_MODE_AB_MULTI_SURROUNDING
                        || navigationMode == NavigationMode.NAVIGATION_MODE_AB_CURVE_MULTI_SURROUNDING
                        || navigationMode == NavigationMode.NAVIGATION_MODE_A_PLUS_MULTI_SURROUNDING
                        || navigationMode == NavigationMode.NAVIGATION_MODE_AB_ROUND) {

                    synchronized (linesLock) {
                        renderedLines.clear();
                    }

                    // reset clears guidance state; the reference line is re-fed only while
                    // guiding, because before that no complete line exists.
                    guidanceHandler.reset();

                    if (referenceLine != null
                            && navigationState == NavigationState.NAVIGATION_INFO_PROVIDING) {
                        guidanceHandler.setReferenceLine(referenceLine.points, currentPosition.toPoint2D());
                    }

                    guidanceHandler.refresh();

                    sleepQuietly(5);

                    S3GlobalDefinitions.onDeleteNamedObjects("NRLPX_");
                    S3GlobalDefinitions.onDeleteNamedObjects("NHLPX_");
                    S3GlobalDefinitions.onDeleteNamedObjects("NHELPHX_");
                    S3GlobalDefinitions.onDeleteNamedObjects("NHELPRX_");
                }
            }

            // Boundary created: boundaryLoaded is cleared so loadBoundary reads the new boundary,
            // and the headland modes pass its outline to guidance.
            if (intent.getAction().equals(IntentFilters.NAVIGATION_BOUNDARY_CREATED_INTENT.name())) {
                boundaryLoaded = false;
                FileLog.i(TAG, "boundary loading started");
                loadBoundary();
                FileLog.i(TAG, "boundary loading completed");

                switch (navigationMode) {
                    case NAVIGATION_MODE_AB_WITH_SURROUNDING:
                    case NAVIGATION_MODE_AB_MULTI_SURROUNDING:
                    case NAVIGATION_MODE_AB_CURVE_SURROUNDING:
                    case NAVIGATION_MODE_AB_CURVE_MULTI_SURROUNDING:
                    case NAVIGATION_MODE_A_PLUS_MULTI_SURROUNDING:
                    case NAVIGATION_MODE_AB_ROUND: {
                        guidanceHandler.setBoundary(boundaryLoader != null ? boundaryLoader.loadBoundaryPoints() : null);
                        guidanceHandler.refresh();
                    }
                }

                // A guiding reference line with no boundary link is tied to the new boundary id
                // and saved, so reloading it later finds its boundary.
                if (referenceLine != null
                        && referenceLine.getLineIds() == null
                        && navigationState == NavigationState.NAVIGATION_INFO_PROVIDING ) {

                    // Double-brace initialization makes an anonymous ArrayList subclass holding
                    // the single boundary id.
                    referenceLine.setLineIds(new ArrayList<Long>() {{ add(boundaryId); }});
                    referenceLine.setDatabaseId(NavigationVariablesSingleton.getInstance().getLastTime());
                    // The update is bracketed by openDatabase and releaseDatabase on the shared
                    // DatabaseHandler instance.
                    DatabaseHandler.getInstance(getBaseContext()).openDatabase();
                    DatabaseHandler.getInstance(getBaseContext()).updateReferenceLine(referenceLine);
                    DatabaseHandler.getInstance(getBaseContext()).releaseDatabase();
                }
            }
        }
    };

    /**
     * Window size for recentPositions: with 3, averagePosition returns the mean of the last three
     * positions.
     */
    public int maxPositionCount = 3;

    /**
     * Previous raw filtered position. correctPosition uses it as the tail of the heading line, and
     * an unchanged coordinate skips the correction.
     */
    public Point2D lastFilteredPoint = null;

    /**
     * Throttle for guidance updates when auto steering is off: an update goes out only after more
     * than storeIntervalMs since the last one.
     */
    public long lastStoreTime = 0L;

    public int storeIntervalMs = 300;

    /**
     * Last five positions; updateAveragedPosition averages them once at least four are present.
     */
    public List<Point2D> smoothPositions = new ArrayList<>();

    /**
     * Handles {@link Location} updates. Only active when service is running.
     */
    public final BroadcastReceiver locationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only filtered location events are handled, and only after onStart set running.
            if (running && intent.getAction().equals(IntentFilters.NEW_FILTERED_LOCATION_EVENT_INTENT.name())) {
                Location location = intent.getParcelableExtra("COORDINATE");
                // The Kalman sum coordinate is preferred; the plain meter coordinate is the
                // fallback when it is absent.
                ParcelablePoint actCoord = intent.getParcelableExtra("COORDINATE_IN_METER_KALMAN_SUM");

                if (actCoord == null) {
                    FileLog.w(TAG, "newMeterCoordinate - COORDINATE_IN_METER_KALMAN_SUM is null, using COORDINATE_IN_METER instead.");
                    actCoord = intent.getParcelableExtra("COORDINATE_IN_METER");
                }

                if (actCoord != null) {
                    // The direction vector is updated with every sample, including the first,
                    // before any other check.
                    updateDirectionVector(actCoord);

                    // The first sample only seeds lastFilteredPoint, because correctPosition needs
                    // a previous point.
                    if (lastFilteredPoint == null) {
                        lastFilteredPoint = new Point2D(actCoord.pointX, actCoord.pointY);
                    } else {
                        synchronized (positionLock) {
                            // A coordinate equal to the previous one keeps the old
                            // currentPosition, but the rest of the block still runs with it.
                            if (lastFilteredPoint.x() != actCoord.pointX || lastFilteredPoint.y() != actCoord.pointY) {
                                currentPosition = correctPosition(actCoord);
                            }

                            if (steeringService != null && steeringService.getSettings().isTestGraphicEnabled && currentPosition != null) {
                                NavigationAutoSteeringCalculator.drawColoredTestPoint(currentPosition.toPoint2D(), "RECNAVPOS", 63);
                            }

                            if (currentPosition != null) {
                                Point2D point = currentPosition.toPoint2D();

                                // Location speed is in metres per second, so the alarms run only
                                // above 0.5 m/s; the surrounding alarm also needs a direction
                                // vector.
                                if (directionVector != null && surroundingCalculator != null
                                        && UserSettingsSingleton.getInstance().isAlarmFieldLeaveEnabled()) {

                                    if (location != null && location.getSpeed() > 0.5) {
                                        surroundingCalculator.updatePosition(point, directionVector);
                                        new Thread(surroundingCalculator).start();
                                    }
                                }

                                if (boundaryCalculator != null && UserSettingsSingleton.getInstance().isAlarmObstacleEnabled()) {
                                    if (location != null && location.getSpeed() > 0.5) {
                                        boundaryCalculator.setPosition(point);
                                        new Thread(boundaryCalculator).start();
                                    }
                                }

                                // remove(0) drops the oldest entry, so the list keeps the newest
                                // maxPositionCount positions in arrival order.
                                recentPositions.add(point);

                                if (recentPositions.size() > maxPositionCount) {
                                    recentPositions.remove(0);
                                }

                                smoothPositions.add(point);

                                if (smoothPositions.size() > 5) {
                                    smoothPositions.remove(0);
                                }

                                // Recomputes averagedPosition, which updateLineIndexCoords uses to
                                // orient the index line.
                                updateAveragedPosition();

                                // With auto steering, every corrected position goes to guidance
                                // unaveraged. Otherwise the averaged position goes out at most
                                // once per 300 ms; with samples every 100 ms that is about every
                                // fourth sample.
                                if (UserSettingsSingleton.getInstance().isAutosteeringControlState()) {
                                    guidanceHandler.updatePosition(currentPosition);
                                } else {
                                    if (storeIntervalMs < (System.currentTimeMillis() - lastStoreTime)) {

                                        try {
                                            ParcelablePoint coordinate = averagePosition();
                                            guidanceHandler.updatePosition(coordinate);
                                            lastStoreTime = System.currentTimeMillis();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                updateControlButtons(currentPosition);

                                // In the curve modes, every position between the A press and the B
                                // press becomes an inner reference point, recording the driven
                                // path as the curve.
                                if ((navigationMode == NavigationMode.NAVIGATION_MODE_AB_CURVE_SURROUNDING ||
                                        navigationMode == NavigationMode.NAVIGATION_MODE_AB_CURVE
                                        || navigationMode == NavigationMode.NAVIGATION_MODE_AB_CURVE_MULTI_SURROUNDING
                                        || navigationMode == NavigationMode.NAVIGATION_MODE_AB_ROUND)) {
                                    if (refA != null && refB == null) {
                                        addReferencePoint(NavigationPointType.NAVIGATION_REF_INNER_POINT, location, currentPosition.toPoint2D());
                                    }
                                }

                                // lastFilteredPoint is moved forward only when a currentPosition
                                // exists, still under positionLock.
                                lastFilteredPoint = new Point2D(actCoord.pointX, actCoord.pointY);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * True when travel is within 90 degrees of the A-to-B direction, as decided in
     * updateDirectionVector.
     */
    public boolean directionToward = true;

    /**
     * Stops updateLineIndexCoords from re-entering while a previous index build is in progress.
     */
    public boolean indexBusy = false;

    /**
     * Mean of smoothPositions; stays null until four positions have arrived.
     */
    public Point2D averagedPosition = null;

    /**
     * Line guidance treats as current; -100000 means none. Manual stepping adds or subtracts the
     * direction sign from it.
     */
    public int closestLineId = -100000;

    /**
     * Set by drawCurve so that the next onNavigationLine with an unchanged id still asks for a
     * redraw.
     */
    public boolean pendingLineChangeFlag = false;

    /**
     * Call counter for publishDistance; every third call also writes a KML point.
     */
    public long distanceCounter = 0L;

    /**
     * Set on a line change while auto steering; the next onNavigationLine passes the line id to
     * setSpeedLimit once and clears it.
     */
    public boolean headingPendingFlag = false;

    /**
     * Static offset passed to onDrawCurve4: 10 for AB straight and A-plus, 0 for every other mode.
     */
    public static int lineOffset = 0;

    /**
     * While true, refreshers return and redrawLinesDelayed waits 150 ms; onJCBDeleteNamedObjects
     * clears it when NRLPX_ objects are bulk-deleted.
     */
    public static boolean linesRedrawPending = false;

    /**
     * Receives AS / line stepping requests
     */
    public final BroadcastReceiver stepLineReceiver = new BroadcastReceiver() {
        // Handles selection-mode and stepping requests; nothing is done before onStart finishes.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!running) {
                return;
            }

            // Inner line mode removes helper curves named with NHELPHX_, which onNewHelperCurve
            // uses when innerLine is true, and redraws with no line selected.
            if (intent.getAction().equals(IntentFilters.NAVIGATION_AS_CLOSEST_LINE_MODE_INNER.name())) {
                guidanceHandler.setClosestLineSelectionMode(ClosestLineSelectionMode.InnerLine);
                S3GlobalDefinitions.onDeleteNamedObjects("NHELPHX_");


                // With -100000 selected, applyHeadlandSelection finds no inner line within 5 ids,
                // so every visible inner line is deleted.
                closestLineId = -100000;
                redrawLinesDelayed(closestLineId);
            }

            // Headland mode removes helper curves named with NHELPRX_, the prefix onNewHelperCurve
            // uses when innerLine is false.
            if (intent.getAction().equals(IntentFilters.NAVIGATION_AS_CLOSEST_LINE_MODE_HEADLAND.name())) {
                guidanceHandler.setClosestLineSelectionMode(ClosestLineSelectionMode.HeadlandLine);
                S3GlobalDefinitions.onDeleteNamedObjects("NHELPRX_");
            }

            // The step mode is stored in the settings as well, so onStart can restore it on the
            // next run when auto steering is on.
            if (intent.getAction().equals(IntentFilters.NAVIGATION_AS_STEP_LINE_AUTO.name())) {
                autoStepLine = true;
                UserSettingsSingleton.getInstance().setStepLineModeAuto(true);
                guidanceHandler.setManualStepping(false);
            }

            if (intent.getAction().equals(IntentFilters.NAVIGATION_AS_STEP_LINE_MANUAL.name())) {
                autoStepLine = false;
                UserSettingsSingleton.getInstance().setStepLineModeAuto(false);
                guidanceHandler.setManualStepping(true);
            }

            // Manual step requests are ignored while auto stepping is on.
            if (intent.getAction().equals(IntentFilters.NAVIGATION_AS_STEP_LINE_RIGHT.name())
                    || intent.getAction().equals(IntentFilters.NAVIGATION_AS_STEP_LINE_LEFT.name())) {

                if (autoStepLine) {
                    return;
                }

                // A sign of 0 shows the warning but still goes on; the line id then stays
                // unchanged.
                int sign = computeDirectionSign();

                if (sign == 0) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), BaseApplication.getAppContext().getText(R.string.sso_direction_warning_text), Toast.LENGTH_LONG).show();
                        }
                    });
                }

                // Headland ids (100000 and above) and round mode step the other way. Example:
                // closestLineId 3 with sign -1 and RIGHT gives 2, while 100002 with sign -1
                // becomes +1 and gives 100003.
                if (closestLineId >= 100000
                        || navigationMode == NavigationMode.NAVIGATION_MODE_AB_ROUND) {
                    sign = sign * -1;
                }

                int lastClosestLineId = closestLineId;

                int newClosestLineId = intent.getAction().equals(IntentFilters.NAVIGATION_AS_STEP_LINE_RIGHT.name())
                        ? lastClosestLineId + sign : lastClosestLineId - sign;

                guidanceHandler.setManualStepping(true);
                guidanceHandler.selectLine(newClosestLineId);
            }

            // Every request handled here ends with a guidance update at currentPosition, including
            // the mode switches.
            guidanceHandler.updatePosition(currentPosition);
        }
    };

    public double totalLineCorrection = 0.0;

    /**
     * Shifts the guidance line on request: type 0 moves it onto the vehicle, types 1 to 4 nudge it
     * left or right by 1 or 10 cm, scaled by the direction sign.
     */
    public final BroadcastReceiver lineCorrectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (referenceLine == null) {
                return;
            }



            int type = intent.getIntExtra("NAVIGATION_LINE_CORRECTION_TYPE", 0);

            Log.i(TAG, "lineRecalculationEventReceiver event, type:" + type);

            // Unlike manual stepping, a sign of 0 aborts the correction after the warning, since
            // the side of a nudge would be undefined.
            int sign = computeDirectionSign();

            if (sign == 0) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), BaseApplication.getAppContext().getText(R.string.sso_direction_warning_text), Toast.LENGTH_LONG).show();
                    }
                });

                return;
            }

            double correctionValue = 0;

            switch (type) {
                case 0:

                    // Runs only when the distance is more than 1 mm from zero; for example, a
                    // distance of 0.35 gives a correction of -0.35 and publishes 0.
                    if (!GeneralCalculations.equals(navigationDistance, 0, 0.001)) {

                        correctionValue = -navigationDistance;

                        synchronized (positionLock) {
                            publishDistance(currentPosition.toPoint2D(), 0);
                        }

                        Log.i(TAG, "NLC_DB: LINE_CORRECTION_TO_POSITION, navigationDistance: " + navigationDistance);

                        navigationDistance = 0;
                    }

                    break;
                // The float literals widen to double, so 0.01f becomes about 0.00999999977 and
                // 0.1f about 0.100000001.
                case 3:
                    correctionValue = sign * 0.01f;
                    Log.i(TAG, "NLC_DB: LINE_CORRECTION_RIGHT_1CM, navigationDistance: " + correctionValue);
                    break;
                case 4:
                    correctionValue = sign * 0.1f;
                    Log.i(TAG, "NLC_DB: LINE_CORRECTION_RIGHT_10CM, navigationDistance: " + correctionValue);
                    break;
                case 1:
                    correctionValue = sign * -0.01f;
                    Log.i(TAG, "NLC_DB: LINE_CORRECTION_LEFT_1CM, navigationDistance: " + correctionValue);
                    break;
                case 2:
                    correctionValue = sign * -0.1f;
                    Log.i(TAG, "NLC_DB: LINE_CORRECTION_LEFT_10CM, navigationDistance: " + correctionValue);
                    break;
            }

            guidanceHandler.applyLineCorrection(correctionValue);

            // The running total is broadcast, not the single step: two 10 cm right presses with
            // sign 1 broadcast 0.2.
            totalLineCorrection = totalLineCorrection + correctionValue;

            Intent correctionIntent = new Intent(IntentFilters.LINE_CORRECTION_INTENT.createIntent());
            correctionIntent.putExtra("LINE_CORRECTION_VALUE", totalLineCorrection);
            broadcastManager.sendBroadcast(correctionIntent);

            // Resetting the helper trackers keeps the next onNewHelperCurve call from treating its
            // curve as unchanged, so the helper is redrawn at the corrected place.
            helperFlag = true;
            lastHelperPointType = -1;
            lastHelperLineId = -100000;

            sleepQuietly(5);

            guidanceHandler.updatePosition(averagePosition());

            // LocalBroadcastManager delivers on the main thread, so these Handlers post there. The
            // follow-up updates at 100 and 300 ms are skipped when the location path has stored a
            // position within that time.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if ((System.currentTimeMillis() - lastStoreTime) > 100) {
                        guidanceHandler.updatePosition(averagePosition());
                    }
                }
            }, 100);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if ((System.currentTimeMillis() - lastStoreTime) > 300) {
                        guidanceHandler.updatePosition(averagePosition());
                    }
                }
            }, 300);

            redrawLinesDelayed(closestLineId);
        }
    };


    /**
     * Returns -1 when travel is within 80 degrees of the navigation line direction (below 80 or
     * above 280), +1 between 100 and 260, and 0 in the bands around 90 and 270 after a warning
     * toast. Without a line direction or two direction points it returns +1. Example: 30 gives -1,
     * 180 gives 1, 90 gives 0.
     */
    public final int computeDirectionSign() {
        double navi_iranyszam;
        int sign = 0;

        //meghatározza, hogy az irány pont a navigációs vonalon melyik oldalán halad: ha balról éri a navígációs vonalat, akkor a korekció "-" irányba történik, egyébként "+".
        if (navigationLineDirection != null && directionPoints.size() == 2) {
            navi_iranyszam = Math.toDegrees(Angle2D.angle(navigationLineDirection, directionVector));
            Log.i(TAG, "NLC_DB: " + navi_iranyszam + "°, navigationLineDirectionVector: " + navigationLineDirection.toString() + ", directionVectorPoints: " + directionPoints.get(0).toString() + ", " + directionPoints.get(1).toString());

            if ((navi_iranyszam < 80 && navi_iranyszam >= 0) || navi_iranyszam > 280) {
                sign = -1;
            } else if (navi_iranyszam > 100 && navi_iranyszam < 260) {
                sign = 1;
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), BaseApplication.getAppContext().getText(R.string.sso_direction_warning_text), Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            sign = 1;
        }

        Log.i(TAG, "NLC_DB: sign: " + sign);

        return sign;
    }

    /**
     * Value of directionToward when the helper curve was last drawn; a change of direction redraws
     * the helper.
     */
    public boolean helperFlag = true;

    /**
     * Display name of the helper curve currently shown; empty before the first helper.
     */
    public String helperCurveName = "";
    /**
     * Point type and line id of the last drawn helper; -1 and -100000 mean no helper has been
     * drawn yet.
     */
    public int lastHelperPointType = -1;
    public int lastHelperLineId = -100000;

    /**
     * Guard against overlapping helper redraws; a call that arrives while it is set is dropped,
     * not queued.
     */
    public boolean helperBusy = false;

    /**
     * Interruption is printed, not rethrown, and the sleep ends early; Thread.sleep clears the
     * thread's interrupted status when it throws.
     */
    public final void sleepQuietly(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only refreshes the flag; creating or reconfiguring the steering service is left to the
     * callers.
     */
    public final void loadAutoSteeringSetting() {
        autoSteeringEnabled = UserSettingsSingleton.getInstance().isAutosteeringControlState();
    }

    /**
     * Posts to the main looper, then starts a new thread for the refresher, so drawing never runs
     * on the main thread. The refresher still returns if another one is busy, which drops the
     * request.
     */
    public final void redrawLinesDelayed(final int lineId) {
        // Wait a bit longer if a redraw or a line deletion is still in progress.
        int delay = !indexRunning && !linesRedrawPending ? 0 : 150;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread(new NavigationLineRefresher(Integer.valueOf(lineId))).start();
            }
        }, delay);
    }

    /**
     * In adaptive curve mode each new curve replaces the previous ones: NRLPX_ objects and the
     * list are cleared first. Points that convert to a null Location are left out of the KML line.
     */
    @Override
    public void onNewNavigationCurve(String functionName, List<Point2D> points, CurveLine curveAppLine, Integer lineId) {

        FileLog.i(TAG, "onNewNavigationCurveEvent, lineId: " + lineId);

        if (navigationMode == NavigationMode.NAVIGATION_MODE_ADAPTIVE_CURVE) {
            sleepQuietly(5);
            S3GlobalDefinitions.onDeleteNamedObjects("NRLPX_");

            if (renderedLines != null) {
                synchronized (linesLock) {
                    renderedLines.clear();
                }
            }
        }

        publishNavigationLine(curveAppLine, lineId);
        drawCurve(functionName, lineId, points);

        List<Location> locations = new ArrayList<>();

        for (Point2D point2D : points) {
            Location loc = MeterCoordinateSystemCalculator.getInstance().pointToLocation(point2D);

            if (loc != null) {
                locations.add(loc);
            }
        }

        KMLLog.addLine(locations, lineId.toString());
    }

    /**
     * Forwards the line to onNavigationLine for redraw and steering, then publishes the distance.
     */
    @Override
    public void onNavigationLineUpdated(List<Point2D> newNavigationLine, Point2D position, double distance, Integer lineId, CurveLine currentNavigationLine) {
        onNavigationLine(newNavigationLine, currentNavigationLine, lineId);
        publishDistance(position, distance);
    }

    /**
     * Each helper gets a new name with a random UUID; the old one is deleted by its stored name
     * before the new one is drawn.
     */
    @Override
    public void onNewHelperCurve(String functionName, List<Point2D> points, int pointType, Integer lineId, boolean innerLine) {
        String newHelperCurveName;

        if (innerLine) {
            newHelperCurveName = "NHELPHX__" + lineId + "_" + UUID.randomUUID();
        } else {
            newHelperCurveName = "NHELPRX__" + lineId + "_" + UUID.randomUUID();
        }

        // lastHelperLineId is an int and lineId an Integer, so this compares values after
        // unboxing. A redraw happens only when the line, direction or point type changed.
        if (lastHelperLineId != lineId || helperFlag != directionToward || lastHelperPointType != pointType) {
            if (!helperBusy) {
                helperBusy = true;

                S3GlobalDefinitions.onDeleteNamedObject(helperCurveName);

                sleepQuietly(6);

                S3GlobalDefinitions.onDrawCurve4(newHelperCurveName, functionName, S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE, 0.2,
                        32, NavigationService.lineOffset,
                        S3GlobalDefinitions.HEIGHT_NAVIGATION_HELPER_LINE_VERT, S3GlobalDefinitions.ENABLE);

                sleepQuietly(6);

                // Trackers are updated only after drawing, so a dropped call leaves them unchanged
                // and a later call retries.
                helperCurveName = newHelperCurveName;
                helperFlag = directionToward;
                lastHelperPointType = pointType;
                lastHelperLineId = lineId;

                helperBusy = false;
            }
        }
    }

    /**
     * Stored for applyNormalSelection and for extending the steered curve in onNavigationLine.
     */
    @Override
    public void onInnerHeadlandClosestLine(int lineId) {
        closestHeadlandLineId = lineId;
    }

    /**
     * With helpers and curves set, all NRLPX_ objects go and only headland entries stay in
     * renderedLines, as copies. With helpers only, visible inner lines are deleted one by one, and
     * their list entries keep their flags.
     */
    @Override
    public void onLineDeletionRequested(boolean helpers, boolean straightLines, boolean curves) {
        if (helpers) {
            S3GlobalDefinitions.onDeleteNamedObjects("NHELPRX_");

            synchronized (linesLock) {
                if (curves) {
                    S3GlobalDefinitions.onDeleteNamedObjects("NRLPX_");

                    List<RenderedNavigationLine> temp = new ArrayList<>();

                    if (renderedLines != null) {
                        for (RenderedNavigationLine l : renderedLines) {
                            if (l.isHeadland()) {
                                temp.add(new RenderedNavigationLine(l.getLineId(), l.getParent(), l.isDeleted(),
                                        l.getObjectName(), l.getFunction(), l.isActive(), l.getPoints(), l.isHeadland(), l.getColor()));
                            }
                        }

                        renderedLines.clear();
                        renderedLines.addAll(temp);
                    }
                } else {
                    // Each deletion sleeps 10 ms while holding linesLock, which blocks drawCurve
                    // and the refreshers meanwhile.
                    List<Integer> deletedLineIds = new ArrayList<>();

                    for (RenderedNavigationLine l : renderedLines) {
                        if (!l.isHeadland() && !l.isDeleted()) {
                            S3GlobalDefinitions.onDeleteNamedObject(l.getObjectName());
                            deletedLineIds.add(l.getLineId());
                            sleepQuietly(10);
                        }
                    }

                    closestLineId = -100000;

                    // The deleted ids are applied to the index copies so the index stops labelling
                    // those lines.
                    updateLineIndexCoords(true, deletedLineIds, new ArrayList<Integer>());
                }
            }
        }

        // Hides visible headland lines; their entries stay in the list for a later redraw.
        if (straightLines) {
            S3GlobalDefinitions.onDeleteNamedObjects("NHELPHX_");

            synchronized (linesLock) {
                for (RenderedNavigationLine l : renderedLines) {
                    if (l.isHeadland() && !l.isDeleted()) {
                        S3GlobalDefinitions.onDeleteNamedObject(l.getObjectName());
                        sleepQuietly(10);
                    }
                }
            }
        }
    }

    /**
     * Clears the selected line, its points and the steering curve, then redraws with nothing
     * selected.
     */
    @Override
    public void onGuidanceReset() {
        closestLineId = -100000;
        closestLinePoints = null;

        if (autoSteeringEnabled) {
            steeringService.clearCurve();
        }

        redrawLinesDelayed(closestLineId);
    }

    /**
     * Lock guarding {@link #renderedLines}.
     */
    public static final Object linesLock = new Object();

    /**
     * Static registry of every navigation line sent to the display, reachable from the static
     * onJCB callbacks. isDeleted tells whether an object is currently not shown. Access it under
     * linesLock.
     */
    public static List<RenderedNavigationLine> renderedLines = new ArrayList<>();

    /**
     * Prepares the given reference line for guiding and passes it to the guidance handler, optionally saving it.
     *
     * @param referenceLineContainer The reference line.
     * @param enableSave Whether the reference line is saved to the database.
     */
    public final void setupReferenceLine(ReferenceLineContainer referenceLineContainer, boolean enableSave) {
        // The container must hold at least one point when currentPosition is null, because the end
        // of this method reads its first point.
        FileLog.i(TAG, "setupReferenceLine - rlc.size: " + referenceLineContainer.points.size() + ", enableSave: " + enableSave);

        if (referenceLineContainer.navigationMode != null) {
            FileLog.d(TAG, "setupReferenceLine - refLine's navMode: " + referenceLineContainer.navigationMode.name()
                    + ", actualNavMode: " + navigationMode.name());
        }

        // The container is stamped with the service's current mode index; the curve branch below
        // reads the container's own mode field.
        referenceLineContainer.setNavigationModeIndex(navigationMode.getValue());

        // referenceDirection is refreshed here so updateDirectionVector can compare travel
        // direction against A to B.
        if (refA != null && refB != null) {
            referenceDirection = new Vector2D(refA, refB);
        }

        // The curve mirrors the container points; the curve modes reshape it and the asymmetric
        // branch offsets it.
        Curve2D curve = new Curve2D();

        for (ReferencePoint referencePoint : referenceLineContainer.points) {
            curve.addPoint(referencePoint.point);
        }

        NavigationMode lineMode = referenceLineContainer.navigationMode;

        // In the AB curve modes, GeneralCalculations reshapes the curve with refB and reducePoints
        // thins it; the container then keeps only the points still on the curve.
        if (lineMode == NavigationMode.NAVIGATION_MODE_AB_CURVE || lineMode == NavigationMode.NAVIGATION_MODE_AB_CURVE_SURROUNDING
                || lineMode == NavigationMode.NAVIGATION_MODE_AB_CURVE_MULTI_SURROUNDING) {
            curve = GeneralCalculations.fixAbCurve(curve, refB);
            curve.reducePoints();

            // Keep only the points that remained on the fixed curve, skipping consecutive duplicates.
            List<ReferencePoint> filteredPoints = new ArrayList<>();
            ReferencePoint previous = null;

            // previous advances over every point, dropped ones included, so runs of equal points
            // collapse: P, P, Q all on the curve keep P and Q.
            for (int i = 0; i < referenceLineContainer.points.size(); i++) {
                if (curve.getPoints().contains(referenceLineContainer.points.get(i).point)
                        && (previous == null || !referenceLineContainer.points.get(i).point.equals(previous.point))) {
                    filteredPoints.add(referenceLineContainer.points.get(i));
                }

                previous = referenceLineContainer.points.get(i);
            }

            referenceLineContainer.points = filteredPoints;
        }

        // The offset is applied only when the line is being saved, so a restored line, which is
        // already shifted, is not shifted again; pivot modes are excluded.
        if (asymmetricMode && enableSave) {
            NavigationMode mode = referenceLineContainer.navigationMode;

            if (mode != NavigationMode.NAVIGATION_MODE_PIVOT3 && mode != NavigationMode.NAVIGATION_MODE_PIVOT) {
                FileLog.d(TAG, "asymmetric mode - setupReferenceLine - center offset: " + centerOffset);

                // Replace the reference points with the ones shifted by the center offset.
                referenceLineContainer.points.clear();
                // Points are replaced by a parallel at -centerOffset: the first becomes A, the
                // last B, the rest inner points. With a single point only A is set.
                List<Point2D> parallelPoints = Curve2D.calcParallel(curve, -centerOffset, false).getPoints();

                for (int i = 0; i < parallelPoints.size(); i++) {
                    Point2D point = parallelPoints.get(i);
                    Location location = MeterCoordinateSystemCalculator.getInstance().pointToLocation(point);
                    ReferencePoint referencePoint = new ReferencePoint();

                    if (i == 0) {
                        referencePoint.type = NavigationPointType.NAVIGATION_REF_A_POINT;
                        refA = point;
                        aLocation = location;
                        S3GlobalDefinitions.onSetReferencePoint(0, point.x(), point.y(), 0.0, null);
                    } else if (i != parallelPoints.size() - 1) {
                        referencePoint.type = NavigationPointType.NAVIGATION_REF_INNER_POINT;
                    } else {
                        referencePoint.type = NavigationPointType.NAVIGATION_REF_B_POINT;
                        refB = point;
                        bLocation = location;
                        S3GlobalDefinitions.onSetReferencePoint(1, point.x(), point.y(), 0.0, null);
                    }

                    // Only latitude and longitude are copied into the new Location.
                    Location tempLoc = new Location("REFERENCE POINT");
                    tempLoc.setLatitude(location.getLatitude());
                    tempLoc.setLongitude(location.getLongitude());
                    referencePoint.location = tempLoc;
                    referencePoint.point = point;
                    referenceLineContainer.points.add(referencePoint);
                }

                // The service field now points at this container, which the saver task below
                // reads.
                referenceLine = referenceLineContainer;
            }
        }

        // Heading is computed after the point list is final, so it reflects any filtering or
        // offset.
        referenceLineContainer.calculateHeading();

        // The saver task reads the referenceLine field, not the parameter; it runs asynchronously,
        // and any exception while starting it is only logged.
        if (enableSave) {
            try {
                new ReferenceLineSaverTask(referenceLine, navigationMode.getValue(), DatabaseHandler.getInstance(getBaseContext()),
                        NavigationVariablesSingleton.getInstance().getCurrentLine().getId()).execute(new String[0]);
                // Start id is the current time in milliseconds; current id is the id of the
                // current field line.
                referenceLine.setStartId(System.currentTimeMillis());
                referenceLine.setCurrentId(NavigationVariablesSingleton.getInstance().getCurrentLine().getId());
                FileLog.i(TAG, "Reference line: Navigation points are saved to db.");
            } catch (Exception e) {
                FileLog.e(TAG, "Reference line: Failed navigation point to save to db.");
                e.printStackTrace();
            }
        }

        // Guidance starts from the current position when there is one, otherwise from the first
        // reference point.
        if (currentPosition != null) {
            guidanceHandler.setReferenceLine(referenceLineContainer.points, currentPosition.toPoint2D());
        } else {
            List<ReferencePoint> points = referenceLineContainer.points;
            guidanceHandler.setReferenceLine(points, points.get(0).point);
        }
    }

    /**
     * Add the point to the {@link ReferenceLineContainer}.
     *
     * @param targetNavigationRefPointType The point type of tha point to be added.
     * @param location The location of the point to be added.
     * @param meterCoordinate The point to be added.
     */
    public final void addReferencePoint(NavigationPointType targetNavigationRefPointType, Location location, Point2D meterCoordinate) {
        // The container is created on the first point; mode-specific headland counts and headings
        // are set only then.
        if (referenceLine == null) {
            referenceLine = new ReferenceLineContainer();

            // setSpacing receives 1 for the single-surrounding modes and the configured headland
            // count for the multi modes.
            if (navigationMode == NavigationMode.NAVIGATION_MODE_AB_CURVE_SURROUNDING
                    || navigationMode == NavigationMode.NAVIGATION_MODE_AB_WITH_SURROUNDING) {

                referenceLine.setSpacing(1);

            } else if (navigationMode == NavigationMode.NAVIGATION_MODE_AB_MULTI_SURROUNDING) {

                int surroundingCount = UserSettingsSingleton.getInstance().getHeadlandNumberAbStraight();
                referenceLine.setSpacing(surroundingCount);
            } else if (navigationMode == NavigationMode.NAVIGATION_MODE_AB_CURVE_MULTI_SURROUNDING) {

                int surroundingCount = UserSettingsSingleton.getInstance().getHeadlandNumberAbCurve();
                referenceLine.setSpacing(surroundingCount);
            } else if (navigationMode == NavigationMode.NAVIGATION_MODE_A_PLUS) {

                referenceLine.setHeading(UserSettingsSingleton.getInstance().getHeadingAPlusAngle());
            } else if (navigationMode == NavigationMode.NAVIGATION_MODE_A_PLUS_MULTI_SURROUNDING) {

                referenceLine.setHeading(UserSettingsSingleton.getInstance().getHeadingAPlusMultiAngle());

                int surroundingCount = UserSettingsSingleton.getInstance().getHeadlandNumberAPlus();
                referenceLine.setSpacing(surroundingCount);

            }

            // The line is tied to the boundary only when one was loaded with a valid id.
            if (boundaryLoaded && boundaryId != -1L) {
                ArrayList<Long> ids = new ArrayList<Long>();
                ids.add(boundaryId);
                referenceLine.setLineIds(ids);
            }

            // A field name of "-" is stored as an empty name.
            String fieldName = NavigationVariablesSingleton.getInstance().getCurrentLine().getName();

            if (fieldName.equals("-")) {
                fieldName = "";
            }

            referenceLine.setName(fieldName);
        }

        // A null location still leaves the container created but adds no point, so the count of
        // reference points does not grow.
        if (location == null) {
            FileLog.e(TAG, "Error: addReferencePointToContainer - location is null");
            return;
        }

        ReferencePoint referencePoint = new ReferencePoint();
        referencePoint.type = targetNavigationRefPointType;
        // Only latitude and longitude are copied into the stored Location, so speed, time and
        // accuracy are not kept.
        Location tempLoc = new Location("REFERENCE POINT");
        tempLoc.setLatitude(location.getLatitude());
        tempLoc.setLongitude(location.getLongitude());
        referencePoint.location = tempLoc;
        referencePoint.point = new Point2D(meterCoordinate.x(), meterCoordinate.y());

        referenceLine.points.add(referencePoint);
    }

    /**
     * Bindable interface for this service. Do not support binding.
     *
     * @param intent The {@link Intent} to bind to the service.
     * @return null, binding is not supported.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Initialized from settings in onStart and toggled by indexReceiver; both index methods do
     * nothing while it is false.
     */
    public boolean indexingEnabled;

    /**
     * Rebuilds the index without changing any line's visibility in the copies.
     */
    public final void updateLineIndex(boolean reset) {
        if (!indexingEnabled) {
            return;
        }

        updateLineIndexCoords(reset, new ArrayList<Integer>(), new ArrayList<Integer>());
    }

    /**
     * Builds the LineIndex XML of line labels along a crossing line at the vehicle. It works on
     * copies of renderedLines, and the two id lists change visibility only in those copies.
     */
    public final void updateLineIndexCoords(boolean reset, List<Integer> lineIdsToDelete, List<Integer> lineIdsToDraw) {
        if (!indexingEnabled) {
            return;
        }

        // Simple reentrancy guard; a call during a build is skipped, not queued, and every return
        // path below clears it.
        if (!indexBusy) {
            indexBusy = true;

            if (currentPosition == null) {
                indexBusy = false;
                return;
            }

            Point2D posToProcess;

            // The position is read under positionLock so a concurrent location update cannot
            // change it mid-read.
            synchronized (positionLock) {
                posToProcess = currentPosition.toPoint2D();
            }

            if (posToProcess == null) {
                indexBusy = false;
                return;
            }

            UserSettingsSingleton.getInstance().getVehicleWidth();
            UserSettingsSingleton.getInstance().getAllowedOverlap();

            // The first call creates the 5 m circle and forces a rebuild.
            if (lineIndexCircle == null) {
                lineIndexCircle = new Circle2D(posToProcess, 5);
                positionOutsideCircle = true;
            } else {
                positionOutsideCircle = !lineIndexCircle.isInside(posToProcess);
            }

            // The lines are copied so the long computation below does not hold linesLock.
            List<RenderedNavigationLine> lineCopy = new ArrayList<>();

            synchronized (linesLock) {
                for (RenderedNavigationLine l : renderedLines) {
                    lineCopy.add(new RenderedNavigationLine(l.getLineId(), l.getParent(), l.isDeleted(),
                            l.getObjectName(), l.getFunction(), l.isActive(), l.getPoints(),
                            l.isHeadland(), l.getColor()));
                }
            }

            double minDistance = 9999;

            // Outside the circle, or on reset, the circle is re-centred on the current position,
            // so small movements do not rebuild the index.
            if (positionOutsideCircle || reset) {
                lineIndexCircle = new Circle2D(posToProcess, 5);

                // Among copies with the selected id, the one nearest the position supplies
                // closestLinePoints.
                for (RenderedNavigationLine l : lineCopy) {
                    if (l.getLineId() == closestLineId) {
                        double distance = GeneralCalculations.getClosestDistanceOfSectionPoints(posToProcess, l.getPoints());

                        if (distance <= minDistance) {
                            closestLinePoints = l.getPoints();
                            minDistance = distance;
                        }
                    }

                    // Pending deletions and draws flip the flags on the copies only, so the index
                    // matches what is about to be shown.
                    if (lineIdsToDelete.contains(l.getLineId())) {
                        l.setDeleted(true);
                    }

                    if (lineIdsToDraw.contains(l.getLineId())) {
                        l.setDeleted(false);
                    }
                }

                // Without a selected line there is nothing to orient the index, and no XML is
                // sent.
                if (closestLinePoints != null) {
                    //Calculate points

                    StringBuilder coordinateSb = new StringBuilder();

                    // Both points lie on the selected line, one nearest the position and one
                    // nearest the averaged position, so the vector between them runs along the
                    // line.
                    Point2D leftPoint = GeneralCalculations.getClosestPointToPath(posToProcess, closestLinePoints);

                    if (leftPoint != null) {
                        Point2D rightPoint = GeneralCalculations.getClosestPointToPath(averagedPosition, closestLinePoints);

                        if (rightPoint == null) {
                            indexBusy = false;
                            return;
                        }

                        Vector2D horizontalVector = new Vector2D(leftPoint, rightPoint);

                        Vector2D newDir = horizontalVector.normalize();

                        // The along-line direction is stretched to 20 m; for example, from (0,0)
                        // to (0,0.5) gives rightPointCorrected at (0,20).
                        Vector2D newDirLong = newDir.times(20);

                        Point2D rightPointCorrected = leftPoint.translate(newDirLong.x(), newDirLong.y());

                        Line2D perpendicular = GeneralCalculations.getPerpendicular(leftPoint, rightPointCorrected);

                        // Each label is an L element whose x and z hold the plane coordinates,
                        // with the fixed LINE_INDEX_HEIGHT as y.
                        coordinateSb.append("<LineIndex>\n");

                        Integer minIndex = null;
                        Integer maxIndex = null;

                        RenderedNavigationLine zeroLine = null;

                        for (int i = 0; i < lineCopy.size(); i++) {
                            RenderedNavigationLine l = lineCopy.get(i);

                            // Visible lines are labelled, and the selected line is labelled even
                            // when hidden; minIndex and maxIndex cover the same set.
                            if (!l.isDeleted() || l.getLineId() == closestLineId) {
                                if (minIndex == null || l.getLineId() < minIndex) {
                                    minIndex = l.getLineId();
                                }

                                if (maxIndex == null || l.getLineId() > maxIndex) {
                                    maxIndex = l.getLineId();
                                }

                                // Of all crossings between this line and the perpendicular, the
                                // one closest to rightPointCorrected is labelled.
                                Point2D intersect = GeneralCalculations.getClosestPoint(rightPointCorrected,
                                        GeneralCalculations.getIntersections(l.getPoints(), perpendicular));

                                if (intersect != null) {
                                    // Headland lines are labelled with an "H" prefix.
                                    String lineLabel = String.valueOf(l.getLineId());

                                    // Headland ids are shown with an H and the remainder below
                                    // 100000: id 100003 shows as H3.
                                    if (l.getLineId() >= 100000) {
                                        lineLabel = "H" + l.getLineId() % 100000;
                                    }

                                    coordinateSb.append("<L id=\"")
                                            .append(l.getObjectName())
                                            .append("\" d=\"")
                                            .append(lineLabel)
                                            .append("\" x=\"")
                                            .append(intersect.x())
                                            .append("\" y=\"")
                                            .append(S3GlobalDefinitions.LINE_INDEX_HEIGHT)
                                            .append("\" z=\"")
                                            .append(intersect.y())
                                            .append("\" />\n");
                                }
                            }

                            if (l.getLineId() == 0) {
                                zeroLine = l;
                            }
                        }

                        if (minIndex != null && maxIndex != null
                                && minIndex < 0 && maxIndex > 0
                                && maxIndex < 100000 && zeroLine != null) {
                            Point2D intersect = GeneralCalculations.getClosestPoint(rightPointCorrected,
                                    GeneralCalculations.getIntersections(zeroLine.getPoints(), perpendicular));

                            if (intersect != null) {
                                coordinateSb.append("<L id=\"")
                                        .append(zeroLine.getObjectName())
                                        .append("\" d=\"")
                                        .append(zeroLine.getLineId())
                                        .append("\" x=\"")
                                        .append(intersect.x())
                                        .append("\" y=\"")
                                        .append(S3GlobalDefinitions.LINE_INDEX_HEIGHT)
                                        .append("\" z=\"")
                                        .append(intersect.y())
                                        .append("\" />\n");
                            }
                        }

                        coordinateSb.append("</LineIndex>");
                        // The whole document is sent at once and replaces the labels on the
                        // display.
                        S3GlobalDefinitions.onReceiveLineIndexCoords(coordinateSb.toString());
                    }
                }
            }

            indexBusy = false;
        }
    }

    /**
     * Registers a new line as not yet shown and asks a refresher to draw it.
     */
    public final void drawCurve(String functionName, Integer lineId, List<Point2D> points) {
        FileLog.i(TAG, "drawCurve called, line id: " + lineId);

        String objectName;
        boolean headland;

        // Ids of 100000 and above are headland lines and use NHLPX_; others use NRLPX_. The random
        // UUID makes each drawing's name distinct.
        if (lineId.intValue() >= 100000) {
            objectName = "NHLPX__" + lineId + "_" + UUID.randomUUID();
            headland = true;
        } else {
            objectName = "NRLPX__" + lineId + "_" + UUID.randomUUID();
            headland = false;
        }

        // The entry is added with deleted set to true, so the refresher treats it as hidden and
        // draws it; onJCBDrawCurve4 later marks it shown.
        synchronized (linesLock) {
            RenderedNavigationLine.NavigationLineColor color = RenderedNavigationLine.NavigationLineColor.COLOR_WHITE;
            UserSettingsSingleton.getInstance().getVersion();
            UserSettingsSingleton.getInstance().getVersion();
            renderedLines.add(new RenderedNavigationLine(lineId.intValue(), null, true, objectName, functionName, true, points, headland, color));
            redrawLinesDelayed(closestLineId);
            pendingLineChangeFlag = true;
            // updateLineIndexCoords locks linesLock again; Java monitors are reentrant, so this
            // thread does not block itself.
            updateLineIndex(true);
        }
    }

    /**
     * Clean up the state and resources of the service.
     */
    @Override
    public void onDestroy() {
        // Teardown removes the reference markers and every navigation line prefix from the display
        // before the receivers are unregistered.
        boundaryLoaded = false;
        boundaryLoader = null;

        FileLog.i(TAG + "S", "onDestroy");
        sleepQuietly(5);
        S3GlobalDefinitions.onDeleteNamedObject("REF_0");
        S3GlobalDefinitions.onDeleteNamedObject("REF_1");
        S3GlobalDefinitions.onDeleteNamedObject("REF_2");
        S3GlobalDefinitions.onDeleteNamedObject("REF_3");

        S3GlobalDefinitions.onDeleteNamedObjects("NRLPX_");
        S3GlobalDefinitions.onDeleteNamedObjects("NHLPX_");
        S3GlobalDefinitions.onDeleteNamedObjects("NHELPHX_");
        S3GlobalDefinitions.onDeleteNamedObjects("NHELPRX_");

        FileLog.i(TAG + "S", "onDeleteNamedObjects sent");

        // Clearing both flags lets a later start command initialize again and stops the
        // running-gated receivers.
        serviceRunning = false;
        running = false;

        //Deregister the intent receiver
        broadcastManager.unregisterReceiver(locationReceiver);
        broadcastManager.unregisterReceiver(navigationReceiver);
        broadcastManager.unregisterReceiver(navigationReceiver);
        broadcastManager.unregisterReceiver(navigationReceiver);
        broadcastManager.unregisterReceiver(indexReceiver);
        broadcastManager.unregisterReceiver(lineCorrectionReceiver);
        broadcastManager.unregisterReceiver(stepLineReceiver);
        broadcastManager.unregisterReceiver(configReceiver);
        guidanceHandler.removeListener(NavigationService.this);

        // NAVIGATION_SHUTDOWN_INTENT tells other local components that navigation ended.
        Intent navigationShutdownIntent = IntentFilters.NAVIGATION_SHUTDOWN_INTENT.createIntent();
        LocalBroadcastManager.getInstance(this).sendBroadcast(navigationShutdownIntent);

        if (renderedLines != null) {
            synchronized (linesLock) {
                renderedLines.clear();
            }
        }

        // The steering service is stopped only if it was created.
        if (steeringService != null) {
            steeringService.stopService();
        }

        KMLLog.finish();
        FileLog.i(TAG, "Navigation service is destroyed.");
        guidanceHandler = null;
        stopSelf();
        super.onDestroy();
    }

    /**
     * Unused. This service only respond to intents, so the method does not contain implementation.
     *
     * @param intent The received intent.
     */
    @Override
    public void onHandleIntent(Intent intent) {
        // Unused.
    }

    /**
     * Starts the service on the background. Register receiver for internal intents. Initialize the service with service specific
     * data.
     *
     * @param intent The actual intent to handle.
     * @param startId The id of the {@code Service}.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        // The static serviceRunning guard makes repeated start commands do nothing while a
        // navigation session is active.
        if (!serviceRunning) {
            running = false;
            linesRedrawPending = false;
            closestLineId = -100000;
            indexRunning = false;

            FileLog.i(TAG, "Navigation service is started.");

            broadcastManager = LocalBroadcastManager.getInstance(this);
            // The mode is an ordinal; an absent extra selects the first enum constant.
            int navigationModeOrdinal = intent.getIntExtra("NAVIGATION_MODE", 0);
            navigationMode = NavigationMode.values()[navigationModeOrdinal];

            // Modes are compared by getValue, not by identity.
            if (navigationMode.getValue() == NavigationMode.NAVIGATION_MODE_AB_STRAIGHT.getValue()
                    || navigationMode.getValue() == NavigationMode.NAVIGATION_MODE_A_PLUS.getValue()) {
                lineOffset = 10;
            } else {
                lineOffset = 0;
            }

            // Example: width 3.0 and overlap 0.1 give a spacing of 2.9 between guidance lines.
            lineSpacing = UserSettingsSingleton.getInstance().getVehicleWidth() - UserSettingsSingleton.getInstance().getAllowedOverlap();
            indexingEnabled = UserSettingsSingleton.getInstance().isNavigationLineIndexingEnabled();
            centerOffset = UserSettingsSingleton.getInstance().getCenterOffset();
            // 0.0005 counts as zero and leaves asymmetric mode off; 0.3 turns it on.
            asymmetricMode = !GeneralCalculations.equals(centerOffset, 0, 0.001);

            loadAutoSteeringSetting();

            navigationState = NavigationState.NAVIGATION_UNINITIALIZED;
            publishNavigationState(navigationState);

            // In timed mode the pending reference line loads in the background, with the start
            // controls disabled meanwhile. loadTask is an AsyncTask, which can be executed once
            // per instance.
            if (UserSettingsSingleton.getInstance().isTimedFlag()) {
                sendControlButton(NavigationControlType.NAVIGATION_NOT_ENABLE_BUTTON);
                loadTask.execute(new String[0]);
            }

            // The boundary is loaded before the guidance handler is built, so its outline can be
            // passed to the constructor path.
            loadBoundary();

            if (boundaryLoader != null) {
                setupGuidanceHandler(navigationMode, boundaryLoader.getBoundaryPoints());
            } else {
                setupGuidanceHandler(navigationMode, null);
            }



            // Without JOB_ID the KML log is named with -1.
            if (intent.hasExtra("JOB_ID")) {
                jobId = intent.getLongExtra("JOB_ID", -1L);
                FileLog.i(TAG, "Job id is: " + jobId);
            }
            KMLLog.create("Job " + jobId);

            // Registering for location and navigation events.
            broadcastManager.registerReceiver(navigationReceiver,
                    IntentFilters.NAVIGATION_POINT_INTENT.getFilter());
            broadcastManager.registerReceiver(locationReceiver,
                    IntentFilters.NEW_FILTERED_LOCATION_EVENT_INTENT.getFilter());

            broadcastManager.registerReceiver(navigationReceiver,
                    IntentFilters.NAVIGATION_BOUNDARY_CREATED_INTENT.getFilter());

            broadcastManager.registerReceiver(navigationReceiver,
                    IntentFilters.NAVIGATION_BOUNDARY_CREATION_STARTED_INTENT.getFilter());

            broadcastManager.registerReceiver(indexReceiver,
                    IntentFilters.DISPLAY_LINE_INDEXING_ENABLED_CHANGED.getFilter());

            broadcastManager.registerReceiver(lineCorrectionReceiver,
                    IntentFilters.NAVIGATION_LINE_CORRECTION.getFilter());

            broadcastManager.registerReceiver(stepLineReceiver,
                    IntentFilters.NAVIGATION_AS_CLOSEST_LINE_MODE_HEADLAND.getFilter());

            broadcastManager.registerReceiver(stepLineReceiver,
                    IntentFilters.NAVIGATION_AS_CLOSEST_LINE_MODE_INNER.getFilter());

            broadcastManager.registerReceiver(stepLineReceiver,
                    IntentFilters.NAVIGATION_AS_STEP_LINE_AUTO.getFilter());

            broadcastManager.registerReceiver(stepLineReceiver,
                    IntentFilters.NAVIGATION_AS_STEP_LINE_MANUAL.getFilter());

            broadcastManager.registerReceiver(stepLineReceiver,
                    IntentFilters.NAVIGATION_AS_STEP_LINE_RIGHT.getFilter());

            broadcastManager.registerReceiver(stepLineReceiver,
                    IntentFilters.NAVIGATION_AS_STEP_LINE_LEFT.getFilter());

            broadcastManager.registerReceiver(configReceiver,
                    IntentFilters.CONFIGURATION_CHANGED_INTENT.getFilter());

            // The saved step mode is restored only under auto steering; otherwise autoStepLine
            // keeps its default.
            if (UserSettingsSingleton.getInstance().isAutosteeringControlState()) {
                autoStepLine = UserSettingsSingleton.getInstance().isStepLineModeAuto();
            }

            if (autoSteeringEnabled) {
                steeringService = new NavigationAutoSteeringService(this);
                steeringService.registerReceivers();
            }

            // running is set last, so the location and step receivers ignore events until
            // everything above is ready.
            serviceRunning = true;
            running = true;
        } else {
            FileLog.i(TAG, "onStart method of the service was called, but this is not affect for the service, because it is already running.");
        }
    }

    /**
     * Starts the service by passing the intent to {@link NavigationService#onStart(Intent, int)}. The service is not
     * recreated if the system kills it.
     *
     * @param intent The intent to handle.
     * @param flags Contains additional data about the start request.
     * @param startId Uniquely identifies the start request.
     * @return {@code START_NOT_STICKY}.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStart is called directly and IntentService's own onStartCommand is not, so intents are
        // never queued to onHandleIntent.
        onStart(intent, startId);

        return START_NOT_STICKY;
    }

    /**
     * Recreate the whole state of the service based on the saved data on the disk.
     *
     * @param cachedReferenceLine The reference line.
     */
    public final void restoreReferenceLine(ReferenceLineContainer cachedReferenceLine) {
        // Rebuilds the navigation state from a stored reference line; null or empty lines return
        // at once.
        if (cachedReferenceLine == null || cachedReferenceLine.points.size() <= 0) {
            return;
        }

        Point2D firstBPoint = null;
        Point2D firstAPoint = null;
        Point2D firstCPoint = null;

        List<Point2D> innerPoints = null;

        for (ReferencePoint refPoint : cachedReferenceLine.points) {
            int index = 2;

            if (refPoint == null || refPoint.point == null) {
                continue;
            }

            // A, B and C are shown with marker indices 0, 1 and 3; inner points and other types
            // are collected or skipped without a marker.
            switch (refPoint.type) {
                case NAVIGATION_REF_A_POINT:
                    firstAPoint = refPoint.point;
                    refA = firstAPoint;
                    FileLog.i(TAG, "a point" + firstAPoint.toString());
                    index = 0;
                    break;
                case NAVIGATION_REF_B_POINT:
                    // In A-plus mode the stored B point is neither shown nor restored into refB.
                    if (navigationMode == NavigationMode.NAVIGATION_MODE_A_PLUS) {
                        continue;
                    }

                    firstBPoint = refPoint.point;
                    FileLog.i(TAG, "b point" + firstBPoint.toString());
                    index = 1;
                    break;
                case NAVIGATION_REF_C_POINT:
                    firstCPoint = refPoint.point;
                    FileLog.i(TAG, "c point" + firstCPoint.toString());
                    index = 3;
                    break;
                case NAVIGATION_REF_INNER_POINT:
                    if (innerPoints == null) {
                        innerPoints = new ArrayList<>();
                    }

                    innerPoints.add(refPoint.point);
                    continue;
                default:
                    continue;
            }

            S3GlobalDefinitions.onSetReferencePoint(index, refPoint.point.x(), refPoint.point.y(), 0, null);
        }

        // The refs are set from what the loop found, so a line with no A point leaves refA null.
        refA = firstAPoint;
        refB = firstBPoint;
        refC = firstCPoint;

        // enableSave false: the restored line is not saved again and no asymmetric shift is
        // applied.
        setupReferenceLine(cachedReferenceLine, false);

        // lastControlState is set so the RELOADED case in updateControlButtons sees a state change
        // and sends its button.
        lastControlState = NavigationState.NAVIGATION_UNINITIALIZED.getValue();

        if (navigationMode == NavigationMode.NAVIGATION_MODE_AB_WITH_SURROUNDING) {

            lastControlState = NavigationState.NAVIGATION_LINE_SEARCHING.getValue();

            loadBoundary();
        }

        // The start button is enabled so the user can resume on the restored line.
        sendControlButton(NavigationControlType.NAVIGATION_ENABLE_START_BUTTON);

        navigationState = NavigationState.NAVIGATION_RELOADED;
        publishNavigationState(navigationState);
        updateControlButtons(currentPosition);
    }

    /**
     * Creates or updates the surrounding alarm checker for the given boundary.
     */
    public final void setupSurroundingCalculator(List<Point2D> calculatedNavLine) {
        // Creates the checker once and updates it afterwards; a null outline is passed when
        // boundary creation starts.
        if (surroundingCalculator == null) {
            surroundingCalculator = new PolygonAlarmChecker(calculatedNavLine, UserSettingsSingleton.getInstance().getAlarmFieldLeaveDistance());
        } else {
            surroundingCalculator.update(calculatedNavLine, UserSettingsSingleton.getInstance().getAlarmFieldLeaveDistance());
        }
    }

    /**
     * Informs the user about the outside the boundary.
     */
    public final void setupBoundaryCalculator(List<List<Point2D>> boundaryPoints) {
        // Same create-or-update pattern for the obstacle polygons.
        if (boundaryCalculator == null) {
            boundaryCalculator = new GeofenceAlarmTask(boundaryPoints);
        } else {
            boundaryCalculator.setPolygons(boundaryPoints);
        }
    }

    /**
     * Builds the guidance handler for the mode and registers this service as its listener. Only
     * the cases that break, the four headland modes and AB_ROUND, reach refresh at the end; the
     * others return early.
     */
    public final void setupGuidanceHandler(NavigationMode navigationMode, List<Point2D> innerBoundary) {
        FileLog.i(TAG, "setupGuidanceModeHandler - navigation mode: " + navigationMode.name());

        switch (navigationMode) {
            case NAVIGATION_MODE_AB_WITH_SURROUNDING:
                Log.i(TAG, "NAVIGATION_MODE_AB_WITH_SURROUNDING");

                surroundingEnabled = true;
                surroundingCount = 1;

                // The legacy setting chooses NavigationLineController instead of
                // ABSurroundingGuidanceHandler; both get the same spacing and headland count.
                guidanceHandler = UserSettingsSingleton.getInstance().isLegacyHeadlandModeEnabled()
                        ? new NavigationLineController(lineSpacing, surroundingCount) :  new ABSurroundingGuidanceHandler(lineSpacing, surroundingCount);

                guidanceHandler.setListener(this);
                guidanceHandler.setBoundary(innerBoundary);
                break;

            case NAVIGATION_MODE_AB_MULTI_SURROUNDING:
            {
                Log.i(TAG, "NAVIGATION_MODE_AB_MULTI_SURROUNDING");

                int surroundingCount = UserSettingsSingleton.getInstance().getHeadlandNumberAbStraight();

                surroundingEnabled = true;
                this.surroundingCount = surroundingCount;

                guidanceHandler = UserSettingsSingleton.getInstance().isLegacyHeadlandModeEnabled() ? new NavigationLineController(lineSpacing, surroundingCount)
                        : new ABSurroundingGuidanceHandler(lineSpacing, surroundingCount);

                guidanceHandler.setListener(this);
                guidanceHandler.setBoundary(innerBoundary);
            }
            break;

            case NAVIGATION_MODE_AB_CURVE_SURROUNDING: {
                surroundingEnabled = true;
                surroundingCount = 1;

                guidanceHandler = UserSettingsSingleton.getInstance().isLegacyHeadlandModeEnabled() ? new NavigationLineController(lineSpacing, surroundingCount)
                        : new ABSurroundingGuidanceHandler(lineSpacing, surroundingCount);

                guidanceHandler.setListener(this);
                guidanceHandler.setBoundary(innerBoundary);
                break;
            }

            case NAVIGATION_MODE_AB_CURVE_MULTI_SURROUNDING: {
                int surroundingCount = UserSettingsSingleton.getInstance().getHeadlandNumberAbCurve();

                if(this.referenceLine != null) {
                    this.referenceLine.navigationMode.getValue();
                    navigationMode.getValue();
                }

                surroundingEnabled = true;
                this.surroundingCount = surroundingCount;

                guidanceHandler = UserSettingsSingleton.getInstance().isLegacyHeadlandModeEnabled() ? new NavigationLineController(lineSpacing, surroundingCount)
                        : new ABSurroundingGuidanceHandler(lineSpacing, surroundingCount);

                guidanceHandler.setListener(this);
                guidanceHandler.setBoundary(innerBoundary);
                break;
            }

            // The stored reference line's heading is written back to the A-plus heading setting so
            // a new A press uses the same heading.
            case NAVIGATION_MODE_A_PLUS:
                if (referenceLine != null) {
                    double headingAngle = referenceLine.getHeading();
                    UserSettingsSingleton.getInstance().setHeadingAPlusAngle(headingAngle);
                }

                guidanceHandler = new APlusGuidanceHandler(lineSpacing);
                guidanceHandler.setListener(this);

                return;

            case NAVIGATION_MODE_A_PLUS_MULTI_SURROUNDING: {
                int surroundingCount = UserSettingsSingleton.getInstance().getHeadlandNumberAPlus();

                if (referenceLine != null) {
                    double headingAngle = referenceLine.getHeading();
                    UserSettingsSingleton.getInstance().setHeadingAPlusMultiAngle(headingAngle);
                }

                surroundingEnabled = true;
                this.surroundingCount = surroundingCount;

                guidanceHandler = UserSettingsSingleton.getInstance().isLegacyHeadlandModeEnabled() ? new NavigationLineController(lineSpacing, surroundingCount)
                        : new ABSurroundingGuidanceHandler(lineSpacing, surroundingCount);

                guidanceHandler.setListener(this);
                guidanceHandler.setBoundary(innerBoundary);
                break;
            }

            // Round mode gets the boundary and headland count 1 in its constructor instead of
            // setBoundary.
            case NAVIGATION_MODE_AB_ROUND:
                guidanceHandler = new NavigationRoundCurveWithSurroundingGuidanceHandler(lineSpacing, innerBoundary, 1);
                guidanceHandler.setListener(this);

                break;

            case NAVIGATION_MODE_PIVOT:
                guidanceHandler = new NavigationPivotGuidanceHandler(lineSpacing);
                guidanceHandler.setListener(this);
                return;

            case NAVIGATION_MODE_PIVOT3:
                guidanceHandler = new NavigationPivot3GuidanceHandler(lineSpacing);
                guidanceHandler.setListener(this);
                return;

            case NAVIGATION_MODE_FREELINE:
                // Freeline uses an anonymous controller whose position and line methods do nothing
                // and which has no listener, so no guidance callbacks arrive.
                guidanceHandler = new BaseNavigationController() {
                    @Override
                    public void updatePosition(ParcelablePoint coordinate) {

                    }

                    @Override
                    public void setReferenceLine(List<ReferencePoint> referencePoints, Point2D refBPoint) {

                    }
                };
                return;

            case NAVIGATION_MODE_ADAPTIVE_CURVE:
                guidanceHandler = new AdaptiveCurveGuidanceHandler(lineSpacing, false);
                guidanceHandler.setListener(this);
                return;
            case NAVIGATION_MODE_TEST:
                guidanceHandler = new CurvePathNavigator(UserSettingsSingleton.getInstance().getTestGuidanceId());
                guidanceHandler.setListener(this);
                return;

            default:
                guidanceHandler = new APlusGuidanceHandler(lineSpacing);
                guidanceHandler.setListener(this);
                return;
        }

        // Reached only by the cases above that break out of the switch.
        guidanceHandler.refresh();
    }

    /**
     * Loads the current field line's boundary at most once per boundaryLoaded cycle; it returns
     * early without a current line.
     */
    public final void loadBoundary() {
        if (boundaryLoaded || NavigationVariablesSingleton.getInstance() == null
                || NavigationVariablesSingleton.getInstance().getCurrentLine() == null) {
            return;
        }

        // With the setting off, the boundary counts as loaded but none is read.
        if (!UserSettingsSingleton.getInstance().isEnabled()) {
            boundaryLoaded = true;

            return;
        }

        String uuid = NavigationVariablesSingleton.getInstance().getCurrentLine().getBoundaryUuid();

        Log.i(TAG, "loadBoundary, uuid: " + uuid);

        // A null or empty UUID also ends with boundaryLoaded true and leaves boundaryLoader
        // unchanged.
        if (uuid != null && !uuid.equals("")) {
            boundaryLoader = new BoundaryLoader(uuid);
            boundaryLoader.drawBoundary(this);

            if (boundaryLoader.getBoundary() != null) {
                boundaryId = boundaryLoader.getBoundary().getId();

                setupSurroundingCalculator(boundaryLoader.getBoundaryPoints());

                // Obstacles and their alarm checker are set up only when isPopupShown is true.
                if (UserSettingsSingleton.getInstance().isPopupShown()) {
                    boundaryLoader.drawObstacles(this);
                    setupBoundaryCalculator(boundaryLoader.getSafetyCurves());
                }
            } else {
                // A UUID with no stored boundary sets boundaryId to -1, which addReferencePoint
                // treats as no boundary.
                boundaryId = -1L;
            }
        }

        boundaryLoaded = true;
    }

    /**
     * Broadcasts the current line and its direction, triggers a redraw when the line id changed,
     * and passes the curve to auto steering.
     */
    public final void onNavigationLine(List<Point2D> fixedNavLine, CurveLine currentNavigationLine, int lineId) {

        if (currentNavigationLine != null) {
            Intent intent = IntentFilters.NAVIGATION_INFO_INTENT.createIntent();
            intent.putExtra("NAVIGATION_LINE", currentNavigationLine);
            navigationLineDirection = new Vector2D(currentNavigationLine.startPoint.toPoint2D(), currentNavigationLine.endPoint.toPoint2D());
            broadcastManager.sendBroadcast(intent);

            // A new id becomes closestLineId and is redrawn red; under auto steering a speed limit
            // update is queued for it.
            if (lastLineId.intValue() != lineId) {
                closestLineId = lineId;
                lastLineId = lineId;

                redrawLinesDelayed(lineId);

                if (autoSteeringEnabled) {
                    headingPendingFlag = true;
                }
            } else {
                // The same id is redrawn only if drawCurve added lines since the last redraw.
                if (pendingLineChangeFlag) {
                    pendingLineChangeFlag = false;
                    redrawLinesDelayed(closestLineId);
                }
            }

            // When the line is the closest headland line and headlands are on, the steered curve
            // is extended by makeCurveLonger with 100.
            if (autoSteeringEnabled) {
                List<Point2D> steeredCurve = fixedNavLine;

                if (surroundingEnabled && closestHeadlandLineId == lineId) {
                    steeredCurve = GeneralCalculations.makeCurveLonger(fixedNavLine, 100);
                }

                steeringService.setCurve(steeredCurve);

                if (headingPendingFlag) {
                    steeringService.setSpeedLimit(lineId);
                    headingPendingFlag = false;
                }
            }

        }

    }

    /**
     * Stores and broadcasts the distance. The KML point goes out on calls 1, 4, 7 and so on, when
     * the counter is 0, 3, 6.
     */
    public final void publishDistance(Point2D currentPosition, double actualNavigationLine) {
        navigationDistance = actualNavigationLine;

        Intent navigationInfoIntent = IntentFilters.NAVIGATION_INFO_INTENT.createIntent();
        navigationInfoIntent.putExtra("NAVIGATION_DISTANCE", actualNavigationLine);

        broadcastManager.sendBroadcast(navigationInfoIntent);

        if (distanceCounter % 3 == 0) {
            KMLLog.addPoint(MeterCoordinateSystemCalculator.getInstance().pointToLocation(currentPosition),
                    "Dist.:" + String.format("%.3f", actualNavigationLine) + "m");
        }

        distanceCounter++;
    }

    /**
     * Publishes the navigation line to be used by the UI.
     *
     * @param newCurrentNavigationLine The new navigation line.
     */
    public final void publishNavigationLine(CurveLine newCurrentNavigationLine, Integer lineId) {
        // Line id 0 goes out under the reference line extra; any other id under the navigation
        // line extra.
        if (newCurrentNavigationLine != null) {
            Intent navigationLineIntent = IntentFilters.NAVIGATION_INTENT.createIntent();

            if (lineId.intValue() != 0) {
                navigationLineIntent.putExtra("NAVIGATION_LINE", newCurrentNavigationLine);
            } else {
                navigationLineIntent.putExtra("NAVIGATION_REFERENCE_LINE", newCurrentNavigationLine);
            }

            broadcastManager.sendBroadcast(navigationLineIntent);
        }
    }


    /**
     * Publishes the state of the navigation to the UI for information.
     *
     * @param newNavState The new navigation state.
     */
    public void publishNavigationState(NavigationState newNavState) {
        // The state travels as its getValue integer.
        Intent navigationStateIntent = IntentFilters.NAVIGATION_STATE_INTENT.createIntent();

        navigationStateIntent.putExtra("NAVIGATION_STATE", newNavState.getValue());
        broadcastManager.sendBroadcast(navigationStateIntent);

        FileLog.i(TAG, "publishNavigationState, state: " + newNavState.name());
    }

    /**
     * Tracks the travel direction from positions at least 1.5 m apart, decides directionToward
     * and, in asymmetric mode, broadcasts a sideways-shifted position.
     */
    public final void updateDirectionVector(ParcelablePoint pos) {
        // Example: with (0,0) stored, (0,1) is 1 m away and ignored, while (0,2) is added and
        // gives a vector (0,2).
        if (directionPoints.size() == 0 ||
                (directionPoints.size() == 1 && Math.abs(pos.toPoint2D().distance(directionPoints.get(0))) > 1.5) ||
                (directionPoints.size() == 2 && Math.abs(pos.toPoint2D().distance(directionPoints.get(1))) > 1.5)) {
            directionPoints.add(pos.toPoint2D());
        }

        // A third point drops the oldest, so the vector spans the two newest points.
        if (directionPoints.size() == 3) {
            directionPoints.remove(0);
        }

        if (directionPoints.size() == 2) {
            directionVector = new Vector2D(directionPoints.get(0), directionPoints.get(1));
        }

        // newValue stays null until both directions exist, and setDirection receives that null.
        Boolean newValue = null;

        if (referenceDirection != null && directionVector != null) {
            // The angle between the reference and travel direction is shifted by 90 degrees:
            // heading the same way gives 90 and counts as toward, the opposite way gives 270 and
            // does not.
            double dirRefAngle = GeneralCalculations.getAngleSumIn360(Math.toDegrees(Angle2D.angle(referenceDirection, directionVector)), 90);
            newValue = (dirRefAngle >= 0) && (dirRefAngle <= 180);

            if (directionToward != newValue) {
                directionToward = newValue;
            }
        }

        // Guidance gets the direction on every sample, even when the vector has not changed.
        guidanceHandler.setDirection(newValue, directionVector);

        // The travel direction is turned 90 degrees and scaled by centerOffset; for example,
        // heading along +x with offset 0.5 shifts the position by (0, 0.5).
        if (asymmetricMode && directionVector != null) {
            double angle = centerOffset < 0 ? -90 : 90;
            Vector2D toPointVector = directionVector.transform(AffineTransform2D.createRotation(Math.toRadians(angle)));
            toPointVector = toPointVector.normalize().times(centerOffset);

            if (currentPosition != null) {
                Point2D targetPos = currentPosition.toPoint2D().translate(toPointVector.x(), toPointVector.y());
                Location targetPosLocation = MeterCoordinateSystemCalculator.getInstance().pointToLocation(targetPos);
                Intent shiftedPosIntent = new Intent(IntentFilters.SHIFTED_COORD.createIntent());
                shiftedPosIntent.putExtra("SHIFTED_COORDINATE", targetPosLocation);
                broadcastManager.sendBroadcast(shiftedPosIntent);
            }
        }
    }

    /**
     * Needs at least four of the five stored positions; with fewer, averagedPosition keeps its
     * previous value.
     */
    public void updateAveragedPosition() {
        if (smoothPositions.size() < 4) {
            return;
        }

        double x = 0;
        double y = 0;

        for (Point2D p : smoothPositions) {
            x += p.x();
            y += p.y();
        }

        // Example: positions x = 0, 1, 2, 3 average to 1.5.
        x = x / smoothPositions.size();
        y = y / smoothPositions.size();

        averagedPosition = new Point2D(x, y);
    }

    /**
     * Integer value of the last state handled by updateControlButtons; most buttons are sent only
     * when the state differs from it.
     */
    public int lastControlState;


    /**
     * Maps the navigation state to control-button broadcasts and passes the state to guidance;
     * nothing happens while a point press is being handled.
     */
    public void updateControlButtons(ParcelablePoint actMeterCoordinate) {
        if (lastControlState != navigationState.getValue()) {
            FileLog.i(TAG, "New Navigation State change, state: " + navigationState.getValue());

            if (currentPosition != null) {
                FileLog.i(TAG, "checkControlButtonsState call. Input par. x:" + currentPosition.pointX + ", y:" + currentPosition.pointY);
            }
        }

        // A null state or an ongoing point press skips both the buttons and the guidance state
        // update.
        if (navigationState != null && !handlingPoint) {

            switch (navigationState) {

                // The start button is sent only on entering UNINITIALIZED, not on every position
                // update.
                case NAVIGATION_UNINITIALIZED:
                    if (lastControlState != NavigationState.NAVIGATION_UNINITIALIZED.getValue()) {
                        sendControlButton(NavigationControlType.NAVIGATION_ENABLE_START_BUTTON);
                    }

                    break;
                case NAVIGATION_STARTED:
                    if (actMeterCoordinate != null && Math.abs(actMeterCoordinate.pointX) > 0.001 || Math.abs(actMeterCoordinate.pointY) > 0.001) {
                        if (lastControlState != NavigationState.NAVIGATION_STARTED.getValue()) {
                            sendControlButton(NavigationControlType.NAVIGATION_ENABLE_REFA_BUTTON);
                        }
                    } else {
                        sendControlButton(NavigationControlType.NAVIGATION_START_DISABLED_BUTTON);
                    }
                    break;
                case NAVIGATION_START_DISABLED:

                    if (actMeterCoordinate != null && Math.abs(actMeterCoordinate.pointX) > 0.001 || Math.abs(actMeterCoordinate.pointY) > 0.001) {
                        sendControlButton(NavigationControlType.NAVIGATION_ENABLE_REFA_BUTTON);
                    }

                    break;
                case NAVIGATION_INFO_PROVIDING:
                    // The pause button is enabled once when guiding begins.
                    if (lastControlState != NavigationState.NAVIGATION_INFO_PROVIDING.getValue()) {
                        sendControlButton(NavigationControlType.NAVIGATION_ENABLE_PAUSE_BUTTON);
                    }
                    break;

                case NAVIGATION_GUIDING_PAUSED:
                    if (lastControlState != NavigationState.NAVIGATION_GUIDING_PAUSED.getValue()) {
                        sendControlButton(NavigationControlType.NAVIGATION_ENABLE_START_BUTTON);
                    }
                    break;
                case NAVIGATION_RELOADED:
                    if (lastControlState != NavigationState.NAVIGATION_RELOADED.getValue()) {
                        sendControlButton(NavigationControlType.NAVIGATION_ENABLE_START_BUTTON);
                    }
                    break;

                // The B button is re-sent on every call, not only on state change: more than 15 m
                // from A enables it, so 14 m leaves it disabled and 16 m enables it.
                case NAVIGATION_REF_A_SET:

                    FileLog.i(TAG, "** checkControlButtonsState NAVIGATION_REF_A_SET case");

                    if (actMeterCoordinate != null) {
                        FileLog.i(TAG, "actMeterCoordinate:" + actMeterCoordinate.pointX + ", y:" + actMeterCoordinate.pointY);

                        if (refA != null) {
                            FileLog.i(TAG, "aReferencepoint:" + refA.x() + ", y:" + refA.y());
                            FileLog.i(TAG, "getDistance: " + refA.distance(actMeterCoordinate.pointX, actMeterCoordinate.pointY));

                            if (refA.distance(actMeterCoordinate.pointX, actMeterCoordinate.pointY) > 15) {

                                sendControlButtonEnabled(NavigationControlType.NAVIGATION_ENABLE_REFB_BUTTON, true);
                            } else {
                                sendControlButtonEnabled(NavigationControlType.NAVIGATION_ENABLE_REFB_BUTTON, false);
                            }

                            FileLog.i(TAG, "setNavigationControlButton(NavigationControlType.NAVIGATION_ENABLE_REFB_BUTTON)");
                        }
                    }


                    FileLog.i(TAG, "** END");
                    break;

                // Only PIVOT3 uses this state for buttons: C is enabled more than 15 m from B.
                case NAVIGATION_REF_B_SET:

                    if (navigationMode == NavigationMode.NAVIGATION_MODE_PIVOT3) {
                        FileLog.i(TAG, "** checkControlButtonsState NAVIGATION_REF_B_SET case");

                        if (actMeterCoordinate != null) {
                            FileLog.i(TAG, "actMeterCoordinate:" + actMeterCoordinate.pointX + ", y:" + actMeterCoordinate.pointY);

                            if (refA != null) {
                                FileLog.i(TAG, "aReferencepoint:" + refA.x() + ", y:" + refA.y());
                                FileLog.i(TAG, "getDistance: " + refA.distance(actMeterCoordinate.pointX, actMeterCoordinate.pointY));

                                if (refB.distance(actMeterCoordinate.pointX, actMeterCoordinate.pointY) > 15) {

                                    sendControlButtonEnabled(NavigationControlType.NAVIGATION_ENABLE_REFC_BUTTON, true);
                                } else {
                                    sendControlButtonEnabled(NavigationControlType.NAVIGATION_ENABLE_REFC_BUTTON, false);
                                }

                                FileLog.i(TAG, "setNavigationControlButton(NavigationControlType.NAVIGATION_ENABLE_REFC_BUTTON)");
                            }
                        }

                        FileLog.i(TAG, "** END");
                    }

                    break;

                case NAVIGATION_REF_C_SET:

                    if (navigationMode == NavigationMode.NAVIGATION_MODE_PIVOT3) {
                        FileLog.i(TAG, "** checkControlButtonsState NAVIGATION_REF_C_SET case");

                        if (actMeterCoordinate != null) {
                            FileLog.i(TAG, "actMeterCoordinate:" + actMeterCoordinate.pointX + ", y:" + actMeterCoordinate.pointY);
                        }

                        FileLog.i(TAG, "** END");
                    }

                    break;
            }

            // lastControlState is updated after the switch so the next call detects only new
            // changes.
            lastControlState = navigationState.getValue();

            guidanceHandler.setNavigationState(navigationState);
        }
    }


    /**
     * Mean of the non-null recent positions; with none yet, 0/0 gives NaN for both coordinates.
     */
    public final ParcelablePoint averagePosition() {
        double x = 0;
        double y = 0;

        int count = 0;

        for (Point2D actualPoint : recentPositions) {
            if (actualPoint != null) {
                x = x + actualPoint.x();
                y = y + actualPoint.y();
                count++;
            }
        }

        // Example: (0,0), (2,0) and (4,3) average to (2,1).
        x = x / count;
        y = y / count;

        return new ParcelablePoint(new Point2D(x, y));
    }

    /**
     * Marks every rendered line with this object name as not shown, making it a candidate for the
     * next refresher to draw again.
     */
    public static void onJCBDeleteNamedObject(String name) {
        FileLog.i(TAG, "onJCBDeleteNamedObject, objName: " + name);

        synchronized (linesLock) {
            if (renderedLines != null) {
                for(RenderedNavigationLine l : renderedLines) {
                    if(l.getObjectName().equals(name)) {
                        l.setDeleted(true);
                        FileLog.i(TAG, "NVLDB onJCBDeleteNamedObject, lineId: " + l.getLineId());
                    }
                }
            }
        }

    }

    /**
     * Only a bulk delete of NRLPX_ objects clears linesRedrawPending, which unblocks the
     * refreshers.
     */
    public static void onJCBDeleteNamedObjects(String name) {
        FileLog.i(TAG, "onJCBDeleteNamedObjects, objName: " + name);

        if (name.contains("NRLPX_")) {
            linesRedrawPending = false;
        }
    }

    /**
     * Logs only; lines are marked shown by the onDrawCurve4 and onDrawLine callbacks.
     */
    public static void onJCBDrawCurve2(String name) {
        FileLog.i(TAG, "onJCBDrawCurve2, objName: " + name);

    }

    /**
     * Marks lines with this object name as shown, completing the deleted-true entry added by
     * drawCurve.
     */
    public static void onJCBDrawCurve4(String name) {
        FileLog.i(TAG, "line-deb 5 - onJCBDrawCurve4, objName: " + name);

        synchronized (linesLock) {
            if (renderedLines != null) {
                for(RenderedNavigationLine l : renderedLines) {
                    if(l.getObjectName().equals(name)) {
                        l.setDeleted(false);
                        FileLog.i(TAG, "NVLDB onJCBDrawCurve4, lineId: " + l.getLineId());
                    }
                }
            }
        }
    }

    /**
     * Same as onJCBDrawCurve4 for straight-line objects.
     */
    public static void onJCBDrawLine(String name) {
        FileLog.i(TAG, "onJCBDrawLine called, objName: " + name);

        synchronized (linesLock) {
            if (renderedLines != null) {
                for(RenderedNavigationLine l : renderedLines) {
                    if(l.getObjectName().equals(name)) {
                        l.setDeleted(false);
                        FileLog.i(TAG, "NVLDB onJCBDrawLine, lineId: " + l.getLineId());
                    }
                }
            }
        }
    }

    /**
     * One-shot job that decides which rendered lines to draw or delete around a selected line and
     * sends those display calls off the main thread.
     */
    public class NavigationLineRefresher implements Runnable{

        /**
         * Line to highlight and to centre the visible window on.
         */
        public Integer selectedLineId;

        /**
         * Filled under linesLock by the selection methods and then sent outside the lock.
         */
        public List<RenderedNavigationLine> linesToDraw;
        public List<RenderedNavigationLine> linesToDelete;

        public NavigationLineRefresher(Integer lineId) {
            this.selectedLineId = lineId;
        }

        /**
         * Only one refresher runs at a time; a second one started meanwhile exits and its request
         * is dropped.
         */
        @Override
        public void run() {
            // Checking and setting indexRunning together under linesLock stops two refreshers from
            // both starting.
            synchronized (linesLock) {
                if(indexRunning || linesRedrawPending) {
                    return;
                } else {
                    indexRunning = true;
                }
            }

            linesToDraw = new ArrayList<>();
            linesToDelete  = new ArrayList<>();

            synchronized (linesLock) {
                // Legacy headland handlers use the window around the closest headland line; all
                // others use the selection mode of the guidance handler.
                if(surroundingEnabled && UserSettingsSingleton.getInstance().isLegacyHeadlandModeEnabled()) {
                    applyNormalSelection();
                } else {
                    applyHeadlandSelection();
                }
            }

            List<Integer> deletedLineIds = new ArrayList<>();
            List<Integer> drawnLineIds = new ArrayList<>();

            // Each draw waits 100 ms; the entries' deleted flags change only when the display
            // calls back through onJCB.
            for(RenderedNavigationLine l : linesToDraw) {
                drawnLineIds.add(l.getLineId());

                S3GlobalDefinitions.onDrawCurve4(l.getObjectName(), l.getFunction(), S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE,
                        0.2, l.getColorCode(), lineOffset,
                        S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE_VERT, S3GlobalDefinitions.ENABLE);

                sleepQuietly(100);
            }

            // Deletions wait 10 ms each and, like draws, run without holding linesLock.
            for(RenderedNavigationLine l : linesToDelete) {
                deletedLineIds.add(l.getLineId());
                FileLog.i(TAG, "onDeleteNamedObject, name: " + l.getObjectName());
                S3GlobalDefinitions.onDeleteNamedObject(l.getObjectName());

                sleepQuietly(10);
            }

            // The line index is refreshed on every tenth redraw.
            redrawCounter++;

            // Every tenth run rebuilds the index with what was just drawn and deleted, so labels
            // follow the visible lines.
            if(redrawCounter == 10) {
                updateLineIndexCoords(true, deletedLineIds, drawnLineIds);
                redrawCounter = 0;
            }

            // Cleared without the lock; a redraw requested before this point was already dropped.
            indexRunning = false;
        }

        /**
         * Colours the selected line red and the previously selected visible ones white. Hidden
         * headland lines are redrawn, and inner lines within 5 ids of closestHeadlandLineId are
         * shown while others are removed.
         */
        public final void applyNormalSelection() {
            for (RenderedNavigationLine l : renderedLines) {

                // selectedLineId is an Integer compared with an int, so the values are compared
                // after unboxing.
                if (selectedLineId == l.getLineId()) {
                    if (!l.isSelected()) {
                        l.setSelected(true);
                        l.setColor(RenderedNavigationLine.NavigationLineColor.COLOR_RED);
                        sleepQuietly(3);
                    }
                } else if (!l.isDeleted()) {
                    if (l.isSelected()) {
                        l.setSelected(false);

                        UserSettingsSingleton.getInstance().getVersion();
                        UserSettingsSingleton.getInstance().getVersion();

                        l.setColor(RenderedNavigationLine.NavigationLineColor.COLOR_WHITE);
                        sleepQuietly(3);
                    }
                }

                // Headland lines are always kept on screen in this mode.
                if (l.isHeadland() && l.isDeleted()) {
                    linesToDraw.add(new RenderedNavigationLine(l.getLineId(), l.getParent(), l.isDeleted(),
                            l.getObjectName(), l.getFunction(), l.isActive(), l.getPoints(), l.isHeadland(), l.getColor()));
                }

                // Example: closestHeadlandLineId 2 keeps inner ids -3 to 7 shown, since their
                // difference is under 6; id 8 is deleted.
                if (closestHeadlandLineId != -100000 && !l.isHeadland()) {
                    if (Math.abs(closestHeadlandLineId - l.getLineId()) < 6) {
                        if (l.isDeleted()) {
                            linesToDraw.add(new RenderedNavigationLine(l.getLineId(), l.getParent(), l.isDeleted(),
                                    l.getObjectName(), l.getFunction(), l.isActive(), l.getPoints(), l.isHeadland(), l.getColor()));
                        }
                    } else {
                        if (!l.isDeleted()) {
                            linesToDelete.add(new RenderedNavigationLine(l.getLineId(), l.getParent(), l.isDeleted(),
                                    l.getObjectName(), l.getFunction(), l.isActive(), l.getPoints(), l.isHeadland(), l.getColor()));
                        }
                    }
                }
            }
        }

        /**
         * In headland selection mode only headland lines stay; otherwise headlands are removed and
         * inner lines within 5 ids of the selected one are shown. The selected line is coloured
         * only while visible.
         */
        public final void applyHeadlandSelection() {
            for (RenderedNavigationLine l : renderedLines) {

                // Headland mode hides every visible inner line and redraws every hidden headland
                // line.
                if (guidanceHandler.getClosestLineSelectionMode() == ClosestLineSelectionMode.HeadlandLine) {
                    if (!l.isHeadland() && !l.isDeleted()) {
                        linesToDelete.add(new RenderedNavigationLine(l.getLineId(), l.getParent(), l.isDeleted(),
                                l.getObjectName(), l.getFunction(), l.isActive(), l.getPoints(), l.isHeadland(), l.getColor()));
                    }

                    if (l.isHeadland() && l.isDeleted()) {
                        linesToDraw.add(new RenderedNavigationLine(l.getLineId(), l.getParent(), l.isDeleted(),
                                l.getObjectName(), l.getFunction(), l.isActive(), l.getPoints(), l.isHeadland(), l.getColor()));
                    }
                } else {
                    // Inner mode removes visible headland lines.
                    if (l.isHeadland() && !l.isDeleted()) {
                        linesToDelete.add(l);
                    }

                    // Example: selected id 0 shows inner ids -5 to 5; with -100000 selected, every
                    // ordinary inner line is deleted.
                    if (!l.isHeadland()) {
                        if (Math.abs(selectedLineId - l.getLineId()) < 6) {
                            if (l.isDeleted()) {
                                linesToDraw.add(new RenderedNavigationLine(l.getLineId(), l.getParent(), l.isDeleted(),
                                        l.getObjectName(), l.getFunction(), l.isActive(), l.getPoints(), l.isHeadland(), l.getColor()));
                            }
                        } else {
                            if (!l.isDeleted()) {
                                linesToDelete.add(new RenderedNavigationLine(l.getLineId(), l.getParent(), l.isDeleted(),
                                        l.getObjectName(), l.getFunction(), l.isActive(), l.getPoints(), l.isHeadland(), l.getColor()));
                            }
                        }
                    }
                }

                // Colour changes are made on the shared entries, so copies taken later in the same
                // pass carry the new colour.
                if (l.getLineId() == selectedLineId) {
                    if (!l.isDeleted() && !l.isSelected()) {
                        l.setSelected(true);
                        l.setColor(RenderedNavigationLine.NavigationLineColor.COLOR_RED);
                        sleepQuietly(10);
                    }
                } else if (l.isSelected()) {
                    l.setSelected(false);

                    if (!l.isDeleted()) {
                        UserSettingsSingleton.getInstance().getVersion();
                        UserSettingsSingleton.getInstance().getVersion();

                        l.setColor(RenderedNavigationLine.NavigationLineColor.COLOR_WHITE);
                        sleepQuietly(10);
                    }
                }
            }
        }
    }

    /**
     * Loads the pending reference line named in the settings and restores it on the main thread;
     * onPreExecute takes the database handler before the background step.
     */
    @SuppressLint("StaticFieldLeak")
    public AsyncTask<String, Integer, Integer> loadTask = new AsyncTask<String, Integer, Integer>() {

        public DatabaseHandler databaseHandler;

        @Override
        public Integer doInBackground(String... strings) {
            long referenceLineIdToLoad = UserSettingsSingleton.getInstance().getPendingTime();

            // A pending id of -1 means nothing to load, and restoreReferenceLine then returns
            // early on a null line.
            if (referenceLineIdToLoad != -1L) {
                databaseHandler.openDatabase();
                referenceLine = databaseHandler.getReferenceLine(referenceLineIdToLoad, true);
                referenceLine.convertPoints();
                databaseHandler.releaseDatabase();
            }

            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            databaseHandler = DatabaseHandler.getInstance(NavigationService.this);
        }

        @Override
        public void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            restoreReferenceLine(referenceLine);
        }
    };

    /**
     * Returns null without a previous point. When the horizontal antenna setting exceeds 0.05 in
     * magnitude, the point is moved by parallel offsets of the heading line; otherwise it is
     * returned unchanged.
     */
    public final ParcelablePoint correctPosition(ParcelablePoint newMeterCoordinate) {
        if (lastFilteredPoint == null || newMeterCoordinate == null) {
            return null;
        }

        double angle = UserSettingsSingleton.getInstance().getAntennaHorisontalOffset();

        if (Math.abs(angle) > 0.05) {
            double amount = UserSettingsSingleton.getInstance().getAntennaVerticalOffset();

            // The heading line runs from the previous filtered point to the new one, and the new
            // point is its end p2.
            Line2D baseLine = new Line2D(lastFilteredPoint.x(), lastFilteredPoint.y(), newMeterCoordinate.pointX, newMeterCoordinate.pointY);
            Line2D toCorrectorSide = new Line2D(baseLine.p2, baseLine.parallel(angle).p2);
            newMeterCoordinate = new ParcelablePoint(toCorrectorSide.parallel(amount).p2);
        }

        return newMeterCoordinate;
    }

    /**
     * Posts the button broadcast 250 ms later on the calling thread's Looper; callers here run on
     * the main thread.
     */
    public final void sendControlButton(final NavigationControlType controlType) {
        if (controlType != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = IntentFilters.NAVIGATION_CONTROL_INTENT.createIntent();
                    intent.putExtra("NAVIGATION_CONTROL_TYPE", controlType.getValue());
                    broadcastManager.sendBroadcast(intent);
                    FileLog.i(TAG, "localBroadcastManager intent sent, type:" + controlType.getValue());
                }
            }, 250L);
        }
    }

    /**
     * Same delayed broadcast, with an explicit enabled flag for buttons that toggle with distance.
     */
    public final void sendControlButtonEnabled(final NavigationControlType controlType, final boolean enabled) {
        if (controlType != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = IntentFilters.NAVIGATION_CONTROL_INTENT.createIntent();
                    intent.putExtra("NAVIGATION_CONTROL_TYPE", controlType.getValue());
                    intent.putExtra("NAVIGATION_CONTROL_BUTTON_ENABLED", enabled);
                    broadcastManager.sendBroadcast(intent);
                    FileLog.i(TAG, "localBroadcastManager intent sent, type:" + controlType.getValue());
                }
            }, 250L);
        }
    }
}
