/*
 * Steps of the shutdown chain in ShutdownService. The two steps its switch does not name end the
 * chain through the default branch.
 */
package hu.ralnovik.shutdown;

public enum ShutdownState {

	SHUTDOWN_INIT_SEQUENCE(0), 
	SHUTDOWN_STOP_LOCATION_PROVIDER(1), 
	SHUTDOWN_STOP_NAVIGATION(2), 
	SHUTDOWN_STOP_EXTERNAL_ANTENNA(3),
	SHUTDOWN_CANCEL_MONITORS(4),
	SHUTDOWN_FINISH_SINGLETONS(5),
	SHUTDOWN_SYSTEM_EXIT(6);


	ShutdownState(int stepCode){
		this.setStepCode(stepCode);
	}

	public void setStepCode(int c){
	}

}
