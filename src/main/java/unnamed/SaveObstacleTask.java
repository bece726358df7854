package unnamed;

import android.os.AsyncTask;

import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.database.ObstacleItem;
import hu.ralnovik.sync.FileLog;

/**
 * Saves one new obstacle with its points, safety points and boundary connections on a background
 * thread. The database is opened before the insert and released after it.
 */
public class SaveObstacleTask extends AsyncTask<Void, Void, Long> {

    public ObstacleItem obstacle;
    public DatabaseHandler databaseHandler;

    public SaveObstacleTask(ObstacleItem obstacle, DatabaseHandler databaseHandler) {
        this.obstacle = obstacle;
        this.databaseHandler = databaseHandler;
    }

    @Override
    public void onPreExecute() {
        databaseHandler.openDatabase();
    }

    @Override
    public Long doInBackground(Void... voids) {
        long id = databaseHandler.insertObstacle(obstacle);
        FileLog.i("SaveObstacleTask", "Inserted obstacle id: " + id);
        return id;
    }

    @Override
    public void onPostExecute(Long id) {
        databaseHandler.releaseDatabase();
    }
}
