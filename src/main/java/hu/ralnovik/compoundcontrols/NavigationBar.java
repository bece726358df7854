/*
 * Horizontal distance indicator made of a text showing the distance in the user's unit and two
 * rows of eight arrows, negative and positive. The enabled state of the arrows encodes how far the
 * value is and on which side. updateNavigation is the entry point: it filters by navigation state
 * and by the suppressed flag, sets the bar's visibility and calls setDistance. setDistance maps
 * the distance to a step from -8 to 8 and enables the matching arrows, always starting from all
 * arrows disabled.
 */
package hu.ralnovik.compoundcontrols;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.ralnovik.R;
import hu.ralnovik.navigation.NavigationState;
import hu.ralnovik.unithandler.UnitHandlerSingleton;

import java.util.ArrayList;
import java.util.List;

import unnamed.GaugeListener;

public class NavigationBar extends LinearLayout {

    public TextView distanceText;
    /**
     * Starts at -1000, outside the -8 to 8 step range, so it never matches the step computed by
     * the first setDistance call.
     */
    public int lastStep = -1000;
    /**
     * Null until setDistanceSteps is called.
     */
    public List<Double> distanceSteps;
    public GaugeListener connectionHandle;
    /**
     * When false, the active navigation states set the bar to GONE while setDistance still updates
     * its text and arrows.
     */
    public boolean keepVisible;
    /**
     * Set by setVisibilityCode(INVISIBLE). While true, updateNavigation ignores every update.
     */
    public boolean suppressed = false;
    public String logTag = "NavigationBar";
    public NavigationBar(Context context, AttributeSet attrs){
        super(context,attrs);
        NavigationState state = NavigationState.NAVIGATION_UNINITIALIZED;
        // All view setup is done in init.
        init(context);
    }
    /**
     * Disables all 16 arrows, negative side first.
     */
    public final void disableAllArrows(){
        disableNegativeArrows();
        disablePositiveArrows();
    }
    /**
     * Disables arrows negative_7 down to negative_0. Each id must resolve to an ImageView in the
     * inflated layout, or the setEnabled call throws a NullPointerException.
     */
    public final void disableNegativeArrows(){
        ImageView imageView = (ImageView)findViewById(R.id.arrow_negative_7);
        imageView.setEnabled(false);
        imageView = (ImageView)findViewById(R.id.arrow_negative_6);
        imageView.setEnabled(false);
        imageView = (ImageView)findViewById(R.id.arrow_negative_5);
        imageView.setEnabled(false);
        imageView = (ImageView)findViewById(R.id.arrow_negative_4);
        imageView.setEnabled(false);
        imageView = (ImageView)findViewById(R.id.arrow_negative_3);
        imageView.setEnabled(false);
        imageView = (ImageView)findViewById(R.id.arrow_negative_2);
        imageView.setEnabled(false);
        imageView = (ImageView)findViewById(R.id.arrow_negative_1);
        imageView.setEnabled(false);
        imageView = (ImageView)findViewById(R.id.arrow_negative_0);
        imageView.setEnabled(false);
    }
    public final void disablePositiveArrows(){
        ImageView imageView = (ImageView)findViewById(R.id.arrow_positive_7);
        imageView.setEnabled(false);
        imageView = (ImageView)findViewById(R.id.arrow_positive_6);
        imageView.setEnabled(false);
        imageView = (ImageView)findViewById(R.id.arrow_positive_5);
        imageView.setEnabled(false);
        imageView = (ImageView)findViewById(R.id.arrow_positive_4);
        imageView.setEnabled(false);
        imageView = (ImageView)findViewById(R.id.arrow_positive_3);
        imageView.setEnabled(false);
        imageView = (ImageView)findViewById(R.id.arrow_positive_2);
        imageView.setEnabled(false);
        imageView = (ImageView)findViewById(R.id.arrow_positive_1);
        imageView.setEnabled(false);
        imageView = (ImageView)findViewById(R.id.arrow_positive_0);
        imageView.setEnabled(false);
    }

    /**
     * Only arrow 7 and arrow 2 on each side change visibility. GONE removes their space; the other
     * twelve arrows keep theirs.
     */
    public void setArrowsHidden(boolean isHidden) {
        if (isHidden) {
            ((ImageView) findViewById(R.id.arrow_negative_7)).setVisibility(GONE);
            ((ImageView) findViewById(R.id.arrow_negative_2)).setVisibility(GONE);
            ((ImageView) findViewById(R.id.arrow_positive_2)).setVisibility(GONE);
            ((ImageView) findViewById(R.id.arrow_positive_7)).setVisibility(GONE);
        } else {
            ((ImageView) findViewById(R.id.arrow_negative_7)).setVisibility(VISIBLE);
            ((ImageView) findViewById(R.id.arrow_negative_2)).setVisibility(VISIBLE);
            ((ImageView) findViewById(R.id.arrow_positive_2)).setVisibility(VISIBLE);
            ((ImageView) findViewById(R.id.arrow_positive_7)).setVisibility(VISIBLE);
        }
    }

    /**
     * Disables every arrow and leaves the distance text unchanged.
     */
    public void reset(){disableAllArrows();}

