/*
 * Builds the auto-steering control strip: it inflates one layout, looks up its buttons, texts and
 * panels, fills them from UserSettingsSingleton and routes every click through a single onClick
 * switch. Start and stop go to the steering controller as ASTMessage commands, while step-line,
 * aggressiveness, work speed and wheel angle offset changes go out as local broadcasts built by
 * IntentFilters. The motor percent is only a local counter until a start press converts it into
 * acceleration and deceleration values, saves them and sends them ahead of the start command. The
 * show and enable methods are called from outside to switch which of the three main buttons is
 * visible as the steering state changes.
 */
package hu.ralnovik.compoundcontrols;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.ralnovik.R;
import hu.ralnovik.activities.AutoSteeringHelpActivity;
import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.mcu.ASTMessage;
import hu.ralnovik.mcu.Message2;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import unnamed.AutoSteeringConfig;

/**
 * Each child view registers this object as its click listener, so all clicks land in onClick and
 * are told apart by view id; initViews must have run before any other method, since every field it
 * assigns is used without null checks.
 */
public class AutosteeringButtonsView extends LinearLayout implements View.OnClickListener {
    public Context context;
    /**
     * Motor speed percent set by the up and down buttons and kept in 1..100 by onClick; initViews
     * overwrites the 50 with the saved value.
     */
    public int percentValue = 50;
    /**
     * Aggressiveness in whole percent, taken from the saved fraction times 100, stepped in 1..100
     * and broadcast back as a fraction.
     */
    public int aggressivenessValue = 50;
    /**
     * Percent last pushed to the controller; it starts at 0, so the first start press sends the
     * motor settings for any loaded percent other than 0, and later presses resend them only after
     * the percent has changed.
     */
    public int lastAppliedPercent = 0;
    public RelativeLayout controlPanel;
    public LinearLayout settingsPanel;
    public LinearLayout offsetPanel;
    public AutoSteeringConfig settings;
    /**
     * minValue and maxValue bound the linear mapping from percent to motor acceleration and
     * deceleration in onClick.
     */
    public static double minValue = 400.0;
    public static double maxValue = 8000.0;
    public static double scaleFactor = 10.0;
    public static double defaultValue = 400.0;
    public Button primaryButton;
    public Button secondaryButton;
    public Button tertiaryButton;
    public Button stepLineButton;
    public Button percentUpButton;
    public Button percentDownButton;
    public Button stepLineRightButton;
    public Button stepLineLeftButton;
    public Button aggressivenessUpButton;
    public Button aggressivenessDownButton;
    public Button openOffsetPanelButton;
    public Button closeOffsetPanelButton;
    public Button makeOffsetButton;
    public Button openMenuButton;
    public Button closeSettingsButton;
    public LinearLayout menuPanel;
    public ToggleButton wansOffsetToggle;
    public Button helpButton;
    public Button speedButton;
    public Button speedUpButton;
    public Button speedDownButton;
    public Button closeSpeedPanelButton;
    public LinearLayout speedPanel;
    public TextView percentText;
    public TextView speedText;
    public TextView aggressivenessText;
    public TextView speedLabel;
    /**
     * Work speed in km/h, loaded from settings and stepped in 1..20 by the speed buttons.
     */
    public int workSpeed = 6;

    public AutosteeringButtonsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Inflates the layout into this view with attachToRoot true, so the findViewById calls below
     * find the children directly; every lookup depends on that inflate having run first.
     */
    public final void initViews(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.autosteering_buttons_layout, this, true);

        primaryButton = findViewById(R.id.astSettingsButton);
        primaryButton.setOnClickListener(this);
        // Starting state: only the primary button shows; secondary and tertiary stay hidden until
        // showStopped or showReadyState swaps them.
        primaryButton.setVisibility(VISIBLE);

        secondaryButton = findViewById(R.id.astStartButton);
        secondaryButton.setOnClickListener(this);
        secondaryButton.setVisibility(GONE);

        tertiaryButton = findViewById(R.id.astStopButton);
        tertiaryButton.setOnClickListener(this);
        tertiaryButton.setVisibility(GONE);

        controlPanel = findViewById(R.id.astDefaultButtonPanel);
        controlPanel.setVisibility(VISIBLE);

        settingsPanel = findViewById(R.id.astSettingsPanel);

