/*
 * Writes a position for one measurement on a background thread. onPreExecute opens the database,
 * doInBackground passes the stored id and coordinates to updateCultivatedArea, and onPostExecute
 * releases the database again. The constructor supplies every input, and the String parameters
 * given to execute are not read.
 */
package unnamed;

import android.database.sqlite.SQLiteDiskIOException;
import android.os.AsyncTask;

import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.sync.FileLog;

public class AreaMeasurementSaveTask extends AsyncTask<String, Integer, Integer> {

    public double latitude = 0.0;
    public double longitude = 0.0;
    public long measurementId = -1;
    public DatabaseHandler database;

    @Override
    public void onPostExecute(Integer result) {
        // Releases what onPreExecute opened; it runs on the UI thread after doInBackground
        // returns, whatever the result was.
        if (database != null)
            database.releaseDatabase();
    }

    @Override
    public void onPreExecute() {
        if (database != null)
            database.openDatabase();
    }

    @Override
    public Integer doInBackground(String... params) {
        try {
            return database.updateCultivatedArea(measurementId, latitude, longitude);
        } catch (SQLiteDiskIOException e) {
            FileLog.e("CultivatedAreaMeasurementResultSaverTask", "Message: " + e.getMessage());
            return -1;
        }
    }

    public AreaMeasurementSaveTask(double currentLatitude, double currentLongitude, DatabaseHandler mDB, long id) {
        super();
        this.database = mDB;
        this.latitude = currentLatitude;
        this.longitude = currentLongitude;
        this.measurementId = id;
    }
}
