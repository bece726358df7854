/*
 * Lets the user pick a guidance (navigation) mode from a list and set that mode's extra
 * parameters. These are an A+ heading angle, a surrounding-line count, or a test guidance id.
 * onCreate loads the current settings from UserSettingsSingleton, checks the stored mode, and
 * calls updateModeViews so that the counter, angle and checkbox rows match it. Tapping a row may
 * refuse modes that need the advanced feature. Otherwise it refreshes the image and the views. The
 * confirm listener writes the mode, calls saveSettings to check and store the extras, and closes
 * the screen only if finishOnConfirm is still true.
 */
package hu.ralnovik.activities;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import hu.licencing.api.featureLicense.SecureSharedPreferences;
import hu.ralnovik.R;
import hu.ralnovik.navigationmode.NavigationMode;
import hu.ralnovik.navigationmode.NavigationModeHandler;
import hu.ralnovik.statemachine.AppStates;
import hu.ralnovik.statemachine.GlobalStateMachine;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.ArrayList;

import unnamed.AlertDialogWrapper;
import unnamed.AutosteeringSyncHelper;
import unnamed.SourceNameAdapter;

/**
 * Guidance modes activity class.
 */
public class GuidanceModesActivity extends DefaultDialogActivity {

    //region CONSTANTS

    /**
     * TAG for logging
     **/
    private static final String TAG = "GuidanceModesActivity";
    /**
     * True lists every mode label, false only the visible ones. refreshModeList reads it, and the
     * advanced toggle flips it.
     */
    public boolean showAllModes = false;

    //endregion

    //region vars

    public SecureSharedPreferences securePrefs;

    /**
     * Mode image.
     **/
    public ImageView modeImage;

    /**
     * Listview for guidance modes.
     **/
    public ListView modeList;

    /**
     * Settings based list adapter for guidance modes.
     **/
    public SourceNameAdapter<String> modeAdapter;

    /**
     * Toggle for showing all guidance modes.
     **/
    public ToggleButton advancedToggle;
    /**
     * Result of checkAdvancedGuidanceModes, taken once in onCreate. When false, selecting the
     * seven modes checked in the item listener shows a restriction alert instead.
     */
    public boolean advancedAvailable;

    /**
     * Confirm button.
     **/
    public Button confirmButton;

    //endregion

    //region layout objects

    /**
     * Counter layout
     **/
    public LinearLayout counterLayout;

    /**
     * Counter angle layout
     **/
    public LinearLayout angleLayout;

    /**
     * Counter value.
     **/
    public TextView counterValue;

    /**
     * Angle input value.
     **/
    public EditText angleInput;

    /**
     * Decrement button.
     **/
    public Button decrementButton;

    /**
     * increment button.
     **/
    public Button incrementButton;

    /**
     * Unit label.
     **/
    public TextView unitLabel;

    //endregion

    //region layout vars

    public String selectedModeName;
    /**
     * Holds a NavigationMode value, not a list position, and is used as an index into
     * NavigationMode.values(). -1 means nothing chosen, but onCreate overwrites it with the stored
     * mode before the user can tap.
     */
    public int selectedModeIndex = -1;
    /**
     * Angle last loaded into the input by updateModeViews. saveSettings parses the text field
     * instead of this value.
     */
    public double angleValue;
    /**
     * Working surrounding-line count for the multi-surrounding modes. The counter buttons change
     * it, and saveSettings stores it. Zero is shown as an infinity sign.
     */
    public int surroundingCount;
    /**
     * Working test guidance id, kept between 0 and 12 by the counter buttons and saved for
     * NAVIGATION_MODE_TEST.
     */
    public int testCount;

    //endregion

    //region activity events

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        securePrefs = SecureSharedPreferences.getInstance();
        // Must run after securePrefs is set, because the license branch of
        // checkAdvancedGuidanceModes reads it.
        advancedAvailable = checkAdvancedGuidanceModes();

