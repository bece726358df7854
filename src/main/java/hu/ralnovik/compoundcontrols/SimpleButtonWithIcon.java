/*
 * Builds a button from an inflated layout, using a drawable from styled attributes as its icon.
 * When the icon is touched down, it presses the container, calls the stored click listener at
 * once, and 50 ms later unpresses the container and runs its click. Click listeners given to this
 * view are kept in a field and called only from that touch path.
 */
package hu.ralnovik.compoundcontrols;

import hu.ralnovik.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import unnamed.ButtonWithIconAttrs;

/**
 * Represents a simple button with an icon, which provide feedback to the user
 * when pressed.
 * 
 */
public class SimpleButtonWithIcon extends LinearLayout {

	public ImageView iconView;
	public RelativeLayout container;

	public OnClickListener clickListener;

	public SimpleButtonWithIcon(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				ButtonWithIconAttrs.ATTRS, 0, 0);

		// Index 0 is the first entry of ButtonWithIconAttrs.ATTRS, and it gives null when that
		// attribute is not set.
		Drawable drawable = a.getDrawable(0);
		// The styled array is returned to the system once the drawable has been read.
		a.recycle();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.compound_simple_button_with_icon, this, true);

		container = (RelativeLayout) findViewById(R.id.button_with_icon_background_layout);
		iconView = (ImageView) findViewById(R.id.button_with_icon_icon);

		// set the image drawable
		this.iconView.setBackgroundDrawable(drawable);

		// add button feedback
		this.iconView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(final View v, MotionEvent event) {
				// The listener fires on press, not on release.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					container.setPressed(true);
					container.invalidate();

					if (clickListener != null) {
						clickListener.onClick(v);
					}

					Runnable unhandler = new Runnable() {
						public void run() {
							container.setPressed(false);
							container.invalidate();
							container.performClick();
						}
					};
					// The delay keeps the pressed look visible briefly before it is cleared.
					container.postDelayed(unhandler, 50);
				}

				// The event is not consumed, so the icon's own touch handling still runs.
				return false;
			}
		});
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// The listener is not passed to the superclass, so taps on this layout outside the icon do
		// not call it.
		this.clickListener = l;
	}
}
