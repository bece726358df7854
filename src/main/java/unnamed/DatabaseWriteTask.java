/*
 * Updates one row's stored average speed off the UI thread. onPreExecute opens the handler's
 * database, doInBackground calls updateAverageSpeed with the row id and value and returns its
 * result, and onPostExecute releases the database.
 */
package unnamed;

import android.os.AsyncTask;

import hu.ralnovik.database.DatabaseHandler;

public class DatabaseWriteTask extends AsyncTask<String, Integer, Integer> {
    public DatabaseHandler opened_databaseHandler = null;
    public double value = 0.0;
    public long rowId = -1;

    public DatabaseWriteTask(double opened_avspeed, DatabaseHandler databaseHandler, long opened_rowId) {
        super();
        opened_databaseHandler = databaseHandler;
        value = opened_avspeed;
        rowId = opened_rowId;
    }

    @Override
    public Integer doInBackground(String...params) {
        // Requires a non-null handler: the pre and post steps skip a null one, but this call would
        // throw.
        return opened_databaseHandler.updateAverageSpeed(rowId, value);
    }

    @Override
    public void onPreExecute() {
        if(opened_databaseHandler != null) {
            opened_databaseHandler.openDatabase();
        }
    }

    @Override
    public void onPostExecute(Integer result) {
        if(opened_databaseHandler != null) {
            opened_databaseHandler.releaseDatabase();
        }
    }
}
