/*
 * Collects GPS fixes from local location broadcasts while active and saves a boundary trace to the
 * database. start() creates fresh latitude and longitude lists and registers the receiver. Each
 * NEW_LOCATION_INTENT broadcast then appends one point through addLocation until stop()
 * unregisters. saveBoundary works on its own from the coordinate arrays passed to it. It builds
 * Location objects and a GpsFix, then runs a boundary saver and a job-association saver together.
 * When both have finished it broadcasts NAVIGATION_BOUNDARY_CREATED_INTENT.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.database.BoundaryJobAssociationSaverTask;
import hu.ralnovik.database.BoundarySaverTask;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.singletons.NavigationVariablesSingleton;
import hu.ralnovik.sync.FileLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BoundaryHandler {

    /**
     * Handles only NEW_LOCATION_INTENT and reads the "COORDINATE" extra. Any exception while
     * reading or adding, including a call made before start(), is swallowed, so a bad broadcast is
     * dropped silently.
     */
    public final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(IntentFilters.NEW_LOCATION_INTENT.name())) {
                try {
                    Location location = intent.getParcelableExtra("COORDINATE");
                    if (location != null) {
                        addLocation(location);
                    }
                } catch (Exception ignore) {
                }
            }
        }
    };

    public Context context;

    /**
     * Filled only by saveBoundary; received broadcast points go to latitudes and longitudes
     * instead.
     */
    public ArrayList<Location> locations = new ArrayList<>();
    /**
     * Null until start() creates it, so a direct addLocation call before start() throws
     * NullPointerException.
     */
    public ArrayList<Double> latitudes;
    public ArrayList<Double> longitudes;

    public BoundaryHandler(Context context) {
        this.context = context;
    }

    public void addLocation(Location location) {
        latitudes.add(location.getLatitude());
        longitudes.add(location.getLongitude());
    }

    /**
     * Unboxes in insertion order, so index i here matches index i of getLongitudes; an empty list
     * gives an empty array.
     */
    public double[] getLatitudes() {
        double[] tmp = new double[latitudes.size()];
        int i = 0;
        for (Double d : latitudes) {
            tmp[i++] = d;
        }
        return tmp;
    }

    public List<Location> getLocations() {
        return locations;
    }

    public double[] getLongitudes() {
        double[] tmp = new double[longitudes.size()];
        int i = 0;
        for (Double d : longitudes) {
            tmp[i++] = d;
        }
        return tmp;
    }

    /**
     * Latitudes and longitudes are paired by index. If longitudes is shorter, the out-of-bounds
     * error is logged and the points built so far are kept, e.g. 3 latitudes and 2 longitudes give
     * 2 locations. An empty latitude array makes locations.get(0) below throw.
     */
    public void saveBoundary(String surveyorId, String surveyorName, String deviceId, double latitude, double longitude, double[] databaseLatitudes, double[] databaseLongitudes) {
        int i = 0;
        locations = new ArrayList<>();
        try {
            while (i < databaseLatitudes.length) {
                Location location = new Location("BOUNDARY");
                location.setLatitude(databaseLatitudes[i]);
                location.setLongitude(databaseLongitudes[i]);
                locations.add(location);
                i++;
            }
        } catch (IndexOutOfBoundsException e) {
            FileLog.i("BoundaryHandler", "IndexOutOfBoundsException: " + e.getMessage());
        }
        GpsFix item = new GpsFix(surveyorName, 0.0D, 0.0D, locations.get(0).getLatitude(), locations.get(0).getLongitude(), deviceId, false);
        item.setLocations(locations);
        item.setTimestamp(Calendar.getInstance().getTimeInMillis());
        item.setName(surveyorId);
        item.setLatitude(latitude);
        item.setAccuracy(longitude);

        // whenAllComplete finishes once both tasks end, whether they succeed or fail, so the
        // created broadcast is sent either way.
        Tasks.whenAllComplete(BoundarySaverTask.getTask(item, DatabaseHandler.getInstance(context)),
                BoundaryJobAssociationSaverTask.getTask(NavigationVariablesSingleton.getInstance().getCurrentLine().getId(), item.getName(),
                DatabaseHandler.getInstance(context))).addOnCompleteListener(new OnCompleteListener<List<Task<?>>>() {
            @Override
            public void onComplete(Task<List<Task<?>>> result) {
                Intent intent = IntentFilters.NAVIGATION_BOUNDARY_CREATED_INTENT.createIntent();
                LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).sendBroadcast(intent);
            }
        });
    }

    /**
     * Replacing the lists here means each start() begins an empty trace.
     */
    public void start() {
        latitudes = new ArrayList<>();
        longitudes = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(locationReceiver, IntentFilters.NEW_LOCATION_INTENT.getFilter());
    }

    /**
     * Keeps the collected points; only the receiver is removed.
     */
    public void stop() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(locationReceiver);
    }
}
