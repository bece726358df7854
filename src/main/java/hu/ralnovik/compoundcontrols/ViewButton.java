/*
 * Groups five camera buttons (left, right, forward, backward, reset) that share one touch listener
 * and pass each touch event to a CamMoveListener. Any directional touch enables reset and any
 * reset disables it, so reset is usable only after a move or when a stored position is off-centre.
 * After a directional release, or after any reset event, it asks for fresh camera data. viewMode,
 * which the owner sets, decides whether that is the 3D or the top view request.
 */
package hu.ralnovik.compoundcontrols;

import hu.ralnovik.R;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.privotor.display.S3GlobalDefinitions;

import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.EventListener;

public class ViewButton extends LinearLayout implements View.OnTouchListener, View.OnAttachStateChangeListener {
	
	public CamMoveListener camMoveListener;
	
	public Button leftButton;
	
	public Button rightButton;
	
	public Button backButton;
	
	public Button frontButton;
	
	public Button resetButton;
	
	/**
	 * 0 selects the 3D camera request and stored position; any other value selects the top (2D)
	 * ones.
	 */
	public int viewMode = 0;
	
	public ViewButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	public final void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		inflater.inflate(R.layout.view_buttons, this, true);
		
		leftButton = (Button) findViewById(R.id.left_button);
		leftButton.setOnTouchListener(this);
		
		rightButton = (Button) findViewById(R.id.right_button);
		rightButton.setOnTouchListener(this);
		
		frontButton = (Button) findViewById(R.id.forward_button);
		frontButton.setOnTouchListener(this);
		
		backButton = (Button) findViewById(R.id.backward_button);
		backButton.setOnTouchListener(this);
		
		resetButton = (Button) findViewById(R.id.reset_button);
		resetButton.setOnTouchListener(this);
		// Reset starts disabled, and here only the stored position can enable it.
		resetButton.setEnabled(false);
		updateResetState(UserSettingsSingleton.getInstance().isView3dCameraPositionEnabled());
	}
	
	/**
	 * Enables reset when the x coordinate of the stored 3D position (isOsv true) or 2D position is
	 * more than 0.1 from zero. For example, -0.25 enables reset and 0.05 leaves it unchanged. It
	 * never disables reset, so an earlier enabled state stays.
	 */
	public final void updateResetState(boolean isOsv) {
		float camX = isOsv ? 
				UserSettingsSingleton.getInstance().getView3dCameraPosition()[0] :
				UserSettingsSingleton.getInstance().getView2dCameraPosition()[0];
		if (Math.abs(camX) > (float) 0.1) {
			resetButton.setEnabled(true);
		}
	}
	
	public final void requestCamData() {
		if (viewMode == 0) {
			S3GlobalDefinitions.onGetCamDataOSV();
		} else {
			S3GlobalDefinitions.onGetCamDataTop();
		}
	}
	
	public void setCamMoveListener(CamMoveListener listener) {
		this.camMoveListener = listener;
	}
	
	public void setViewMode(int mode) {
		viewMode = mode;
		// Mode 0 checks the 3D position; any other mode checks the 2D one.
		updateResetState(viewMode == 0 ? true : false);
	}
	
	@Override
	public void onViewAttachedToWindow(View view) {
		view.setVisibility(VISIBLE);
	}
	
	@Override
	public void onViewDetachedFromWindow(View view) {
		view.setVisibility(GONE);
	}
	
	@Override
	public boolean onTouch(View origin, MotionEvent event) {
		// With no listener, a reset touch does nothing and returns early, so no camera data is
		// requested.
		if (origin.getId() == R.id.reset_button) {
			if (camMoveListener == null) {
				return false;
			}
			camMoveListener.onReset(event);
			// Every reset event, not only the release, calls onReset and then falls through to
			// requestCamData.
			resetButton.setEnabled(false);
		} else {
			// Enabled for any action on a directional button, including down, before the event is
			// dispatched.
			resetButton.setEnabled(true);
			if (origin.getId() == R.id.left_button) {
				if (camMoveListener != null) {
					camMoveListener.onLeftMove(event);
				}
			} else if (origin.getId() == R.id.right_button) {
				if (camMoveListener != null) {
					camMoveListener.onRightMove(event);
				}
			} else if (origin.getId() == R.id.forward_button) {
				if (camMoveListener != null) {
					camMoveListener.onFrontMove(event);
				}
			} else if (origin.getId() == R.id.backward_button) {
				if (camMoveListener != null) {
					camMoveListener.onBackMove(event);
				}
			}
			
			// Only a release requests camera data; every other action, cancel included, returns
			// here.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				Log.i("ViewButton", "ViewButton requestData call..");
			} else {
				return false;
			}
		}
		requestCamData();
		// Returning false leaves the event unconsumed, so the button's own touch handling still
		// runs.
		return false;
	}
	
	/**
	 * Interface definition for a callback to be invoked when a camera view will changed.
	 */
	public interface CamMoveListener extends EventListener {
		
		public void onRightMove(MotionEvent event);
		
		public void onReset(MotionEvent event);
		
		public void onFrontMove(MotionEvent event);

		public void onBackMove(MotionEvent event);

		public void onLeftMove(MotionEvent event);
	}
}
