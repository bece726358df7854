/*
 * Shows nine unit spinners and writes the chosen positions back to user settings. initSpinners
 * gives each spinner a unit list from UnitHandlerSingleton, a listener that copies the selected
 * position into one index field, and a starting position taken from settings. saveSelections
 * writes every index field that is not -1 to its setting, then sends the unit-changed broadcast.
 * Which list, listener, field and setter go together is set by the code, not by the names;
 * initSpinners and saveSelections must be read together to follow each chain.
 */
package hu.ralnovik.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.ralnovik.R;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.unithandler.UnitHandlerSingleton;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import unnamed.CheckedArrayAdapter;

public class UnitsSelectionFragment extends Fragment
{
    /**
     * Set in onCreateView before initSpinners runs; initSpinners looks up every spinner through
     * it.
     */
    public View rootView;

    /**
     * -1 means no onItemSelected has been recorded for that spinner, and saveSelections then
     * leaves the matching setting unchanged.
     */
    public int primaryUnitIndex = -1;
    public int secondaryUnitIndex = -1;
    public int tertiaryUnitIndex = -1;
    public int quaternaryUnitIndex = -1;
    public int speedUnitIndex = -1;
    public int spinner4UnitIndex = -1;
    public int spinner6UnitIndex = -1;
    public int spinner8UnitIndex = -1;
    public int spinner7UnitIndex = -1;


