/*
 * Builds a slide-out camera control menu: it inflates its layout, then wires a sliding layer, a
 * toggle button and three child controls (zoom, directional view, 2D/3D dimension switch) to the
 * static camera calls in S3GlobalDefinitions. The touch callbacks turn each press and release into
 * a start call and a stop call, so a camera action runs for as long as a button is held. The
 * dimension switch sets the view mode on the zoom and view controls and stores the matching user
 * setting. The starting mode is read from that same setting, so mode 0 always goes with the 3D
 * camera position being enabled.
 */
package hu.ralnovik.compoundcontrols;

import hu.ralnovik.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.privotor.display.S3GlobalDefinitions;
import com.slidinglayer.SlidingLayer;

import hu.ralnovik.usersettings.UserSettingsSingleton;

public class SlidingViewMenuView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

	public interface MenuStateListener {
		public void onOpened();
		public void onClosed();
	}

	/**
	 * Layer for movement when show and hide!
	 */
	public SlidingLayer slidingLayer;

	/**
	 * Hide and show button.
	 */
	public Button toggleButton;

	/**
	 * Zoom button pane
	 */
	public static ZoomButton zoomButton;

	/**
	 * View button pane
	 */
	public ViewButton viewButton;

	/**
	 * View dimension button
	 */
	public ViewDimensionButton dimensionButton;
	
	/**
	 * May stay null; every place that notifies it checks for null first.
	 */
	public MenuStateListener listener = null;
	
	/**
	 * Inflation and wiring run in the constructor, so the child controls exist as soon as the view
	 * is built from XML.
	 */
	public SlidingViewMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	public final void initViews(Context context) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Attaches the inflated layout to this view, so the findViewById lookups below search it.
		// Each id must exist in that layout with the expected widget type, or the cast or the next
		// call fails.
		inflater.inflate(R.layout.sliding_view_menu_view, this, true);
		
		slidingLayer = (SlidingLayer) findViewById(R.id.slider_layer);
		slidingLayer.setLayerWidth(LayoutParams.WRAP_CONTENT);
		slidingLayer.setOpenOnTapEnabled(true);
		int shadowWidth = getResources().getDimensionPixelSize(R.dimen.sliding_layer_shadow_width);
		slidingLayer.setOffsetDistance(shadowWidth);
		// The four callbacks keep toggleButton's selected state in step with the layer. Only onClosed and
		// onOpened also notify listener, which may be null.
		slidingLayer.setOnInteractListener(new SlidingLayer.OnInteractListener() {
			@Override
			public void onClosed() {
				toggleButton.setSelected(false);
				if (listener != null) {
					listener.onClosed();
				}
			}

			@Override
			public void onOpened() {
				toggleButton.setSelected(true);
				if (listener != null) {
					listener.onOpened();
				}
			}

			@Override
			public void onOpen() {
				toggleButton.setSelected(true);
			}

			@Override
			public void onClose() {
				toggleButton.setSelected(false);
			}
		});

		// toggleButton is assigned only here, after the layer callbacks that use it have been
		// registered. Those callbacks read the field when they fire, not when they are registered.
		toggleButton = (Button) findViewById(R.id.toggle_button);
		toggleButton.setSelected(false);
		toggleButton.setOnClickListener(this);
		
		zoomButton = (ZoomButton) findViewById(R.id.zoom_button);
		zoomButton.setListener(new ZoomButton.ZoomListener() {
			
			@Override
			public void onZoomOutTouch(MotionEvent event) {
				int action = event.getAction();
				// Down starts a continuous zoom (argument 1), and up or cancel stops it (0); moves
				// are ignored. Handling cancel as well as up means the zoom also stops when the
				// gesture is taken away rather than released.
				if (action == MotionEvent.ACTION_DOWN) {
					S3GlobalDefinitions.onCamZoomOut(1);
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					S3GlobalDefinitions.onCamZoomOut(0);
				}
			}
			
			@Override
			public void onZoomInTouch(MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					S3GlobalDefinitions.onCamZoomIn(1);
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					S3GlobalDefinitions.onCamZoomIn(0);
				}
			}
		});
		
		dimensionButton = (ViewDimensionButton) findViewById(R.id.view_dimension_button);
		dimensionButton.setListener(new ViewDimensionButton.DimensionListener() {
			@Override
			public void onCameraSwitchedOn() {
				S3GlobalDefinitions.onChangeCameraTo(1);
				zoomButton.setViewMode(1);
				viewButton.setViewMode(1);
				UserSettingsSingleton.getInstance().setView3dCameraPositionEnabled(false);
			}
			
			@Override
			public void onCameraSwitchedOff() {
				S3GlobalDefinitions.onChangeCameraTo(0);
				zoomButton.setViewMode(0);
				viewButton.setViewMode(0);
				UserSettingsSingleton.getInstance().setView3dCameraPositionEnabled(true);
			}
		});
		
		viewButton = (ViewButton) findViewById(R.id.view_button);
		viewButton.setCamMoveListener(new ViewButton.CamMoveListener() {
			
			@Override
			public void onRightMove(MotionEvent event) {
				// Each direction sends a start on down and a stop on up or cancel, keyed by the
				// direction name.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					S3GlobalDefinitions.onStartCamMove("right");
				} else if (event.getAction() == MotionEvent.ACTION_UP	|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					S3GlobalDefinitions.onStopCamMove("right");
				}
			}

			@Override
			public void onReset(MotionEvent event) {
				// ViewButton calls this for every touch event on the reset button, and there is no
				// action filter here, so a single tap sends several resets.
				S3GlobalDefinitions.onCamReset();
			}

			@Override
			public void onFrontMove(MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					S3GlobalDefinitions.onStartCamMove("front");
				} else if (event.getAction() == MotionEvent.ACTION_UP	|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					S3GlobalDefinitions.onStopCamMove("front");
				}
			}
			
			@Override
			public void onBackMove(MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					S3GlobalDefinitions.onStartCamMove("back");
				} else if (event.getAction() == MotionEvent.ACTION_UP	|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					S3GlobalDefinitions.onStopCamMove("back");
				}
			}
			
			@Override
			public void onLeftMove(MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					S3GlobalDefinitions.onStartCamMove("left");
				} else if (event.getAction() == MotionEvent.ACTION_UP	|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					S3GlobalDefinitions.onStopCamMove("left");
				}
			}
		});

		// Picks the starting mode from the stored setting: enabled gives 0 and disabled gives 1,
		// the same as the dimension switch would have set.
		if (UserSettingsSingleton.getInstance().isView3dCameraPositionEnabled()) {
			zoomButton.setViewMode(0);
			viewButton.setViewMode(0);
		} else {
			zoomButton.setViewMode(1);
			viewButton.setViewMode(1);
		}
	}
	
	/**
	 * zoomButton is static, so this updates the zoom control of the most recently built menu. The
	 * null check covers calls made before any menu exists. Only the value is stored; the shown
	 * percentage changes on the control's next refresh.
	 */
	public void setZoomLevel(float zoomLevel) {
		if (zoomButton != null) {
			zoomButton.setZoomValue(zoomLevel);
		}
	}
	
	@Override
	public void onClick(View origin) {
		/*
		 * Button control to hide or show.
		 */

		Button clickedButton = (Button) findViewById(origin.getId());
		// Opens the layer when it is closed and closes it when it is open, with animation. The
		// selected state is set right away as well as by the layer callbacks, so the button shows
		// the target state without waiting for them.
		if (origin.getId() == R.id.toggle_button) {
			if (!slidingLayer.isOpened()) {
				slidingLayer.openLayer(true);
				toggleButton.setSelected(true);
			} else if (slidingLayer.isOpened()) {
				slidingLayer.closeLayer(true);
				toggleButton.setSelected(false);
			}
		}
	}
	
	@Override
	public boolean onLongClick(View origin) {
		// Returning false leaves any long click unconsumed.
		return false;
	}

	/**
	 * Handle android back button. Close the sliding menu layer.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while the layer is open; otherwise the key goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && slidingLayer.isOpened()) {
			slidingLayer.closeLayer(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
