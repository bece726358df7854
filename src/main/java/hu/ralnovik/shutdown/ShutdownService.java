/*
 * Runs the app's shutdown as a chain of steps started from onStart. runShutdownStep logs the step,
 * sleeps 100 ms, does that step's work and calls itself with the next ShutdownState, so the whole
 * chain runs synchronously inside onStart. The chain stops the location provider, stops
 * NavigationService and releases shared singletons. It then sends SHUTDOWN_SERVICE_FINISHED_INTENT
 * as a local broadcast and calls stopSelf. onDestroy then either resets GlobalStateMachine or,
 * when the start intent asked for a complete shutdown, marks it closed and ends the process.
 */
package hu.ralnovik.shutdown;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.calc.CalculatorChain;
import hu.ralnovik.colorindex.ColorHandler;
import hu.ralnovik.coordinategenerator.LocationProviderService;
import hu.ralnovik.coordinategenerator.MeterCoordinateSystemCalculator;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.navigation.NavigationService;
import hu.ralnovik.singletons.DisplayInfoSingleton;
import hu.ralnovik.singletons.NavigationVariablesSingleton;
import hu.ralnovik.statemachine.AppStates;
import hu.ralnovik.statemachine.GlobalStateMachine;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.unithandler.UnitHandlerSingleton;
import hu.ralnovik.usersettings.UserSettingsSingleton;

public class ShutdownService extends IntentService {

    
	/**
	 * Determines if the application is shut completely using the System.exit(0)
	 * calling when the service is destroyed.
	 */
	public boolean completeShutdown = false;
	

	public ShutdownService(){
		super(ShutdownService.class.getSimpleName());
	}

	@Override
	public void onHandleIntent(Intent arg0) {
	}

	@Override
	public void onStart(Intent intent, int startId){
		runShutdownStep(ShutdownState.SHUTDOWN_INIT_SEQUENCE);
		// This flag is read only after the chain has run, and only onDestroy uses it. stopSelf
		// schedules onDestroy rather than calling it, so the flag is already set when onDestroy
		// reads it.
		completeShutdown = intent.getBooleanExtra("IS_COMPLETE_SHUTDOWN", false);
		
	}
	
	@Override
	public void onDestroy() {

		// On a complete shutdown the state is set to CLOSED, the machine is reset and the process
		// ends with exit code 0, so super.onDestroy is not reached on this branch.
		if(completeShutdown){
			GlobalStateMachine.getInstance().setState(AppStates.APP_STATE_CLOSED);
			GlobalStateMachine.getInstance().reset();
		    System.exit(0);
		  }
		else{
			GlobalStateMachine.getInstance().reset();
			super.onDestroy();
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	/**
	 * Each step is one recursive call. A full run from SHUTDOWN_INIT_SEQUENCE makes five calls and
	 * sleeps about 500 ms on the calling thread.
	 */
	public final void runShutdownStep(ShutdownState state){
		ShutdownState nextState;
		
		
		FileLog.i("ShutdownService", "State: " + state);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		switch(state){
			case SHUTDOWN_INIT_SEQUENCE:{
				
				// Failures are logged and the chain still moves on, so one failing stop does not
				// halt the shutdown.
				try{
					LocationProviderService.getInstance(getBaseContext()).stop();
				}catch(SecurityException e){
					FileLog.e("ShutdownService", "LocationProviderService - SecurityException: "+e.getMessage());
				}catch(Exception e){
					FileLog.e("ShutdownService", "LocationProviderService - Exception: "+e.getMessage());
				}
				nextState = ShutdownState.SHUTDOWN_STOP_LOCATION_PROVIDER;
			}break;
			case SHUTDOWN_STOP_LOCATION_PROVIDER:{
				try{
					Intent intent = new Intent(this, NavigationService.class);
					stopService(intent);
				}catch(SecurityException e){
					FileLog.e("ShutdownService", "NavigationService - SecurityException: "+e.getMessage());
				}catch(Exception e){
					FileLog.e("ShutdownService", "NavigationService - Exception: "+e.getMessage());
				}
				
				nextState = ShutdownState.SHUTDOWN_STOP_NAVIGATION;
			}break;
			case SHUTDOWN_STOP_NAVIGATION:{
				// This step does no work; it only advances to releasing the singletons.
				nextState = ShutdownState.SHUTDOWN_FINISH_SINGLETONS;
			}break;
			case SHUTDOWN_FINISH_SINGLETONS:{
				//Close the databaseHandler.
				DatabaseHandler.getInstance(getBaseContext()).closeDatabase();
				ColorHandler.getInstance(getBaseContext()).clearInstance();
				//clear the DisplayInfoSingleton instance.
				DisplayInfoSingleton.getInstance().reset();
				//Release the MeterCoordinateSystemCalculator instance.
				MeterCoordinateSystemCalculator.getInstance().release();
				//Release the CalculatorChain instance.
				CalculatorChain.getInstance().reset();
				
				//Null instances of singleton-objects.
				try{
					UnitHandlerSingleton.getInstance(this).resetInstance();
				}catch(Exception e){
					FileLog.e("ShutdownService", "Exception during finishing UnitHandlerSingleton.");
				}
				try{
					UserSettingsSingleton.getInstance().doNothing();
				}catch(Exception e){
					FileLog.e("ShutdownService", "Exception during finishing UserSettingsSingleton.");
				}

				// This is called directly instead of through the shared tail call. As a result,
				// the finished broadcast and stopSelf happen before NavigationVariablesSingleton
				// is reset, and the return that follows skips the tail call.
				runShutdownStep(ShutdownState.SHUTDOWN_SYSTEM_EXIT);
				NavigationVariablesSingleton.getInstance().reset();
				return;
			}
			case SHUTDOWN_SYSTEM_EXIT: {
				
				Intent intent = IntentFilters.SHUTDOWN_SERVICE_FINISHED_INTENT.createIntent();
				LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).sendBroadcast(intent);
				
				stopSelf();
				return;
			}
			// SHUTDOWN_STOP_EXTERNAL_ANTENNA and SHUTDOWN_CANCEL_MONITORS land here and end the
			// chain without broadcasting or stopping the service.
			default:
				return;
		}
		
		runShutdownStep(nextState);

	}	
}
