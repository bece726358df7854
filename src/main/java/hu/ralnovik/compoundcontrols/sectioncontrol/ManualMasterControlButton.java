/*
 * A compound view for a master toggle. It inflates its layout and shows the off or on image for
 * integer state 0 or 1. Image taps are forwarded to the registered listener without changing the
 * state, so the owner must call setState to show the result.
 */
package hu.ralnovik.compoundcontrols.sectioncontrol;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import hu.ralnovik.R;

public class ManualMasterControlButton extends LinearLayout implements View.OnClickListener {

    public ImageView imageView;
    public Drawable onDrawable, offDrawable;
    public int state = 0;

    public OnClickListener clickListener;

    public int getState() {
        return state;
    }

    public ManualMasterControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.manual_master_control_button, this, true);
        imageView = (ImageView) findViewById(R.id.manual_master_control_image);
        imageView.setBackground(offDrawable);
        imageView.setOnClickListener(this);

        // The drawables must be loaded before updateImage(0) paints the off image. The state field
        // already starts at 0, so the two match.
        loadDrawables(context);

        updateImage(0);
    }

    public void loadDrawables(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            offDrawable = context.getResources().getDrawable(R.drawable.manual_master_button_off);
            onDrawable = context.getResources().getDrawable(R.drawable.manual_master_button_on);
        } else {
            offDrawable = context.getDrawable(R.drawable.manual_master_button_off);
            onDrawable = context.getDrawable(R.drawable.manual_master_button_on);
        }
        // Passing true keeps the listener the constructor attached to the image; only false would
        // remove it.
        setClickEnabled(true);
    }

    @Override
    public void onClick(View v) {
        // This forwards the tapped ImageView, not the button itself, unlike the section buttons,
        // which pass themselves.
        if (clickListener != null) clickListener.onClick(v);
    }

    public void setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setClickEnabled(boolean clickEnabled) {
        if (!clickEnabled) this.imageView.setOnClickListener(null);
    }

    public void updateImage(int stt) {
        // Any state other than 0 or 1 leaves the current image in place.
        switch (stt) {
            case 0:
                imageView.setBackground(offDrawable);
                break;
            case 1:
                imageView.setBackground(onDrawable);
                break;
        }
    }

    public void setState(int stt) {
        // Any integer is stored, but only 0 and 1 repaint. For example, setState(2) changes the
        // state field while the image stays as it was.
        if (state != stt) {
            state = stt;
            updateImage(stt);
        }
    }
}