    public final void init(Context context){
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater)context.getSystemService(infService);
        // attachToRoot true makes the inflated views children of this bar, so the arrow lookups in
        // the other methods work.
        li.inflate(R.layout.navigation_bar_layout, this, true);

        distanceText = (TextView) findViewById(R.id.navigation_distance_meter);
        distanceText.setTypeface(Typeface.createFromAsset(context.getAssets(),"fonts/BerlinSansFb/berlin-sans-fb-demi-bold.ttf"));

        // The bar starts with no arrow enabled.
        disableAllArrows();
    }

    public void setKeepVisible(boolean keepVisiblity){
        this.keepVisible = keepVisiblity;
    }


    /**
     * Converts meters to the display unit and rounds to two decimals. It then shows the absolute
     * value, so only the arrows show the side. String.format uses the default locale, so the
     * decimal separator can be a comma.
     */
    public void setDistance(double distanceMeter){
        String unitName =  UnitHandlerSingleton.getInstance(getContext()).getDistanceUnit();
        double distance = UnitHandlerSingleton.getInstance(getContext()).convertDistanceToUnit(distanceMeter);

        distance = Math.round(distance * 100.0) / 100.0;
        distanceText.setText(String.format("%.2f " + unitName, Math.abs(distance)));
        Log.i(logTag,"navigationDistanceEvent: " + distanceMeter);

        // the zero step uses the rounded displayed value, the other steps the raw distance in meters
        Integer currentStep;
        // Steps 1 to 7 use the meter limits 0.15, 0.2, 0.25, 0.4, 0.5, 0.6 and 0.75, and anything
        // larger is step 8. The sign of distanceMeter then negates the step. Example: -0.3 m is
        // above 0.25 and at most 0.4, so it is step 4, negated to -4.
        if(Math.abs(distance) <= 0){
            currentStep = 0;
        }else if(Math.abs(distanceMeter) <= 0.15){
            currentStep = 1;
        }else if(Math.abs(distanceMeter) <= 0.2){
            currentStep = 2;
        }else if(Math.abs(distanceMeter) <= 0.25){
            currentStep = 3;
        }else if(Math.abs(distanceMeter) <= 0.4){
            currentStep = 4;
        }else if(Math.abs(distanceMeter) <= 0.5){
            currentStep = 5;
        }else if(Math.abs(distanceMeter) <= 0.6){
            currentStep = 6;
        }else if(Math.abs(distanceMeter) <= 0.75){
            currentStep = 7;
        }else{
            currentStep = 8;
        }
        if (distanceMeter < 0){
            currentStep = currentStep * (-1);
        }
        if (lastStep == currentStep){
            return;
        }
        // Every branch below only enables arrows on top of this all-disabled base.
        disableAllArrows();
        // Step ±1 enables only arrow 0 on its side, and step ±2 enables only arrow 1. Step ±k, for
        // k from 3 to 8, enables arrows 1 to k-1, so -4 lights negative 3, 2 and 1, and 8 lights
        // positive 7 down to 1. Arrow 0 is lit only for steps -1, 0 and 1.
        if (currentStep == -8){
            ((ImageView)findViewById(R.id.arrow_negative_7)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_negative_6)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_negative_5)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_negative_4)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_negative_3)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_negative_2)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_negative_1)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_negative_0)).setEnabled(false);
        } else if (currentStep == -7){
            ((ImageView)findViewById(R.id.arrow_negative_6)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_negative_5)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_negative_4)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_negative_3)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_negative_2)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_negative_1)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_negative_0)).setEnabled(false);
        } else if (currentStep == -6){
            ((ImageView)findViewById(R.id.arrow_negative_5)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_negative_4)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_negative_3)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_negative_2)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_negative_1)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_negative_0)).setEnabled(false);
        } else if (currentStep == -5){
            ((ImageView)findViewById(R.id.arrow_negative_4)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_negative_3)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_negative_2)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_negative_1)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_negative_0)).setEnabled(false);
        } else if (currentStep == -4){
            ((ImageView)findViewById(R.id.arrow_negative_3)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_negative_2)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_negative_1)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_negative_0)).setEnabled(false);
        } else if (currentStep == -3){
            ((ImageView)findViewById(R.id.arrow_negative_2)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_negative_1)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_negative_0)).setEnabled(false);
        } else if (currentStep == -2){
            ((ImageView)findViewById(R.id.arrow_negative_1)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_negative_0)).setEnabled(false);
        } else if (currentStep == -1){
            ((ImageView)findViewById(R.id.arrow_negative_0)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_positive_0)).setEnabled(false);
        } else if (currentStep == 0){
            // Step 0 is the only step that lights arrows on both sides: negative_0 and positive_0.
            disableNegativeArrows();
            disablePositiveArrows();
            ((ImageView)findViewById(R.id.arrow_negative_0)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_positive_0)).setEnabled(true);
        } else if (currentStep == 1){
            ((ImageView)findViewById(R.id.arrow_positive_0)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_negative_0)).setEnabled(false);
        } else if (currentStep == 2){
            ((ImageView)findViewById(R.id.arrow_positive_1)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_positive_0)).setEnabled(false);
        } else if (currentStep == 3){
            ((ImageView)findViewById(R.id.arrow_positive_2)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_positive_1)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_positive_0)).setEnabled(false);
        } else if (currentStep == 4){
            ((ImageView)findViewById(R.id.arrow_positive_3)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_positive_2)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_positive_1)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_positive_0)).setEnabled(false);
        } else if (currentStep == 5){
            ((ImageView)findViewById(R.id.arrow_positive_4)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_positive_3)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_positive_2)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_positive_1)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_positive_0)).setEnabled(false);
        } else if (currentStep == 6){
            ((ImageView)findViewById(R.id.arrow_positive_5)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_positive_4)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_positive_3)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_positive_2)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_positive_1)).setEnabled(true);
            ((ImageView)findViewById(R.id.arrow_positive_0)).setEnabled(false);
        } else if (currentStep == 7){
        ((ImageView)findViewById(R.id.arrow_positive_6)).setEnabled(true);
        ((ImageView)findViewById(R.id.arrow_positive_5)).setEnabled(true);
        ((ImageView)findViewById(R.id.arrow_positive_4)).setEnabled(true);
        ((ImageView)findViewById(R.id.arrow_positive_3)).setEnabled(true);
        ((ImageView)findViewById(R.id.arrow_positive_2)).setEnabled(true);
        ((ImageView)findViewById(R.id.arrow_positive_1)).setEnabled(true);
        ((ImageView)findViewById(R.id.arrow_positive_0)).setEnabled(false);
    } else if (currentStep == 8){
        ((ImageView)findViewById(R.id.arrow_positive_7)).setEnabled(true);
        ((ImageView)findViewById(R.id.arrow_positive_6)).setEnabled(true);
        ((ImageView)findViewById(R.id.arrow_positive_5)).setEnabled(true);
        ((ImageView)findViewById(R.id.arrow_positive_4)).setEnabled(true);
        ((ImageView)findViewById(R.id.arrow_positive_3)).setEnabled(true);
        ((ImageView)findViewById(R.id.arrow_positive_2)).setEnabled(true);
        ((ImageView)findViewById(R.id.arrow_positive_1)).setEnabled(true);
        ((ImageView)findViewById(R.id.arrow_positive_0)).setEnabled(false);
    }
    }

    /**
     * INVISIBLE does not change the view's visibility. It disables all arrows and sets suppressed,
     * so later updates are ignored and the bar stays blank. Any other code clears suppressed and
     * applies that visibility directly.
     */
    public void setVisibilityCode(int code){
        if (code == View.INVISIBLE){
            disableAllArrows();
            suppressed = true;
        }
        else {
            suppressed = false;
            this.setVisibility(code);
        }
    }

    /**
     * A null state and a suppressed bar both return before anything changes. States not tested
     * below leave the bar as it is.
     */
    public void updateNavigation(double distance, NavigationState navigationState) {
        if (navigationState == null){
            return;
        }
        if (suppressed){
            return;
        }
        // In these three states visibility follows keepVisible, and the distance is applied
        // whether or not the bar is shown.
        if (navigationState == NavigationState.NAVIGATION_STARTED || navigationState == NavigationState.NAVIGATION_REF_A_SET || navigationState == NavigationState.NAVIGATION_INFO_PROVIDING){
            if (keepVisible){
                this.setVisibility(VISIBLE);
            }
            else{
                this.setVisibility(GONE);
            }
            setDistance(distance);
        } else if (navigationState == NavigationState.NAVIGATION_GUIDING_PAUSED){
            // Paused guiding hides the bar and resets it to step 0, with both center arrows lit
            // and the text reading zero in the current unit.
            this.setVisibility(GONE);
            setDistance(0.0);
        }
    }

    public void setConnectionHandle(GaugeListener connectionHandle) {
        this.connectionHandle = connectionHandle;
    }

    /**
     * Replaces the list on each call with 20 entries: -distance, the fixed negatives from -0.75 to
     * -0.15, 0.0, the fixed positives from 0.15 to 1.0, then distance.
     */
    public void setDistanceSteps(double distance) {
        distanceSteps = new ArrayList<>();
        distanceSteps.add(-distance);
        distanceSteps.add(-0.75);
        distanceSteps.add(-0.6);
        distanceSteps.add(-0.5);
        distanceSteps.add(-0.42);
        distanceSteps.add(-0.35);
        distanceSteps.add(-0.25);
        distanceSteps.add(-0.2);
        distanceSteps.add(-0.15);
        distanceSteps.add(0.0);
        distanceSteps.add(0.15);
        distanceSteps.add(0.2);
        distanceSteps.add(0.25);
        distanceSteps.add(0.35);
        distanceSteps.add(0.42);
        distanceSteps.add(0.5);
        distanceSteps.add(0.6);
        distanceSteps.add(0.75);
        distanceSteps.add(1.0);
        distanceSteps.add(distance);
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Forwards the detach to the listener set through setConnectionHandle, if any.
        if (connectionHandle != null){
            connectionHandle.onDetachedFromWindow();
        }
    }
}