        modeImage = findViewById(R.id.img_guidance_mode);
        modeList = findViewById(R.id.sp_guidance_mode);
        modeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        advancedToggle = findViewById(R.id.toggleAdvancedMode);
        // With advanced modes available, the toggle is pointless, so it is hidden and the full
        // list is forced on.
        if (advancedAvailable) {
            advancedToggle.setVisibility(View.GONE);
            showAllModes = true;
        } else {
            advancedToggle.setVisibility(View.VISIBLE);
            advancedToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each press flips between the full and visible lists and rebuilds the
                    // adapter.
                    showAllModes = !showAllModes;
                    refreshModeList();
                }
            });
            showAllModes = false;
        }
        // refreshModeList uses advancedToggle and modeList, so it has to follow both lookups
        // above.
        refreshModeList();
        modeList.setAdapter(modeAdapter);
        modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label text of the tapped row is turned back into a mode value by the
                // handler's label lookup.
                selectedModeName = ((CheckedTextView) view).getText().toString();
                selectedModeIndex = NavigationModeHandler.getInstance(getBaseContext()).findValueByLabel(selectedModeName);

                // Without advanced modes these modes are restricted.
                if (!advancedAvailable){
                    // Each restricted mode shows its own icon and the alert, then returns before
                    // the confirm button or extra views are updated. selectedModeName and
                    // selectedModeIndex keep the restricted choice, but showFeatureRestrictedAlert
                    // hides the confirm button.
                    if (selectedModeIndex == NavigationMode.NAVIGATION_MODE_ADAPTIVE_CURVE.getValue()) {
                        modeImage.setImageResource(R.drawable.guidance_ac_nav_mode_icon);
                        showFeatureRestrictedAlert();
                        return;
                    }
                    else if (selectedModeIndex == NavigationMode.NAVIGATION_MODE_PIVOT.getValue()) {
                        modeImage.setImageResource(R.drawable.guidance_pivot_nav_mode_icon);
                        showFeatureRestrictedAlert();
                        return;
                    }
                    else if (selectedModeIndex == NavigationMode.NAVIGATION_MODE_A_PLUS.getValue()) {
                        modeImage.setImageResource(R.drawable.guidance_a_plus_nav_mode_icon);
                        showFeatureRestrictedAlert();
                        return;
                    }
                    else if (selectedModeIndex == NavigationMode.NAVIGATION_MODE_PIVOT3.getValue()) {
                        modeImage.setImageResource(R.drawable.guidance_pivot3_nav_mode_icon);
                        showFeatureRestrictedAlert();
                        return;
                    }
                    else if (selectedModeIndex == NavigationMode.NAVIGATION_MODE_AB_MULTI_SURROUNDING.getValue()) {
                        modeImage.setImageResource(R.drawable.guidance_ab_multi_surrounding_nav_mode_icon);
                        showFeatureRestrictedAlert();
                        return;
                    }
                    else if (selectedModeIndex == NavigationMode.NAVIGATION_MODE_AB_CURVE_MULTI_SURROUNDING.getValue()) {
                        modeImage.setImageResource(R.drawable.guidance_ab_curve_multi_surrounding_nav_mode_icon);
                        showFeatureRestrictedAlert();
                        return;
                    }
                    else if (selectedModeIndex == NavigationMode.NAVIGATION_MODE_A_PLUS_MULTI_SURROUNDING.getValue()) {
                        modeImage.setImageResource(R.drawable.guidance_a_plus_nav_mode_icon);
                        showFeatureRestrictedAlert();
                        return;
                    }
                }

                // Show confirm button.
                if (GlobalStateMachine.getInstance().getState() != AppStates.APP_STATE_NAVIGATION_ACTIVITY_STARTED) {
                    confirmButton.setVisibility(View.VISIBLE);
                }

                //Update images.
                updateModeImage(selectedModeIndex);
                // Switches the angle, counter and checkbox rows to the mode just picked, reloading
                // that mode's stored values.
                updateModeViews(NavigationMode.values()[selectedModeIndex]);
            }
        });

        // Looked up after the item listener is registered, which works because the listener only
        // runs on a later tap.
        confirmButton = findViewById(R.id.btn_guidance_mode_confirm);

        // Setup custom font
        confirmButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        // In the navigation-started state the confirm button stays hidden and an alert explains
        // that modes are not available, so nothing on this screen can be saved.
        if (GlobalStateMachine.getInstance().getState() != AppStates.APP_STATE_NAVIGATION_ACTIVITY_STARTED) {
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(confirmListener);
        } else {
            confirmButton.setVisibility(View.GONE);

            AlertDialogWrapper dialogWrapper = new AlertDialogWrapper(this,
                    getResources().getString(R.string.alert_message_guidance_modes_not_available_during_calibrate),
                    getResources().getString(R.string.popup_ok),
                    "");

            dialogWrapper.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            dialogWrapper.show();
        }

        // Check the current mode in the list.
        int checkedPosition = NavigationModeHandler.getInstance(getBaseContext())
                .findIndexByValue(UserSettingsSingleton.getInstance().getNavigationModeSetting());

        // -1 means the stored mode has no row in the current list, so no row is checked and the
        // image stays unchanged.
        if (checkedPosition != -1) {
            modeList.setItemChecked(checkedPosition, true);

            //Update UI images on activity start.
            updateModeImage(UserSettingsSingleton.getInstance().getNavigationModeSetting());
        }

        // Counter layout and components
        counterLayout = findViewById(R.id.counter_layout);
        angleLayout = findViewById(R.id.angle_layout);
        counterValue = findViewById(R.id.counter_value);
        angleInput = findViewById(R.id.angle_input);
        decrementButton = findViewById(R.id.counter_decrement_button);
        incrementButton = findViewById(R.id.counter_increment_button);
        unitLabel = findViewById(R.id.angle_units);

        // The checkbox starts from the stored legacy headland flag. Its listener only updates
        // surroundingEnabled, and the confirm listener writes it back.
        surroundingEnabled = UserSettingsSingleton.getInstance().isLegacyHeadlandModeEnabled();
        surroundingCheckBox = findViewById(R.id.chkSurrounding);
        surroundingCheckBox.setChecked(surroundingEnabled);

        surroundingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                surroundingEnabled = isChecked;
            }
        });

        // Show views for the current mode
        selectedModeIndex = UserSettingsSingleton.getInstance().getNavigationModeSetting();
        updateModeViews(NavigationMode.values()[selectedModeIndex]);
    }

    //endregion

    //region helper functions

    @Override
    public void setupContent() {
        // onCreate looks up the views it uses in this inflated layout, so the layout has to be in
        // place before those lookups.
        titleView.setText(R.string.menu_guidance_modes);
        View container = View.inflate(this, R.layout.model_guidance_modes, null);
        contentContainer.addView(container);
    }

    /**
     * Returns true when autosteering is supported. Otherwise it falls back to the license check,
     * and a NullPointerException there is logged and counts as not available.
     */
    public final boolean checkAdvancedGuidanceModes() {
        FileLog.d(TAG, "checkAdvancedGuidanceModes");

        // AutoSteering supported.
        if (new AutosteeringSyncHelper().isSupported()) {
            return true;
        }

        // Advanced functions.
        try {
            // Asks the secure preferences whether feature 7 holds a valid license.
            boolean licensed = (securePrefs.hasValidFeature(7));
            return licensed;
        } catch (NullPointerException e) {
            FileLog.e(TAG, "checkSHPFeatureLicense - NullPointerException: " +
                    e.getMessage());
        }

        return false;
    }

    /**
     * Generic error dialog creator and show.
     */
    public final void showErrorDialog(String _message) {
        // Uses the three-argument wrapper constructor, with only an OK button, unlike the
        // four-argument calls elsewhere.
        AlertDialogWrapper dialogWrapper = new AlertDialogWrapper(this,
                _message,
                getResources().getString(R.string.popup_ok));

        dialogWrapper.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialogWrapper.show();
    }

    /**
     * Method used to save extra parameters like the angle to be used in the A+ guidance mode.
     *
     * @param _mode Navigation mode.
     */
    public final void saveSettings(NavigationMode _mode) {
        // Both texts are read for every mode, but only the branch for the given mode uses them.
        String counter = counterValue.getText().toString();
        String angle = angleInput.getText().toString();
        double angleDouble = 0;

        if (_mode == NavigationMode.NAVIGATION_MODE_A_PLUS) {
            // An empty angle returns without saving and without setting finishOnConfirm, so the
            // previous flag value decides whether the screen closes.
            if (angle.isEmpty()) {
                return;
            }

            try {
                // Only the first comma becomes a dot, so a decimal comma parses. For example
                // "12,5" becomes "12.5" and saves 12.5, while "1,2,3" still fails and shows the
                // range error.
                if (angle.contains(",")) {
                    angle = angle.replaceFirst(",", ".");
                }
                angleDouble = Double.parseDouble(angle);
                // Accepts 0 to 360 inclusive. For example 400 shows the range error, and
                // finishOnConfirm is cleared so the screen stays open.
                if (angleDouble > 360.0 || angleDouble < 0) {
                    showErrorDialog(getResources().getString(R.string.alert_guidance_modes_out_of_range));
                    finishOnConfirm = false;
                    return;
                }
            } catch (NumberFormatException e) {
                FileLog.e("OverlayActivity", "String-Double cast exception. String was: " + angle);
                e.printStackTrace();
                showErrorDialog(getResources().getString(R.string.alert_guidance_modes_out_of_range));
                finishOnConfirm = false;
                return;
            }

            UserSettingsSingleton.getInstance().setHeadingAPlusAngle(angleDouble);
        } else if (_mode == NavigationMode.NAVIGATION_MODE_AB_MULTI_SURROUNDING) {
            if (counter.isEmpty()) {
                return;
            }

            int count = surroundingCount;
            UserSettingsSingleton.getInstance().setHeadlandNumberAbStraight(count);
        } else if (_mode == NavigationMode.NAVIGATION_MODE_AB_CURVE_MULTI_SURROUNDING) {
            if (counter.isEmpty()) {
                return;
            }

            int count = surroundingCount;
            UserSettingsSingleton.getInstance().setHeadlandNumberAbCurve(count);
        } else if (_mode == NavigationMode.NAVIGATION_MODE_A_PLUS_MULTI_SURROUNDING) {
            if (counter.isEmpty()) {
                return;
            }

            if (angle.isEmpty()) {
                return;
            }

            // The count is stored before the angle is checked, so a bad angle still leaves the new
            // count saved.
            int count = surroundingCount;
            UserSettingsSingleton.getInstance().setHeadlandNumberAPlus(count);

            // If parsing fails, an error is shown and the angle is not saved.
            try {
                if (angle.contains(",")) {
                    angle = angle.replaceFirst(",", ".");
                }
                angleDouble = Double.parseDouble(angle);
            } catch (NumberFormatException e) {
                FileLog.e("OverlayActivity", "String-Double cast exception. String was: " + angle);
                e.printStackTrace();
                showErrorDialog(getResources().getString(R.string.alert_guidance_modes_out_of_range));
                finishOnConfirm = false;
                return;
            }

            if (angleDouble > 360.0 || angleDouble < 0) {
                showErrorDialog(getResources().getString(R.string.alert_guidance_modes_out_of_range));
                finishOnConfirm = false;
                return;
            }

            UserSettingsSingleton.getInstance().setHeadingAPlusMultiAngle(angleDouble);
        } else if (_mode == NavigationMode.NAVIGATION_MODE_TEST) {
            UserSettingsSingleton.getInstance().setTestGuidanceId(testCount);
        }
        // Reached only when the mode's checks all pass or the mode has no extras. It lets the
        // confirm listener finish the activity.
        finishOnConfirm = true;
    }

    /**
     * Rebuilds the mode list adapter with all or only the visible modes.
     */
    public final void refreshModeList() {
        // Keeps the toggle's checked look in step with showAllModes.
        advancedToggle.setChecked(showAllModes);
        ArrayList<String> list = showAllModes
                ? NavigationModeHandler.getInstance(getBaseContext()).getLabels()
                : NavigationModeHandler.getInstance(getBaseContext()).getVisibleLabels();
        // A new adapter replaces the old one on each call, so any row check set on the previous
        // list is lost.
        modeAdapter = new SourceNameAdapter<String>(this, R.layout.row_simple_listview_single_selection, list);
        modeList.setAdapter(modeAdapter);
    }

    /**
     * Updates the mode image based on the navigation mode value.
     *
     * @param _position Navigation mode value.
     */
    public final void updateModeImage(int _position) {
        // findIconByValue returns -1 when the mode has no icon, and then the current image is left
        // as it is.
        int icon = NavigationModeHandler.getInstance(getBaseContext()).findIconByValue(_position);
        if (icon != -1) {
            modeImage.setImageResource(icon);
        }
    }

    /**
     * Updates mode views.
     * Show or hides counter layout based on selected mode.
     */
    public final void updateModeViews(NavigationMode _mode) {
        // The typeface is loaded from assets on every call.
        unitLabel.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf"));

        // The surrounding layout is only shown for A+ multi surrounding.
        if (_mode == NavigationMode.NAVIGATION_MODE_A_PLUS_MULTI_SURROUNDING){
            findViewById(R.id.surrounding_layout).setVisibility(View.VISIBLE);
        }
        else{
            findViewById(R.id.surrounding_layout).setVisibility(View.GONE);
        }

        // The surrounding checkbox appears for the five surrounding variants and is hidden for all
        // other modes.
        if (_mode == NavigationMode.NAVIGATION_MODE_AB_WITH_SURROUNDING ||
                _mode == NavigationMode.NAVIGATION_MODE_AB_CURVE_SURROUNDING ||
                _mode == NavigationMode.NAVIGATION_MODE_AB_MULTI_SURROUNDING ||
                _mode == NavigationMode.NAVIGATION_MODE_AB_CURVE_MULTI_SURROUNDING ||
                _mode == NavigationMode.NAVIGATION_MODE_A_PLUS_MULTI_SURROUNDING) {
            surroundingCheckBox.setVisibility(View.VISIBLE);
        } else {
            surroundingCheckBox.setVisibility(View.GONE);
        }

        if (_mode == NavigationMode.NAVIGATION_MODE_A_PLUS || _mode == NavigationMode.NAVIGATION_MODE_A_PLUS_MULTI_SURROUNDING) {
            angleLayout.setVisibility(View.VISIBLE);
            angleInput.setEnabled(true);
            unitLabel.setVisibility(View.VISIBLE);
            // Sets the unit label to a degree sign.
            unitLabel.setText("\u00B0");

            angleInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

            // Plain A+ and A+ multi surrounding keep separate stored angles, and saveSettings
            // writes each back to its own setting.
            angleValue = _mode == NavigationMode.NAVIGATION_MODE_A_PLUS
                    ? UserSettingsSingleton.getInstance().getHeadingAPlusAngle()
                    : UserSettingsSingleton.getInstance().getHeadingAPlusMultiAngle();

            // String.format uses the default locale and may give "12,5". The comma is turned into
            // a dot so the field matches what saveSettings parses.
            String angle = String.format("%.1f", angleValue);
            if (angle.contains(",")) {
                angle = angle.replaceFirst(",", ".");
            }
            angleInput.setText(angle);
        } else {
            angleLayout.setVisibility(View.GONE);
        }

        // Multi surrounding guidance modes.
        if (_mode == NavigationMode.NAVIGATION_MODE_AB_MULTI_SURROUNDING ||
                _mode == NavigationMode.NAVIGATION_MODE_AB_CURVE_MULTI_SURROUNDING ||
                _mode == NavigationMode.NAVIGATION_MODE_A_PLUS_MULTI_SURROUNDING) {
            counterLayout.setVisibility(View.VISIBLE);

            if (_mode == NavigationMode.NAVIGATION_MODE_AB_MULTI_SURROUNDING) {
                // Each multi-surrounding mode loads its own stored count, matching the setter that
                // saveSettings uses for that mode.
                surroundingCount = UserSettingsSingleton.getInstance().getHeadlandNumberAbStraight();
            } else if (_mode == NavigationMode.NAVIGATION_MODE_AB_CURVE_MULTI_SURROUNDING) {
                surroundingCount = UserSettingsSingleton.getInstance().getHeadlandNumberAbCurve();
            } else if (_mode == NavigationMode.NAVIGATION_MODE_A_PLUS_MULTI_SURROUNDING) {
                surroundingCount = UserSettingsSingleton.getInstance().getHeadlandNumberAPlus();
            }

            // A count of 0 is shown as an infinity sign, not "0".
            if (surroundingCount == 0) {
                counterValue.setText("\u221E");
            } else {
                counterValue.setText(String.valueOf(surroundingCount));
            }

            incrementButton.setEnabled(true);
            // Decrement is only enabled above 0, so the count cannot go below zero.
            decrementButton.setEnabled(surroundingCount > 0);
            setModeImageForCount(surroundingCount, _mode);

            // setOnClickListener replaces any listener from an earlier call, so the buttons always
            // act on the latest mode that was passed in.
            decrementButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (surroundingCount > 0) {
                        surroundingCount--;
                        setModeImageForCount(surroundingCount, _mode);

                        if (surroundingCount == 0) {
                            counterValue.setText("\u221E");

                            // Display when autosteering is ON the shutoff confirmation
                            if (UserSettingsSingleton.getInstance().isAutosteeringControlState()) {
                                AlertDialogWrapper dialogWrapper = new AlertDialogWrapper(GuidanceModesActivity.this,
                                        getResources().getString(R.string.autosteering_shutoff_alert_message),
                                        getResources().getString(R.string.popup_ok),
                                        getResources().getString(R.string.popup_cancel));

                                dialogWrapper.setPositiveListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        UserSettingsSingleton.getInstance().setAutosteeringControlState(false);
                                        dialog.dismiss();
                                    }
                                });

                                dialogWrapper.setNegativeListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                                dialogWrapper.show();
                            }
                        } else {
                            counterValue.setText(String.valueOf(surroundingCount));
                        }
                    }

                    // Disables decrement once the count is 0, including after the step down from
                    // 1.
                    if (surroundingCount <= 0) {
                        decrementButton.setEnabled(false);
                    }
                }
            });

            incrementButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Increment has no upper limit. setModeImageForCount falls back to the base
                    // icon for counts above 4.
                    surroundingCount++;
                    setModeImageForCount(surroundingCount, _mode);
                    counterValue.setText(String.valueOf(surroundingCount));

                    if (surroundingCount > 0) {
                        decrementButton.setEnabled(true);
                    }
                }
            });
        } else if (_mode == NavigationMode.NAVIGATION_MODE_TEST) {
            testCount = UserSettingsSingleton.getInstance().getTestGuidanceId();

            counterLayout.setVisibility(View.VISIBLE);
            counterValue.setText(String.valueOf(testCount));
            // The initial enable state clamps the loaded id to 0 to 12. For example, a loaded 12
            // starts with increment disabled.
            incrementButton.setEnabled(testCount < 12);
            decrementButton.setEnabled(testCount > 0);

            decrementButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The buttons keep testCount between 0 and 12. Pressing at 1 disables
                    // decrement and leaves 0, and pressing at 11 disables increment and leaves 12.
                    // The enable state is also set from the loaded value.
                    if (testCount == 1) {
                        decrementButton.setEnabled(false);
                    }

                    incrementButton.setEnabled(true);

                    testCount--;
                    counterValue.setText(String.valueOf(testCount));
                }
            });

            incrementButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pressing at 11 disables increment as the count becomes 12. Decrement is
                    // always re-enabled, because the count is then at least 1.
                    if (testCount == 11) {
                        incrementButton.setEnabled(false);
                    }

                    decrementButton.setEnabled(true);

                    testCount++;
                    counterValue.setText(String.valueOf(testCount));
                }
            });
        } else {
            // Modes without a count or id hide the counter row entirely.
            counterLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides confirm so a restricted mode cannot be saved, then shows an alert whose only button
     * cancels it.
     */
    public final void showFeatureRestrictedAlert() {
        FileLog.d(TAG, "showFeatureRestrictedAlert");
        // Show alert, hide confirm button
        confirmButton.setVisibility(View.GONE);

        AlertDialogWrapper dialogWrapper = new AlertDialogWrapper(this,
                getResources().getString(R.string.alert_autosteering_required_title),
                getResources().getString(R.string.popup_ok),
                "");

        dialogWrapper.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        dialogWrapper.show();
    }

    /**
     * Set mode image based on surrounding count.
     *
     * @param _count Surrounding line count.
     * @param _mode  Navigation mode.
     */
    public final void setModeImageForCount(int _count, NavigationMode _mode) {
        // AB multi surrounding
        if (_mode == NavigationMode.NAVIGATION_MODE_AB_MULTI_SURROUNDING) {
            // Counts 1 to 4 pick the matching numbered icon. 0 and anything above 4 use the base
            // icon. Modes other than the three multi-surrounding ones leave the image unchanged.
            switch (_count) {
                default:
                    modeImage.setImageResource(R.drawable.guidance_line_multi_surrounding_nav_mode_icon);
                    break;

                case 1:
                    modeImage.setImageResource(R.drawable.guidance_line_multi_surrounding_nav_mode_icon_m1);
                    break;

                case 2:
                    modeImage.setImageResource(R.drawable.guidance_line_multi_surrounding_nav_mode_icon_m2);
                    break;

                case 3:
                    modeImage.setImageResource(R.drawable.guidance_line_multi_surrounding_nav_mode_icon_m3);
                    break;

                case 4:
                    modeImage.setImageResource(R.drawable.guidance_line_multi_surrounding_nav_mode_icon_m4);
                    break;
            }

            // AC multi surrounding
        } else if (_mode == NavigationMode.NAVIGATION_MODE_AB_CURVE_MULTI_SURROUNDING) {
            switch (_count) {
                default:
                    modeImage.setImageResource(R.drawable.guidance_ac_multi_surrounding_nav_mode_icon);
                    break;

                case 1:
                    modeImage.setImageResource(R.drawable.guidance_ac_multi_surrounding_nav_mode_icon_m1);
                    break;

                case 2:
                    modeImage.setImageResource(R.drawable.guidance_ac_multi_surrounding_nav_mode_icon_m2);
                    break;

                case 3:
                    modeImage.setImageResource(R.drawable.guidance_ac_multi_surrounding_nav_mode_icon_m3);
                    break;

                case 4:
                    modeImage.setImageResource(R.drawable.guidance_ac_multi_surrounding_nav_mode_icon_m4);
                    break;
            }

            // A+ multi surrounding
        } else if (_mode == NavigationMode.NAVIGATION_MODE_A_PLUS_MULTI_SURROUNDING) {
            switch (_count) {
                default:
                    modeImage.setImageResource(R.drawable.guidance_pivot_multi_surrounding_nav_mode_icon);
                    break;

                case 1:
                    modeImage.setImageResource(R.drawable.guidance_pivot_multi_surrounding_nav_mode_icon_m1);
                    break;

                case 2:
                    modeImage.setImageResource(R.drawable.guidance_pivot_multi_surrounding_nav_mode_icon_m2);
                    break;

                case 3:
                    modeImage.setImageResource(R.drawable.guidance_pivot_multi_surrounding_nav_mode_icon_m3);
                    break;

                case 4:
                    modeImage.setImageResource(R.drawable.guidance_pivot_multi_surrounding_nav_mode_icon_m4);
                    break;
            }
        }
    }

    //endregion

    //region members

    public CheckBox surroundingCheckBox;
    /**
     * Checkbox state, loaded from the legacy headland setting and written back by the confirm
     * listener.
     */
    public boolean surroundingEnabled;
    /**
     * saveSettings clears this on a parse or range error and sets it on success, and the confirm
     * listener closes the screen only while it is true.
     */
    public boolean finishOnConfirm = true;

    //endregion

    //region listeners

    public View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // selectedModeName is only set by a row tap. Without a tap the stored mode is kept,
            // and the headland flag and extras are still saved.
            if (selectedModeName != null) {
                UserSettingsSingleton.getInstance().setNavigationMode(NavigationModeHandler.getInstance(getBaseContext()).findValueByLabel(selectedModeName));
            }
            UserSettingsSingleton.getInstance().setLegacyHeadlandModeEnabled(surroundingEnabled);

            // Save extra mode settings, e.g. the A+ angle.
            if (selectedModeIndex != -1) {
                // The mode's extras are checked and saved here, and this may change
                // finishOnConfirm before it is tested below.
                saveSettings(NavigationMode.values()[selectedModeIndex]);
            }
            if (finishOnConfirm) {
                finish();
            }
        }
    };

    //endregion
}
