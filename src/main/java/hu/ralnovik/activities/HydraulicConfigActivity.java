/*
 * Hosts a dialog-style screen for a hydraulic control plugin: an on/off checkbox, a tab of 30
 * valve rows and a second tab with two editable lists of process rows. onCreate loads the stored
 * valve configuration into coilItemsHandler and binds each row to its entry, and every row change
 * updates that entry and re-runs refreshValidation. That check disables saving while two enabled
 * rows pick the same non-zero valve. The second tab's lists are built only when that tab is first
 * opened. Save writes the state and valve configuration, and writes the process lists only if they
 * were built.
 */
package hu.ralnovik.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import hu.ralnovik.R;
import hu.ralnovik.compoundcontrols.hydrauliccontrol.HydraulicAutomaticProcessHandler;
import hu.ralnovik.compoundcontrols.hydrauliccontrol.HydraulicCoilItemsHandler;
import hu.ralnovik.compoundcontrols.hydrauliccontrol.HydraulicConfigRowItem;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.ArrayList;
import java.util.List;

import unnamed.ProcessSetting;
import unnamed.HydraulicCoilInputView;

public class HydraulicConfigActivity extends DefaultDialogActivity {
    public Button saveButton;
    public Button firstTabButton;
    public Button secondTabButton;

    public CheckBox enableCheckBox;

    /**
     * Holds the valve entries that rows edit in place; save exports them straight from here, so
     * this object is the live valve model.
     */
    public HydraulicCoilItemsHandler coilItemsHandler;
    /**
     * Filled in layout id order, so position i in this list is the index used into
     * coilItemsHandler.getValves().
     */
    public List<HydraulicConfigRowItem> rowItems = new ArrayList<>();
    /**
     * Stays null until initProcessLists runs, and the second tab's click handler uses that null to
     * decide whether the lists still need building.
     */
    public LinearLayout firstProcessContainer = null;
    /**
     * Working buffer only: the save handler clears and refills it from the on-screen rows before
     * exporting.
     */
    public List<ProcessSetting> firstProcessSettings = new ArrayList<>();
    /**
     * Process rows in display order, which is the order they are saved in; null until the second
     * tab is first opened.
     */
    public ArrayList<HydraulicCoilInputView> firstProcessRows;

    public LinearLayout secondProcessContainer = null;
    public List<ProcessSetting> secondProcessSettings = new ArrayList<>();
    public ArrayList<HydraulicCoilInputView> secondProcessRows;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view lookups below need the layout that setupContent adds to be present by this
        // point.
        super.onCreate(savedInstanceState);
//        SAVE BUTTON
        saveButton = (Button) findViewById(R.id.ok_button_id);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // State and valve configuration are written on every save, whether or not the
                // second tab was ever opened.
                UserSettingsSingleton.getInstance().setHydraulicControlState(enableCheckBox.isChecked());
                UserSettingsSingleton.getInstance().setHydraulicControlConfig(HydraulicCoilItemsHandler.exportSettings(coilItemsHandler.getValves()));
//SAVE PROCESS RECORDS
                firstProcessSettings.clear();
                if (firstProcessRows != null && firstProcessRows.size() > 0) {
                    for (HydraulicCoilInputView row : firstProcessRows) {
                        firstProcessSettings.add(new ProcessSetting(row.getLabelValue(), row.getType(), row.getInputValue()));
                    }
                }
                secondProcessSettings.clear();
                if (secondProcessRows != null && secondProcessRows.size() > 0) {
                    for (HydraulicCoilInputView row : secondProcessRows) {
                        secondProcessSettings.add(new ProcessSetting(row.getLabelValue(), row.getType(), row.getInputValue()));
                    }
                }
                // If the second tab was never opened, the rows are null and both settings lists
                // are empty, so exporting here would replace the stored process lists with empty
                // ones; the guard leaves them untouched.
                if (firstProcessContainer != null && secondProcessRows != null) {
                    // The second list is stored as the close configuration and the first as the
                    // open configuration, matching the keys initProcessLists reads them from.
                    UserSettingsSingleton.getInstance().setHydraulicAutomationCloseConfig(HydraulicAutomaticProcessHandler.exportSettings(secondProcessSettings));
                    UserSettingsSingleton.getInstance().setHydraulicAutomationOpenConfig(HydraulicAutomaticProcessHandler.exportSettings(firstProcessSettings));
                }
                finish();
            }
        });
