/*
 * Lets the user pick which side menu entries are shown, using seventeen checkboxes from
 * fragment_settings. onCreateView inflates the layout and calls bindViews, which looks up every
 * checkbox and hides two of them when AutosteeringSyncHelper reports itself enabled. bindViews
 * then calls loadSettings, which copies each flag of the DrawerMenuBuilder from
 * UserSettingsSingleton into its box. saveSettings reads the boxes back into that config object
 * and passes it to saveMenuVisibilityConfig. loadSettings and saveSettings map the same seventeen
 * box-to-flag pairs, so a new flag needs a line in both.
 */
package unnamed;

import hu.ralnovik.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import hu.ralnovik.usersettings.UserSettingsSingleton;

public class SettingsFragment extends Fragment {

    /*
    A fõ oldalsó menü testre szabásának beállítása.
     */

    public View rootView;

    /**
     * Box numbers follow the layout ids checkBox to checkBox17, not the flag order; ninth maps to
     * showUpdates and seventeenth to showDemo.
     */
    public CheckBox firstCheckBox;
    public CheckBox secondCheckBox;
    public CheckBox thirdCheckBox;
    public CheckBox fourthCheckBox;
    public CheckBox fifthCheckBox;
    public CheckBox sixthCheckBox;
    public CheckBox seventhCheckBox;
    public CheckBox eighthCheckBox;
    public CheckBox ninthCheckBox;
    public CheckBox tenthCheckBox;
    public CheckBox eleventhCheckBox;
    public CheckBox twelfthCheckBox;
    public CheckBox thirteenthCheckBox;
    public CheckBox fourteenthCheckBox;
    public CheckBox fifteenthCheckBox;
    public CheckBox sixteenthCheckBox;
    public CheckBox seventeenthCheckBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // Binding happens before the view is returned, so every checkbox field is set and loaded
        // once onCreateView completes.
        bindViews();
        return rootView;
    }

    public void bindViews(){

        firstCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox);
        secondCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox2);
        thirdCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox3);
        fourthCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox4);
        fifthCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox5);
        sixthCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox6);
        seventhCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox7);
        eighthCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox8);
        ninthCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox9);
        tenthCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox10);
        eleventhCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox11);
        twelfthCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox12);
        seventeenthCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox17);
        thirteenthCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox13);
        fourteenthCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox14);
        fifteenthCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox15);
        sixteenthCheckBox = (CheckBox) rootView.findViewById(R.id.checkBox16);

        // Hidden boxes are only set to GONE; they are still loaded and saved, so saving keeps the
        // stored showSensors and showUpdates values.
        if(new AutosteeringSyncHelper().isEnabled()){
            fifteenthCheckBox.setVisibility(View.GONE);
            ninthCheckBox.setVisibility(View.GONE);
        }

        // Called last because it dereferences every checkbox field assigned above.
        loadSettings();
    }

    public void loadSettings(){
        DrawerMenuBuilder state = UserSettingsSingleton.getInstance().getMenuVisibilityConfig();

        // Each line here has a matching line in saveSettings. A flag must use the same box in
        // both, or a value shown under one flag would be saved into another; for example, swapping
        // tenthCheckBox in only one place would write showProsolus from the box that displayed a
        // different flag.
        firstCheckBox.setChecked(state.showFeedback);
        secondCheckBox.setChecked(state.showSettings);
        thirdCheckBox.setChecked(state.showSync);
        fourthCheckBox.setChecked(state.showLogout);
        fifthCheckBox.setChecked(state.showExport);
        sixthCheckBox.setChecked(state.showImport);
        seventhCheckBox.setChecked(state.showBscOptions);
        eighthCheckBox.setChecked(state.showCalibration);
        tenthCheckBox.setChecked(state.showProsolus);
        eleventhCheckBox.setChecked(state.showGpsSource);
        twelfthCheckBox.setChecked(state.showReports);
        seventeenthCheckBox.setChecked(state.showDemo);
        thirteenthCheckBox.setChecked(state.showHelp);
        fourteenthCheckBox.setChecked(state.showMap);
        fifteenthCheckBox.setChecked(state.showSensors);
        sixteenthCheckBox.setChecked(state.showRegistration);
        ninthCheckBox.setChecked(state.showUpdates);
    }

    /**
     * Must run after onCreateView, since every checkbox field is null before bindViews and
     * isChecked would then throw NullPointerException.
     */
    public void saveSettings(){
        // Each of the seventeen flags is overwritten from its box before the whole object is
        // handed to saveMenuVisibilityConfig.
        DrawerMenuBuilder toSave = UserSettingsSingleton.getInstance().getMenuVisibilityConfig();

        toSave.showFeedback = firstCheckBox.isChecked();
        toSave.showSettings = secondCheckBox.isChecked();
        toSave.showSync = thirdCheckBox.isChecked();
        toSave.showLogout = fourthCheckBox.isChecked();
        toSave.showExport = fifthCheckBox.isChecked();
        toSave.showImport = sixthCheckBox.isChecked();
        toSave.showBscOptions= seventhCheckBox.isChecked();
        toSave.showCalibration = eighthCheckBox.isChecked();
        toSave.showProsolus = tenthCheckBox.isChecked();
        toSave.showGpsSource = eleventhCheckBox.isChecked();
        toSave.showReports = twelfthCheckBox.isChecked();
        toSave.showDemo = seventeenthCheckBox.isChecked();
        toSave.showHelp = thirteenthCheckBox.isChecked();
        toSave.showMap = fourteenthCheckBox.isChecked();
        toSave.showSensors = fifteenthCheckBox.isChecked();
        toSave.showRegistration = sixteenthCheckBox.isChecked();
        toSave.showUpdates = ninthCheckBox.isChecked();

        UserSettingsSingleton.getInstance().saveMenuVisibilityConfig(toSave);
    }

}
