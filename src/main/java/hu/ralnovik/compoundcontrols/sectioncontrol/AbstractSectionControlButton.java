/*
 * A compound view that inflates a layout holding an image and a number label. It keeps two states:
 * a view state, which picks the image, and a mode state, which clicks step through. Subclasses
 * load their four drawables in loadDrawables and paint one in updateImage. The constructor calls
 * both, and the base versions do nothing. A tap on the image cycles the mode, then hands the
 * button itself to the registered listener, so a listener can read the section index from the view
 * it receives.
 */
package hu.ralnovik.compoundcontrols.sectioncontrol;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.ralnovik.R;

public class AbstractSectionControlButton extends LinearLayout implements View.OnClickListener {

    // A Section cotnrol button csak egy megjelenítő objektum, alapesetben nincs benne logika
    // Operációs módjai, hogy a megjelenítés változzon
    public enum ButtonViewState {
        OFF, ON, DETECT, DISABLED
    }

    public enum ButtonModeState {
        MANUAL1, MANUAL2, AUTO // Elérhető operációs mód
    }

    public Drawable onDrawable, offDrawable, detectDrawable, disabledDrawable;
    public int sectionIndex = -1;

    public ButtonViewState viewState = ButtonViewState.OFF;
    public ButtonModeState modeState = ButtonModeState.AUTO;

    public ImageView imageView;
    public TextView textView;
    public OnClickListener clickListener;


    public int getSectionIndex() {
        return sectionIndex;
    }

    public ButtonViewState getViewState() {
        return viewState;
    }

    public ButtonModeState getModeState() {
        return modeState;
    }

    public void setModeState(ButtonModeState modeState) {
        this.modeState = modeState;
    }

    public void updateLabel() {

    }

    @Override
    public void onClick(View v) {
        cycleMode();
        // Passes this, not the tapped ImageView, so a listener can cast the argument to this class
        // and call getSectionIndex.
        if (clickListener != null) clickListener.onClick(this);
    }

    public AbstractSectionControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.section_control_button, this, true);
        imageView = (ImageView) findViewById(R.id.id_image_view);
        imageView.setBackground(offDrawable);
        imageView.setOnClickListener(this);
        textView = (TextView) findViewById(R.id.id_text_view);

        // loadDrawables has to run before updateImage, because updateImage paints the initial OFF
        // state from the drawables it loads.
        loadDrawables(context);

        updateImage(viewState);
    }

    public void loadDrawables(Context context) {

    }

    /**
     * Cycles MANUAL1 to MANUAL2 to AUTO and back to MANUAL1. It is final, so every subclass keeps
     * this order.
     */
    public final void cycleMode() {
        switch (modeState) {
            case MANUAL1:
                modeState = ButtonModeState.MANUAL2;
                break;
            case MANUAL2:
                modeState = ButtonModeState.AUTO;
                break;
            case AUTO:
                modeState = ButtonModeState.MANUAL1;
                break;
        }
        String message = "New button mode: " + modeState;
    }

    /**
     * Only stores the listener and does not attach it to the layout, so it is reached only through
     * onClick, when the image is tapped.
     */
    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setSectionIndex(int sectionIndex) {
        // The label is one-based, so section index 0 shows "1".
        this.textView.setText(Integer.toString(sectionIndex+1));
        this.sectionIndex = sectionIndex;
    }

    public void updateImage(ButtonViewState viewState) {

    }

    public void setImageClickEnabled(boolean clickEnabled) {
        // Only disabling has an effect; passing true leaves the image's current listener as it is.
        if (!clickEnabled) this.imageView.setOnClickListener(null);
    }

    public void setViewState(ButtonViewState viewState) {
        // updateImage runs only when the state actually changes, so repeated calls with the same
        // state do not repaint.
        if (this.viewState != viewState) {
            this.viewState = viewState;
            updateImage(viewState);
        }
    }
}
