package hu.ralnovik.database;

import android.os.Handler;

import com.google.android.gms.tasks.TaskCompletionSource;

import hu.ralnovik.sync.FileLog;

import unnamed.GpsFix;
import com.google.android.gms.tasks.Task;

public class BoundarySaverTask
{
    /**
     * The work is posted to the calling thread's Looper, so the caller needs one. A null boundary
     * skips saving and passes -1 as the id. The database is released only after
     * completionSource.setResult has been called.
     */
    public static Task<Integer> getTask(GpsFix boundary, DatabaseHandler databaseHandlerLocalRef)
    {
        final TaskCompletionSource<Integer> completionSource = new TaskCompletionSource<>();
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run()
            {
                if (databaseHandlerLocalRef != null)
                {
                    databaseHandlerLocalRef.openDatabase();
                }
                int result = -1;
                if (boundary != null && databaseHandlerLocalRef != null)
                {
                    result = (int)databaseHandlerLocalRef.saveBoundary(boundary);
                }
                FileLog.i("BoundarySaverTaskNew", "Db id: " + result);
                completionSource.setResult(result);
                if (databaseHandlerLocalRef != null)
                {
                    databaseHandlerLocalRef.releaseDatabase();
                }
            }
        });
        return completionSource.getTask();
    }
}
