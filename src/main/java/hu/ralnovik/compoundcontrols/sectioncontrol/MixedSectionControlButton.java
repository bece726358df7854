/*
 * A section button using the mixed image set, whose label shows the one-based section number with
 * "A" in AUTO mode and "M" in either manual mode. Taps cycle the mode and refresh the label. It is
 * the only button type the handler's bindButtons accepts for visible sections.
 */
package hu.ralnovik.compoundcontrols.sectioncontrol;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import hu.ralnovik.R;

public class MixedSectionControlButton extends AbstractSectionControlButton {

    public MixedSectionControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void loadDrawables(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            offDrawable = context.getResources().getDrawable(R.drawable.section_button_mixed_off);
            onDrawable = context.getResources().getDrawable(R.drawable.section_button_mixed_on);
            disabledDrawable = context.getResources().getDrawable(R.drawable.section_button_mixed_disabled);
            detectDrawable = context.getResources().getDrawable(R.drawable.section_button_mixed_detect);
        } else {
            offDrawable = context.getDrawable(R.drawable.section_button_mixed_off);
            onDrawable = context.getDrawable(R.drawable.section_button_mixed_on);
            disabledDrawable = context.getDrawable(R.drawable.section_button_mixed_disabled);
            detectDrawable = context.getDrawable(R.drawable.section_button_mixed_detect);
        }
        // The image stays clickable, so taps cycle the mode and reach the click listener.
        setImageClickEnabled(true);
    }

    @Override
    public void updateImage(ButtonViewState viewState) {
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
        String message = "new button image" + viewState;
    }

    @Override
    public void setSectionIndex(int sectionIndex) {
        // This skips the superclass's plain number label, so updateLabel sets the text instead.
        this.sectionIndex = sectionIndex;
        updateLabel();
    }

    @Override
    public void updateLabel() {
        // For example, index 2 in AUTO mode shows "3A"; in MANUAL1 or MANUAL2 it shows "3M".
        if (modeState == ButtonModeState.AUTO) {
            textView.setText(Integer.toString(sectionIndex + 1) + "A");
        } else {
            textView.setText(Integer.toString(sectionIndex+1) + "M");
        }
    }

    @Override
    public void onClick(View v) {
        // The superclass cycles the mode and calls the listener first, so the listener sees the
        // new modeState while the label still shows the old suffix.
        super.onClick(v);
        updateLabel();
    }

}
