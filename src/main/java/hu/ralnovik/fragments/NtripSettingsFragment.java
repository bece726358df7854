package hu.ralnovik.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import hu.ralnovik.R;
import hu.ralnovik.ntrip.NTRIPService;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import unnamed.CheckedArrayAdapter;

/**
 * Edits the NTRIP caster address, port, user, password and mountpoint. The mountpoint can be typed
 * or picked from the caster's source table, and the connection can be tested. Nothing is stored
 * until saveSettings.
 */
public class NtripSettingsFragment extends Fragment {

    public View rootView;
    public EditText serverEdit;
    public EditText portEdit;
    public EditText userEdit;
    public EditText passwordEdit;
    public EditText mountpointEdit;
    public Spinner mountpointSpinner;
    public TextView testResultView;

    /**
     * When set, the mountpoint list is read from the caster as soon as the view is created.
     */
    public boolean loadMountpointsOnStart = false;

    public String[] mountpoints = new String[0];
    /** 1 where the mountpoint of the same index needs authentication, else 0. */
    public Integer[] mountpointAuthFlags = new Integer[0];

    /** The list position the spinner shows without the user picking it. */
    private int shownMountpointPosition = 0;

    public NtripSettingsFragment() {
    }

    public NtripSettingsFragment(boolean loadMountpointsOnStart) {
        this.loadMountpointsOnStart = loadMountpointsOnStart;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ntrip_settings, container, false);

        serverEdit = rootView.findViewById(R.id.ntrip_server_edit);
        portEdit = rootView.findViewById(R.id.ntrip_port_edit);
        userEdit = rootView.findViewById(R.id.ntrip_user_edit);
        passwordEdit = rootView.findViewById(R.id.ntrip_password_edit);
        mountpointEdit = rootView.findViewById(R.id.ntrip_mountpoint_edit);
        mountpointSpinner = rootView.findViewById(R.id.ntrip_mountpoint_spinner);
        testResultView = rootView.findViewById(R.id.ntrip_test_result);

        serverEdit.setText(UserSettingsSingleton.getInstance().getNtripServerIp());
        portEdit.setText(String.valueOf(UserSettingsSingleton.getInstance().getNtripServerPort()));
        userEdit.setText(UserSettingsSingleton.getInstance().getNtripUsername());
        passwordEdit.setText(UserSettingsSingleton.getInstance().getNtripPassword());
        mountpointEdit.setText(UserSettingsSingleton.getInstance().getNtripMountpoint());

        // Picking a mountpoint from the list puts its name into the mountpoint field.
        mountpointSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == shownMountpointPosition) {
                    return;
                }
                shownMountpointPosition = position;
                if (position < mountpoints.length) {
                    mountpointEdit.setText(mountpoints[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ((Button) rootView.findViewById(R.id.ntrip_load_mountpoints_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMountpoints();
            }
        });

        ((Button) rootView.findViewById(R.id.ntrip_test_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testResultView.setText("");
                NTRIPService.testConnection(NtripSettingsFragment.this).execute(serverEdit.getText().toString().trim(),
                        getPort(), mountpointEdit.getText().toString().trim(), userEdit.getText().toString(),
                        passwordEdit.getText().toString());
            }
        });

        if (loadMountpointsOnStart) {
            loadMountpoints();
        }
        return rootView;
    }

    /**
     * Reads the source table of the caster in the server and port fields; the result comes back
     * through setMountpointAdapter, setMountpoints and setMountpointAuthFlags.
     */
    public void loadMountpoints() {
        NTRIPService.loadMountPointsTask(this).execute(serverEdit.getText().toString().trim(), getPort());
    }

    /**
     * The port in the port field, or the stored port when the field holds no number.
     */
    public Integer getPort() {
        try {
            return Integer.valueOf(portEdit.getText().toString().trim());
        } catch (NumberFormatException e) {
            return UserSettingsSingleton.getInstance().getNtripServerPort();
        }
    }

    public void setMountpointAdapter(CheckedArrayAdapter<String> adapter) {
        shownMountpointPosition = 0;
        mountpointSpinner.setAdapter(adapter);
    }

    /**
     * Also selects the mountpoint of the mountpoint field when the list holds it.
     */
    public void setMountpoints(String[] mountpoints) {
        this.mountpoints = mountpoints;
        String current = mountpointEdit.getText().toString().trim();
        for (int i = 0; i < mountpoints.length; i++) {
            if (mountpoints[i].equals(current)) {
                shownMountpointPosition = i;
                mountpointSpinner.setSelection(i);
                break;
            }
        }
    }

    public void setMountpointAuthFlags(Integer[] mountpointAuthFlags) {
        this.mountpointAuthFlags = mountpointAuthFlags;
    }

    public void showConnectionTestResult(String result) {
        testResultView.setText(result);
    }

    /**
     * Stores the fields; does nothing before the view exists.
     */
    public void saveSettings() {
        if (rootView == null) {
            return;
        }
        UserSettingsSingleton.getInstance().setNtripServerIp(serverEdit.getText().toString().trim());
        UserSettingsSingleton.getInstance().setNtripServerPort(getPort());
        UserSettingsSingleton.getInstance().setNtripUsername(userEdit.getText().toString());
        UserSettingsSingleton.getInstance().setNtripPassword(passwordEdit.getText().toString());
        UserSettingsSingleton.getInstance().setNtripMountpoint(mountpointEdit.getText().toString().trim());
    }

    /**
     * A running service is restarted so that it connects with the stored settings.
     */
    public void restartServiceIfRunning() {
        if (NTRIPService.isRunning() && getActivity() != null) {
            NTRIPService.restart(getActivity().getApplicationContext(), "");
        }
    }
}
