/*
 * Saves one duration value through a DatabaseHandler off the main thread. The database is opened
 * in onPreExecute and released in onPostExecute, around the background update.
 */
package unnamed;

import android.os.AsyncTask;

import hu.ralnovik.database.DatabaseHandler;

public class DatabaseAsyncTask extends AsyncTask<String, Integer, Integer> {
    public DatabaseHandler databaseHandler;
    public long secondId = 0;
    public long toSaveInMillis = -1;

    @Override
    public Integer doInBackground(String... params) {
        // Passes toSaveInMillis first and secondId second, the reverse of the constructor order;
        // params is not read.
        return this.databaseHandler.updateDuration(this.toSaveInMillis, this.secondId);
    }

    @Override
    public void onPostExecute(Integer result) {
        DatabaseHandler databaseHandler = this.databaseHandler;
        if (databaseHandler != null) {
            // AsyncTask skips onPostExecute for a cancelled task, so the release happens only
            // after a normal finish.
            databaseHandler.releaseDatabase();
        }
    }

    @Override
    public void onPreExecute() {
        DatabaseHandler databaseHandler = this.databaseHandler;
        if (databaseHandler != null) {
            databaseHandler.openDatabase();
        }
    }

    public DatabaseAsyncTask(long secondId, DatabaseHandler databaseHandler, long toSaveInMillis) {
        this.databaseHandler = databaseHandler;
        this.secondId = secondId;
        this.toSaveInMillis = toSaveInMillis;
    }
}
