/*
 * Lifecycle states of the app, held by GlobalStateMachine; ShutdownService sets APP_STATE_CLOSED
 * before a complete exit.
 */
package hu.ralnovik.statemachine;

public enum AppStates {

	APP_STATE_OPENED(0), 
	APP_STATE_INIT_COORDINATE_RECEIVED(1), 
	APP_STATE_JOB_EXIST(2), 
	APP_STATE_NAVIGATION_ACTIVITY_STARTED(3), 
	APP_STATE_CLOSING(3),
	APP_STATE_CLOSED(4);

	AppStates(int stateCode){
		this.setStateCode(stateCode);
	}

	public void setStateCode(int c){
	}

}
