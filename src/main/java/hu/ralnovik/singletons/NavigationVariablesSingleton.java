/*
 * Holds navigation values shared across the app in one lazily created instance behind a
 * synchronized getInstance. The fields are public and also exposed through plain getters and
 * setters, so a value set by one component is read by others through the same object. reset drops
 * the static reference, which gives the next getInstance a fresh object with the constructor's
 * defaults. ShutdownService calls reset as the last step of shutdown.
 */
package hu.ralnovik.singletons;

import android.content.Intent;
import android.location.Location;

import hu.ralnovik.navigation.ClosestLineSelectionMode;

import java.util.ArrayList;

import unnamed.JobItem;

@SuppressWarnings("unused")
public class NavigationVariablesSingleton {
	
	public ClosestLineSelectionMode selectionMode;
	public JobItem currentLine;
	public Location location;
	public double distance;
	public long lastTime;
	public double scale;
	public long timestamp;
	public boolean flag;
	public int count;
	public boolean enabled;
	public int pendingCount;

	

	
	public static NavigationVariablesSingleton instance;

	/**
	 * This method is synchronized, so two threads calling it at once share one instance; reset is
	 * not synchronized.
	 */
	public static synchronized NavigationVariablesSingleton getInstance() {
		if (instance == null) {
			instance = new NavigationVariablesSingleton();
		}
		return instance;
	}

	public void reset() {
		instance = null;
	}

	/**
	 * lastTime and timestamp start at -1 rather than 0, scale starts at 1 and the selection mode
	 * starts at InnerLine. currentLine and location stay null until they are set.
	 */
	public NavigationVariablesSingleton(){
		
		new ArrayList<JobItem>();
		distance = 0;
		new Intent();
		lastTime = -1;
		count = 0;
		timestamp = -1;
		flag = false;
		enabled = false;
		scale = 1;
		selectionMode = ClosestLineSelectionMode.InnerLine;

		
	}
	
	public ClosestLineSelectionMode getSelectionMode() {
		return selectionMode;
	}

	public JobItem getCurrentLine(){
		return (currentLine);
	}
	
	public Location getLocation() {
		return location;
	}
	
	public double getDistance() {
		return distance;
	}
	
	public long getLastTime() {
		return lastTime;
	}
	
	public int getCount() {
		return count;
	}
	
	public double getScale() {
		return scale;
	}
	public long getTimestamp() {
		return timestamp;
	}
	
	public boolean isFlag() {
		return flag;
	}
	public boolean isEnabled() {
		return enabled;
	}
	
	
	
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	public void setSelectionMode(ClosestLineSelectionMode selectionMode) {
		this.selectionMode = selectionMode;
	}
	
	
	public void setCurrentLine(JobItem currentLine) {
		this.currentLine = currentLine;
	}
	
	public void setLocation(Location location) {
		this.location = location;
	}
	
	public void setDistance(double distance) {
		this.distance = distance;
	}
	
	public void setMessage(String message) {
	}
	
	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public void setScale(double scale) {
		this.scale = scale;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	
	
}
