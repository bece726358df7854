package hu.ralnovik.boundary;

import android.location.Location;

import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.database.DatabaseHandler;

import java.util.List;

import unnamed.GpsFix;
import unnamed.ListUpdateCallback;

public class BoundariesReloader {

	
	public ListUpdateCallback listener =  null;
	public Location location;
	
	public BoundariesReloader(Location l){
		location = l;
	}

	public void onReloadFinished() {
		// no-op
	};
	
	public void start(){
		Thread t = new Thread(reloadTask);
	
		t.start();
	}
	
	/**
	 * Reset at the start of each run, so a second start counts from one again.
	 */
	public int processedCount = 0;
	
	/**
	 * Runs on the thread created by start, so every callback arrives off the main thread. Set the
	 * listener first, because it is called without a null check. Callbacks arrive in this order:
	 * the total count, one call per boundary, then the reset.
	 */
	public Runnable reloadTask =  new Runnable() {
		
		@Override
		public void run() {
			
			
			DatabaseHandler handler = DatabaseHandler.getInstance(BaseApplication.getAppContext());
			handler.openDatabase();
			int allboundaries = handler.countBoundaries();
			listener.notifyRemoved(allboundaries);
			List<GpsFix> bl = handler.getBoundaries(false);
			processedCount = 0;
			if(bl != null){
				for(GpsFix b : bl){
					int jobListId = handler.countBoundaryLocations(b.getId());
					processedCount++;
					listener.notifyMoved(b, jobListId, processedCount);
				}
			}
			
				
			handler.releaseDatabase();
			
			listener.notifyReset();
		}
	}; 

	
	
	public void setListener(ListUpdateCallback listener) {
		this.listener = listener;
	}
}
