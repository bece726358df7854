/*
 * A section button using the automatic image set, whose image ignores taps, so it only shows the
 * view state its owner sets.
 */
package hu.ralnovik.compoundcontrols.sectioncontrol;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import hu.ralnovik.R;

public class AutomaticSectionControlButton extends AbstractSectionControlButton {

    public AutomaticSectionControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void loadDrawables(Context context) {
        // Context.getDrawable(int) exists only from Lollipop on, so older versions load the
        // drawables through Resources.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            offDrawable = context.getResources().getDrawable(R.drawable.section_button_automatic_off);
            onDrawable = context.getResources().getDrawable(R.drawable.section_button_automatic_on);
            disabledDrawable = context.getResources().getDrawable(R.drawable.section_button_automatic_disabled);
            detectDrawable = context.getResources().getDrawable(R.drawable.section_button_automatic_detect);
        } else {
            offDrawable = context.getDrawable(R.drawable.section_button_automatic_off);
            onDrawable = context.getDrawable(R.drawable.section_button_automatic_on);
            disabledDrawable = context.getDrawable(R.drawable.section_button_automatic_disabled);
            detectDrawable = context.getDrawable(R.drawable.section_button_automatic_detect);
        }
        // This runs inside the superclass constructor after the image has taken this as its
        // listener. Removing the listener here means taps never cycle the mode or reach the click
        // listener.
        setImageClickEnabled(false);
    }

    @Override
    public void updateImage(ButtonViewState viewState) {
        // Each of the four view states selects its own drawable. This also paints the initial OFF
        // state during construction.
        switch (viewState) {
            case OFF:
                imageView.setBackground(offDrawable);
                break;
            case ON:
                imageView.setBackground(onDrawable);
                break;
            case DETECT:
                imageView.setBackground(detectDrawable);
                break;
            case DISABLED:
                imageView.setBackground(disabledDrawable);
                break;
        }
    }


}
