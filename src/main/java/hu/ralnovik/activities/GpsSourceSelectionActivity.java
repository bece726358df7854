/*
 * Lets the user pick a GPS source from a single-choice list and edit the receiver options that go
 * with it: SBAS with a PRN range preset or custom limits, update rate, GNSS configuration, several
 * flags and an NTRIP settings fragment. onCreate builds the spinners, loads every current value
 * from UserSettingsSingleton and calls updateSourceViews, which shows only the panels that the
 * selected source code uses. List clicks change selectedGpsSource and run updateSourceViews again.
 * The save listener is attached only outside the navigation-started state. When attached, it
 * broadcasts the source change, writes all settings back, may configure the Bluetooth receiver,
 * resets the global state and releases location components.
 */
package hu.ralnovik.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.ralnovik.R;
import hu.ralnovik.bluetooth.BluetoothConnectionSignleton;
import hu.ralnovik.bluetooth.ReceiverConfig;
import hu.ralnovik.coordinategenerator.LocationProviderService;
import hu.ralnovik.coordinategenerator.MeterCoordinateSystemCalculator;
import hu.ralnovik.fragments.NtripSettingsFragment;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.statemachine.AppStates;
import hu.ralnovik.statemachine.GlobalStateMachine;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import unnamed.AutosteeringSyncHelper;
import unnamed.AlertDialogWrapper;
import androidx.fragment.app.FragmentTransaction;
import unnamed.SourceNameAdapter;

/**
 * Dialog-style activity whose layout is inflated into contentContainer by setupContent. The view
 * lookups in onCreate run after super.onCreate and expect those views to exist.
 */
public class GpsSourceSelectionActivity extends DefaultDialogActivity
{
    public LinearLayout settingsLayout;
    public LinearLayout ntripContainer;
    public RelativeLayout manualLayout;
    public NtripSettingsFragment ntripFragment;
    public FrameLayout fragmentContainer;
    public EditText lowerLimitEdit;
    public EditText upperLimitEdit;
    public Spinner presetSpinner;
    public CheckBox enableCheckBox;
    public CheckBox secondaryCheckBox;
    public CheckBox thirdCheckBox;
    public CheckBox fourthCheckBox;
    public CheckBox ntripModeCheckBox;
    public Spinner typeSpinner;
    public Spinner modeSpinner;
    /**
     * Code of the chosen source, or -1 when none is chosen. A save click while it is still -1
     * stores nothing and only closes the activity.
     */
    public int selectedGpsSource = -1;

    @SuppressLint("LongLogTag")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ListView sourcesListView = findViewById(R.id.list_view);

