package hu.ralnovik.database;

import android.os.Handler;

import com.google.android.gms.tasks.TaskCompletionSource;

import com.google.android.gms.tasks.Task;

public class BoundaryJobAssociationSaverTask {
    /**
     * The work is posted to the calling thread's Looper, so the caller needs one. A dbId of -1
     * skips the update and passes null to completionSource.setResult instead of a count.
     */
    public static Task<Integer> getTask(long dbId, String jobUuid, DatabaseHandler databaseHandlerLocalRef) {
        final TaskCompletionSource<Integer> completionSource = new TaskCompletionSource<>();
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                if (databaseHandlerLocalRef != null) {
                    databaseHandlerLocalRef.openDatabase();
                }
                if (dbId == -1 || databaseHandlerLocalRef == null) {
                    completionSource.setResult(null);
                } else {
                    int result = (int) databaseHandlerLocalRef.updateJobBoundaryUuid(dbId, jobUuid);
                    completionSource.setResult(result);
                }
                if (databaseHandlerLocalRef != null) {
                    databaseHandlerLocalRef.releaseDatabase();
                }
            }
        });
        return completionSource.getTask();
    }
}
