/*
 * Activity dialog that lists the stored configurations and lets the user load, create, delete,
 * export and import them. Each button handler set up in onCreate sends a request to a
 * ConfigurationHelper, and the helper reports back through configListener, whose callbacks show
 * result dialogs and rebuild the list. The handlers share selectedIndex (-1 means no row chosen),
 * which is written by list clicks, refreshConfigList and delete results. Two flags carry intent
 * across callbacks: finishAfterLoad closes the activity after a user-started load, and
 * loadFirstAfterDelete defers loading entry 0 until the list has been reloaded after a deletion.
 */
package hu.ralnovik.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import hu.ralnovik.R;
import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.compoundcontrols.SimpleButtonWithIcon;
import hu.ralnovik.configurations.ConfigurationHelper;
import hu.ralnovik.file.PathUtil;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;

import unnamed.AlertDialogWrapper;
import unnamed.SettingsListener;
import unnamed.CustomDialog;

public class ConfigurationHandlerActivity extends DefaultDialogActivity {
    // Variables
    public ConfigurationHelper configHelper;

    public ListView configListView;
    public Button   loadButton;
    public Button   closeButton;
    public SimpleButtonWithIcon newConfigButton;
    public SimpleButtonWithIcon deleteButton;
    public SimpleButtonWithIcon showPanelButton;
    public LinearLayout hiddenPanel;
    public SimpleButtonWithIcon exportButton;
    public SimpleButtonWithIcon importButton;
    public ProgressDialog loadingDialog;
    /**
     * File name of the recently used configuration, read in refreshConfigList to find its row in
     * the list.
     */
    public String selectedConfigName;