        // The list is filled by display name, not by code, so clicks map back to a source through
        // findByName. Its contents depend on the stored gyroscope setting.
        final ArrayList<String> sourceNames = GpsSources.getNames(getBaseContext(), UserSettingsSingleton.getInstance().isUseGyroscopeGps());
        lowerLimitEdit = findViewById(R.id.lower_limit);
        upperLimitEdit = findViewById(R.id.upper_limit);
        settingsLayout = findViewById(R.id.settings_layout);
        manualLayout = findViewById(R.id.manual_layout);
        enableCheckBox = findViewById(R.id.enabled_checkbox);
        ntripContainer = findViewById(R.id.ntrip_settings_container);
        secondaryCheckBox = findViewById(R.id.secondary_checkbox);
        thirdCheckBox = findViewById(R.id.baron_third_nmea_checkbox);
        fourthCheckBox = findViewById(R.id.galileo_fix_enable_checkbox);
        // Despite its name, this box is bound to the GSA messages view, and saving stores it
        // through setGsaEnabled.
        ntripModeCheckBox = findViewById(R.id.activate_gsa_messages_checkbox);
        presetSpinner = findViewById(R.id.preset_spinner);
        // Throughout this class the last entry of prn_areas is the custom entry whose limits the
        // user types; every other position is a fixed preset.
        String[] presets = getResources().getStringArray(R.array.prn_areas);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_layout, presets);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_layout);
        presetSpinner.setAdapter(spinnerArrayAdapter);

        typeSpinner = findViewById(R.id.gnss_type_spinner);
        String[] types = getResources().getStringArray(R.array.gnss_configs);
        ArrayAdapter<String> typeSpinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_layout, types);
        typeSpinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_layout);
        typeSpinner.setAdapter(typeSpinnerArrayAdapter);

        modeSpinner = findViewById(R.id.gpsUpdateRateSpinner);
        String[] modes = getResources().getStringArray(R.array.gps_update_rates);
        ArrayAdapter<String> modeSpinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_layout, modes);
        modeSpinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_layout);
        modeSpinner.setAdapter(modeSpinnerArrayAdapter);

        // NTRIP fragment kezelés
        fragmentContainer = findViewById(R.id.ntrip_fragment_container);
        // The SBAS checkbox drives setInputsEnabled, which shows or hides the SBAS section and
        // enables the limit fields only when the custom preset is selected.
        enableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                setInputsEnabled(isChecked);
            }
        });

        // LimitEdit disable less custom prn select
        int currentPrnAreaPosition = UserSettingsSingleton.getInstance().getPrnAreaPosition();
        // With five presets, customIndex is 4. A stored position of 4 enables the fields and
        // attaches the clamping focus listener; any other position disables them and removes it.
        int customIndex = getResources().getStringArray(R.array.prn_areas).length - 1;
        if (currentPrnAreaPosition == customIndex) {
            setEditTextEnabled(lowerLimitEdit, true);
            setEditTextEnabled(upperLimitEdit, true);
            lowerLimitEdit.setOnFocusChangeListener(focusListener);
            upperLimitEdit.setOnFocusChangeListener(focusListener);
        } else {
            lowerLimitEdit.setOnFocusChangeListener(null);
            upperLimitEdit.setOnFocusChangeListener(null);
            setEditTextEnabled(lowerLimitEdit, false);
            setEditTextEnabled(upperLimitEdit, false);
        }

        // PRN Area Spinner listener
        presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting the custom entry restores the stored PRN numbers for editing. A fixed
                // preset disables the fields and fills them with that preset's pair, so the
                // visible text always matches the current selection.
                int customIndex = getResources().getStringArray(R.array.prn_areas).length - 1;
                if (position == customIndex) {
                    setEditTextEnabled(lowerLimitEdit, true);
                    setEditTextEnabled(upperLimitEdit, true);
                    lowerLimitEdit.setOnFocusChangeListener(focusListener);
                    upperLimitEdit.setOnFocusChangeListener(focusListener);
                    lowerLimitEdit.setText(String.valueOf(UserSettingsSingleton.getInstance().getPrn1Number()));
                    upperLimitEdit.setText(String.valueOf(UserSettingsSingleton.getInstance().getPrn2Number()));
                } else {
                    lowerLimitEdit.setOnFocusChangeListener(null);
                    upperLimitEdit.setOnFocusChangeListener(null);
                    setEditTextEnabled(lowerLimitEdit, false);
                    setEditTextEnabled(upperLimitEdit, false);
                    Date currentDate = Calendar.getInstance().getTime();
                    // Fixed PRN pair for the first preset within a 2020 date range
                    Date startDate = new Date(120, 0, 16);
                    Date endDate = new Date(120, 2, 23);
                    int prn1, prn2;
                    if (currentDate.after(startDate) && currentDate.before(endDate) && position == 0) {
                        // The date window is split at date2: before it the pair is 126 and 136,
                        // from it onward 123 and 126. The month argument of this Date constructor
                        // is zero-based.
                        Date date2 = new Date(120, 1, 27);
                        if (currentDate.before(date2)) {
                            prn1 = 126;
                            prn2 = 136;
                        } else {
                            prn1 = 123;
                            prn2 = 126;
                        }
                    } else {
                        // The two int arrays must hold an entry for every non-custom preset
                        // position, paired by index with prn_areas.
                        prn1 = getResources().getIntArray(R.array.prn_areas_1)[position];
                        prn2 = getResources().getIntArray(R.array.prn_areas_2)[position];
                    }
                    lowerLimitEdit.setText(String.valueOf(prn1));
                    upperLimitEdit.setText(String.valueOf(prn2));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        final SourceNameAdapter gpsTypesAdapter = new SourceNameAdapter(this, R.layout.list_view_item, sourceNames);
        // Single-choice mode keeps one row checked, so the row restored later from settings shows
        // as the current choice.
        sourcesListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        sourcesListView.setAdapter(gpsTypesAdapter);
        sourcesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // If no source matches the clicked name, selectedGpsSource keeps its previous
                // value, but the panels are still refreshed.
                GpsSources gpsSources = GpsSources.findByName(getApplicationContext(), sourceNames.get(i));
                if (gpsSources != null) {
                    selectedGpsSource = gpsSources.getCode();
                }
                updateSourceViews();
            }
        });

        Button saveButton = findViewById(R.id.save_button);
        saveButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        // The save listener is attached only outside the navigation-started state. In that state
        // the button is hidden instead, so settings on this screen cannot be saved while
        // navigation runs.
        if (GlobalStateMachine.getInstance().getState() != AppStates.APP_STATE_NAVIGATION_ACTIVITY_STARTED) {
            saveButton.setOnClickListener(saveClickListener);
            AutosteeringSyncHelper autoHelper = new AutosteeringSyncHelper();
            if (autoHelper.isUpdateRequired()) {
                AlertDialogWrapper alertDialog = new AlertDialogWrapper(this,
                        getResources().getString(R.string.info),
                        getResources().getString(R.string.autosteering_sync_info),
                        getResources().getString(R.string.update));
                // The positive action only closes the dialog; the negative action opens the
                // apk_url string through ACTION_VIEW.
                alertDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialog.setNegativeListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getResources().getString(R.string.apk_url)));
                        startActivity(viewIntent);
                    }
                });
                alertDialog.show();
            }
        } else {
            // The warning dialog passes an empty third label and sets only a positive listener,
            // which closes it.
            AlertDialogWrapper alertDialog = new AlertDialogWrapper(this,
                    getResources().getString(R.string.warning),
                    getResources().getString(R.string.autosteering_sync_info),
                    "");
            alertDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
            saveButton.setVisibility(View.GONE);
        }

        // Any exception while restoring the stored values is only printed, and every widget after
        // the failing call keeps its default state.
        try {
            selectedGpsSource = UserSettingsSingleton.getInstance().getGpsSource();
            GpsSources gpsSource = GpsSources.findByCode(selectedGpsSource);
            if (gpsSource != null) {
                final String name = gpsSource.getName(getApplicationContext());
                // Checks the row whose name equals the stored source's name. With no match, no row
                // is checked, though selectedGpsSource still holds the stored code.
                for (int i = 0; i < sourceNames.size(); i++) {
                    if (sourceNames.get(i).equals(name)) {
                        sourcesListView.setItemChecked(i, true);
                        break;
                    }
                }
            }
            // The stored limits are written before the preset selection is set. The spinner's item
            // listener can later overwrite them with the selected preset's pair.
            lowerLimitEdit.setText(String.valueOf(UserSettingsSingleton.getInstance().getPrn1Number()));
            upperLimitEdit.setText(String.valueOf(UserSettingsSingleton.getInstance().getPrn2Number()));
            modeSpinner.setSelection(UserSettingsSingleton.getInstance().getGpsUpdateRatePositionValue());
            presetSpinner.setSelection(UserSettingsSingleton.getInstance().getPrnAreaPosition());
            enableCheckBox.setChecked(UserSettingsSingleton.getInstance().isSbasEnabled());
            secondaryCheckBox.setChecked(UserSettingsSingleton.getInstance().isNodeSbasEnabled());
            typeSpinner.setSelection(UserSettingsSingleton.getInstance().getGpsGnssConfig());
            thirdCheckBox.setChecked(UserSettingsSingleton.getInstance().isAutomotive());
            fourthCheckBox.setChecked(UserSettingsSingleton.getInstance().isGalileoFix());
            ntripModeCheckBox.setChecked(UserSettingsSingleton.getInstance().isGsaEnabled());
            // The order matters: SBAS visibility is set first, then the source panels, then
            // setInputsEnabled applies visibility again and enables the limits based on the
            // spinner position just set.
            setCustomSettingsVisible(UserSettingsSingleton.getInstance().isSbasEnabled());
            updateSourceViews();
            setInputsEnabled(UserSettingsSingleton.getInstance().isSbasEnabled());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stretches the dialog window to full width and lets its height follow the content.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(params);
    }

    /**
     * One flag drives the SBAS layout visibility and the preset spinner; the limit fields also
     * need the custom entry to be selected.
     */
    public final void setInputsEnabled(boolean enabled) {
        setCustomSettingsVisible(enabled);
        // With five presets and position 4 selected, enabling true turns both limit fields on. At
        // position 2 they stay off even while SBAS is enabled.
        boolean custom = presetSpinner.getSelectedItemPosition() == getResources().getStringArray(R.array.prn_areas).length - 1;
        lowerLimitEdit.setEnabled(enabled && custom);
        upperLimitEdit.setEnabled(enabled && custom);
        presetSpinner.setEnabled(enabled);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void setupContent()
    {
        this.titleView.setText(R.string.menu_item_gps_source_selection);
        // Adds the layout that onCreate searches with findViewById into the container of the base
        // dialog.
        this.contentContainer.addView(View.inflate(this, R.layout.activity_gps_source_selection_2, null));
    }

    public final void setEditTextEnabled(EditText editText, boolean flag) {
        editText.setEnabled(flag);
    }

    /**
     * On focus loss, an empty field becomes 120 and any value is clamped to 120..158. For example,
     * 200 becomes 158, 5 becomes 120 and 130 is left unchanged. Save also calls this directly so
     * typed values are clamped before they are parsed.
     */
    public View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener()
    {
        public void onFocusChange(View view, boolean hasFocus)
        {
            if (!hasFocus) {
                EditText editText = (EditText)view;
                if (editText.getText().length() == 0) {
                    editText.setText("120");
                }
                int value = Integer.parseInt(editText.getText().toString());
                if (value > 158) {
                    editText.setText("158");
                } else if (value < 120) {
                    editText.setText("120");
                }
            }
        }
    };

    public View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing is broadcast or stored without a chosen source, but finish still runs below.
            if (selectedGpsSource != -1) {
                Intent intent = IntentFilters.GPS_SOURCE_CHANGED_INTENT.createIntent();
                intent.putExtra("GPS_SOURCE", selectedGpsSource);
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
                // This comparison runs before setGpsSource, so it sees the previously stored
                // source. Only a real change releases the calculator at this point.
                if (UserSettingsSingleton.getInstance().getGpsSource() != selectedGpsSource) {
                    MeterCoordinateSystemCalculator.getInstance().release();
                    GlobalStateMachine.getInstance().setState(AppStates.APP_STATE_OPENED);
                }
                // Autosteering control is switched off for every source except the node and
                // gyroscope sources.
                if (selectedGpsSource != GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode() &&
                        selectedGpsSource != GpsSources.LOCATION_GYROSCOPE_GPS_SOURCE.getCode()) {
                    UserSettingsSingleton.getInstance().setAutosteeringControlState(false);
                }
                UserSettingsSingleton.getInstance().setGpsSource(selectedGpsSource);
                // The user may save without ever leaving a custom field, so clamping is applied
                // here to make sure the parsed values fall in 120..158.
                if (presetSpinner.getSelectedItemPosition() == getResources().getStringArray(R.array.prn_areas).length - 1) {
                    focusListener.onFocusChange(lowerLimitEdit, false);
                    focusListener.onFocusChange(upperLimitEdit, false);
                }
                // For fixed presets this text was filled by the spinner listener, so the stored
                // numbers follow the preset.
                UserSettingsSingleton.getInstance().setPrn1Number(Integer.parseInt(lowerLimitEdit.getText().toString()));
                UserSettingsSingleton.getInstance().setPrn2Number(Integer.parseInt(upperLimitEdit.getText().toString()));
                UserSettingsSingleton.getInstance().setPrnAreaPosition(presetSpinner.getSelectedItemPosition());
                UserSettingsSingleton.getInstance().setSbasEnabled(enableCheckBox.isChecked());
                UserSettingsSingleton.getInstance().setNodeSbasEnabled(secondaryCheckBox.isChecked());
                UserSettingsSingleton.getInstance().setGpsUpdateRatePosition(modeSpinner.getSelectedItemPosition());
                UserSettingsSingleton.getInstance().setGpsGnssConfig(typeSpinner.getSelectedItemPosition());
                UserSettingsSingleton.getInstance().setAutomotive(thirdCheckBox.isChecked());
                UserSettingsSingleton.getInstance().setGalileoFix(fourthCheckBox.isChecked());
                UserSettingsSingleton.getInstance().setGsaEnabled(ntripModeCheckBox.isChecked());

                // The receiver is configured only when getBluetoothState returns 3, and only
                // after all settings above are stored.
                if (BluetoothConnectionSignleton.getInstance(getBaseContext()).getBluetoothState() == 3) {
                    Toast.makeText(getBaseContext(), "GNSS Settings Sent", Toast.LENGTH_SHORT).show();
                    ReceiverConfig.configure(BluetoothConnectionSignleton.getInstance(getBaseContext()));
                }
                // These resets run on every save with a selected source, whether or not the source
                // changed. The earlier release covers only the changed case.
                GlobalStateMachine.getInstance().setState(AppStates.APP_STATE_OPENED);
                LocationProviderService.getInstance(getBaseContext()).stop();
                MeterCoordinateSystemCalculator.getInstance().release();

                // NTRIP beállítások mentése
                if (ntripFragment != null) {
                    ntripFragment.saveSettings();
                    ntripFragment.restartServiceIfRunning();
                }
            }
            finish();
        }
    };

    /**
     * Splits sources into three groups. The SM1, DM1 and Pico sources show the settings and manual
     * layouts. The CM1 and node sources show the GNSS type row, the GSA box and the NTRIP
     * fragment. All other sources hide these panels.
     */
    public final void updateSourceViews() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (selectedGpsSource == GpsSources.LOCATION_BLUETOOTH_RALNOVIK_SM1_GPS_SOURCE.getCode() ||
                selectedGpsSource == GpsSources.LOCATION_BLUETOOTH_RALNOVIK_DM1_GPS_SOURCE.getCode() ||
                selectedGpsSource == GpsSources.LOCATION_MG_PICO_GPS_SOURCE.getCode()) {
            settingsLayout.setVisibility(View.VISIBLE);
            ntripModeCheckBox.setVisibility(View.GONE);
            manualLayout.setVisibility(View.VISIBLE);
            fragmentContainer.setVisibility(View.GONE);
            ((View)typeSpinner.getParent().getParent()).setVisibility(View.GONE);
        } else if (selectedGpsSource == GpsSources.LOCATION_BLUETOOTH_RALNOVIK_CM1_GPS_SOURCE.getCode() ||
                selectedGpsSource == GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode()) {
            ((View)typeSpinner.getParent().getParent()).setVisibility(View.VISIBLE);
            ntripModeCheckBox.setVisibility(View.VISIBLE);
            settingsLayout.setVisibility(View.VISIBLE);
            manualLayout.setVisibility(View.GONE);
            ntripContainer.setVisibility(View.VISIBLE);
            // The fragment instance is reused across clicks so that one instance stays attached,
            // and save reads its settings from it.
            if (ntripFragment == null) {
                ntripFragment = new NtripSettingsFragment();
            }
            transaction.replace(R.id.ntrip_fragment_container, ntripFragment);
            transaction.commit();
            fragmentContainer.setVisibility(View.VISIBLE);
            // Returning here skips the shared line below that hides ntripContainer, which this
            // branch has just made visible.
            return;
        } else {
            ntripModeCheckBox.setVisibility(View.GONE);
            settingsLayout.setVisibility(View.GONE);
            manualLayout.setVisibility(View.GONE);
            ((View)typeSpinner.getParent().getParent()).setVisibility(View.GONE);
            fragmentContainer.setVisibility(View.GONE);
        }
        // Runs only for the first and last branches, which never show the NTRIP container.
        ntripContainer.setVisibility(View.GONE);
    }

    public final void setCustomSettingsVisible(boolean visible) {
        // The SBAS layout and the preset spinner always share one visibility value. Both are
        // looked up by id on each call, and preset_spinner is the same view as presetSpinner.
        int visibility;
        if (visible) {
            visibility = View.VISIBLE;
            ((RelativeLayout)findViewById(R.id.sbas_layout)).setVisibility(visibility);
        } else {
            visibility = View.GONE;
            ((RelativeLayout)findViewById(R.id.sbas_layout)).setVisibility(visibility);
        }
        ((Spinner)findViewById(R.id.preset_spinner)).setVisibility(visibility);
    }
}
