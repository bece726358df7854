/*
 * Lets the user nudge a position with four direction buttons. Each press adds a fixed step to, or
 * subtracts it from, a running east or north offset, reports the new total to a listener and
 * refreshes the two offset labels. A reset button zeroes both offsets, resets the camera modes and
 * removes the named display objects, but only when a listener is set. The offsets live only in
 * this view and start at 0.
 */
package hu.ralnovik.compoundcontrols;

import hu.ralnovik.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privotor.display.S3GlobalDefinitions;

import hu.ralnovik.activities.AbstractNavigationActivity;

import java.util.EventListener;

public class PositionCorrectionButton extends LinearLayout implements View.OnClickListener
{
    public Button westButton;
    public Button southButton;
    public Button northButton;
    public Button eastButton;
    public Button resetButton;
    public TextView eastText;
    public TextView northText;
    public String unit;

    public double eastOffset = 0;
    public double northOffset = 0;
    /**
     * Amount added per press, in the same unit as the offsets; three east presses and one west
     * press give 0.1 + 0.1 + 0.1 - 0.1, shown as 0.2 after rounding.
     */
    public double step = 0.1;

    public PositionCorrectionListener listener;

    public PositionCorrectionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public final void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.position_correction_button, this, true);

        southButton = (Button)findViewById(R.id.swenBtnS);
        southButton.setOnClickListener(this);
        northButton = (Button)findViewById(R.id.swenBtnN);
        northButton.setOnClickListener(this);
        eastButton = (Button)findViewById(R.id.swenBtnE);
        eastButton.setOnClickListener(this);
        westButton = (Button)findViewById(R.id.swenBtnW);
        westButton.setOnClickListener(this);
        eastText = (TextView)findViewById(R.id.swenTxtE);
        eastText.setTypeface(Typeface.createFromAsset(context.getAssets(),
                "fonts/BerlinSansFb/berlin-sans-fb-demi-bold.ttf"));
        northText = (TextView)findViewById(R.id.swenTxtN);
        northText.setTypeface(Typeface.createFromAsset(context.getAssets(),
                "fonts/BerlinSansFb/berlin-sans-fb-demi-bold.ttf"));
        resetButton = (Button)findViewById(R.id.swenResetBtn);
        resetButton.setTypeface(Typeface.createFromAsset(context.getAssets(),
                "fonts/Impact/impact.ttf"));
        resetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener the reset does nothing at all, so the offsets and labels also
                // stay as they are.
                if (listener != null) {
                    // onReset runs before the fields are zeroed, so while it runs eastOffset and
                    // northOffset still hold the old totals.
                    listener.onReset();

                    eastOffset = 0;
                    northOffset = 0;

                    updateLabels();
                    AbstractNavigationActivity.setCameraModes();

                    // also remove the "PCBP" named objects from the display
                    S3GlobalDefinitions.onDeleteNamedObjects("PCBP");
                }
            }
        });

        TextView txt = (TextView)findViewById(R.id.swenTxtS);
        txt.setTypeface(Typeface.createFromAsset(context.getAssets(),
                "fonts/BerlinSansFb/berlin-sans-fb-demi-bold.ttf"));
        txt = (TextView)findViewById(R.id.swenTxtW);
        txt.setTypeface(Typeface.createFromAsset(context.getAssets(),
                "fonts/BerlinSansFb/berlin-sans-fb-demi-bold.ttf"));
    }

    public void onAttachActivity(Activity activity) {

    }

    public void setListener(PositionCorrectionListener listener) {
        this.listener = listener;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Rounds each offset to one decimal; the unit is appended as text, so before setUnit is called
     * the labels end in "null".
     */
    public final void updateLabels() {
        eastText.setText(String.format(" %.1f " + unit, eastOffset));
        northText.setText(String.format(" %.1f " + unit, northOffset));
    }

    /**
     * West and south subtract a step, while east and north add one; the listener receives the
     * cumulative offset, not the step. The labels refresh for any click, including ids not matched
     * here.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.swenBtnW) {
            eastOffset -= step;

            if (listener != null)
                listener.onEastChanged(eastOffset);
        }
        else if (view.getId() == R.id.swenBtnE) {
            eastOffset += step;

            if (listener != null)
                listener.onEastChanged(eastOffset);
        }
        else if (view.getId() == R.id.swenBtnS) {
            northOffset -= step;

            if (listener != null)
                listener.onNorthChanged(northOffset);
        }
        else if (view.getId() == R.id.swenBtnN) {
            northOffset += step;

            if (listener != null)
                listener.onNorthChanged(northOffset);
        }

        updateLabels();
    }

    public enum Direction
    {
        LEFT,
        RIGHT,
        UP,
        DOWN,
    }

    /**
     * Offset callbacks receive totals accumulated since the last reset.
     */
    public interface PositionCorrectionListener extends EventListener
    {
        void onEastChanged(double offset);
        void onNorthChanged(double offest);
        void onReset();
    }
}