    /**
     * Set by a successful delete that asks for the first entry to be loaded; consumed and cleared
     * in onConfigurationsLoaded.
     */
    public boolean loadFirstAfterDelete = false;
    /**
     * Only the Load button sets this, so loads started in other ways leave the activity open on
     * success.
     */
    public boolean finishAfterLoad = false;
    /**
     * Row position in configListView; -1 means nothing selected and makes ensureConfigSelected
     * refuse Load and Delete.
     */
    public int selectedIndex = -1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one the import button passes to startActivityForResult for
        // FileImportActivity.
        if(resultCode == RESULT_OK && requestCode == 1) {
            String filePath = data.getStringExtra("FILE_PATH");
            // An empty path means no file was picked, so nothing is imported.
            if(filePath.isEmpty()) {
                return;
            }
            Uri fileUri = Uri.parse(filePath);
            String fullPath = fileUri.getPath();
            // getPath() from the URI is kept as the fallback if PathUtil cannot resolve the real
            // path and throws.
            try {
                fullPath = PathUtil.getPath(this, fileUri);
            } catch (URISyntaxException e) {
                FileLog.w("ConfigHandlerActivity", "import file path error. URISyntaxException: " + e.getMessage());
                e.printStackTrace();
            }
            // The configuration name is the text between the last separator and ".mgconf"; for
            // "/storage/Documents/home.mgconf" this gives "home".
            String fileName = fullPath.substring(fullPath.lastIndexOf(File.separator)+1, fullPath.lastIndexOf(".mgconf"));
            // The helper gets the original URI plus the bare name; the outcome arrives in
            // onConfigurationImported.
            configHelper.importConfiguration(fileUri, fileName);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configHelper = new ConfigurationHelper(configListener);
        configListView = findViewById(R.id.configurationsList);

        loadButton = findViewById(R.id.configHandlerLoad);
        loadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ensureConfigSelected() == true) {
                    // Tells onConfigurationLoaded to finish the activity once this load succeeds.
                    finishAfterLoad = true;
                    // Show loading dialog
                    loadingDialog = new ProgressDialog(ConfigurationHandlerActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
                    loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    // Not cancelable, so the spinner stays until onConfigurationLoaded dismisses
                    // it.
                    loadingDialog.setCancelable(false);
                    loadingDialog.setMessage("Config loading");
                    loadingDialog.show();

                    // Send load request
                    configHelper.loadConfiguration(selectedIndex);
                }
            }
        });
        closeButton= findViewById(R.id.configHandlerClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        newConfigButton = findViewById(R.id.configHandlerNewButton);
        newConfigButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CustomDialog.InputDialog inputDialog = new CustomDialog.InputDialog(ConfigurationHandlerActivity.this);
                inputDialog.setInputType(InputType.TYPE_CLASS_TEXT);
                inputDialog.setHeaderText(getResources().getString(R.string.alertadd_title));
                inputDialog.setSubtitle(getResources().getString(R.string.alertadd_hint));
                inputDialog.setPositiveButtonText(getResources().getString(R.string.dialogbutton_pos));
                inputDialog.setNegativeButtonText(getResources().getString(R.string.dialogbutton_neg));
                inputDialog.setListener(new CustomDialog.InputDialog.ButtonCallback() {
                    @Override
                    public void onPositive() {
                        // An empty entry leaves the dialog open and creates nothing; only a
                        // non-empty name reaches createConfiguration and closes it.
                        String newName = inputDialog.inputView.getText().toString();
                        // Check if entered anything
                        if(newName.isEmpty() == false) {
                            configHelper.createConfiguration(newName);
                            inputDialog.dismiss();
                        }
                    }
                    // The input dialog has no neutral action.
                    @Override
                    public void onNeutral() {
                    }
                    @Override
                    public void onNegative() {
                        inputDialog.dismiss();
                    }
                });
                inputDialog.show();
            }
        });
        deleteButton = findViewById(R.id.configHandlerDeleteButton);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ensureConfigSelected() == true) {
                    // With more than one configuration the user confirms a real delete; with one
                    // or none the dialog only informs and deletes nothing.
                    final AlertDialogWrapper dialog;
                    // If only one configuration, show a different dialog
                    if(configListView.getAdapter().getCount() > 1) {
                        dialog = new AlertDialogWrapper(ConfigurationHandlerActivity.this,
                                getResources().getString(R.string.confighandler_configdeletecontent),
                                getResources().getString(R.string.dialogbutton_pos),
                                getResources().getString(R.string.dialogbutton_neg));
                        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Deletes by list position; the result comes back through
                                // onConfigurationDeleted, which resets the selection.
                                configHelper.deleteConfiguration(selectedIndex);
                                dialog.dismissDialog();
                            }
                        });
                        dialog.setNegativeListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialog.dismissDialog();
                            }
                        });
                    } else {
                        // One-button info dialog: its only listener dismisses it, so the last
                        // configuration cannot be removed here.
                        dialog = new AlertDialogWrapper(ConfigurationHandlerActivity.this,
                                getResources().getString(R.string.confighandler_configdeletecontentone),
                                getResources().getString(R.string.dialogbutton_pos));
                        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialog.dismissDialog();
                            }
                        });
                    }
                    dialog.show();
                }
            }
        });
        hiddenPanel = findViewById(R.id.configHandlerHiddenPanel);
        showPanelButton = findViewById(R.id.configHandlerPanelButton);
        showPanelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Revealing the panel also hides its own button; nothing in this class hides the
                // panel again.
                hiddenPanel.setVisibility(View.VISIBLE);
                showPanelButton.setVisibility(View.GONE);
            }
        });
        exportButton = findViewById(R.id.configHandlerExportButton);
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialogWrapper dialog = new AlertDialogWrapper(ConfigurationHandlerActivity.this,
                        getResources().getString(R.string.dialogcontent_exportconfig),
                        getResources().getString(R.string.dialogbutton_pos),
                        getResources().getString(R.string.dialogbutton_neg));
                dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The setting names a folder relative to the public Documents directory; a
                        // value of "Backups" gives <Documents>/Backups.
                        String defaultImportPath = UserSettingsSingleton.getInstance().getDefaultExportFolder();
                        File exportFolderPath =
                                new File(Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DOCUMENTS), defaultImportPath);
                        Uri newUri = Uri.fromFile(exportFolderPath);
                        // Both the absolute path and a file URI for the same folder are passed;
                        // the result arrives in onConfigurationsExported.
                        configHelper.exportConfigurations(exportFolderPath.getAbsolutePath(), newUri);
                    }
                });
                dialog.setNegativeListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog.dismissDialog();
                    }
                });
                dialog.show();
            }
        });
        importButton = findViewById(R.id.configHandlerImportButton);
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extension filter is passed as an extra; the chosen file comes back in
                // onActivityResult under request code 1.
                Intent intent = new Intent(BaseApplication.getAppContext(), FileImportActivity.class);
                intent.putExtra("EXTENSION", ".mgconf");
                startActivityForResult(intent, 1);
            }
        });
        // Static call made at the end of every onCreate, after all handlers are wired.
        ConfigurationHelper.saveConfig();
    }
    @Override
    public void setupContent() {
        // The views that onCreate looks up by id come from the layout added to contentContainer
        // here.
        titleView.setText(R.string.title_config);
        View contentLayout = View.inflate(this, R.layout.ongoing_configuration_layout, null);
        contentContainer.addView(contentLayout);
        // Shows the recently used configuration's display name; onConfigurationLoaded rewrites it
        // after each successful load.
        subtitleView.setText(UserSettingsSingleton.getInstance().getRecentlyUsedConfigurationName());
        subtitleView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true when a row is selected; otherwise shows a one-button alert and returns false,
     * so callers simply skip their action.
     */
    public final boolean ensureConfigSelected() {
        if(selectedIndex == -1) {
            final AlertDialogWrapper nonSelectedDialog = new AlertDialogWrapper(ConfigurationHandlerActivity.this,
                    getResources().getString(R.string.confighandler_noconfigselected),
                    getResources().getString(R.string.dialogbutton_pos));
            nonSelectedDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    nonSelectedDialog.dismissDialog();
                }
            });
            nonSelectedDialog.show();
            return false;
        }
        return true;
    }
    /**
     * Field initializer, so the listener already exists when onCreate hands it to the
     * ConfigurationHelper constructor.
     */
    public SettingsListener configListener = new SettingsListener() {
        @Override
        public void onConfigurationDeleted(boolean success, boolean loadFirst) {
            FileLog.i("ConfigHandlerActivity", "ConfigurationEventListener - configurationDeleted: " + success);
            // Starts as the failure text and is replaced only when the delete succeeded.
            String alertText = getResources().getString(R.string.filemanager_asyncfailure);
            if(success == true) {
                // Refresh the list and clear out selection
                configHelper.refreshConfigurations();
                configListView.setItemChecked(selectedIndex, false);
                selectedIndex = -1;

                alertText = getResources().getString(R.string.filemanager_asyncsuccess);
                // The load of entry 0 is deferred to onConfigurationsLoaded, so index 0 refers to
                // the list as it stands after the delete.
                if(loadFirst == true) {
                    loadFirstAfterDelete = true;
                }
            }
            final AlertDialogWrapper dialog = new AlertDialogWrapper(ConfigurationHandlerActivity.this, alertText, getResources().getString(R.string.dialogbutton_pos));
            dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialog.dismissDialog();
                }
            });
            dialog.show();
        }
        @Override
        public void onConfigurationSaved(boolean success) {
            FileLog.i("ConfigHandlerActivity", "ConfigurationEventListener - configurationSaved: " + success);
            configHelper.refreshConfigurations();
        }
        @Override
        public void onConfigurationsExported(boolean success, String message) {
            // On success the helper's message goes on a second line; on failure only the failure
            // text is shown and the message is dropped.
            String alertText = getResources().getString(R.string.importexport_exportsuccess) + "\n" + message;
            if(success == false) {
                alertText = getResources().getString(R.string.importexport_exportfailure);
            }
            final AlertDialogWrapper dialog = new AlertDialogWrapper(ConfigurationHandlerActivity.this, alertText, getResources().getString(R.string.dialogbutton_pos));
            dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialog.dismissDialog();
                }
            });
            dialog.show();
        }
        @Override
        public void onConfigurationImported(boolean success, String message) {
            // The message parameter is not shown for imports; only success or failure text
            // appears.
            String alertText = getResources().getString(R.string.importexport_importsuccess);
            if(success == false) {
                alertText = getResources().getString(R.string.importexport_importfailure);
            }
            final AlertDialogWrapper dialog = new AlertDialogWrapper(ConfigurationHandlerActivity.this, alertText, getResources().getString(R.string.dialogbutton_pos));
            dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialog.dismissDialog();
                }
            });
            dialog.show();
            // Reloads the list so an imported configuration appears.
            configHelper.refreshConfigurations();
        }
        @Override
        public void onConfigurationLoaded(int index, boolean success) {
            FileLog.i("ConfigHandlerActivity", "ConfigurationEventListener - configurationLoaded");
            // Dismiss loading dialog if showing
            if(loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // Failure, we have to show something
            if(success == false) {
                // On failure the user sees an alert and the method returns early, so the subtitle
                // and list keep their previous state.
                final AlertDialogWrapper dialog = new AlertDialogWrapper(ConfigurationHandlerActivity.this,
                        getResources().getString(R.string.confighandler_loadfailure),
                        getResources().getString(R.string.dialogbutton_pos));
                dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                dialog.show();
                return;
            } else if (success == true && finishAfterLoad == true) {
                finishAfterLoad = false;
                finish();
            }
            // Refresh UI
            subtitleView.setText(UserSettingsSingleton.getInstance().getRecentlyUsedConfigurationName());
            refreshConfigList();
        }
        @Override
        public void onConfigurationsLoaded(ArrayList<String> configNames) {
            FileLog.i("ConfigHandlerActivity", "ConfigurationEventListener - configurationsLoaded");
            // Rebuild the list first, then, if a delete asked for it, load entry 0 once and clear
            // the flag so later reloads do not repeat it.
            refreshConfigList();

            if(loadFirstAfterDelete == true) {
                configHelper.loadConfiguration(0);
                loadFirstAfterDelete = false;
            }
        }
    };
    /**
     * Rebuilds the adapter from the helper's names, showing the recently used configuration under
     * its display name and selecting it. For names ["work", "home"], file name "home" and display
     * name "Home", indexOf gives 1, row 1 shows "Home" and selectedIndex becomes 1.
     */
    public final void refreshConfigList() {
        // Get the list of configurations
        ArrayList<String> configurationsList = configHelper.getConfigurationNames();
        String actualUserSettingsName = UserSettingsSingleton.getInstance().getRecentlyUsedConfigurationName();
        selectedConfigName = UserSettingsSingleton.getInstance().getRecentlyUsedConfigurationFileName();

        // Change name in the list
        int configIndex = configurationsList.indexOf(selectedConfigName);
        // When the recently used file is not in the list, selectedIndex keeps whatever value it
        // had before.
        if(configIndex != -1) {
            selectedIndex = configIndex;
            // indexOf matched the whole entry, so replace turns that entry into the display name.
            configurationsList.set(configIndex, configurationsList.get(configIndex).replace(selectedConfigName, actualUserSettingsName));
        }

        // Make it visible
        ArrayAdapter listAdapter = new ArrayAdapter<>(this, R.layout.multi_choice_list_row, configurationsList);
        // A fresh adapter and click listener are attached on every refresh; clicks only record the
        // position, and the previous selectedIndex is re-checked afterwards.
        configListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        configListView.setAdapter(listAdapter);
        configListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
            }
        });
        // If something was selected before, select it again
        configListView.setItemChecked(selectedIndex, true);
    }
}
