package hu.ralnovik.singletons;

import android.media.AudioManager;
import android.media.ToneGenerator;

import hu.ralnovik.sync.FileLog;

import java.util.Timer;
import java.util.TimerTask;

public class ToneGeneratorSingleton {
	
	public static ToneGeneratorSingleton instance;
	public Timer timer;

	/**
	 * Created lazily on the timer thread and released by stopTone.
	 */
	public ToneGenerator toneGenerator;	
	public Object lock;
	public boolean scheduled;

	
	/**
	 * Gives back the singleton instance. It creates one instance if it doesn't exists.
	 * @return ToneGeneratorSingleton instance
	 */
	public static ToneGeneratorSingleton getInstance() {
		if (instance == null) {
			instance = new ToneGeneratorSingleton();
		}
		return instance;
	}
	
	
	public ToneGeneratorSingleton(){
		scheduled = false;
		timer = null;
		lock = new Object();
	}
	
	/**
     * Call the stopTone method from outside.
     */
	public void stop(){
		stopTone();
	}

	/**
     * Call the startTone method from outside if no tone is scheduled yet.
     */
	public void startIfIdle(){
		// The flag is read without the lock; startTone rechecks timer under the lock, so a second
		// call never adds a timer.
		if (scheduled == false){
			startTone();
		}
	}
	
	/**
	 * Starts the repeated tone generation on a timer.
	 */
	public final void startTone() {
		synchronized (lock) {
			if (timer == null) {
				scheduled = true;
				timer = new Timer();
				// First beep is immediate, then every 750 ms; each lasts 150 ms, so sound is on
				// for one fifth of the time.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						synchronized (lock) {
						if (!scheduled) {
							return;
						}
						try {
							if (toneGenerator == null) {
								// Volume 20 on ToneGenerator's 0 to 100 scale.
								toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, 20);
							}
							toneGenerator.startTone(93, 150); // 0,15 sec
						} catch (RuntimeException e) {
							String message = e.getMessage();
							FileLog.e("ToneGeneratorSingleton", message);
						} catch (Exception e) {
							String message = e.getMessage();
							FileLog.e("ToneGeneratorSingleton", message);
						}
						}
					}
				}, 0, 750); // 0,75 sec
			}
		}
	}

	/**
	 * Stops the tone generation and unlock timer.
	 */
	public final void stopTone() {
		synchronized (lock) {
			if (timer != null) {
				// cancel the running timer
				// purge the timerTasks
				timer.cancel();
				// After cancel no further runs start; purge drops the cancelled tasks from the
				// queue.
				timer.purge();

				//	Release the toneGenerator object.
				if (toneGenerator != null) {
					toneGenerator.release();
					toneGenerator = null;
				}

				//  set the timer to null and schedule to the initial state.
				timer = null;
				scheduled = false;
			}
		}		
	}

	

	

}
