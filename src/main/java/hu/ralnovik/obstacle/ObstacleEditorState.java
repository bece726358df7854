package hu.ralnovik.obstacle;

/**
 * Enumeration that contains the stages of the obstacle creation or editing process.
 */
public enum ObstacleEditorState {
    /**
     * Only CREATION_OR_MODIFICATION_ALLOWED lets a row click start editing.
     */
    CREATE_NEW_IN_PROCESS, MODIFY_EXISTING_IN_PROCESS, CREATION_OR_MODIFICATION_ALLOWED
}