    /**
     * Attached to spinnerpressure, which lists getPowerUnits; saveSelections writes its index with
     * setPressureUnit.
     */
    public OnItemSelectedListener spinner4Listener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            spinner4UnitIndex = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {


        }
    };

    /**
     * Attached to spinnerwork_speed, which lists getAreaUnits; its index goes to
     * setApplicationRateUnit.
     */
    public OnItemSelectedListener spinner5Listener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            speedUnitIndex = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {


        }
    };

    /**
     * Attached to spinnerliquid_capacity, which lists getFlowUnits; its index goes to
     * setLiquidCapacityUnit.
     */
    public OnItemSelectedListener spinner7Listener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            spinner7UnitIndex = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {


        }
    };

    /**
     * Attached to spinnerliquid_density, which lists getForceUnits; its index goes to
     * setLiquidDensityUnit.
     */
    public OnItemSelectedListener spinner8Listener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            spinner8UnitIndex = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {


        }
    };

    /**
     * Attached to spinnervolume, which lists getMassUnits; its index goes to setVolumeUnit.
     */
    public OnItemSelectedListener spinner6Listener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            spinner6UnitIndex = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Attached to spinnerLength, which lists getDistanceUnits; its index goes to setLengthUnit.
     */
    public OnItemSelectedListener spinner1Listener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            primaryUnitIndex = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {


        }
    };

    /**
     * Attached to spinnerSpeed; its index goes to setSpeedUnit.
     */
    public OnItemSelectedListener spinner2Listener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            secondaryUnitIndex = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {


        }
    };

    /**
     * Attached to spinnerImplementSpeed, which lists getTemperatureUnits; its index goes to
     * setImplementSpeedUnit.
     */
    public OnItemSelectedListener spinner3Listener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            tertiaryUnitIndex = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {


        }
    };

    /**
     * Attached to spinnerSurfaceArea, which lists getPressureUnits; its index goes to setAreaUnit.
     */
    public OnItemSelectedListener spinner9Listener = new OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            quaternaryUnitIndex = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {


        }
    };
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and does not add it to
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_units_selection, container, false);

        initSpinners();

        return rootView;
    }

    /**
     * Stored settings are list positions, so each setting only makes sense against the order of
     * the list given to its spinner. Reordering a unit list changes which unit an already stored
     * index selects.
     */
    public final void initSpinners()
    {
        Spinner lengthSpinner = (Spinner) rootView.findViewById(R.id.spinnerLength);
        lengthSpinner.setAdapter(new CheckedArrayAdapter(this.getContext(), R.layout.support_simple_spinner_dropdown_item, UnitHandlerSingleton.getInstance(this.getContext()).getDistanceUnits()));
        lengthSpinner.setOnItemSelectedListener(spinner1Listener);
        // The listener is attached before setSelection, so the starting selection can also be
        // reported through onItemSelected.
        lengthSpinner.setSelection(UserSettingsSingleton.getInstance().getLengthUnit(), true);

        Spinner spinner2 = (Spinner) rootView.findViewById(R.id.spinnerSpeed);
        spinner2.setAdapter(new CheckedArrayAdapter(this.getContext(), R.layout.support_simple_spinner_dropdown_item, UnitHandlerSingleton.getInstance(this.getContext()).getSpeedUnits()));
        spinner2.setOnItemSelectedListener(spinner2Listener);
        spinner2.setSelection(UserSettingsSingleton.getInstance().getSpeedUnit(), true);

        Spinner implementspeedSpinner = (Spinner) rootView.findViewById(R.id.spinnerImplementSpeed);
        implementspeedSpinner.setAdapter(new CheckedArrayAdapter(this.getContext(), R.layout.support_simple_spinner_dropdown_item, UnitHandlerSingleton.getInstance(this.getContext()).getTemperatureUnits()));
        implementspeedSpinner.setOnItemSelectedListener(spinner3Listener);
        implementspeedSpinner.setSelection(UserSettingsSingleton.getInstance().getImplementSpeedUnit(), true);

        Spinner surfaceAreaSpinner = (Spinner) rootView.findViewById(R.id.spinnerSurfaceArea);
        surfaceAreaSpinner.setAdapter(new CheckedArrayAdapter(this.getContext(), R.layout.support_simple_spinner_dropdown_item, UnitHandlerSingleton.getInstance(this.getContext()).getPressureUnits()));
        surfaceAreaSpinner.setOnItemSelectedListener(spinner9Listener);
        surfaceAreaSpinner.setSelection(UserSettingsSingleton.getInstance().getAreaUnit(), true);

        Spinner spinner5 = (Spinner) rootView.findViewById(R.id.spinnerpressure);
        spinner5.setAdapter(new CheckedArrayAdapter(this.getContext(), R.layout.support_simple_spinner_dropdown_item, UnitHandlerSingleton.getInstance(this.getContext()).getPowerUnits()));
        spinner5.setOnItemSelectedListener(spinner4Listener);

        Spinner spinner6 = (Spinner) rootView.findViewById(R.id.spinnerwork_speed);
        spinner6.setAdapter(new CheckedArrayAdapter(this.getContext(), R.layout.support_simple_spinner_dropdown_item, UnitHandlerSingleton.getInstance(this.getContext()).getAreaUnits()));
        spinner6.setOnItemSelectedListener(spinner5Listener);

        // spinner5 and spinner6 get their starting positions only after both adapters and
        // listeners are attached.
        spinner5.setSelection(UserSettingsSingleton.getInstance().getPressureUnit(), true);
        spinner6.setSelection(UserSettingsSingleton.getInstance().getApplicationRateUnit(), true);

        Spinner spinner7 = (Spinner) rootView.findViewById(R.id.spinnervolume);
        spinner7.setAdapter(new CheckedArrayAdapter(this.getContext(), R.layout.support_simple_spinner_dropdown_item, UnitHandlerSingleton.getInstance(this.getContext()).getMassUnits()));
        spinner7.setOnItemSelectedListener(spinner6Listener);
        spinner7.setSelection(UserSettingsSingleton.getInstance().getVolumeUnit(), true);

        Spinner spinner8 = (Spinner) rootView.findViewById(R.id.spinnerliquid_capacity);
        spinner8.setAdapter(new CheckedArrayAdapter(this.getContext(), R.layout.support_simple_spinner_dropdown_item, UnitHandlerSingleton.getInstance(this.getContext()).getFlowUnits()));
        spinner8.setOnItemSelectedListener(spinner7Listener);
        spinner8.setSelection(UserSettingsSingleton.getInstance().getLiquidCapacityUnit(), true);

        Spinner spinner9 = (Spinner) rootView.findViewById(R.id.spinnerliquid_density);
        spinner9.setAdapter(new CheckedArrayAdapter(this.getContext(), R.layout.support_simple_spinner_dropdown_item, UnitHandlerSingleton.getInstance(this.getContext()).getForceUnits()));
        spinner9.setOnItemSelectedListener(spinner8Listener);
        spinner9.setSelection(UserSettingsSingleton.getInstance().getLiquidDensityUnit(), true);
    }

    /**
     * Writes only the spinners that reported a selection, then broadcasts once, whether or not
     * anything changed.
     */
    public void saveSelections()
    {
        if (this.primaryUnitIndex != -1) {
            UserSettingsSingleton.getInstance().setLengthUnit(this.primaryUnitIndex);
        }
        if (this.secondaryUnitIndex != -1) {
            UserSettingsSingleton.getInstance().setSpeedUnit(this.secondaryUnitIndex);
        }
        if (this.tertiaryUnitIndex != -1) {
            UserSettingsSingleton.getInstance().setImplementSpeedUnit(this.tertiaryUnitIndex);
        }
        if (this.quaternaryUnitIndex != -1) {
            UserSettingsSingleton.getInstance().setAreaUnit(this.quaternaryUnitIndex);
        }
        if (this.spinner4UnitIndex != -1) {
            UserSettingsSingleton.getInstance().setPressureUnit(this.spinner4UnitIndex);
        }
        if (this.speedUnitIndex != -1) {
            UserSettingsSingleton.getInstance().setApplicationRateUnit(this.speedUnitIndex);
        }
        if (this.spinner6UnitIndex != -1) {
            UserSettingsSingleton.getInstance().setVolumeUnit(this.spinner6UnitIndex);
        }
        if (this.spinner8UnitIndex != -1) {
            UserSettingsSingleton.getInstance().setLiquidDensityUnit(this.spinner8UnitIndex);
        }
        if (this.spinner7UnitIndex != -1) {
            UserSettingsSingleton.getInstance().setLiquidCapacityUnit(this.spinner7UnitIndex);
        }

        // Sent after all setters have run, so a receiver that reads the settings sees the complete
        // new set.
        Intent unitSelectionChangedBroadcast = IntentFilters.UNIT_SELECTION_CHANGED_INTENT.createIntent();
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(unitSelectionChangedBroadcast);
    }

}
