/*
 * Reloads a job's stored locations page by page and hands each page to S3GlobalDefinitions as one
 * drawn curve object. The constructor resets the shared static state and reads the line colour.
 * startLoading runs initTask on a new thread, which counts the rows, broadcasts the starting
 * progress and calls loadNextLocationSet to start reloadTask on another thread. reloadTask loops
 * until the state is DONE: it reads a page, converts rows to metre points, hides rows at time or
 * distance jumps, reduces each visible run with Curve2D, writes the runs as XML and draws it. All
 * state is static and shared by every instance.
 */
package hu.ralnovik.coordinategenerator;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privotor.display.S3GlobalDefinitions;

import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.colorindex.ColorHandler;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.navigation.Curve2D;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.ArrayList;
import java.util.List;

import math.geom2d.Point2D;

import unnamed.ColorEntry;
import unnamed.LocationItem;
import unnamed.XmlWriter;

// Reloads the stored locations of a job page by page and draws them as curves.

public class PathReloader
{
	/**
	 * The state picks the XML root element, LINE-COORDS or MODEL-COORDS. DONE ends the loop, and
	 * reloadTask returns at once if it starts in DONE or with no state.
	 */
	public enum SendingState
	{
		MODEL_COORDS_SENDING,
		LINE_COORDS_SENDING,
		DONE
	}

	/**
	 * Page size; a page shorter than this ends the reload.
	 */
	public static int locationSetSize = 250; // number of reloaded points in a fragment
	public static long pathId = 0;
	/**
	 * Advanced after each page query and reset to 0 only when a run reaches DONE; the constructor
	 * leaves it unchanged.
	 */
	public static int pageIndex = 0;
	/**
	 * Visibility values written into each XML cell and passed to setLineOn.
	 */
	public static int hiddenFlag = 0;
	public static int visibleFlag = 1;
	/**
	 * Checked only by loadNextLocationSet, so a reload thread that is already running ignores it.
	 */
	public static boolean paused = false;
	public static int totalCoordinates = 0;

	/**
	 * Rows processed across all pages since the constructor ran; reaching totalCoordinates ends
	 * the reload.
	 */
	public static int globalIndex = 0;

	public static int lineRed = 0;
	public static int lineGreen = 0;
	public static int lineBlue = 0;
	public static double curveScale = 0.0;

	public static SendingState sendingState;
	/**
	 * These carry over between pages. The last point opens the next page's XML with its
	 * visibility, and the last point and timestamp feed the jump test for the next page's first
	 * row.
	 */
	public static long lastTimestamp = 0;
	public static Point2D lastPoint = null;
	public static int lastPointVisibility = 0;

	/**
	 * Set when the reload thread is started and kept for its whole run. loadNextLocationSet
	 * starts no second thread while it is set.
	 */
	public static boolean reloadRunning = false;

	public static void loadNextLocationSet() { // starts the reload thread unless paused or already running
		synchronized (PathReloader.class) {
			// The test and the flag are set together under the class lock, so concurrent callers
			// start at most one thread.
			if(!paused && !reloadRunning) {
				reloadRunning = true;
				new Thread(reloadTask).start();
			}
		}
	}

