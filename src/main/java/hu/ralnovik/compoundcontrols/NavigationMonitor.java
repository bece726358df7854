/*
 * Shows navigation guidance as a compound view: a rotatable arrow whose image and helper-arrow
 * signal step with the distance to the target, a distance readout, and two alternating indicators.
 * A caller sets the unit, threshold and arrow flag, then passes each update to updateNavigation.
 * updateNavigation picks an arrow case and hands it to updateArrow, which redraws only when the
 * case differs from the one recorded in lastState. Arrow visibility is set by updateNavigation,
 * updateArrow and updateArrowVisibility, so whichever runs last decides it. Detaching from the
 * window is forwarded to an optional listener.
 */
package hu.ralnovik.compoundcontrols;

import hu.ralnovik.R;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.privotor.display.S3GlobalDefinitions;

import hu.ralnovik.navigation.NavigationState;
import hu.ralnovik.unithandler.UnitHandlerSingleton;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import unnamed.GaugeListener;

public class NavigationMonitor extends LinearLayout
{
    public TextView titleText;
    public ImageView arrowImage;
    public TextView distanceText;
    public View primaryIndicator;
    public View secondaryIndicator;
    public boolean arrowVisible;
    /**
     * Stays 0 until setThreshold runs; with 0 no distance passes the near test, so every guiding
     * update picks case 5.
     */
    public double threshold;
    public GaugeListener resource;
    public String unit;

    /**
     * -1 means no case has been applied yet, so the first updateArrow call always redraws.
     */
    public int lastState = -1;

    public NavigationMonitor(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public final void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.navigation_monitor,
                this, true);

        distanceText = (TextView)findViewById(R.id.lblDistance);
        distanceText.setTypeface(Typeface.createFromAsset(context.getAssets(),
                "fonts/BerlinSansFb/berlin-sans-fb-demi-bold.ttf"));
        arrowImage = (ImageView)findViewById(R.id.imgArrow);
        primaryIndicator = findViewById(R.id.primaryIndicator);
        secondaryIndicator =  findViewById(R.id.secondaryIndicator);
        titleText = (TextView) findViewById(R.id.lblOffSettings);
        titleText.setTypeface(Typeface.createFromAsset(context.getAssets(),
                "fonts/BerlinSansFb/berlin-sans-fb-demi-bold.ttf"));

        arrowImage.setVisibility(View.GONE);

