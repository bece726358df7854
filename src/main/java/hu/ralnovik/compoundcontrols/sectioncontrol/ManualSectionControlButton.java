/*
 * A section button using the manual image set, whose image accepts taps, so each tap cycles the
 * mode and then reaches the click listener.
 */
package hu.ralnovik.compoundcontrols.sectioncontrol;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import hu.ralnovik.R;

public class ManualSectionControlButton extends AbstractSectionControlButton {

    public ManualSectionControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void loadDrawables(Context context) {
        // Context.getDrawable(int) exists only from Lollipop on, so older versions load the
        // drawables through Resources.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            offDrawable = context.getResources().getDrawable(R.drawable.section_button_manual_off);
            onDrawable = context.getResources().getDrawable(R.drawable.section_button_manual_on);
            disabledDrawable = context.getResources().getDrawable(R.drawable.section_button_manual_disabled);
            detectDrawable = context.getResources().getDrawable(R.drawable.section_button_manual_detect);
        } else {
            offDrawable = context.getDrawable(R.drawable.section_button_manual_off);
            onDrawable = context.getDrawable(R.drawable.section_button_manual_on);
            disabledDrawable = context.getDrawable(R.drawable.section_button_manual_disabled);
            detectDrawable = context.getDrawable(R.drawable.section_button_manual_detect);
        }
        // This keeps the listener the superclass constructor attached, so taps on the image reach
        // onClick.
        setImageClickEnabled(true);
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
