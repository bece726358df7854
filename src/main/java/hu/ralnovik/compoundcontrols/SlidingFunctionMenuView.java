/*
 * Builds a sliding side menu of round buttons from a layout resource and turns taps on them into
 * calls on one MenuActionListener, local broadcasts, or swaps between inner panels. The
 * constructor inflates the layout and wires the buttons in initViews, which reads user settings
 * and BSCConfigurationSingleton once to decide which buttons appear and whether the surrounding
 * and point modes apply. Host code then drives the menu through setters such as setGuidanceMode,
 * enableRefAButton, setRefPointState and setMasterState. The onClick, onLongClick and onTouch
 * handlers read button tags and the shared fields refPointState, guidanceActive and viewMode to
 * choose what to do. The handlers call the listener without a null check, so setListener must run
 * before the user can press anything.
 */
package hu.ralnovik.compoundcontrols;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.slidinglayer.SlidingLayer;

import hu.ralnovik.R;
import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.compoundcontrols.sectioncontrol.BSCConfigurationSingleton;
import hu.ralnovik.compoundcontrols.sectioncontrol.MasterButtonStateEnum;
import hu.ralnovik.coordinategenerator.LocationSensorDriver;
import hu.ralnovik.coordinatesystem.GeneralCalculations;
import hu.ralnovik.espwifi.BSCVariants;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.navigationmode.NavigationMode;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.EventListener;
import java.util.Locale;

