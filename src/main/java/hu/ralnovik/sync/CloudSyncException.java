/*
 * Checked exception for sync failures that carries an error body string and an internal flag,
 * which the one-argument constructor sets to false.
 */
package hu.ralnovik.sync;

public class CloudSyncException extends Exception {
    public String errorBody;
    public boolean internal;

    public CloudSyncException(String errorBody) { this.errorBody = errorBody;internal = false;}

    public CloudSyncException(boolean internal, String errorBody) {
        this.errorBody = errorBody;
        this.internal = internal;
    }

    public String getErrorBody() { return errorBody; }

    public boolean isInternal() {
        return internal;
    }
}
