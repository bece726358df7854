package unnamed;

import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.database.ObstacleItem;

/**
 * Saves one new obstacle drawn on the map, as InsertObstacleTask does for typed coordinates.
 */
public class SaveObstacleTask extends InsertObstacleTask {

    public SaveObstacleTask(ObstacleItem obstacle, DatabaseHandler databaseHandler) {
        super(obstacle, databaseHandler);
    }
}
