/*
 * Presents the options screen as a grid of menu entries and routes each tap to the matching
 * settings activity, a dialog, or the recent-files dialog. onResume rebuilds the adapter from the
 * user's menu visibility settings, and one click listener switches on the Integer tag of the
 * tapped view to choose a target. Two entries are refused with a notice while the global state
 * machine reports that navigation is running. The recent-files path asks for confirmation, then
 * shows a DialogFragment that lists log files changed in the last month and can mail or delete
 * them.
 */
package hu.ralnovik.activities;

import hu.ralnovik.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import hu.ralnovik.statemachine.AppStates;
import hu.ralnovik.statemachine.GlobalStateMachine;
import hu.ralnovik.userinterface.OptionsGridView;
import hu.ralnovik.userinterface.OptionsMenuItemAdapter;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;

import unnamed.AlertDialogWrapper;

public class OptionsActivity extends DefaultDialogActivity {

    @Override
    public void onResume() {
        super.onResume();

        // Refreshed on every resume, so a configuration chosen in a child screen shows up when the
        // user comes back here.
        subtitleView.setText(UserSettingsSingleton.getInstance().getRecentlyUsedConfigurationName());

        // The item list is rebuilt on each resume, so changes to menu visibility made in a
        // sub-screen take effect without restarting this activity.
        ArrayList menuItems = UserSettingsSingleton.getInstance().getMenuVisibilityConfig().buildMenuItems();
        OptionsMenuItemAdapter adapter = new OptionsMenuItemAdapter(this, menuItems);
        adapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                AlertDialogWrapper dialog;

                // Relies on the adapter tagging each clickable view with an Integer menu id; a tag
                // that matches no case leaves intent null, so nothing starts.
                switch ((Integer) v.getTag())
                {
                    case R.id.menu_option_general_settings: {
                        intent = new Intent(OptionsActivity.this, GeneralSettingsActivity.class);
                        break;
                    }
                    case R.id.menu_option_gauge_selection: {
                        intent = new Intent(OptionsActivity.this, GaugeSelectionActivity.class);
                        break;
                    }
                    case R.id.menu_option_display_option: {
                        intent = new Intent(OptionsActivity.this, DisplayOptionsActivity.class);
                        break;
                    }
                    case R.id.menu_option_antenna_alignment: {
                        intent = new Intent(OptionsActivity.this, AntennaAlignmentActivity.class);
                        break;
                    }
                    case R.id.menu_option_size_and_alignment: {
                        intent = new Intent(OptionsActivity.this, SizeAndAlignmentActivity.class);
                        break;
                    }
                    case R.id.menu_option_hydraulic_config: {
                        intent = new Intent(OptionsActivity.this, HydraulicConfigActivity.class);
                        break;
                    }
                    case R.id.menu_option_as_config: {
                        intent = new Intent(OptionsActivity.this, AutoSteeringConfigActivity.class);
                        break;
                    }
                    case R.id.menu_option_tilt_comp_config: {
                        intent = new Intent(OptionsActivity.this, TiltCompensationConfigActivity.class);
                        break;
                    }
                    case R.id.menu_option_dev: {
                        // Starts its own activity, so intent stays null and the check at the end
                        // of the listener does nothing for this entry.
                        openDevConfig();

                        break;
                    }
                    case R.id.menu_option_manual_valve_control: {

                        // Not available while navigation is running
                        if (GlobalStateMachine.getInstance().getState() == AppStates.APP_STATE_NAVIGATION_ACTIVITY_STARTED)
                        {

                            // Only a notice is shown here; intent stays null, so no activity
                            // starts while navigation is active.
                            dialog = new AlertDialogWrapper(OptionsActivity.this,
                                    getResources().getString(R.string.app_name),
                                    getResources().getString(R.string.cannot_config_when_ehr_is_active), "");

                            // The only button just cancels the notice; the user stays on the
                            // options screen.
                            dialog.setPositiveListener(new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            dialog.show();
                        }
                        else
                        {
                            intent = new Intent(OptionsActivity.this, ManualValveControlActivity.class);
                        }


                        break;
                    }
                    case R.id.menu_option_alarms: {
                        intent = new Intent(OptionsActivity.this, AlarmsActivity.class);
                        break;
                    }
                    case R.id.menu_option_section_control: {
                        intent = new Intent(OptionsActivity.this, SectionControlActivity2.class);
                        break;
                    }
                    case R.id.menu_option_guidance_modes: {
                        intent = new Intent(OptionsActivity.this, GuidanceModesActivity.class);
                        break;
                    }
                    case R.id.menu_option_overlay: {
                        intent = new Intent(OptionsActivity.this, OverlayActivity.class);
                        break;
                    }
                    case R.id.menu_option_configuration_handler: {

                        // Not available while navigation is running
                        if (GlobalStateMachine.getInstance().getState() == AppStates.APP_STATE_NAVIGATION_ACTIVITY_STARTED)
                        {

                            // Same guard as manual valve control: configuration loading is refused
                            // while navigation is running.
                            dialog = new AlertDialogWrapper(OptionsActivity.this,
                                    getResources().getString(R.string.app_name),
                                    getResources().getString(R.string.cannot_config_when_ehr_is_active), "");

                            dialog.setPositiveListener(new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                            dialog.show();
                        }
                        else
                        {
                            intent = new Intent(OptionsActivity.this, ConfigurationHandlerActivity.class);
                        }


                        break;
                    }
                    case R.id.menu_option_gps_source: {
                        intent = new Intent(OptionsActivity.this, GpsSourceSelectionActivity.class);
                        break;
                    }
                    case R.id.menu_option_recent_files: {
                        // A confirmation step comes first; the file list is built only after the
                        // user accepts.
                        dialog = new AlertDialogWrapper(OptionsActivity.this,
                                getResources().getString(R.string.really_want_to_see_recent_files),
                                getResources().getString(R.string.yes));

                        dialog.setPositiveListener(new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The confirmation is closed before the fragment is shown, so the
                                // two dialogs are never on screen together.
                                dialog.dismiss();
                                RecentFilesDialogFragment recentFilesDialog = new RecentFilesDialogFragment();
                                // Shown through the fragment manager, so the dialog is recreated
                                // from onCreateDialog after a configuration change.
                                recentFilesDialog.show(getSupportFragmentManager(), "dialog");
                            }
                        });

                        dialog.show();
                        break;
                    }
                    case R.id.menu_option_help: {
                        intent = new Intent(OptionsActivity.this, HelpAndAboutActivity.class);
                        break;
                    }
                    case R.id.menu_option_activate_feature: {
                        intent = new Intent(OptionsActivity.this, FeatureLicensingActivity.class);
                        break;
                    }
                }

                // Cases that show a dialog, and unmatched tags, leave intent null; only the plain
                // navigation cases reach startActivity.
                if (intent != null)
                    OptionsActivity.this.startActivity(intent);
            }
        });

        // The adapter is replaced on each resume, so the grid always shows the freshly built item
        // list.
        OptionsGridView optionsGrid = findViewById(R.id.layout_options_grid);
        optionsGrid.setAdapter(adapter);
    }

    @Override
    public void setupContent() {
        // Inflates the options layout into the container that DefaultDialogActivity provides;
        // onResume later finds the grid inside it.
        titleView.setText(R.string.options);
        contentContainer.addView(View.inflate(this, R.layout.options, null));

        subtitleView.setText(UserSettingsSingleton.getInstance().getRecentlyUsedConfigurationName());
        // The subtitle is visible from the start because the configuration name is part of this
        // screen.
        subtitleView.setVisibility(View.VISIBLE);
    }

    /**
     * Accepts only regular files whose last modification falls within one calendar month before
     * now; directories are always rejected.
     */
    public static FileFilter recentFilesFilter = new FileFilter() {

        @Override
        public boolean accept(File pathname) {

            if (!pathname.isFile())
                return false;

            // The cutoff is recomputed for every file checked; Calendar clamps the day, so on 31
            // March the cutoff becomes the last day of February at the same time of day.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, -1);

            // A file modified exactly at the cutoff is still accepted, because only strictly older
            // times are rejected.
            if (pathname.lastModified() < calendar.getTimeInMillis())
                return false;

            return true;
        }
    };

    /**
     * Opens the advanced autosteering configuration directly once it has been unlocked, and
     * otherwise routes through PasswordActivity, which sets that flag on success.
     */
    public final void openDevConfig() {

        Intent intent;

        if (UserSettingsSingleton.getInstance().isAutosteeringAdvancedConfigEnabled()) {
            intent = new Intent(OptionsActivity.this, AutoSteeringDevConfigActivity.class);
        } else {
            intent = new Intent(OptionsActivity.this, PasswordActivity.class);
        }

        OptionsActivity.this.startActivity(intent);
    }

    /**
     * Static and public so the fragment manager can recreate it without a reference to the
     * enclosing activity; it reads everything it needs from the settings singleton.
     */
    public static class RecentFilesDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            String logsPath = UserSettingsSingleton.getInstance().getLogFilesPath();

            File logsFolder = new File(logsPath);

            // listFiles returns null when the path is not a readable directory; an existing folder
            // with no recent files gives an empty array and still takes the list branch.
            final File[] files = logsFolder.listFiles(recentFilesFilter);

            if (files != null)
            {
                // Sorts newest first: comparing l2 with l1 reverses the natural order, so a file
                // modified at time 200 comes before one modified at 100.
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        Long l1 = o1.lastModified();
                        Long l2 = o2.lastModified();
                        return l2.compareTo(l1);
                    }
                });

                // Names are taken from the sorted array, so index i in the dialog list and
                // files[i] always refer to the same file.
                String[] list = new String[files.length];

                for(int i = 0; i < files.length; i++) {
                    list[i] = files[i].getName();
                }

                // Holds the checked files in the order they were checked; the Send and Delete
                // handlers read the dialog state only through this list and the files array.
                final ArrayList<File> selectedFiles = new ArrayList<>();

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                        R.style.AlertDialogTheme);
                builder.setTitle(getResources().getString(R.string.select_file))
                        .setMultiChoiceItems(list, null,
                                new DialogInterface.OnMultiChoiceClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which,
                                                        boolean isChecked) {
                                        if (isChecked) {
                                            // which is the list position, valid as an index into
                                            // files because both come from the same sorted array.
                                            selectedFiles.add(files[which]);
                                        } else if (selectedFiles.contains(files[which])) {
                                            selectedFiles.remove(files[which]);
                                        }
                                    }
                                })
                        // Set the action buttons
                        .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                // This local list of content URIs shadows the outer files array
                                // inside this handler.
                                ArrayList<Uri> files = new ArrayList<>();


                                for (File file : selectedFiles) {
                                    // Each file is exposed through the app's FileProvider under
                                    // the authority package name plus ".provider", so the
                                    // receiving app gets a content URI instead of a raw file path.
                                    Uri fileUri = FileProvider.getUriForFile(getContext(),
                                            getContext().getPackageName() + ".provider", file);
                                    files.add(fileUri);
                                }

                                // ACTION_SEND_MULTIPLE with the email MIME type carries several
                                // attachments; if nothing was checked, the stream list is empty.
                                Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                                emailIntent.setType("vnd.android.cursor.dir/email");
                                // The recipient address is fixed in code; the user can still edit
                                // it in the mail app.
                                String to[] = {"info@vendor.example"};
                                emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);

                                // let the receiving app read the attachments
                                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                // the mail subject
                                emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                                        getResources().getString(R.string.diag_files_mail_subject));
                                // A chooser lets the user pick the mail app each time instead of
                                // using a stored default.
                                RecentFilesDialogFragment.this
                                        .startActivity(Intent.createChooser(emailIntent,
                                        getResources().getString(R.string.send_email)));
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            // Empty on purpose: tapping an AlertDialog button dismisses the dialog
                            // on its own.
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        })
                        .setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // A second dialog asks for confirmation before any file is
                                // removed; the list dialog is already dismissed by its own button
                                // at this point.
                                final AlertDialogWrapper confirmDialog = new AlertDialogWrapper(getActivity(),
                                        getResources().getString(R.string.verification),
                                        getResources().getString(R.string.confirm_deleting_of_recent_files),
                                        getResources().getString(R.string.no));
                                confirmDialog.setPositiveListener(
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {

                                                // deletes every listed file, not only the selected ones
                                                for (int i = 0; i < files.length; i++) {
                                                    files[i].delete();
                                                }
                                            }
                                        });

                                confirmDialog.setNegativeListener(
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                // Declining only closes the confirmation; no file is
                                                // touched.
                                                confirmDialog.dismissDialog();
                                            }
                                        });

                                confirmDialog.show();
                            }
                        });
                // Create the AlertDialog object and return it
                return builder.create();
            }
            else
            {
                // Reached only when the log folder could not be listed, so the dialog shows a
                // message and one button instead of a file list.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.diag_files_mail_subject))
                        .setMessage(getResources().getString(R.string.no_recent_files))
                        // Set the action buttons
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                // Create the AlertDialog object and return it
                return builder.create();
            }


        }
    }
}