	public static Runnable reloadTask = new Runnable()
	{
		@Override
		public void run()
		{
			reloadRunning = true;
			// Numbers the drawn objects so each page gets its own name: Reloaded0, Reloaded1 and
			// so on.
			long coordCounter = 0;

            do {

                int currentCounter = 0;
                // Cell index 1 is taken by the carried point, so the page's own cells then use 2;
                // without a carried point they use 1.
                int cellIndex = 1;
                XmlWriter result = null;

                //********************************************
                // Create model describing XML file
                //********************************************

                if ( sendingState == SendingState.LINE_COORDS_SENDING )
                {
                    result = new XmlWriter("LINE-COORDS");
                }
                else if (sendingState == SendingState.MODEL_COORDS_SENDING)
                {
                    result = new XmlWriter("MODEL-COORDS");
                }
                else return;
                    //********************************************
                    // Append a point from the previous point array
                    //********************************************
                if (lastPoint != null)
                {
                    result.appendCell(1, lastPoint.x(), lastPoint.y(), lastPointVisibility);
                    cellIndex++;
                }
                //*******************************************
                // Reload a set to be proposed
                //*******************************************

                DatabaseHandler.getInstance(BaseApplication.getAppContext()).openDatabase();
                // Rows skipped before this page: the third page (pageIndex 2) starts at 250 × 2 =
                // 500.
                int offset = locationSetSize * pageIndex;
                FileLog.i("PathReloader", "Offset: "+offset);
                List<LocationItem> locationList =
                        DatabaseHandler.getInstance(BaseApplication.getAppContext()).getJobLocationsPage(pathId, locationSetSize, offset);
                pageIndex++;
                DatabaseHandler.getInstance(BaseApplication.getAppContext()).releaseDatabase();

                FileLog.i("PathReloader", "Reloaded coordinates number: " + locationList.size());

                FileLog.i("PathReloader", "Actual state: "+sendingState);

                //*******************************************
                // Process of coordinates to be sent
                //*******************************************

                List<List<Point2D>> contourList = new ArrayList<>();
                Curve2D contour = new Curve2D();
                List<Point2D> contourPoints = new ArrayList<>();
                boolean wasLINE_ON = false;
                // Jump thresholds: 10000 ms between rows, or 150 metres in the plane.
                int timeJumpOffRepair = 10000; // 1000 ==> 1 sec
                int spaceJumpOffRepair = 150;

                // The first row is read, so the page must be non-empty; initTask starts loading
                // only for a positive count. Seeding lastTimestamp with this row makes its time
                // gap 0, so only its distance from the previous page's last point can hide it.
                lastTimestamp = locationList.get(0).getTimestamp();
                wasLINE_ON = locationList.get(0).isLineOn();

                //*******************************************
                // GPS receive failure handling and
                // point insertion spline repair handling
                // + discarding of unusable points
                //*******************************************
                for (LocationItem logTuple : locationList)
                {
                    // Projection for a point
                    Point2D receivedPoint = MeterCoordinateSystemCalculator.getInstance().locationToMeterPoint(logTuple.getLatitude(), logTuple.getLongitude());
                    // Find space and time jumps and turn lineON flag off
                    if ((logTuple.getTimestamp() - lastTimestamp > timeJumpOffRepair)
                            || (lastPoint != null && spaceJumpOffRepair < lastPoint.distance(receivedPoint))
                            && logTuple.getTimestamp() - lastTimestamp < 10000) {
                        // The test reads as a gap over 10 s, or a distance over 150 m with a gap
                        // under 10 s. A 12 s gap hides the row, and a 3 s gap with a 200 m jump
                        // hides it. A 3 s gap with 100 m keeps the stored flag.
                        logTuple.setLineOn(hiddenFlag);
                    } else if (logTuple.isLineOn()) {
                        logTuple.setLineOn(visibleFlag);
                    }
                    // Visible points will be added to the point sequence
                    if (logTuple.isLineOn()) {
                        contour.addPoint(receivedPoint);
                    }
                    // Terminate a sequence if the LINE_ON flag switches off
                    if (!logTuple.isLineOn() && wasLINE_ON) {
                        contour.reducePoints();
                        List<Point2D> tmpContourPoints = contour.getReducedPoints();
                        contourPoints.addAll(tmpContourPoints);
                        currentCounter += contourPoints.size();
                        contourList.add(contourPoints);
                        contour = new Curve2D();
                        contourPoints = new ArrayList<>();
                    }
                    globalIndex++;
                    wasLINE_ON = logTuple.isLineOn();
                    // Kept for the carried point that opens the next page.
                    lastPointVisibility = wasLINE_ON ? visibleFlag : hiddenFlag;
                    lastTimestamp = logTuple.getTimestamp();
                    lastPoint = receivedPoint;
                    // ******************************************** Progress bar value update
                    Intent intent = IntentFilters.PATH_LOADING.createIntent();
                    intent.putExtra("ALL_COORDINATE_NUMBER", totalCoordinates);
                    // Reports half the processed row count, so 300 rows read show as 150.
                    intent.putExtra("ACTUAL_COORDINATE_NUMBER", (int)((float)globalIndex/2));
                    LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).sendBroadcast(intent);
                }
                // Closes a run left open when the page ends on visible rows.
                if (contour.getPoints().size() > 0) {
                    contour.reducePoints();
                    List<Point2D> tmpContourPoints = contour.getReducedPoints();
                    contourPoints.addAll(tmpContourPoints);
                    currentCounter += contourPoints.size();
                    contourList.add(contourPoints);
                    contour = new Curve2D();
                    contourPoints = new ArrayList<>();
                }

                String statusText = "reduce: " + (float) currentCounter / (float) locationList.size();

                //*******************************************
                // Send accepted points
                //*******************************************
                Point2D prevPoint = null;
                // The second progress phase continues from globalIndex and grows by one per
                // written point. Its total is raised by the reduced point count.
                int sentIndex = globalIndex;
                for (int i = 0; i < contourList.size(); i++) {
                    contourPoints = contourList.get(i);
                    // From the second run on, the previous run's last point is written again as
                    // hidden before the new run starts. Each run also ends with its last point
                    // repeated as hidden.
                    if (prevPoint != null)
                        result.appendCell(cellIndex, prevPoint.x(), prevPoint.y(), hiddenFlag);
                    for (int j = 0; j < contourPoints.size(); j++) {
                        prevPoint = contourPoints.get(j);
                        result.appendCell(cellIndex, prevPoint.x(), prevPoint.y(), visibleFlag);
                        sentIndex++;
                        // ********************************************  Progress bar value update
                        Intent intent = IntentFilters.PATH_LOADING.createIntent();
                        intent.putExtra("ALL_COORDINATE_NUMBER", totalCoordinates + currentCounter);
                        intent.putExtra("ACTUAL_COORDINATE_NUMBER", sentIndex);
                        LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).sendBroadcast(intent);
                    }
                    if (prevPoint != null)
                        result.appendCell(cellIndex, prevPoint.x(), prevPoint.y(), hiddenFlag);
                }

                // Closed before serialising so that toXmlString yields the complete element; the
                // XML is then logged line by line.
                result.closeElement();

                String[] lines = result.toXmlString().split("\\n");
                for (String l : lines)
                    FileLog.i("PathReloader", l);

                FileLog.i("PathReloader", "globalIndex: " + globalIndex);
                // Ends on a short page or once every counted row is processed. 600 rows give pages
                // of 250, 250 and 100, the last one short. 500 rows end after the second page
                // because globalIndex equals 500, with no empty third query.
                if (locationList.size() < locationSetSize || totalCoordinates == globalIndex) {
                    FileLog.i("PathReloader", "Location list size is lower then LOCATION_SET_NUMBER -> state increment requested");
                    // All coordinates has been sent out
                    sendingState = SendingState.DONE;
                    pageIndex = 0;
                }

                try {
                    // Pauses 300 ms before each draw; an interruption is only logged, and the loop
                    // goes on.
                    Thread.sleep(300);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                // Serialised again for drawing, using the colour read in the constructor and the
                // scale read in initTask.
                S3GlobalDefinitions.onDrawCurve3("Reloaded" + coordCounter, result.toXmlString(),
                        0.5, curveScale, lineRed, lineGreen, lineBlue, 255, 0.6);

                coordCounter++;

                //********************************************
                // Processing of points is ready
                //********************************************
            } while (sendingState != SendingState.DONE);
			String status = "coordCounter: " + coordCounter;
            // ********************************************  Loading is DONE
			Intent intent = IntentFilters.PATH_LOADING_DONE.createIntent();
			// send broadcast
			LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).sendBroadcast(intent);
            FileLog.i("PathReloader", "Reload is done.");
            // Cleared only after the done broadcast, so loadNextLocationSet can start a new
            // reload.
            reloadRunning = false;
		}
	};

	/**
	 * Overwrites the static state shared with any reload already running. The colour comes from
	 * the user's line colour setting, looked up in ColorHandler.
	 */
	public PathReloader(long jobId){
		pathId  = jobId;

		// Set color of the curve

		int colorId = UserSettingsSingleton.getInstance().getLineColor();
		ColorEntry clr = ColorHandler.getInstance(BaseApplication.getAppContext()).findById(colorId);

		lineRed = clr.getRed();
		lineGreen = clr.getGreen();
		lineBlue = clr.getBlue();
		double lineOpacity = clr.getOpacity();

		totalCoordinates = 0;
		globalIndex = 0;

		sendingState = SendingState.LINE_COORDS_SENDING;
		lastPoint = null;
	}

	public void startLoading(){

		FileLog.i("PathReloader", "Reload is started.");

		// Database work runs on a new thread rather than on the caller's thread.
		new Thread(initTask).start();
	}

	public Runnable initTask = new Runnable(){
		@Override
		public void run()
		{
			// Get number of elements in DB
			DatabaseHandler.getInstance(BaseApplication.getAppContext()).openDatabase();
			// Row count and curve scale are read within one open and release of the database.
			totalCoordinates = DatabaseHandler.getInstance(BaseApplication.getAppContext()).countJobLocations(pathId);
			curveScale = DatabaseHandler.getInstance(BaseApplication.getAppContext()).getJob(pathId).getCurveScale();
			DatabaseHandler.getInstance(BaseApplication.getAppContext()).releaseDatabase();

			// ******************************************** Initialization
			Intent intent = IntentFilters.PATH_LOADING.createIntent();
			intent.putExtra("ALL_COORDINATE_NUMBER", totalCoordinates);
			intent.putExtra("ACTUAL_COORDINATE_NUMBER", 0);
			// send broadcast
			LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).sendBroadcast(intent);

			// With no rows, the done broadcast goes out directly and no reload thread starts.
			if(totalCoordinates > 0) {
				loadNextLocationSet();
				FileLog.i("PathReloader", "coordinateNumber: " + totalCoordinates);
			}
			else {
				// ******************************************** No coordinates to reload
				intent = IntentFilters.PATH_LOADING_DONE.createIntent();
				// send broadcast
				LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).sendBroadcast(intent);
				FileLog.i("PathReloader", "There were no coordinates to reload.");
				FileLog.i("PathReloader", "coordinateNumber: " + totalCoordinates);
			}
		}
	};

	public static void clearFormerLoadedPath()
	{
		// Removes previously drawn objects by the Reloaded name used when each page is drawn.
		S3GlobalDefinitions.onDeleteNamedObjects("Reloaded");
	}

    public static void onJCBPackageLoaded(String pckgName)
    {
    }

	/**
	 * Called with the name of a drawn curve, and enables that curve's collider.
	 */
	public static void onJCBDrawCurve3(String objectName)
	{
		FileLog.i("PathReloader", "onJCBDrawCurve3 - line object name is "+objectName);

		S3GlobalDefinitions.onSetNamedObjectCollider(objectName, S3GlobalDefinitions.ENABLE);
	}
}
