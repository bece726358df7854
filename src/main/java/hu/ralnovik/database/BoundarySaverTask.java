package hu.ralnovik.database;

import android.os.Handler;

import com.google.android.gms.tasks.TaskCompletionSource;

import hu.ralnovik.sync.FileLog;

import unnamed.GpsFix;
import unnamed.TaskResult;

public class BoundarySaverTask
{
    /**
     * The work is posted to the calling thread's Looper, so the caller needs one. A null boundary
     * skips saving and passes -1 as the id. The database is released only after completionSource.c
     * has been called.
     */
    public static TaskResult<Integer> getTask(GpsFix boundary, DatabaseHandler databaseHandlerLocalRef)
    {
        final TaskCompletionSource<Integer> completionSource = new TaskCompletionSource<>();
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run()
            {
                databaseHandlerLocalRef.openDatabase();
                int result = -1;
                if (boundary != null && databaseHandlerLocalRef != null)
                {
                    result = (int)databaseHandlerLocalRef.saveBoundary(boundary);
                }
                FileLog.i("BoundarySaverTaskNew", "Db id: " + result);
                completionSource.c(result);
                databaseHandlerLocalRef.releaseDatabase();
            }
        });
        return completionSource.a();
    }
}
