/*
 * Holds the app's current AppStates value in a lazily created shared instance that starts at
 * APP_STATE_OPENED.
 */
package hu.ralnovik.statemachine;

public class GlobalStateMachine {

	public static GlobalStateMachine instance;
	
	public AppStates state;

	public GlobalStateMachine(){

		//State variables.
		state = AppStates.APP_STATE_OPENED;
		
	}

	public static GlobalStateMachine getInstance(){
		if(instance == null){
			instance = new GlobalStateMachine();
		}
		return instance;
	}

	/**
	 * This marks the object CLOSED for anyone still holding it, then drops the static reference so
	 * the next getInstance starts again at OPENED.
	 */
	public void reset(){
		state = AppStates.APP_STATE_CLOSED;
		instance = null;
	}


	public AppStates getState() {
		return state;
	}


	public void setState(AppStates state) {
		this.state = state;
	}

}
