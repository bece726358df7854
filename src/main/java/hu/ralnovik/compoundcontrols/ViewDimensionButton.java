/*
 * Provides one image button that toggles between two camera modes and reports each flip to a
 * DimensionListener. Its selected state and its Boolean tag always change together. Both start
 * true when the stored 3D camera position setting is off.
 */
package hu.ralnovik.compoundcontrols;

import hu.ralnovik.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.EventListener;

public class ViewDimensionButton extends LinearLayout implements View.OnAttachStateChangeListener {

	public ImageButton toggleButton;
	
	public DimensionListener listener;
	
	/**
	 * Field initialisers run before this constructor's body, so clickListener is already set when
	 * initView attaches it.
	 */
	public ViewDimensionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public final void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		inflater.inflate(R.layout.view_dimension_button, this, true);
		
		toggleButton = (ImageButton) findViewById(R.id.view_dimension_button);
		toggleButton.setOnClickListener(clickListener);
		
		if (!UserSettingsSingleton.getInstance().isView3dCameraPositionEnabled()) {
			toggleButton.setSelected(true);
			// The tag holds the state the click handler reads. It is set on both branches, so the
			// unboxing cast never meets null.
			toggleButton.setTag(Boolean.TRUE);
		} else {
			toggleButton.setSelected(false);
			toggleButton.setTag(Boolean.FALSE);
		}
		
	}
	
	public View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ImageButton button = (ImageButton) v;
			// With no listener, a click changes nothing, so the shown state never drifts from what
			// the listener was last told.
			if (listener != null) {
				// TRUE flips to FALSE and reports switched off; FALSE flips to TRUE and reports
				// switched on.
				if ((Boolean)button.getTag() == true) {
					toggleButton.setSelected(false);
					toggleButton.setTag(Boolean.FALSE);
					listener.onCameraSwitchedOff();
				} else {
					toggleButton.setSelected(true);
					toggleButton.setTag(Boolean.TRUE);
					listener.onCameraSwitchedOn();
				}
			}
		}
	};
	
	public void setListener(DimensionListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onViewAttachedToWindow(View view) {
		view.setVisibility(VISIBLE);
	}
	
	@Override
	public void onViewDetachedFromWindow(View view) {
		view.setVisibility(GONE);
	}
	
	public interface DimensionListener extends EventListener {
		
		void onCameraSwitchedOn();
		
		void onCameraSwitchedOff();
	}
}
