/*
 * Provides zoom in and zoom out buttons plus a percentage label for the camera. A press starts a
 * Timer that refreshes the label every 100 ms until release, each touch is forwarded to the
 * ZoomListener, and a release asks for fresh camera data. The 3D and top view distances are kept
 * separately. setZoomValue writes them and the timer thread reads them, so both sides go through
 * lock. The label text itself is only set on the main thread.
 */
package hu.ralnovik.compoundcontrols;

import hu.ralnovik.R;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privotor.display.S3GlobalDefinitions;

import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.EventListener;
import java.util.Timer;
import java.util.TimerTask;

public class ZoomButton extends LinearLayout implements View.OnAttachStateChangeListener {
	
	public ZoomListener listener;
	
	public Object lock = new Object();
	
	/**
	 * initViews replaces these defaults with the third component of the stored camera positions.
	 */
	public float osvValue = 16.35f;
	
	public float topValue = 35.0f;
	
	public Button zoomInButton;
	
	public Button zoomOutButton;
	
	public int viewMode = 0;

	public Timer repeatTimer;

	public TextView percentText;
	
	public ZoomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	/**
	 * On down, any running timer is cancelled first, so each control has at most one refresh
	 * timer. The new schedule starts at once and repeats every 100 ms on the timer's own thread
	 * until up or cancel stops it.
	 */
	public final void handleZoomTouch(MotionEvent event, final boolean isZoomIn) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (repeatTimer != null) {
				repeatTimer.cancel();
			}
			repeatTimer = new Timer();
			
			repeatTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					updatePercentText();
				}
			}, 0, 100);
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (repeatTimer != null) {
				repeatTimer.cancel();
				repeatTimer.purge();
			}
		}
	}
	
	public final void initViews(final Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		inflater.inflate(R.layout.sliding_view_menu_zoom_button, this, true);
		
		zoomInButton = (Button) findViewById(R.id.zoom_in_button);
		zoomInButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				handleZoomTouch(event, true);
				// listener is called without a null check, so setListener must run before the
				// first touch.
				listener.onZoomInTouch(event);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					requestCamData();
				}
				return false;
			}
		});
		
		zoomOutButton = (Button) findViewById(R.id.zoom_out_button);
		zoomOutButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				handleZoomTouch(event, false);
				listener.onZoomOutTouch(event);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					requestCamData();
				}
				return false;
			}
		});
		
		percentText = (TextView) findViewById(R.id.zoom_percent_tv);
		percentText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Impact/impact.ttf"));
		percentText.setVisibility(VISIBLE);
		
		// Index 2 of each stored position is the distance that the percentage is computed from.
		osvValue = UserSettingsSingleton.getInstance().getView3dCameraPosition()[2];
		topValue = UserSettingsSingleton.getInstance().getView2dCameraPosition()[2];
		
		updatePercentText();
	}
	
	public final void requestCamData() {
		if (viewMode == 0) {
			S3GlobalDefinitions.onGetCamDataOSV();
		} else {
			S3GlobalDefinitions.onGetCamDataTop();
		}
	}
	
	public void setListener(ZoomListener listener) {
		this.listener = listener;
	}
	
	public void setViewMode(int mode) {
		viewMode = mode;
		updatePercentText();
	}
	
	/**
	 * Only stores the distance for the current mode. The label changes on the next refresh, from
	 * the timer or from setViewMode.
	 */
	public void setZoomValue(float value) {
		synchronized (lock) {
			if (viewMode == 0) {
				osvValue = value;
			} else {
				topValue = value;
			}
		}
	}
	
	public final void updatePercentText() {
		synchronized (lock) {
			int percentValue;
			float current;
			float max;
			
			// Maps the camera distance of the active view to a zoom percentage.
			if (viewMode == 0) {
				current = osvValue - 8.48f;
				max = 91.32001f;
			} else {
				current = topValue - 8.0f;
				max = 167.0f;
			}
						
			// Example: mode 0 at 16.35 gives current 7.87 and 7.87 / 91.32 ≈ 0.086, so (1 - 0.086)
			// * 100 ≈ 91.4, truncated to 91. Mode 1 at 35 gives 27 / 167 ≈ 0.162, which is 83. A
			// distance equal to the offset gives 100. A distance above the offset plus max gives a
			// negative value.
			percentValue = (int) ((1 - (current / max)) * 100.0f);
			
			// Values from 99 upward are shown as 100.
			if (percentValue >= 99) {
				percentValue = 100;
			}
			final int value = percentValue;
			
			// This method runs on the timer thread as well as the UI thread, so the text update is
			// posted to the main looper rather than set directly.
			Handler uiHandler = new Handler(Looper.getMainLooper());
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					percentText.setText(Integer.toString(value) + "%"); 
				}
			});
		}
	}
	
	@Override
	public void onViewAttachedToWindow(View view) {
		view.setVisibility(VISIBLE);
	}
	
	@Override
	public void onViewDetachedFromWindow(View view) {
		view.setVisibility(GONE);
	}
	
	/**
	 * Interface definition for a callback to be invoked when zoom buttons where touched.
	 */
	public interface ZoomListener extends EventListener {
		
		public void onZoomOutTouch(MotionEvent event);
		
		public void onZoomInTouch(MotionEvent event);
	}
}