        // arrowVisible is still false during construction, so the arrow stays hidden here.
        updateArrowVisibility();
    }

    /**
     * Only stores the flag; it takes effect at the next arrow update.
     */
    public void setArrowVisible(boolean value) {
        arrowVisible = value;
    }

    /**
     * Example with threshold 1.0: distance -0.3 has magnitude 0.3, which is below 0.55, not below
     * 0.25 but below 0.5, so case 2 is used and the rotation is applied. A distance of 0.52 gives
     * case 3, and 0.6 fails the 0.55 test and gives case 5. The paused state uses case 4. The
     * readout block at the end runs for every state.
     */
    public void updateNavigation(double distance, float rotation, NavigationState state) {

        if (state == NavigationState.NAVIGATION_STARTED ||
                state == NavigationState.NAVIGATION_REF_A_SET || state == NavigationState.NAVIGATION_INFO_PROVIDING) {

            arrowImage.setVisibility(View.GONE);

            // Only magnitudes are compared, so both sides of the target behave alike; the 0.15,
            // 0.25 and 0.5 bounds do not scale with threshold.
            if (Math.abs(distance) < threshold * 0.55) {

                if (Math.abs(distance) < 0.15) {
                    updateArrow(0);
                }
                else if (Math.abs(distance) < 0.25)  {
                    updateArrow(1);
                }
                else if (Math.abs(distance) < 0.5)  {
                    updateArrow(2);
                } else {
                    updateArrow(3);
                }

                if (Math.abs(distance) < threshold) {
                    arrowImage = (ImageView) findViewById(R.id.imgArrow);
                    arrowImage.setRotation(rotation);
                }
            }
            else {

                updateArrow(5);
                arrowImage.setRotation(rotation);
            }

            if (arrowVisible) {
                arrowImage.setVisibility(View.VISIBLE);
            }

            distanceText.setVisibility(View.INVISIBLE);
        }
        else if (state == NavigationState.NAVIGATION_GUIDING_PAUSED)
        {
            // Case 4 forces the arrow and readout visible regardless of arrowVisible, but only
            // when switching into it, because of the lastState check.
            updateArrow(4);
            arrowImage.setRotation(rotation);
        }

        {
            // Runs for every state, including ones that draw no arrow. A converted value of -1 is
            // taken as no result and leaves the readout as it was.
            double convertedDistance = UnitHandlerSingleton.getInstance(getContext()).convertDistanceToUnit(distance);

            if (convertedDistance != -1) {
                // The readout table is shown only while the rotation is exactly 0 or guidance is
                // paused. Example: a converted -12.345 with unit "m" gives "12.35 m", with the
                // decimal separator following the default locale.
                if (rotation == 0 || state == NavigationState.NAVIGATION_GUIDING_PAUSED) {
                    distanceText.setText(String.format("%.2f " + unit, Math.abs(convertedDistance)));

                    TableLayout distanceTable = (TableLayout) findViewById(R.id.distanceTable);
                    distanceTable.setVisibility(View.VISIBLE);
                }
                else {
                    TableLayout distanceTable = (TableLayout) findViewById(R.id.distanceTable);
                    distanceTable.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setResource(GaugeListener resource) {
        this.resource = resource;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setThreshold(double threshold) {
        this.threshold = threshold;
    }

    /**
     * Cases 0 to 3 and 5 hide the readout, let arrowVisible decide the arrow, send a fixed set of
     * numbers with the user's support-arrow setting to the helper arrow, and set the drawable.
     * Case 4 instead forces both views visible with a grey arrow and a fixed text colour. Cases 3
     * and 5 draw the same, but they are recorded separately in lastState, so switching between
     * them still redraws. Any other value changes nothing visible but is still recorded.
     */
    public final void updateArrow(int i) {

        if (lastState == -1 || i != lastState) {
            switch (i)
            {
                case 0:
                    distanceText.setVisibility(View.GONE);
                    updateArrowVisibility();
                    S3GlobalDefinitions.onSetHelperArrow(UserSettingsSingleton.getInstance().getNavigationSupportArrowState(),0,82,0, 200);
                    arrowImage.setImageResource(R.drawable.arrow_green1);
                    break;
                case 1:
                    distanceText.setVisibility(View.GONE);
                    updateArrowVisibility();
                    S3GlobalDefinitions.onSetHelperArrow(UserSettingsSingleton.getInstance().getNavigationSupportArrowState(),230,176,0, 200);
                    arrowImage.setImageResource(R.drawable.arrow_orange1);
                    break;
                case 2:
                    distanceText.setVisibility(View.GONE);
                    updateArrowVisibility();
                    S3GlobalDefinitions.onSetHelperArrow(UserSettingsSingleton.getInstance().getNavigationSupportArrowState(),222,73,0, 200);
                    arrowImage.setImageResource(R.drawable.arrow_red1);
                    break;
                case 3:
                    distanceText.setVisibility(View.GONE);
                    updateArrowVisibility();
                    S3GlobalDefinitions.onSetHelperArrow(UserSettingsSingleton.getInstance().getNavigationSupportArrowState(),80,8,8, 200);
                    arrowImage.setImageResource(R.drawable.arrow_red_large);
                    break;
                case 4:
                    distanceText.setVisibility(View.VISIBLE);
                    arrowImage.setVisibility(View.VISIBLE);
                    arrowImage.setImageResource(R.drawable.arrow_grey);
                    distanceText.setVisibility(View.VISIBLE);
                    distanceText.setTextColor(Color.parseColor("#0660C8"));
                    S3GlobalDefinitions.onSetHelperArrow(UserSettingsSingleton.getInstance().getNavigationSupportArrowState(),42,65,86, 255);
                    break;
                case 5:
                    distanceText.setVisibility(View.GONE);
                    updateArrowVisibility();
                    S3GlobalDefinitions.onSetHelperArrow(UserSettingsSingleton.getInstance().getNavigationSupportArrowState(),80,8,8, 200);
                    arrowImage.setImageResource(R.drawable.arrow_red_large);
                    break;
            }

            lastState = i;
        }
    }

    /**
     * Hides both views without touching lastState, so a following updateArrow call with the same
     * case will not show them again.
     */
    public void hideDistanceAndArrow() {

        distanceText.setVisibility(View.GONE);
        arrowImage.setVisibility(View.GONE);
    }

    /**
     * Same effect as hideDistanceAndArrow; lastState is kept here too.
     */
    public void resetDisplay() {

        distanceText.setVisibility(View.GONE);
        arrowImage.setVisibility(View.GONE);
    }

    public final void updateArrowVisibility() {

        arrowImage.setVisibility(arrowVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Forces both views visible, ignoring arrowVisible, until a later update changes them.
     */
    public void showDistanceAndArrow() {

        distanceText.setVisibility(View.VISIBLE);
        arrowImage.setVisibility(View.VISIBLE);
    }

    /**
     * Exactly one of the two indicators is visible at a time; INVISIBLE keeps the hidden one's
     * space in the layout.
     */
    public void setIndicatorState(boolean state) {

        if (state) {
            primaryIndicator.setVisibility(View.VISIBLE);
            secondaryIndicator.setVisibility(View.INVISIBLE);
        }
        else {
            primaryIndicator.setVisibility(View.INVISIBLE);
            secondaryIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (resource != null)
            resource.onDetachedFromWindow();
    }
}