        offsetPanel = findViewById(R.id.astOffsetPanel);
        offsetPanel.setVisibility(GONE);
        // Keeps the saved config for reading the percent below; the start handler fetches it again
        // before writing new motor values into it.
        settings = UserSettingsSingleton.getInstance().getAutosteeringConfig();

        stepLineButton = findViewById(R.id.astStepButton);
        stepLineButton.setSelected(false);
        stepLineButton.setOnClickListener(this);
        // The tag holds a Boolean for manual step-line mode; onClick compares it with true, so it
        // must be set before the first click.
        stepLineButton.setTag(false);

        stepLineLeftButton = findViewById(R.id.astStepLineLeftButton);
        stepLineLeftButton.setOnClickListener(this);
        stepLineLeftButton.setVisibility(VISIBLE);
        // The left and right nudge buttons stay disabled until manual step-line mode is switched
        // on.
        stepLineLeftButton.setEnabled(false);

        stepLineRightButton = findViewById(R.id.astStepLineRightButton);
        stepLineRightButton.setOnClickListener(this);
        stepLineRightButton.setVisibility(VISIBLE);
        stepLineRightButton.setEnabled(false);

        percentValue = settings.motorSpeedPercent;

        percentText = findViewById(R.id.astPercentText);
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Impact/impact.ttf");
        percentText.setTypeface(font);
        percentText.setText(percentValue + "%");

        percentUpButton = findViewById(R.id.txtPercentIncreaseButton);
        percentUpButton.setOnClickListener(this);
        percentUpButton.setEnabled(true);

        percentDownButton = findViewById(R.id.txtPercentDecreaseButton);
        percentDownButton.setOnClickListener(this);
        percentDownButton.setEnabled(true);

        aggressivenessUpButton = findViewById(R.id.txtAggressivenessIncreaseButton);
        aggressivenessUpButton.setOnClickListener(this);
        aggressivenessUpButton.setEnabled(true);

        aggressivenessDownButton = findViewById(R.id.txtAggressivenessDecreaseButton);
        aggressivenessDownButton.setOnClickListener(this);
        aggressivenessDownButton.setEnabled(true);

        // The setting is a fraction, so 0.5 becomes 50; the cast drops any fraction of a percent.
        aggressivenessValue = (int)(UserSettingsSingleton.getInstance().getAutosteeringAggressiveness() * 100);
        aggressivenessText = findViewById(R.id.astAgrressivenessText);
        font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Impact/impact.ttf");
        aggressivenessText.setTypeface(font);
        aggressivenessText.setText(aggressivenessValue + "%");

        openOffsetPanelButton = findViewById(R.id.btnOpenOffsetPanel);
        openOffsetPanelButton.setOnClickListener(this);
        openOffsetPanelButton.setEnabled(true);

        wansOffsetToggle = findViewById(R.id.btnWansOffsetToggle);
        wansOffsetToggle.setOnClickListener(this);
        wansOffsetToggle.setEnabled(true);
        wansOffsetToggle.setChecked(false);

        closeOffsetPanelButton = findViewById(R.id.btnCloseOffsetPanel);
        closeOffsetPanelButton.setOnClickListener(this);

        makeOffsetButton = findViewById(R.id.astMakeOffsetButton);
        makeOffsetButton.setOnClickListener(this);

        menuPanel = findViewById(R.id.astMenuPanel);

        openMenuButton = findViewById(R.id.btnOpenAstMenu);
        openMenuButton.setOnClickListener(this);

        closeSettingsButton = findViewById(R.id.btnCloseAstSettings);
        closeSettingsButton.setOnClickListener(this);

        // With automatic wheel angle offset already on, the toggle starts checked and the manual
        // offset button starts disabled and hidden, the same state the toggle handler sets when
        // switched on.
        if (UserSettingsSingleton.getInstance().isAutoWheelAngleOffsetEnabled()) {
            wansOffsetToggle.setChecked(true);
            makeOffsetButton.setEnabled(false);
            makeOffsetButton.setVisibility(GONE);
        }

        helpButton = findViewById(R.id.autoSteeringHelpButton);
        helpButton.setOnClickListener(this);

        workSpeed = UserSettingsSingleton.getInstance().getAutosteeringWorkSpeed();

        speedButton = findViewById(R.id.btnOpenSpeedCfg);
        font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Impact/impact.ttf");
        speedButton.setTypeface(font);
        speedButton.setText(String.valueOf(workSpeed) + " km/h");
        speedButton.setOnClickListener(this);