//        INIT Tabs
        firstTabButton = (Button) findViewById(R.id.main_button_id);
        secondTabButton = (Button) findViewById(R.id.tutorial_button_id);

        firstTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The active tab gets the application colour and the other gets the background
                // colour, and only the matching scroll view is shown.
                firstTabButton.setBackgroundColor(getResources().getColor(R.color.default_application_color));
                secondTabButton.setBackgroundColor(getResources().getColor(R.color.layout_background_color));
                ((ScrollView) findViewById(R.id.hydraulic_coil_grid_scroll)).setVisibility(View.VISIBLE);
                ((ScrollView) findViewById(R.id.hydraulic_config_tab2)).setVisibility(View.INVISIBLE);

            }
        });
        secondTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstTabButton.setBackgroundColor(getResources().getColor(R.color.layout_background_color));
                secondTabButton.setBackgroundColor(getResources().getColor(R.color.default_application_color));
                ((ScrollView) findViewById(R.id.hydraulic_coil_grid_scroll)).setVisibility(View.INVISIBLE);
                // The process lists are built once; later visits to the tab only change
                // visibility, so unsaved edits stay on screen.
                if (firstProcessContainer == null) {
                    initProcessLists();
                }
                ((ScrollView) findViewById(R.id.hydraulic_config_tab2)).setVisibility(View.VISIBLE);
            }
        });
        // The loop below reads getValves().get(i) for each of the 30 rows, so the stored
        // configuration must yield an entry for every row index.
        coilItemsHandler = new HydraulicCoilItemsHandler(UserSettingsSingleton.getInstance().getHydraulicControlConfig());

        // Each row's position in this list, 0 to 29, is the index passed to bind and used to pick
        // its valve entry.
        rowItems.add((HydraulicConfigRowItem) findViewById(R.id.hydSpinnerRow1));
        rowItems.add((HydraulicConfigRowItem) findViewById(R.id.hydSpinnerRow2));
        rowItems.add((HydraulicConfigRowItem) findViewById(R.id.hydSpinnerRow3));
        rowItems.add((HydraulicConfigRowItem) findViewById(R.id.hydSpinnerRow4));
        rowItems.add((HydraulicConfigRowItem) findViewById(R.id.hydSpinnerRow5));
        rowItems.add((HydraulicConfigRowItem) findViewById(R.id.hydSpinnerRow6));
        rowItems.add((HydraulicConfigRowItem) findViewById(R.id.hydSpinnerRow7));
        rowItems.add((HydraulicConfigRowItem) findViewById(R.id.hydSpinnerRow8));
        rowItems.add((HydraulicConfigRowItem) findViewById(R.id.hydSpinnerRow9));
        rowItems.add((HydraulicConfigRowItem) findViewById(R.id.hydSpinnerRow10));
        rowItems.add((HydraulicConfigRowItem) findViewById(R.id.hydSpinnerRow11));
        rowItems.add((HydraulicConfigRowItem) findViewById(R.id.hydSpinnerRow12));
        rowItems.add((HydraulicConfigRowItem) findViewById(R.id.hydSpinnerRow13));
        rowItems.add((HydraulicConfigRowItem) findViewById(R.id.hydSpinnerRow14));
        rowItems.add((HydraulicConfigRowItem) findViewById(R.id.hydSpinnerRow15));
        rowItems.add((HydraulicConfigRowItem) findViewById(R.id.hydSpinnerRow16));
        rowItems.add((HydraulicConfigRowItem) findViewById(R.id.hydSpinnerRow17));
        rowItems.add((HydraulicConfigRowItem) findViewById(R.id.hydSpinnerRow18));
        rowItems.add((HydraulicConfigRowItem) findViewById(R.id.hydSpinnerRow19));
        rowItems.add((HydraulicConfigRowItem) findViewById(R.id.hydSpinnerRow20));
        rowItems.add((HydraulicConfigRowItem) findViewById(R.id.hydSpinnerRow21));
        rowItems.add((HydraulicConfigRowItem) findViewById(R.id.hydSpinnerRow22));
        rowItems.add((HydraulicConfigRowItem) findViewById(R.id.hydSpinnerRow23));
        rowItems.add((HydraulicConfigRowItem) findViewById(R.id.hydSpinnerRow24));
        rowItems.add((HydraulicConfigRowItem) findViewById(R.id.hydSpinnerRow25));
        rowItems.add((HydraulicConfigRowItem) findViewById(R.id.hydSpinnerRow26));
        rowItems.add((HydraulicConfigRowItem) findViewById(R.id.hydSpinnerRow27));
        rowItems.add((HydraulicConfigRowItem) findViewById(R.id.hydSpinnerRow28));
        rowItems.add((HydraulicConfigRowItem) findViewById(R.id.hydSpinnerRow29));
        rowItems.add((HydraulicConfigRowItem) findViewById(R.id.hydSpinnerRow30));

        for (int i = 0; i < rowItems.size(); i++) {
            rowItems.get(i).setChecked(coilItemsHandler.getValves().get(i).isEnabled());
            rowItems.get(i).bind(i, coilItemsHandler.getValves().get(i).getValve());
            // The row icon comes from the valve entry's type and is set only here.
            rowItems.get(i).setIcon(getResources().getDrawable(HydraulicCoilItemsHandler.getImageResource(coilItemsHandler.getValves().get(i).getType())));
            rowItems.get(i).setListener(new HydraulicConfigRowItem.RowItemListener() {
                @Override
                public void onSpinnerItemSelected(int index, int item) {
                    // The index the row reports picks the valve entry to update, so the model
                    // changes before validation reads the rows.
                    coilItemsHandler.getValves().get(index).setValve(item);
                    refreshValidation();
                }

                @Override
                public void onCoilToggled(int index, boolean isChecked) {
                    // Turning a row off removes it from clash checks, so this can re-enable
                    // saving.
                    coilItemsHandler.getValves().get(index).setEnabled(isChecked);
                    refreshValidation();
                }
            });
        }
        // The save handler reads this checkbox at click time, so it must be assigned before any
        // save click can occur.
        enableCheckBox = (CheckBox) findViewById(R.id.activate_hydraulic_plugin_checkbox);
        enableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // Only the panels' look and enabled flag change here; nothing is stored until
                // save.
                setPanelsEnabled(b);
            }
        });
        // setChecked fires the listener only when the state actually changes, so the next line
        // sets the panels explicitly for the case where it does not.
        enableCheckBox.setChecked(UserSettingsSingleton.getInstance().isHydraulicControlState());
        setPanelsEnabled(enableCheckBox.isChecked());
        // Runs once at start so a clash in the stored configuration disables saving right away.
        refreshValidation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setupContent() {
        // titleView and contentContainer come from the parent class; the layout is inflated
        // without a parent and then appended to the container.
        titleView.setText(R.string.title_hydraulic_config);
        contentContainer.addView(View.inflate(this, R.layout.activity_hydraulic_config, null));
    }

    // Marks enabled rows that share the same valve and only allows saving when there is no clash
    public final void refreshValidation() {
        // Counts every ordered pair, so one clash between two rows adds 2; for example rows 2 and
        // 5, both checked with valve 3, give clashes = 2 and both turn red.
        int clashes = 0;

        for (HydraulicConfigRowItem row : rowItems) {
            int clashesPerRow = 0;
            for (HydraulicConfigRowItem row2 : rowItems) {
                // A selected index of 0 never counts as a clash; since row2's index is non-zero
                // and must equal row's, row is non-zero too.
                if (row.getPosition() != row2.getPosition() && row2.getSelectedIndex() != 0) {
                    if (row2.getSelectedIndex() == row.getSelectedIndex() && row.isChecked() && row2.isChecked()) {
                        clashesPerRow++;
                        if (clashesPerRow >= 1) {
                            Log.i("HydraulicConfigActivity", " id: " + row.getPosition() + " valve: " + row.getSelectedIndex() + " -- id2: " + row2.getPosition() + " valve2: " + row2.getSelectedIndex());
                            row.selectAdapterItem(Color.RED);
                            row2.selectAdapterItem(Color.RED);

                            clashes++;
                        }
                    }
                }
            }
        }

        // Highlights are reset only when no clash remains, so while any clash exists, rows marked
        // red earlier keep that mark.
        if (clashes == 0) {
            saveButton.setAlpha(1f);
            saveButton.setEnabled(true);
            clearRowHighlights();
        } else {
            saveButton.setAlpha(0.5f);
            saveButton.setEnabled(false);
        }
    }

    public final void initProcessLists() {
        // Setting these fields also marks the tab as built for the second tab's click handler.
        firstProcessContainer = (LinearLayout) findViewById(R.id.automatic_process_grid);
        secondProcessContainer = (LinearLayout) findViewById(R.id.automatic_process_grid2);
        firstProcessRows = new ArrayList<>();
        secondProcessRows = new ArrayList<>();

        ((Button) findViewById(R.id.add_new_process_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each new row gets the remove listener for its own list, then the whole list is
                // renumbered so the new row's label is its 1-based position.
                HydraulicCoilInputView temp = new HydraulicCoilInputView(HydraulicConfigActivity.this, firstRemoveListener);
                firstProcessContainer.addView(temp);
                firstProcessRows.add(temp);
                renumberRows(firstProcessContainer, firstProcessRows);
            }
        });
        ((Button) findViewById(R.id.add_new_process_button2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HydraulicCoilInputView temp = new HydraulicCoilInputView(HydraulicConfigActivity.this, secondRemoveListener);
                secondProcessContainer.addView(temp);
                secondProcessRows.add(temp);
                renumberRows(secondProcessContainer, secondProcessRows);
            }
        });
        // A null result from import, such as when nothing is stored, is turned into an empty list;
        // stored rows keep their saved labels and are not renumbered here.
        firstProcessSettings = HydraulicAutomaticProcessHandler.importSettings(UserSettingsSingleton.getInstance().getHydraulicAutomationOpenConfig());
        if (firstProcessSettings == null) {
            firstProcessSettings = new ArrayList<>();
        } else {
            for (ProcessSetting ps : firstProcessSettings) {
                HydraulicCoilInputView temp = new HydraulicCoilInputView(this, firstRemoveListener);
                temp.setLabelValue(ps.getLabelValue());
                temp.setInputValue(ps.getInputValue());
                // The stored type is passed on through its getValue() result.
                temp.setType(ps.getType().getValue());
                firstProcessContainer.addView(temp);
                firstProcessRows.add(temp);
            }
        }

        secondProcessSettings = HydraulicAutomaticProcessHandler.importSettings(UserSettingsSingleton.getInstance().getHydraulicAutomationCloseConfig());
        if (secondProcessSettings == null) {
            secondProcessSettings = new ArrayList<>();
        } else {
            for (ProcessSetting ps : secondProcessSettings) {
                HydraulicCoilInputView temp = new HydraulicCoilInputView(this, secondRemoveListener);
                temp.setLabelValue(ps.getLabelValue());
                temp.setInputValue(ps.getInputValue());
                temp.setType(ps.getType().getValue());
                secondProcessContainer.addView(temp);
                secondProcessRows.add(temp);
            }
        }
    }

    public final void clearRowHighlights() {

        for (int i = 0; i < rowItems.size(); i++) {
            // Passes -1 rather than a colour, for every row, after refreshValidation finds no
            // clash.
            rowItems.get(i).selectAdapterItem(-1);
        }
    }

    /**
     * The coil grid, the process tab and the tab bar container are all dimmed to half alpha and
     * disabled together, or all restored.
     */
    public final void setPanelsEnabled(boolean enabled) {
        if (enabled) {
            ((ScrollView) findViewById(R.id.hydraulic_coil_grid_scroll)).setAlpha(1f);
            ((ScrollView) findViewById(R.id.hydraulic_coil_grid_scroll)).setEnabled(true);
        } else {
            ((ScrollView) findViewById(R.id.hydraulic_coil_grid_scroll)).setAlpha(0.5f);
            ((ScrollView) findViewById(R.id.hydraulic_coil_grid_scroll)).setEnabled(false);
        }
        ((ScrollView) findViewById(R.id.hydraulic_config_tab2)).setAlpha(enabled ? 1 : 0.5f);
        ((ScrollView) findViewById(R.id.hydraulic_config_tab2)).setEnabled(enabled);
        ((RelativeLayout) findViewById(R.id.foo_tab_layout)).setAlpha(enabled ? 1 : 0.5f);
        ((RelativeLayout) findViewById(R.id.foo_tab_layout)).setEnabled(enabled);
    }

    /**
     * Field initialisers run when the activity object is built, so this listener already exists
     * when initProcessLists hands it to new rows.
     */
    public View.OnClickListener firstRemoveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Takes the clicked view's grandparent as the row, so the remove control must sit
            // exactly two levels inside a HydraulicCoilInputView; the row is then dropped from the
            // list by identity.
            firstProcessContainer.removeView((View) v.getParent().getParent());
            firstProcessRows.remove(v.getParent().getParent());
            renumberRows(firstProcessContainer, firstProcessRows);
        }
    };
    public View.OnClickListener secondRemoveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            secondProcessContainer.removeView((View) v.getParent().getParent());
            secondProcessRows.remove(v.getParent().getParent());
            renumberRows(secondProcessContainer, secondProcessRows);
        }
    };

    public final void renumberRows(LinearLayout container, ArrayList<HydraulicCoilInputView> list) {
        // Rebuilds the container from the list so view order always matches list order.
        container.removeAllViews();
        int i = 0;
        while (i < list.size()) {
            // The pre-increment labels the row at index i with i + 1 and then advances i, so get(i
            // - 1) adds that same row; three rows get labels 1, 2 and 3.
            list.get(i).setLabelValue(++i);
            container.addView(list.get(i - 1));
        }
    }
}
