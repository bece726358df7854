package unnamed;

/**
 * Receives the actions performed on the rows of the obstacle list.
 */
public interface ObstacleActionListener {
    void onCancelRequested(int position);

    void onObstacleEdit(int position);

    void onObstacleUnlink(int position);

    void onObstacleDelete(int position);

    void onObstacleSave(String name, String distance, int obstacleTypeIndex, String customType);
}
