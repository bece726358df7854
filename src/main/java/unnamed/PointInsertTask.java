package unnamed;

import android.location.Location;
import android.os.AsyncTask;

import hu.ralnovik.database.DatabaseHandler;

/**
 * Stores one point of a job in JobLocations, away from the UI thread. The point is copied when the
 * task is made, as the caller reuses its Location for the next point.
 */
public class PointInsertTask extends AsyncTask<Void, Void, Long> {
    public DatabaseHandler databaseHandler;
    public Location location;
    public boolean isLineOn;
    public long jobId;
    public int sections;
    public int sectionNumber;

    public PointInsertTask(Location location, DatabaseHandler databaseHandler, boolean isLineOn, long jobId, int sections, int sectionNumber) {
        super();
        this.location = new Location(location);
        this.databaseHandler = databaseHandler;
        this.isLineOn = isLineOn;
        this.jobId = jobId;
        this.sections = sections;
        this.sectionNumber = sectionNumber;
    }

    @Override
    public void onPreExecute() {
        databaseHandler.openDatabase();
    }

    @Override
    public Long doInBackground(Void... params) {
        return databaseHandler.insertLocation(jobId, location, isLineOn, sections, sectionNumber);
    }

    @Override
    public void onPostExecute(Long result) {
        databaseHandler.releaseDatabase();
    }
}
