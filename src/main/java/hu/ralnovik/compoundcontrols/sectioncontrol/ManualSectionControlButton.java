package hu.ralnovik.compoundcontrols.sectioncontrol;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Same four view states as the automatic variant with its own drawables. Image clicks stay
 * attached, so taps cycle the mode and reach the listener.
 */
public class ManualSectionControlButton extends AbstractSectionControlButton {

    public ManualSectionControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void loadDrawables(Context context) {
        // Context.getDrawable exists only from API 21. Older versions use Resources.getDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            offDrawable = context.getResources().getDrawable(2131231535);
            onDrawable = context.getResources().getDrawable(2131231541);
            disabledDrawable = context.getResources().getDrawable(2131231540);
            detectDrawable = context.getResources().getDrawable(2131231530);
        } else {
            offDrawable = context.getDrawable(2131231535);
            onDrawable = context.getDrawable(2131231541);
            disabledDrawable = context.getDrawable(2131231540);
            detectDrawable = context.getDrawable(2131231530);
        }
        setImageClickEnabled(true);
    }

    @Override
    public void updateImage(ButtonViewState viewState) {
        // Each ButtonViewState has a case. A value without one would keep the previous background.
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