public class SlidingFunctionMenuView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    public SlidingLayer slidingLayer;
    public Button openCloseButton;
    public Button refAButton;
    public Button refBButton;
    public Button refCButton;
    public Button perimeterButton;
    public Button newSessionButton;
    public Button guidanceButton;
    public Button navigationButton;
    public Button altToggleButton;
    public Button masterButton;
    public Button rotateModelButton;
    public Button centerButton;
    public Button locationButton;
    public Button innerLineButton;
    public Button settingsButton;
    public Button lineCorrectionNoneButton;
    public Button lineCorrectionOneButton;
    public Button lineCorrectionTwoButton;
    public Button lineCorrectionThreeButton;
    public Button lineCorrectionFourButton;
    public Button lineCorrectionPanelButton;
    public Button holdButton;
    public Button flowButton;

    /**
     * Only the value 1 is ever tested. In setGuidanceMode and setPositionCorrectionVisibility, 1
     * selects the look that can offer position correction. initNavigationButtons resets the value
     * to 0.
     */
    public int viewMode;

    public Context context;

    public TextView distanceText;
    /**
     * Set only by setGuidanceMode. While it is false, guidance taps do nothing in onClick, and
     * clickActiveButton skips the guidance button and looks at the reference-point buttons
     * instead.
     */
    public boolean guidanceActive = false;

    /**
     * Computed once in initViews from the navigation mode setting. It decides whether the inner
     * line button is offered and whether resetState restores the headland line choice.
     */
    public boolean surroundingMode;

    /**
     * Inflation and wiring happen here, so every button field is set as soon as the view is built
     * from XML. A listener still has to be supplied through setListener.
     */
    public SlidingFunctionMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Computed in initViews. It is one of the four conditions setPositionCorrectionVisibility
     * needs before it shows its button.
     */
    public boolean pointModeEnabled = false;

    /**
     * Remembered so that initNavigationButtons, which is public and may run again, applies the
     * last value given to setNavigationVisibility.
     */
    public int navigationVisibility = VISIBLE;
    /**
     * Step in the reference-point sequence. onClick sets it to 3 after A in modes other than
     * A-plus, to 1 after A in the A-plus modes, to 4 after B in PIVOT3 and to 1 after B otherwise
     * or after C. enableRefBButton acts only at 3 and enableRefCButton only at 4.
     * setPositionCorrectionVisibility shows its button only at 1, and resetState sets it back to
     * 0.
     */
    public int refPointState = 0;

    /**
     * Only stores the value. It takes effect the next time setGuidanceMode or
     * setPositionCorrectionVisibility runs; nothing is redrawn now.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;

    }

    /**
     * The VRA button has no field, so it is looked up by id on each call.
     */
    public void setVraVisibility(int visibility){
        View vraButton = findViewById(R.id.round_vra_button);
        vraButton.setVisibility(visibility);
    }

    public void setCenterButtonVisible(boolean visible) {
        centerButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLocationButtonVisible(boolean visible) {
        locationButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setHoldEnabled(boolean holdEnabled) {
        holdButton.setEnabled(holdEnabled);
    }

    /**
     * Hides the A, B and C buttons and shows the guidance button; these four are otherwise shown
     * one at a time. With mode true the button becomes clickable and its look follows viewMode: at
     * 1 it gets the steering selector, unselected, and position correction is requested; at any
     * other value it gets the non-steering selector, selected, and position correction is hidden.
     * With mode false the click listener is removed, so guidance taps are ignored until this is
     * called with true again.
     */
    public void setGuidanceMode(boolean mode) {
        refAButton.setVisibility(GONE);
        refBButton.setVisibility(GONE);
        refCButton.setVisibility(GONE);
        guidanceButton.setVisibility(VISIBLE);
        if (mode) {
            guidanceActive = true;
            guidanceButton.setOnClickListener(this);
            if (viewMode == 1) {
                guidanceButton.setSelected(false);
                guidanceButton.setBackgroundDrawable(
                        context.getResources().getDrawable(R.drawable.round_button_selector));
                // setPositionCorrectionVisibility applies its own four conditions, so VISIBLE here
                // shows the button only when all of them hold.
                setPositionCorrectionVisibility(VISIBLE);
            } else {
                guidanceButton.setSelected(true);
                guidanceButton.setBackgroundDrawable(
                        context.getResources().getDrawable(R.drawable.round_button_selector_non_steering));
                setPositionCorrectionVisibility(GONE);
            }

        } else {
            guidanceActive = false;
            guidanceButton.setSelected(true);
            // Clearing the listener stops real taps. guidanceActive being false also keeps
            // clickActiveButton from choosing this button.
            guidanceButton.setOnClickListener(null);
            guidanceButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.round_button_selector_start));
        }
    }

    /**
     * Shows A alone among the A, B, C and guidance buttons. Unlike B and C, it does not check
     * refPointState, so it can restart the sequence at any step. The selected state is the inverse
     * of enabled, so a disabled A shows its selected look.
     */
    public void enableRefAButton(boolean enabled) {
        FileLog.d(SlidingFunctionMenuView.class.getSimpleName(), "ABCP enableRefButtonA: " + enabled);
        refAButton.setVisibility(VISIBLE);
        refBButton.setVisibility(GONE);
        refCButton.setVisibility(GONE);
        guidanceButton.setVisibility(GONE);
        refAButton.setEnabled(enabled);
        refAButton.setSelected(!enabled);
    }

    /**
     * Takes effect only when refPointState is 3, the value onClick sets after A is pressed in a
     * mode other than A-plus. At any other step the call is ignored and the visible buttons stay
     * as they are.
     */
    public void enableRefBButton(boolean enabled) {
        if (refPointState == 3) {
            FileLog.d(SlidingFunctionMenuView.class.getSimpleName(), "ABCP enableRefButtonA: " + enabled);
            refAButton.setVisibility(GONE);
            refBButton.setVisibility(VISIBLE);
            refCButton.setVisibility(GONE);
            guidanceButton.setVisibility(GONE);
            refBButton.setEnabled(enabled);
            refBButton.setSelected(!enabled);
        }
    }

    /**
     * Takes effect only when refPointState is 4, which onClick sets after B is pressed in PIVOT3
     * mode.
     */
    public void enableRefCButton(boolean enabled) {
        if (refPointState == 4) {
            FileLog.d(SlidingFunctionMenuView.class.getSimpleName(), "ABCP enableRefButtonC: " + enabled);
            refAButton.setVisibility(GONE);
            refBButton.setVisibility(GONE);
            refCButton.setVisibility(VISIBLE);
            guidanceButton.setVisibility(GONE);
            refCButton.setEnabled(enabled);
            refCButton.setSelected(!enabled);
        }
    }

    /**
     * Only the look changes. Flow taps still go to listener.toggleFlow whatever this state is.
     */
    public void setFlowSelected(boolean selected){
        flowButton.setSelected(selected);
    }

    /**
     * Performs a tap on whichever of guidance, A, B or C is currently in use, for callers that
     * have no touch. Guidance wins while it is active. Otherwise the first of A, B and C that is
     * both visible and enabled is chosen, in that order, and if none qualifies nothing happens.
     * For example, after enableRefAButton(false), A is visible but disabled, so the call returns
     * without clicking.
     */
    public void clickActiveButton() {
        Button activeButton = null;
        if (guidanceActive) {
            activeButton = guidanceButton;
        } else if (refAButton.getVisibility() == View.VISIBLE && refAButton.isEnabled()) {
            activeButton = refAButton;
        } else if (refBButton.getVisibility() == View.VISIBLE && refBButton.isEnabled()) {
            activeButton = refBButton;
        } else if (refCButton.getVisibility() == View.VISIBLE && refCButton.isEnabled()) {
            activeButton = refCButton;
        } else {
            return;
        }

        // callOnClick runs the registered listener, which is this view's onClick for all four
        // buttons, so state changes and listener calls match a real tap.
        activeButton.callOnClick();
    }

    /**
     * Maps the tag set in initViews and setMasterState to 0 for OFF, 1 for ON and 2 for anything
     * else. In setMasterState, the only other value is ERR.
     */
    public int getMasterState() {
        if (masterButton.getTag().equals("OFF")) {
            return 0;
        } else if (masterButton.getTag().equals("ON")) {
            return 1;
        } else {
            return 2;
        }
    }

    public boolean isNavigationSelected() {
        return navigationButton.isSelected();
    }

    /**
     * Inflates the layout, configures the sliding layer, looks up each button and attaches this
     * view as its click, long-click or touch handler, then sets visibility from stored settings.
     * It must run before the other methods, which dereference the fields set here. Settings are
     * read only at this point, so later changes to navigation mode or configuration are not picked
     * up until it runs again.
     */
    public final void initViews(Context context) {
        this.context = context;
        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final boolean attachToRoot = true;
        // Attaching makes the inflated layout a child of this view, so findViewById on this view
        // reaches the menu buttons below.
        layoutInflater.inflate(R.layout.sliding_function_menu, this, attachToRoot);

        slidingLayer = (SlidingLayer) findViewById(R.id.slidingLayer);
        slidingLayer.setLayerWidth(LayoutParams.MATCH_PARENT);
        slidingLayer.setOpenOnTapEnabled(true);

        // getDimensionPixelSize converts the dimension resource to whole pixels for the current
        // screen.
        slidingLayer.setOffsetDistance(getResources().getDimensionPixelSize(R.dimen.sliding_layer_offset));
        // All four callbacks only keep openCloseButton's selected state in step with the layer:
        // selected while opening or open, unselected while closing or closed. The button therefore
        // mirrors drags as well as its own taps.
        slidingLayer.setOnInteractListener(new SlidingLayer.OnInteractListener() {

            @Override
            public void onClosed() {
                FileLog.d(SlidingFunctionMenuView.class.getSimpleName(), "slidingLayer - OnInteractListener.onOpened");
                openCloseButton.setSelected(false);
            }

            @Override
            public void onOpened() {
                FileLog.d(SlidingFunctionMenuView.class.getSimpleName(), "slidingLayer - OnInteractListener.onOpened");
                openCloseButton.setSelected(true);
            }

            @Override
            public void onOpen() {
                FileLog.d(SlidingFunctionMenuView.class.getSimpleName(), "slidingLayer - OnInteractListener.onOpened");
                openCloseButton.setSelected(true);
            }

            @Override
            public void onClose() {
                FileLog.d(SlidingFunctionMenuView.class.getSimpleName(), "slidingLayer - OnInteractListener.onOpened");
                openCloseButton.setSelected(false);
            }
        });

        final ScrollView scrollView = (ScrollView) findViewById(R.id.sliding_layer_scroll);

        openCloseButton = (Button) findViewById(R.id.round_slider_appear_button);
        openCloseButton.setSelected(false);
        openCloseButton.setOnClickListener(this);

        holdButton = (Button) findViewById(R.id.round_hold_button);
        holdButton.setSelected(false);
        // A touch listener rather than a click listener, so that press and release can be reported
        // separately; see onTouch.
        holdButton.setOnTouchListener(this);
        // Because && binds tighter than ||, the button is shown when the configuration is active
        // with rangeB above zero and variant BSC_FLOW. It is also shown whenever the variant is
        // BSC_PRESS or FLUXX, regardless of isActive and rangeB. This code only ever makes it
        // visible, so otherwise its visibility comes from the layout.
        if (BSCConfigurationSingleton.getInstance().isActive() && BSCConfigurationSingleton.getInstance().getRangeB() > 0 && BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.BSC_FLOW
        || BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.BSC_PRESS
        || BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.FLUXX) {
            holdButton.setVisibility(VISIBLE);
        }

        flowButton = (Button) findViewById(R.id.round_flow_button);
        flowButton.setSelected(false);
        flowButton.setOnClickListener(this);
        // The same precedence applies: BSC_FLOW needs an active configuration with rangeC and
        // rangeD both above zero, while BSC_PRESS alone is enough.
        if (BSCConfigurationSingleton.getInstance().isActive() && BSCConfigurationSingleton.getInstance().getRangeC() > 0 && BSCConfigurationSingleton.getInstance().getRangeD() > 0 && BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.BSC_FLOW
                || BSCConfigurationSingleton.getInstance().getVariants() == BSCVariants.BSC_PRESS) {
            flowButton.setVisibility(VISIBLE);
        }

        // A, B and C start hidden. The enableRef*Button methods, setGuidanceMode and resetState
        // decide which of them, or guidance, is shown.
        refAButton = (Button) findViewById(R.id.round_ref_a_point_button);
        refAButton.setOnClickListener(this);
        refAButton.setVisibility(GONE);

        refBButton = (Button) findViewById(R.id.round_ref_b_point_button);
        refBButton.setOnClickListener(this);
        refBButton.setVisibility(GONE);

        refCButton = (Button) findViewById(R.id.round_ref_c_point_button);
        refCButton.setOnClickListener(this);
        refCButton.setVisibility(GONE);

        perimeterButton = (Button) findViewById(R.id.round_finish_perimeter_button);
        perimeterButton.setOnLongClickListener(this);
        perimeterButton.setVisibility(GONE);

        newSessionButton = (Button) findViewById(R.id.round_new_session_button);
        newSessionButton.setSelected(false);
        newSessionButton.setOnClickListener(this);

        Button optionsButton = (Button) findViewById(R.id.round_options_button);
        optionsButton.setOnClickListener(this);

        Button shutdownButton = (Button) findViewById(R.id.round_shutdown_button);
        shutdownButton.setOnClickListener(this);

        Button specialMenuButton = (Button) findViewById(R.id.round_special_menu_button);
        specialMenuButton.setOnClickListener(this);
        specialMenuButton.setOnLongClickListener(this);

        final Button moveToPositionButton = (Button) findViewById(R.id.round_move_position_button);
        moveToPositionButton.setOnClickListener(this);
        moveToPositionButton.setOnLongClickListener(this);
        moveToPositionButton.setVisibility(View.GONE);

        rotateModelButton = (Button) findViewById(R.id.round_3d_model_manual_rotate_button);
        rotateModelButton.setOnClickListener(this);
        rotateModelButton.setOnLongClickListener(this);

        final Button positionCorrectionButton = (Button) findViewById(R.id.round_position_correction_to_ab_button);
        positionCorrectionButton.setOnClickListener(this);
        positionCorrectionButton.setOnLongClickListener(this);

        final Button nightViewButton = (Button) findViewById(R.id.round_nightview_button);
        nightViewButton.setOnClickListener(this);
        nightViewButton.setOnLongClickListener(this);

        Button cleanGroundButton = (Button) findViewById(R.id.round_clean_ground_button);
        cleanGroundButton.setOnClickListener(this);
        cleanGroundButton.setOnLongClickListener(this);

        masterButton = (Button) findViewById(R.id.round_master_off_button);
        masterButton.setSelected(false);
        masterButton.setOnClickListener(this);
        // This string tag is the master state read by getMasterState and onClick. Only
        // setMasterState changes it later, to ON, OFF or ERR.
        masterButton.setTag("OFF");
        masterButton.setOnLongClickListener(this);

        settingsButton = (Button) findViewById(R.id.settings_button);
        // Handled by its own listener rather than by onClick, so settings taps never reach the
        // switch there.
        settingsButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        listener.openSettings();
                    }
                }
        );
        // Shown only when the advanced autosteering configuration setting is on when initViews
        // runs.
        if (UserSettingsSingleton.getInstance().isAutosteeringAdvancedConfigEnabled()) {
            settingsButton.setVisibility(View.VISIBLE);
        } else {
            settingsButton.setVisibility(View.GONE);
        }

        centerButton = (Button) findViewById(R.id.round_center_button);
        centerButton.setOnClickListener(this);
        centerButton.setOnLongClickListener(this);
        setCenterButtonVisible(true);

        locationButton = (Button) findViewById(R.id.round_location_button);
        locationButton.setOnClickListener(this);
        locationButton.setOnLongClickListener(this);
        locationButton.setVisibility(View.GONE);

        lineCorrectionNoneButton = (Button) findViewById(R.id.round_line_correction_none_button);
        lineCorrectionNoneButton.setOnClickListener(this);

        lineCorrectionOneButton = (Button) findViewById(R.id.round_line_correction_one_button);
        lineCorrectionOneButton.setOnClickListener(this);

        lineCorrectionTwoButton = (Button) findViewById(R.id.round_line_correction_two_button);
        lineCorrectionTwoButton.setOnClickListener(this);

        lineCorrectionThreeButton = (Button) findViewById(R.id.round_line_correction_three_button);
        lineCorrectionThreeButton.setOnClickListener(this);

        lineCorrectionFourButton = (Button) findViewById(R.id.round_line_correction_four_button);
        lineCorrectionFourButton.setOnClickListener(this);

        lineCorrectionPanelButton = (Button) findViewById(R.id.round_line_correction_panel_button);
        lineCorrectionPanelButton.setOnClickListener(this);

        distanceText = (TextView) findViewById(R.id.textview_distance);
        // A dash is the placeholder for no distance, the same one setDistanceText uses for zero.
        distanceText.setText("-");

        int navigationMode = UserSettingsSingleton.getInstance().getNavigationModeSetting();
        // True for the five surrounding navigation modes, the only modes in which the inner line
        // button is offered.
        surroundingMode =
                navigationMode == NavigationMode.NAVIGATION_MODE_AB_WITH_SURROUNDING.getValue()
                        || navigationMode == NavigationMode.NAVIGATION_MODE_AB_CURVE_SURROUNDING.getValue()
                        || navigationMode == NavigationMode.NAVIGATION_MODE_AB_MULTI_SURROUNDING.getValue()
                        || navigationMode == NavigationMode.NAVIGATION_MODE_AB_CURVE_MULTI_SURROUNDING.getValue()
                        || navigationMode == NavigationMode.NAVIGATION_MODE_A_PLUS_MULTI_SURROUNDING.getValue();
        // The tag holds the line choice: true means headland and false means inner line. The
        // button is looked up in both branches because setPositionCorrectionVisibility reads its
        // tag in every mode. Outside surrounding mode the tag stays false and no click listener is
        // attached.
        if (surroundingMode) {
            innerLineButton = (Button) findViewById(R.id.round_inner_line_button);
            innerLineButton.setOnClickListener(this);
            innerLineButton.setVisibility(View.VISIBLE);
            innerLineButton.setTag(true);
        } else {
            innerLineButton = (Button) findViewById(R.id.round_inner_line_button);
            innerLineButton.setVisibility(View.GONE);
            innerLineButton.setTag(false);
        }

        // True for eight AB and A-plus modes, including their surrounding variants. PIVOT3 and any
        // other mode leave it false, which keeps the position correction button hidden.
        pointModeEnabled = navigationMode == NavigationMode.NAVIGATION_MODE_AB_STRAIGHT.getValue()
                || navigationMode == NavigationMode.NAVIGATION_MODE_AB_CURVE.getValue()
                || navigationMode == NavigationMode.NAVIGATION_MODE_AB_WITH_SURROUNDING.getValue()
                || navigationMode == NavigationMode.NAVIGATION_MODE_AB_CURVE_SURROUNDING.getValue()
                || navigationMode == NavigationMode.NAVIGATION_MODE_AB_MULTI_SURROUNDING.getValue()
                || navigationMode == NavigationMode.NAVIGATION_MODE_AB_CURVE_MULTI_SURROUNDING.getValue()
                || navigationMode == NavigationMode.NAVIGATION_MODE_A_PLUS.getValue()
                || navigationMode == NavigationMode.NAVIGATION_MODE_A_PLUS_MULTI_SURROUNDING.getValue();

        // Must come after refAButton, refBButton and refCButton are looked up, because the
        // setGuidanceMode call inside dereferences them.
        initNavigationButtons();

    }

    /**
     * Puts the navigation, line-display, alt-toggle, guidance and VRA buttons into their starting
     * state. Navigation and line display start on, with tag true and selected; alt toggle starts
     * off. Each tag is the on/off flag that onClick flips. Running this again resets these toggles
     * without calling the listener.
     */
    public void initNavigationButtons() {
        navigationButton = (Button) findViewById(R.id.round_navigation_button);
        navigationButton.setSelected(true);
        navigationButton.setOnClickListener(this);
        navigationButton.setTag(true);
        navigationButton.setOnLongClickListener(this);
        // Applies the value stored by setNavigationVisibility, which defaults to VISIBLE.
        navigationButton.setVisibility(navigationVisibility);

        final Button lineDisplayButton = (Button) findViewById(R.id.round_linedisplay_button);
        lineDisplayButton.setSelected(true);
        lineDisplayButton.setOnClickListener(this);
        lineDisplayButton.setTag(true);
        lineDisplayButton.setOnLongClickListener(this);

        altToggleButton = (Button) findViewById(R.id.round_alt_toggle_button);
        altToggleButton.setSelected(false);
        altToggleButton.setOnClickListener(this);
        altToggleButton.setTag(false);
        altToggleButton.setOnLongClickListener(this);

        guidanceButton = (Button) findViewById(R.id.round_guidance_button);
        guidanceButton.setOnLongClickListener(this);
        guidanceButton.setOnClickListener(this);
        // Tag false means guidance is not running. The click listener set just above is cleared at
        // once by setGuidanceMode(false) and restored when guidance mode is turned on.
        guidanceButton.setTag(false);
        setGuidanceMode(false);

        // Reset after setGuidanceMode, whose false branch does not read viewMode.
        viewMode = 0;

        Button vraButton = (Button) findViewById(R.id.round_vra_button);
        vraButton.setBackground(getResources().getDrawable(R.drawable.round_button_selector_vra));
        vraButton.setOnClickListener(this);

    }

    /**
     * Returns the reference-point sequence to its start and shows the guidance button, enabled,
     * instead of A, B and C. It leaves guidanceActive and the guidance click listener alone, so
     * whether taps work still depends on the last setGuidanceMode call. In surrounding mode it
     * also sets the line choice back to headland, broadcasts that, and hides position correction,
     * matching the headland branch of onClick.
     */
    public void resetState() {
        refPointState = 0;
        refAButton.setVisibility(GONE);
        refBButton.setVisibility(GONE);
        refCButton.setVisibility(GONE);
        guidanceButton.setVisibility(VISIBLE);
        guidanceButton.setEnabled(true);
        if (surroundingMode) {
            innerLineButton.setTag(true);
            innerLineButton.setSelected(false);
            // LocalBroadcastManager delivers only to receivers registered in this app process.
            final Intent intent = IntentFilters.NAVIGATION_AS_CLOSEST_LINE_MODE_HEADLAND.createIntent();
            LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).sendBroadcast(intent);
            setPositionCorrectionVisibility(GONE);
        }
        distanceText.setText("-");
    }

    /**
     * Lets the host move the sequence, for example to 3 so that enableRefBButton takes effect, or
     * to 4 for enableRefCButton.
     */
    public void setRefPointState(int state) {
        refPointState = state;
    }

    public void setPlaceholderEnabled(boolean placeholderEnabled) {
    }

    /**
     * Dispatches on view id. Most cases forward to the listener. Toggle buttons keep their on/off
     * state in the tag and flip it together with the selected state, calling the stop or start
     * method that matches the state before the tap. The line correction cases broadcast an intent,
     * and the two panel cases swap the correction panel with the main function panel.
     */
    @Override
    public void onClick(View view) {
        // The same widget found again by id. The cases that read or write a tag or selected state
        // use it.
        final Button thisButton = (Button) findViewById(view.getId());
        switch (view.getId()) {
            case R.id.round_nightview_button:
                listener.toggleNightView();
                FileLog.i(SlidingFunctionMenuView.class.getSimpleName(),"round_nightview_button");
                break;
            case R.id.round_shutdown_button:
                listener.shutdown();
                FileLog.i(SlidingFunctionMenuView.class.getSimpleName(),"round_shutdown_button");
                break;
            case R.id.round_options_button:
                listener.openOptions();
                FileLog.i(SlidingFunctionMenuView.class.getSimpleName(),"round_options_button");
                break;
            case R.id.round_special_menu_button:
                listener.openSpecialMenu();
                break;
            case R.id.round_move_position_button:
                listener.moveToPosition();
                FileLog.i(SlidingFunctionMenuView.class.getSimpleName(),"round_move_position_button");
                break;
            case R.id.round_3d_model_manual_rotate_button:
                listener.rotateModel3d();
                FileLog.i(SlidingFunctionMenuView.class.getSimpleName(),"round_3d_model_manual_rotate_button");
                break;
            case R.id.round_ref_a_point_button:

                // In the two A-plus modes the sequence goes straight to 1, the state other modes
                // reach only after their last point, so position correction may appear now. Every
                // other mode goes to 3 so that enableRefBButton accepts the next call.
                if( UserSettingsSingleton.getInstance().getNavigationModeSetting() ==
                    NavigationMode.NAVIGATION_MODE_A_PLUS.getValue() ||
                    UserSettingsSingleton.getInstance().getNavigationModeSetting() ==
                            NavigationMode.NAVIGATION_MODE_A_PLUS_MULTI_SURROUNDING.getValue() ) {
                    this.refPointState = 1;
                    setPositionCorrectionVisibility(VISIBLE);
                }else {
                    this.refPointState = 3;
                }

                // The state is set before this call, so a listener that calls enableRefBButton
                // from setRefAPoint already sees 3.
                listener.setRefAPoint();
                thisButton.setSelected(true);
                FileLog.i(SlidingFunctionMenuView.class.getSimpleName(),"round_ref_a_point_button");
                break;
            case R.id.round_ref_b_point_button:
                // PIVOT3 continues to a C point through state 4, while every other mode ends the
                // sequence at 1.
                if( UserSettingsSingleton.getInstance().getNavigationModeSetting() ==
                        NavigationMode.NAVIGATION_MODE_PIVOT3.getValue() ) {
                    this.refPointState = 4;
                } else {
                    this.refPointState = 1;
                }
                listener.setRefBPoint();
                thisButton.setSelected(true);
                FileLog.i(SlidingFunctionMenuView.class.getSimpleName(),"round_ref_b_point_button");
                break;
            case R.id.round_ref_c_point_button:
                this.refPointState = 1;
                listener.setRefCPoint();
                thisButton.setSelected(true);
                FileLog.i(SlidingFunctionMenuView.class.getSimpleName(),"round_ref_c_point_button");
                break;
            case R.id.round_new_session_button:
                listener.startNewSession();
                FileLog.i(SlidingFunctionMenuView.class.getSimpleName(),"round_new_session_button");
                break;
            case R.id.round_navigation_button:
                // Tag true means navigation is on, so a tap stops it, and the reverse. equals is
                // used because the tag holds a Boolean object.
                if (thisButton.getTag().equals(true)) {
                    listener.stopNavigation();
                    thisButton.setTag(false);
                    thisButton.setSelected(false);
                } else {
                    listener.startNavigation();
                    thisButton.setTag(true);
                    thisButton.setSelected(true);
                }
                FileLog.i(SlidingFunctionMenuView.class.getSimpleName(),"round_navigation_button");
                break;
            case R.id.round_guidance_button:
                // Checked because clickActiveButton or an outside caller could reach this case
                // while guidance is inactive.
                if (guidanceActive) {
                    if (guidanceButton.getTag().equals(true)) {
                        listener.stopGuidance();
                        guidanceButton.setTag(false);
                        guidanceButton.setSelected(false);
                    } else {
                        listener.startGuidance();
                        guidanceButton.setTag(true);
                        guidanceButton.setSelected(true);
                    }
                    FileLog.i(SlidingFunctionMenuView.class.getSimpleName(),"round_guidance_button");
                }
                break;
            case R.id.round_line_correction_none_button:
                // Each of the five line correction buttons sends the same action, with
                // NAVIGATION_LINE_CORRECTION_TYPE set to 0 through 4. Receivers tell them apart
                // only by that extra.
                Intent intentNone = IntentFilters.NAVIGATION_LINE_CORRECTION.createIntent();
                intentNone.putExtra("NAVIGATION_LINE_CORRECTION_TYPE", 0);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intentNone);
                break;
            case R.id.round_line_correction_one_button:
                Intent intentOne = IntentFilters.NAVIGATION_LINE_CORRECTION.createIntent();
                intentOne.putExtra("NAVIGATION_LINE_CORRECTION_TYPE", 1);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intentOne);
                break;
            case R.id.round_line_correction_two_button:
                Intent intentTwo = IntentFilters.NAVIGATION_LINE_CORRECTION.createIntent();
                intentTwo.putExtra("NAVIGATION_LINE_CORRECTION_TYPE", 2);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intentTwo);
                break;
            case R.id.round_line_correction_three_button:
                Intent intentThree = IntentFilters.NAVIGATION_LINE_CORRECTION.createIntent();
                intentThree.putExtra("NAVIGATION_LINE_CORRECTION_TYPE", 3);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intentThree);
                break;
            case R.id.round_line_correction_four_button:
                Intent intentFour = IntentFilters.NAVIGATION_LINE_CORRECTION.createIntent();
                intentFour.putExtra("NAVIGATION_LINE_CORRECTION_TYPE", 4);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intentFour);
                break;
            case R.id.round_line_correction_panel_button:
                // Shows the correction panel in place of the main function panel. The
                // round_position_correction_to_ab_button case below does the reverse.
                View panel = findViewById(R.id.correction_inner_panel);
                panel.setVisibility(View.VISIBLE);
                View doorPanel = findViewById(R.id.main_function_panel);
                doorPanel.setVisibility(View.GONE);
                break;
            case R.id.round_alt_toggle_button:
                if (thisButton.getTag().equals(true)) {
                    listener.stopAltToggle();
                    thisButton.setTag(false);
                    thisButton.setSelected(false);
                } else {
                    listener.startAltToggle();
                    thisButton.setTag(true);
                    thisButton.setSelected(true);
                }
                break;
            case R.id.round_linedisplay_button:
                if (thisButton.getTag().equals(true)) {
                    listener.stopLineDisplay();
                    thisButton.setTag(false);
                    thisButton.setSelected(false);
                } else {
                    listener.startLineDisplay();
                    thisButton.setTag(true);
                    thisButton.setSelected(true);
                }
                FileLog.i(SlidingFunctionMenuView.class.getSimpleName(),"round_linedisplay_button");
                break;
            case R.id.round_master_off_button:
                // The tap only asks the listener to switch, passing true for a manual change. The
                // tag and look change only when the host calls setMasterState. From ON or ERR, a
                // tap asks for off.
                if (thisButton.getTag().equals("OFF")) {
                    listener.toggleMasterOn(true);
                } else {
                    listener.toggleMasterOff(true);
                }
                break;
            case R.id.round_finish_perimeter_button:
                listener.finishPerimeter();
                thisButton.setSelected(true);
                FileLog.i(SlidingFunctionMenuView.class.getSimpleName(),"round_finish_perimeter_button");
                thisButton.setOnClickListener(null);
                break;
            case R.id.round_clean_ground_button:
                listener.cleanGround();
                FileLog.i(SlidingFunctionMenuView.class.getSimpleName(),"round_clean_ground_button");
                break;
            case R.id.round_center_button:
                listener.centerOnPosition();
                break;
            case R.id.round_location_button:
                listener.showLocation();
                break;
            case R.id.round_position_correction_to_ab_button:
                View panelTwo = findViewById(R.id.correction_inner_panel);
                panelTwo.setVisibility(View.GONE);
                View doorPanelTwo = findViewById(R.id.main_function_panel);
                doorPanelTwo.setVisibility(View.VISIBLE);
                FileLog.i(SlidingFunctionMenuView.class.getSimpleName(),"round_position_correction_to_ab_button");
                break;
            case R.id.round_inner_line_button:
                // Flips the tag. If the result is true (headland), the button is unselected and
                // position correction is hidden; if false (inner line), the button is selected and
                // correction is requested. For example, starting from initViews' tag true, the
                // first tap gives false, sends the inner-line intent and may show position
                // correction.
                boolean value = !innerLineButton.getTag().equals(true);
                innerLineButton.setTag(value);
                innerLineButton.setSelected(!value);

                if (value) {
                    final Intent intent = IntentFilters.NAVIGATION_AS_CLOSEST_LINE_MODE_HEADLAND.createIntent();
                    LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).sendBroadcast(intent);
                    setPositionCorrectionVisibility(GONE);
                } else {
                    final Intent intent = IntentFilters.NAVIGATION_AS_CLOSEST_LINE_MODE_INNER.createIntent();
                    LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).sendBroadcast(intent);
                    // The tag has just been set to false, so the inner-line condition in
                    // setPositionCorrectionVisibility passes; the other three conditions still
                    // decide.
                    setPositionCorrectionVisibility(VISIBLE);
                }
                break;
            case R.id.round_vra_button:
                listener.toggleVra();
                FileLog.i(SlidingFunctionMenuView.class.getSimpleName(),"round_vra_button");
                break;
            case R.id.round_slider_appear_button:
                // Opens or closes with animation depending on the current state. The selected look
                // is updated by the OnInteractListener callbacks, not here.
                if (!slidingLayer.isOpened()) {
                    FileLog.d(SlidingFunctionMenuView.class.getSimpleName(), "slidingLayer - state: closed - openCloseButton onClick - OPEN");
                    slidingLayer.openLayer(true);
                } else {
                    FileLog.d(SlidingFunctionMenuView.class.getSimpleName(), "slidingLayer - state: opened - openCloseButton onClick - CLOSED");
                    slidingLayer.closeLayer(true);
                }
                break;
            case R.id.round_flow_button:
                listener.toggleFlow();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back is consumed only in the branch that calls slidingLayer.closeLayer. Otherwise the key goes to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && slidingLayer.isOpened()) {
            FileLog.d(SlidingFunctionMenuView.class.getSimpleName(), "slidingLayer - state: opened - onKeyDown (back) - CLOSE");
            slidingLayer.closeLayer(true);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Most long presses show a hint toast from string resources; the night view button calls
     * LocationSensorDriver.rotate instead. Returning true for every id consumes the long press, so
     * no click follows it, even for ids with no case.
     */
    @Override
    public boolean onLongClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.round_guidance_button:
                Toast.makeText(this.getContext(), getContext().getResources().getString(R.string.toast_msg_guidance), Toast.LENGTH_LONG).show();
                break;
            case R.id.round_navigation_button:
                Toast.makeText(this.getContext(), getContext().getResources().getString(R.string.toast_msg_navigation), Toast.LENGTH_LONG).show();
                break;
            case R.id.round_linedisplay_button:
                Toast.makeText(this.getContext(), getContext().getResources().getString(R.string.toast_msg_linedisplay), Toast.LENGTH_LONG).show();
                break;
            case R.id.round_finish_perimeter_button:
                Toast.makeText(this.getContext(), getContext().getResources().getString(R.string.toast_msg_finish_perimeter), Toast.LENGTH_LONG).show();
                break;
            case R.id.round_ref_a_point_button:
                Toast.makeText(this.getContext(), getContext().getResources().getString(R.string.toast_msg_ref_a_point), Toast.LENGTH_LONG).show();
                break;
            case R.id.round_ref_b_point_button:
                Toast.makeText(this.getContext(), getContext().getResources().getString(R.string.toast_msg_ref_b_point), Toast.LENGTH_LONG).show();
                break;
            case R.id.round_special_menu_button:
                Toast.makeText(this.getContext(), getContext().getResources().getString(R.string.toast_msg_special_area), Toast.LENGTH_LONG).show();
                break;
            case R.id.round_nightview_button:
                LocationSensorDriver.rotate();
                break;
            default:
                break;
        }
        return true;
    }

    public void setCleanGroundVisibility(final int cleanGroundVisibility) {
        // There is no field for this button, so it is looked up by id.
        final Button cleanGroundButton = (Button) findViewById(R.id.round_clean_ground_button);
        cleanGroundButton.setVisibility(cleanGroundVisibility);
    }

    /**
     * Applies the requested visibility only when all four conditions hold: a point mode, inner
     * line chosen (tag false), refPointState at 1 and viewMode 1. Otherwise the button is hidden
     * whatever was asked. Outside surrounding mode the tag is always false, so that condition
     * holds there. For example, in an AB surrounding mode after A and B are set, with inner line
     * chosen and viewMode 1, VISIBLE shows the button; in headland the same call hides it.
     */
    public void setPositionCorrectionVisibility(final int positionCorrectionVisibility) {
        if (pointModeEnabled && innerLineButton.getTag().equals(false) && this.refPointState == 1 && viewMode == 1) {
            findViewById(R.id.round_position_correction_to_ab_button).setVisibility(positionCorrectionVisibility);
        } else {
            findViewById(R.id.round_position_correction_to_ab_button).setVisibility(View.GONE);
        }
    }

    public void setMasterVisibility(final int masterVisibility) {
        masterButton.setVisibility(masterVisibility);
    }

    /**
     * The only place the tag becomes ON or ERR. ERR is marked by the activated state and not by
     * selected, so OFF and ERR are both unselected.
     */
    public void setMasterState(final MasterButtonStateEnum masterButtonStateEnum) {
        switch (masterButtonStateEnum) {
            case ON:
                masterButton.setTag("ON");
                masterButton.setSelected(true);
                masterButton.setActivated(false);
                break;
            case OFF:
                masterButton.setTag("OFF");
                masterButton.setSelected(false);
                masterButton.setActivated(false);
                break;
            case ERR:
                masterButton.setTag("ERR");
                masterButton.setSelected(false);
                masterButton.setActivated(true);
                break;
        }
    }

    /**
     * The value is multiplied by 100 and labelled cm, so callers pass metres. A distance that
     * GeneralCalculations.equals counts as equal to 0.0, with 0.001 as its tolerance argument,
     * shows the dash. Otherwise it is printed as whole centimetres with Locale.US, so the digits
     * do not depend on the device locale. Example: 0.237 becomes 23.7, printed as 24 cm.
     */
    public void setDistanceText(final double distance) {
        if (GeneralCalculations.equals(0.0, distance, 0.001)) {
            this.distanceText.setText("-");
        } else {
            final double distCm = distance * 100;
            this.distanceText.setText(String.format(Locale.US, "%.0f", distCm) + " cm");
        }
    }

    /**
     * Stores the value for initNavigationButtons and applies it at once if the button already
     * exists. The null check covers calls made before initNavigationButtons has run.
     */
    public void setNavigationVisibility(int visible) {
        this.navigationVisibility = visible;
        if (navigationButton != null) {
            navigationButton.setVisibility(visible);
        }
    }

    /**
     * Receives every menu action. It is null until setListener is called, and the handlers call it
     * without checks.
     */
    public MenuActionListener listener;

    public void setListener(MenuActionListener l) {
        this.listener = l;
    }

    /**
     * Callbacks the menu raises. Paired start and stop methods follow the toggle tags in onClick.
     * toggleMasterOn and toggleMasterOff always receive true from this view. setHoldActive gets
     * true on press and false on release or cancel of the hold button.
     */
    public interface MenuActionListener extends EventListener {

        void openSpecialMenu();

        void centerOnPosition();

        void startNewSession();

        void openOptions();

        void rotateModel3d();

        void showLocation();

        void setRefAPoint();

        void setRefBPoint();

        void setRefCPoint();

        void startGuidance();

        void stopGuidance();

        void startNavigation();

        void stopNavigation();

        void startAltToggle();

        void stopAltToggle();

        void startLineDisplay();

        void stopLineDisplay();

        void toggleMasterOn(boolean manual);

        void toggleMasterOff(boolean manual);

        void finishPerimeter();

        void cleanGround();

        void shutdown();

        void setHoldActive(boolean active);

        void moveToPosition();

        void openSettings();

        void toggleNightView();

        void toggleVra();

        void toggleFlow();
    }

    public void hideMovePositionButton(int visibility) {
        Button movePositionButton = (Button) findViewById(R.id.round_move_position_button);
        movePositionButton.setVisibility(View.GONE);
    }

    public void setRotateButtonVisibility(int value) {
        this.rotateModelButton.setVisibility(value);
    }

    public void setPanelVisibility(int visibility){
        View doorPanelTwo = findViewById(R.id.round_tool_panel);
        doorPanelTwo.setVisibility(visibility);
    }


    /**
     * While the hold button is pressed, hold is reported active and the sliding layer cannot be
     * dragged, so a finger held on the button does not also move the menu; release or cancel
     * undoes both. Returning false leaves the event to the button's own handling, so its pressed
     * state still updates.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.round_hold_button:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        listener.setHoldActive(true);
                        slidingLayer.setSlidingEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        listener.setHoldActive(false);
                        slidingLayer.setSlidingEnabled(true);
                        break;
                }
                break;
        }
        return false;
    }
}
