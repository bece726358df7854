package hu.ralnovik.obstacle;

import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.database.ObstacleItem;

import java.util.List;

import unnamed.ListUpdateCallback;

/**
 * This component is responsible for the obstacle list population.
 */
public class ObstaclesReloader {

    /**
     * Must be set before startReload, because the load task calls it without a null check.
     */
    public ListUpdateCallback listener;
    /**
     * Incremented before each notifyMoved call, so the count passed already includes that
     * obstacle.
     */
    public int loadedCount;

    /**
     * Constructs a new ObstaclesReloader instance.
     */
    public ObstaclesReloader() {
        listener = null;
        loadedCount = 0;
    }

    /**
     * Loads obstacle data from the database in its own thread.
     */
    public Runnable loadTask = new Runnable() {
        // Runs on the thread from startReload, so every listener callback arrives off the UI
        // thread.
        @Override
        public void run() {

            DatabaseHandler db = DatabaseHandler.getInstance(BaseApplication.getAppContext());
            db.openDatabase();
            int previousListSize = db.countObstacles();
            // The stored count is reported as removed before the fresh list is read.
            listener.notifyRemoved(previousListSize);

            List<ObstacleItem> obstacles = db.getObstacles();
            loadedCount = 0;

            // A null list skips the loop, but the reset is still sent.
            if(obstacles != null) {
                for(ObstacleItem obstacle : obstacles) {
                    int selectedAreaNumber = db.countObstacleLocations(obstacle.getId());
                    loadedCount++;
                    listener.notifyMoved(obstacle, selectedAreaNumber, loadedCount);
                }
            }

            // The database is released before notifyReset.
            db.releaseDatabase();
            listener.notifyReset();
        }
    };

    /**
     * Starts new obstacle load task.
     */
    public void startReload() {
        // Each call starts its own thread. Overlapping reloads share loadedCount and the listener.
        new Thread(loadTask).start();
    }

    /**
     * Sets obstacle data load updates listener which will be called with each iteration on new data availability.
     * @param listener Listener that receives the load updates.
     */
    public void setListener(ListUpdateCallback listener) {
        this.listener = listener;
    }
}
