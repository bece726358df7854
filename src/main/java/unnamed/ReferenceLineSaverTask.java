/*
 * AsyncTask that inserts one reference line container for a job and records the new row id.
 * onPreExecute opens the database and doInBackground inserts the row on the worker thread, passing
 * the id to NavigationVariablesSingleton.setLastTime. onPostExecute then releases the database, so
 * opening and releasing pair up whenever a handler is present.
 */
package unnamed;

import android.os.AsyncTask;

import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.singletons.NavigationVariablesSingleton;
import hu.ralnovik.sync.FileLog;

public class ReferenceLineSaverTask extends AsyncTask<String, Integer, Integer> {

    public DatabaseHandler databaseHandler;
    public long jobId = -1;
    public ReferenceLineContainer line;
    public int sequence;
    public long startTime;

    public ReferenceLineSaverTask(ReferenceLineContainer line, int sequence, DatabaseHandler databaseHandler, long jobId) {
        this.databaseHandler = databaseHandler;
        this.jobId = jobId;
        this.line = line;
        // startTime is taken when the task is constructed, not when it runs, and is stored with
        // the inserted row.
        this.startTime = System.currentTimeMillis();
        this.sequence = sequence;
    }

    @Override
    public Integer doInBackground(String... strings) {
        long id = -1;
        // A job id of -1 or a missing handler skips the insert and returns null; onPostExecute
        // still releases the database.
        if (jobId != -1 && databaseHandler != null) {
            id = databaseHandler.insertReferenceLineWithMode(jobId, line, sequence, startTime);
            FileLog.i("NavigationService", "NavigationReferenceLineSaverTask - Inserted id:" + Long.toString(id));
            NavigationVariablesSingleton.getInstance().setLastTime(id);
        } else {
            FileLog.e("NavigationService", "NavigationReferenceLineSaverTask - Insert error: jobId == -1 (actual jobId: " + jobId + "), or dataBaseHandler is null");
            return null;
        }
        return (int) id;
    }

    @Override
    public void onPostExecute(Integer integer) {
        if (this.databaseHandler != null) {
            this.databaseHandler.releaseDatabase();
        }
    }

    @Override
    public void onPreExecute() {
        if (this.databaseHandler != null) {
            this.databaseHandler.openDatabase();
        }
    }
}
