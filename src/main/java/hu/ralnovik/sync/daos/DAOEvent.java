package hu.ralnovik.sync.daos;

import hu.ralnovik.sync.CloudSyncException;

import java.util.List;

/**
 * Defines events for DAO processes.
 */
public interface DAOEvent {

    /**
     * Called for process a list of data from database looped by batchSize
     * @param data Data to process
     * @param progress The ratio of processed DTOs compared to whole
     * @throws CloudSyncException
     */
    void onEvent(List<?> data, double progress) throws CloudSyncException;
}
