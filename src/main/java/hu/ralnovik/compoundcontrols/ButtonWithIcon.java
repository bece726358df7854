/*
 * Combines a Button and an ImageView into one control whose caption and icon come from XML
 * attributes. Clicks on the inner button are forwarded to a listener held in a field, and a touch
 * on the icon presses the button briefly and then clicks it, so both parts lead to the same
 * listener.
 */
package hu.ralnovik.compoundcontrols;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import hu.ralnovik.R;

public class ButtonWithIcon extends LinearLayout {

    public Button button;
    public ImageView icon;
    public View.OnClickListener listener;

    public ButtonWithIcon(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Reads the caption and icon from the layout attributes; the TypedArray is recycled as
        // soon as both values are copied out.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.attrs, 0, 0);
        String text = typedArray.getString(R.styleable.attrs_caption);
        Drawable iconDrawable = typedArray.getDrawable(R.styleable.attrs_iconName);
        typedArray.recycle();

        // get the layout inflater
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.activity_button_with_icon, this, true);

        button = (Button) findViewById(R.id.iconButton);
        button.setText(text);
        Typeface fontPattaya = Typeface.createFromAsset(context.getAssets(), "fonts/Impact/impact.ttf");
        button.setTypeface(fontPattaya);

        // Forwards to the stored listener, passing the inner button as the view; with no listener
        // set the click does nothing.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick(v);
            }
        });

        icon = (ImageView) findViewById(R.id.iconButtoncon);
        icon.setBackgroundDrawable(iconDrawable);

        icon.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {


                // Only ACTION_DOWN is handled: the button shows as pressed, and 100 ms later it is
                // released and performClick runs its listener, which forwards as above. Returning
                // false leaves the touch event unconsumed.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    button.setPressed(true);
                    button.invalidate();

                    button.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            button.setPressed(false);
                            button.invalidate();
                            button.performClick();
                        }
                    }, 100);
                }

                return false;
            }
        });
    }

    /**
     * Stores the listener instead of passing it to the LinearLayout, so only clicks on the inner
     * button or the icon reach it.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }
}
