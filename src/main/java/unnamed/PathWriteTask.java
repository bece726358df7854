/*
 * Writes one job's path length to the database on a background thread. The database is opened in
 * onPreExecute before the write and released in onPostExecute after it, both on the UI thread.
 */
package unnamed;

import android.os.AsyncTask;

import hu.ralnovik.database.DatabaseHandler;

/**
 * Stores the path length of job jobId, away from the UI thread. The params are ignored.
 */
public class PathWriteTask extends AsyncTask<String, Integer, Integer> {
    public DatabaseHandler databaseHandler;
    public double path;
    public long jobId;

    public PathWriteTask(double path, DatabaseHandler databaseHandler, long jobId) {
        super();
        this.databaseHandler = databaseHandler;
        this.path = path;
        this.jobId = jobId;
    }

    @Override
    public Integer doInBackground(String... params) {
        // The value updatePath returns becomes the task result, which onPostExecute receives but
        // does not use.
        return databaseHandler.updatePath(jobId, path);
    }

    @Override
    public void onPreExecute() {
        if (databaseHandler != null) {
            databaseHandler.openDatabase();
        }
    }

    @Override
    public void onPostExecute(Integer result) {
        if (databaseHandler != null) {
            databaseHandler.releaseDatabase();
        }
    }
}
