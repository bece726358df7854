/*
 * Refills a list observer with jobs read from the local database on a background thread. start
 * launches loadTask, which reports the old job count as removed, loads a filtered job list, closes
 * the database, then reports each job as inserted and finishes with a reset notification.
 */
package hu.ralnovik.job;

import android.location.Location;

import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.database.DatabaseHandler;

import java.util.List;
import java.util.ListIterator;

import unnamed.JobItem;
import unnamed.ListUpdateCallback;

public class JobsReloader
{
    public ListUpdateCallback listener = null;
    public Location location;
    public int count = 0;

    public JobsReloader(final Location location)
    {
        this.location = location;
    }

    public void onFinished()
    {

    }

    /**
     * Runs off the UI thread, so the listener must cope with callbacks from a worker thread;
     * setListener must be called before start because listener is used without a null check.
     */
    public Runnable loadTask = new Runnable()
    {
        @Override
        public void run()
        {
            DatabaseHandler databaseHandler = DatabaseHandler.getInstance(BaseApplication.getAppContext());
            databaseHandler.openDatabase();

            int removeCount = databaseHandler.countJobs();

            // The removal count is taken before the new jobs are read, so the observer clears the
            // old rows first.
            listener.notifyRemoved(removeCount);

            List<JobItem> newJobs = databaseHandler.getFilteredJobs(5000.0, "");

            databaseHandler.releaseDatabase();

            if(newJobs != null)
            {
                ListIterator<JobItem> it = newJobs.listIterator();
                // move to the end so the jobs are inserted in reverse order
                while(it.hasNext())
                {
                    it.next();
                }
                while(it.hasPrevious())
                {
                    final JobItem jobItem = it.previous();
                    // Incremented before notifying, so the first inserted job carries 1; the field
                    // is not reset between runs.
                    count++;

                    listener.notifyInserted(jobItem, count);
                }
            }

            listener.notifyReset();
        }
    };

    public void start()
    {
        new Thread(loadTask).start();
    }

    public void setListener(final ListUpdateCallback listener)
    {
        this.listener = listener;
    }
}