        speedUpButton = findViewById(R.id.btnSpeedUp);
        speedUpButton.setOnClickListener(this);

        speedDownButton = findViewById(R.id.btnSpeedDown);
        speedDownButton.setOnClickListener(this);

        speedText = findViewById(R.id.astSpeedText);
        font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Impact/impact.ttf");
        speedText.setTypeface(font);
        speedText.setText(String.valueOf(workSpeed));

        closeSpeedPanelButton = findViewById(R.id.btnCloseAstSpeedCfg);
        closeSpeedPanelButton.setOnClickListener(this);

        speedPanel = findViewById(R.id.sppedConfigPanel);
        speedPanel.setVisibility(GONE);

        speedLabel = findViewById(R.id.textSpeedLabel);
        font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Impact/impact.ttf");
        speedLabel.setTypeface(font);
    }

    /**
     * Shows only the secondary button, whose click sends the stop command, and locks the percent
     * buttons.
     */
    public void showStopped() {
        primaryButton.setVisibility(GONE);
        secondaryButton.setVisibility(VISIBLE);
        tertiaryButton.setVisibility(GONE);
        disableAdjustButtons();
    }

    /**
     * Shows only the primary button, whose click applies the percent and sends the start command,
     * and unlocks the percent buttons.
     */
    public void showRunning() {
        primaryButton.setVisibility(VISIBLE);
        secondaryButton.setVisibility(GONE);
        tertiaryButton.setVisibility(GONE);
        enableAdjustButtons();
    }

    /**
     * Shows only the tertiary button, which shares the primary button's start handling, and
     * unlocks the percent buttons.
     */
    public void showReadyState() {
        primaryButton.setVisibility(GONE);
        secondaryButton.setVisibility(GONE);
        tertiaryButton.setVisibility(VISIBLE);
        enableAdjustButtons();
    }

    /**
     * Keeps the primary button visible but dimmed to 40 percent opacity and disabled, so neither a
     * touch nor clickActiveButton can fire it.
     */
    public void disableStartButton() {
        primaryButton.setVisibility(VISIBLE);
        primaryButton.setAlpha(0.4f);
        primaryButton.setEnabled(false);
        secondaryButton.setVisibility(GONE);
        tertiaryButton.setVisibility(GONE);
    }

    public void enableStartButton() {
        primaryButton.setVisibility(VISIBLE);
        primaryButton.setAlpha(1.0f);
        primaryButton.setEnabled(true);
        secondaryButton.setVisibility(GONE);
        tertiaryButton.setVisibility(GONE);
    }

    /**
     * Only the motor percent buttons are touched; the aggressiveness and speed buttons stay
     * usable.
     */
    public void disableAdjustButtons() {
        percentUpButton.setEnabled(false);
        percentDownButton.setEnabled(false);
    }

    public void enableAdjustButtons() {
        percentUpButton.setEnabled(true);
        percentDownButton.setEnabled(true);
    }

    /**
     * Fires whichever main button is on screen, checking secondary first, then an enabled primary,
     * then the tertiary case, which runs the same start branch through the primary button;
     * callOnClick invokes the listener even on a disabled view, so the primary button needs the
     * isEnabled check here.
     */
    public void clickActiveButton() {

        Button clickingButton = null;

        if (secondaryButton.getVisibility() == VISIBLE)
            clickingButton = secondaryButton;
        else if (primaryButton.getVisibility() == VISIBLE && primaryButton.isEnabled())
            clickingButton = primaryButton;
        else if (tertiaryButton.getVisibility() == VISIBLE)
            clickingButton = primaryButton;

        if (clickingButton != null)
            clickingButton.callOnClick();

    }

    /**
     * Re-enables the manual offset button after an earlier request, but only while automatic
     * offset is off.
     */
    public void enableOffsetButton() {
        if (!wansOffsetToggle.isChecked())
            makeOffsetButton.setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        // Looks the clicked view up again by id and treats it as a Button; ToggleButton extends
        // Button, so the offset toggle also fits.
        Button button = findViewById(view.getId());
        Message2 message;
        Intent intent;

        switch (button.getId()) {
            case R.id.astSettingsButton:
            case R.id.astStopButton:
                percentUpButton.setEnabled(false);
                percentDownButton.setEnabled(false);
                // Example: percentValue 50 gives range 7600 and fraction 0.5, so newSpeed is 400 +
                // 3800 = 4200; 1 percent gives 476 and 100 percent gives 8000.
                if (lastAppliedPercent != percentValue) {
                    settings = UserSettingsSingleton.getInstance().getAutosteeringConfig();
                    double range, fraction;
                    range = maxValue - minValue;
                    fraction = percentValue / 100.0;
                    double newSpeed = minValue + (range * fraction);
                    // Acceleration and deceleration get the same mapped value, while the normal
                    // speed field gets the raw percent.
                    settings.motorAccSpeed = (int)newSpeed;
                    settings.motorDecSpeed = (int)newSpeed;
                    settings.motorNormSpeed = percentValue;
                    settings.motorSpeedPercent = percentValue;

                    // Saves locally first, then sends acceleration, deceleration, speed and a save
                    // command in that order, all ahead of the start command below.
                    UserSettingsSingleton.getInstance().saveAutosteeringConfig(settings);
                    ASTMessage.makeSetAcc(settings.motorAccSpeed).send();
                    ASTMessage.makeSetDec(settings.motorDecSpeed).send();
                    ASTMessage.makeSetGSpeed(settings.motorNormSpeed).send();
                    ASTMessage.makeSave().send();

                    lastAppliedPercent = percentValue;
                }

                // The start command is sent on every press, whether or not the motor values
                // changed.
                message = ASTMessage.makeStart();
                message.send();
                break;
            // Unlocks the percent buttons again and sends the stop command.
            case R.id.astStartButton:
                percentUpButton.setEnabled(true);
                percentDownButton.setEnabled(true);
                message = ASTMessage.makeStop();
                message.send();
                break;
            case R.id.astStepButton:
                // Toggles between manual and automatic step-line mode: leaving manual broadcasts
                // the auto intent and disables the nudge buttons, entering manual does the
                // reverse; the Boolean tag and the selected state always change together.
                if (button.getTag().equals(true)) {
                    intent = IntentFilters.NAVIGATION_AS_STEP_LINE_AUTO.createIntent();
                    LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).sendBroadcast(intent);

                    button.setTag(false);
                    button.setSelected(false);

                    stepLineRightButton.setEnabled(false);
                    stepLineLeftButton.setEnabled(false);
                } else {
                    intent = IntentFilters.NAVIGATION_AS_STEP_LINE_MANUAL.createIntent();
                    LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).sendBroadcast(intent);

                    button.setTag(true);
                    button.setSelected(true);

                    stepLineRightButton.setEnabled(true);
                    stepLineLeftButton.setEnabled(true);
                }

                break;
            // Each nudge broadcasts once per click; these buttons are only enabled in manual
            // step-line mode.
            case R.id.astStepLineRightButton:
                intent = IntentFilters.NAVIGATION_AS_STEP_LINE_RIGHT.createIntent();
                LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).sendBroadcast(intent);
                break;
            case R.id.astStepLineLeftButton:
                intent = IntentFilters.NAVIGATION_AS_STEP_LINE_LEFT.createIntent();
                LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).sendBroadcast(intent);
                break;
            // The percent only changes the label here; it reaches the controller on the next start
            // press.
            case R.id.txtPercentIncreaseButton:
                if (percentValue < 100) {
                    ++percentValue;
                    percentText.setText(percentValue + "%");
                }
                break;
            case R.id.txtPercentDecreaseButton:
                if (percentValue > 1) {
                    --percentValue;
                    percentText.setText(percentValue + "%");
                }
                break;
            // Unlike the percent, aggressiveness is broadcast at once on each step, so 51 is sent
            // as 0.51f.
            case R.id.txtAggressivenessIncreaseButton:
                if (aggressivenessValue < 100) {
                    ++aggressivenessValue;
                    Intent agrIntent = IntentFilters.AS_AGGRESSIVENESS_INTENT.createIntent();
                    agrIntent.putExtra("AS_AGGRESSIVENESS_VALUE", (float) (aggressivenessValue / 100.0));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(agrIntent);
                    aggressivenessText.setText(aggressivenessValue + "%");
                 }
                break;
            case R.id.txtAggressivenessDecreaseButton:
                if (aggressivenessValue > 1) {
                    --aggressivenessValue;
                    Intent agrIntent = IntentFilters.AS_AGGRESSIVENESS_INTENT.createIntent();
                    agrIntent.putExtra("AS_AGGRESSIVENESS_VALUE", (float) (aggressivenessValue / 100.0));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(agrIntent);
                    aggressivenessText.setText(aggressivenessValue + "%");
                }
                break;
            // The offset panel and the control panel swap visibility, so only one of them shows at
            // a time.
            case R.id.btnOpenOffsetPanel:
                offsetPanel.setVisibility(VISIBLE);
                controlPanel.setVisibility(GONE);
                break;
            case R.id.btnCloseOffsetPanel:
                offsetPanel.setVisibility(GONE);
                controlPanel.setVisibility(VISIBLE);
                break;
            // Closing the menu restores both the control and settings panels that opening it hid.
            case R.id.btnCloseAstSettings:
                controlPanel.setVisibility(VISIBLE);
                settingsPanel.setVisibility(VISIBLE);
                menuPanel.setVisibility(GONE);
                break;
            // After one request the button disables itself; enableOffsetButton or switching the
            // auto toggle off turns it back on.
            case R.id.astMakeOffsetButton:
                if (button.isEnabled()) {
                    Intent offsetIntent = IntentFilters.ANGLE_SENSOR_MAKE_OFFSET.createIntent();
                    LocalBroadcastManager.getInstance(context).sendBroadcast(offsetIntent);
                    button.setEnabled(false);
                }
                break;
            case R.id.btnOpenAstMenu:
                controlPanel.setVisibility(GONE);
                settingsPanel.setVisibility(GONE);
                menuPanel.setVisibility(VISIBLE);
                break;
            // isChecked already holds the new state when the click listener runs, so the broadcast
            // flag matches the toggle; turning it on also hides the manual button, turning it off
            // brings it back enabled.
            case R.id.btnWansOffsetToggle:
                if (wansOffsetToggle.isChecked()) {
                    Intent offsetIntent = IntentFilters.ANGLE_SENSOR_AUTO_OFFSET.createIntent();
                    offsetIntent.putExtra("WANS_OFFSET_ENABLE", true);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(offsetIntent);
                    makeOffsetButton.setEnabled(false);
                    makeOffsetButton.setVisibility(GONE);
                } else {
                    Intent offsetIntent = IntentFilters.ANGLE_SENSOR_AUTO_OFFSET.createIntent();
                    offsetIntent.putExtra("WANS_OFFSET_ENABLE", false);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(offsetIntent);
                    makeOffsetButton.setVisibility(VISIBLE);
                    makeOffsetButton.setEnabled(true);
                }
                break;
            // Opens the help screen using the context this view was created with.
            case R.id.autoSteeringHelpButton:
                Intent helpIntent = new Intent(context, AutoSteeringHelpActivity.class);
                context.startActivity(helpIntent);
                break;
            // The speed panel replaces the menu panel, and closing it brings the menu back.
            case R.id.btnOpenSpeedCfg:
                speedPanel.setVisibility(VISIBLE);
                menuPanel.setVisibility(GONE);
                break;
            case R.id.btnCloseAstSpeedCfg:
                speedPanel.setVisibility(GONE);
                menuPanel.setVisibility(VISIBLE);
                break;
            // Each step within 1..20 is broadcast at once and shown both in the panel and on the
            // button that opens it; a loaded value outside that range can only be stepped back
            // toward it.
            case R.id.btnSpeedUp:
                if (workSpeed < 20) {
                    ++workSpeed;
                    Intent speedIntent = IntentFilters.AS_WORK_SPEED_INTENT.createIntent();
                    speedIntent.putExtra("AS_WORK_SPEED_VALUE", workSpeed);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(speedIntent);
                    speedText.setText(String.valueOf(workSpeed));
                    speedButton.setText(String.valueOf(workSpeed) + " km/h");
                }
                break;
            case R.id.btnSpeedDown:
                if (workSpeed > 1) {
                    --workSpeed;
                    Intent speedIntent = IntentFilters.AS_WORK_SPEED_INTENT.createIntent();
                    speedIntent.putExtra("AS_WORK_SPEED_VALUE", workSpeed);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(speedIntent);
                    speedText.setText(String.valueOf(workSpeed));
                    speedButton.setText(String.valueOf(workSpeed) + " km/h");
                }
                break;
        }
    }
}
