/*
 * Holds the current Display and Configuration in one lazily created shared instance that callers
 * fill through setters.
 */
package hu.ralnovik.singletons;

import android.content.res.Configuration;
import android.view.Display;

public class DisplayInfoSingleton{
	
	public static DisplayInfoSingleton instance;

	public Display display;
	public Configuration configuration;

	public static DisplayInfoSingleton getInstance() {
		if (instance == null) {
			instance = new DisplayInfoSingleton();
		}
		return instance;
	}
	
	/**
	 * This only drops the static reference. The next getInstance builds a new object whose display
	 * and configuration are null, while anyone holding the old object keeps its values.
	 */
	public void reset() {
		instance = null;
	}

	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}
	
	public Display getDisplay() {
		return display;
	}

	public void setDisplay(Display display) {
		this.display = display;
	}
	
}
