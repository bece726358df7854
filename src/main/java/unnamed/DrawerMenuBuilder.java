/*
 * Builds the navigation drawer entries from a set of boolean show flags. Each entry is an int[3]
 * of view id, string resource and drawable resource. Entries appear in the fixed order the code
 * checks them. The Jobs entry is added whatever the flags say. Some entries also depend on the BSC
 * configuration, the registration state or the selected GPS source.
 */
package unnamed;

import hu.ralnovik.R;

import hu.ralnovik.compoundcontrols.sectioncontrol.BSCConfigurationSingleton;
import hu.ralnovik.espwifi.BSCVariants;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.ArrayList;

public class DrawerMenuBuilder {

    /**
     * All flags start false by Java default; callers set them before calling buildMenuItems.
     */
    public boolean showRegistration,
            showUpdates,
            showReports,
            showProsolus,
            showCalibration,
            showBscOptions,
            showImport,
            showHelp,
            showFeedback,
            showSettings,
            showExport,
            showSync,
            showLogout,
            showMap,
            showSensors,
            showDemo,
            showAbout,
            showGpsSource;

    public DrawerMenuBuilder() {
        this.showDemo = false;
    }

    /**
     * Returns a new list on each call, so flags changed between calls take effect on the next
     * build.
     */
    public ArrayList<int[]> buildMenuItems() {
        ArrayList<int[]> menuOptions = new ArrayList<>();

        if (showHelp) {
            // Layout of every entry: index 0 view id, index 1 label string, index 2 icon drawable.
            int[] item = new int[3];
            item[0] = R.id.menu_option_configuration_handler;
            item[1] = R.string.trainingmaterials;
            item[2] = R.drawable.training_materials;
            menuOptions.add(item);
        }

        {
            // Added unconditionally, so the list always holds at least this entry.
            int[] item = new int[3];
            item[0] = R.id.menu_option_general_settings;
            item[1] = R.string.jobs;
            item[2] = R.drawable.manage_jobs;
            menuOptions.add(item);
        }

        if (showFeedback) {
            int[] item = new int[3];
            item[0] = R.id.menu_option_overlay;
            item[1] = R.string.support;
            item[2] = R.drawable.feedback;
            menuOptions.add(item);
        }

        if (showSettings) {
            int[] item = new int[3];
            item[0] = R.id.menu_option_gauge_selection;
            item[1] = R.string.settings;
            item[2] = R.drawable.settings;
            menuOptions.add(item);
        }

        if (showSync) {
            int[] item = new int[3];
            item[0] = R.id.menu_option_gps_source;
            item[1] = R.string.sync;
            item[2] = R.drawable.sync;
            menuOptions.add(item);
        }

        if (showLogout) {
            int[] item = new int[3];
            item[0] = R.id.menu_option_size_and_alignment;
            item[1] = R.string.logout;
            item[2] = R.drawable.logout;
            menuOptions.add(item);
        }

        if (showExport) {
            int[] item = new int[3];
            item[0] = R.id.menu_option_antenna_alignment;
            item[1] = R.string.exportjobs;
            item[2] = R.drawable.exportjobs;
            menuOptions.add(item);
        }

        if (showImport) {
            int[] item = new int[3];
            item[0] = R.id.menu_option_section_control;
            item[1] = R.string.importfiles;
            item[2] = R.drawable.importfiles;
            menuOptions.add(item);
        }

        if (showBscOptions) {
            // Needs showBscOptions, an active BSC configuration and one of the five listed
            // variants. Any other variant falls through the switch and adds nothing.
            if (BSCConfigurationSingleton.getInstance().isActive()) {
                BSCVariants variants = BSCConfigurationSingleton.getInstance().getVariants();
                switch (variants) {
                    case BSC:
                    case BSC_PLUS:
                    case BSC_PRESS:
                    case BSC_FLOW:
                    case FLUXX:
                        int[] item = new int[3];
                        item[0] = R.id.menu_option_manual_valve_control;
                        item[1] = R.string.bscoptions;
                        item[2] = R.drawable.bscoptions;
                        menuOptions.add(item);
                        break;
                }
            }
        }

        if (showCalibration) {
            int[] item = new int[3];
            item[0] = R.id.menu_option_as_config;
            item[1] = R.string.calibration;
            item[2] = R.drawable.calibration;
            menuOptions.add(item);
        }

        if (showUpdates) {
            int[] item = new int[3];
            item[0] = R.id.menu_option_tilt_comp_config;
            item[1] = R.string.updates;
            item[2] = R.drawable.fetchupdates;
            menuOptions.add(item);
        }

        if (showProsolus) {
            // the version is queried, but the item is added for every version
            UserSettingsSingleton.getInstance().getVersion();
            int[] item = new int[3];
            item[0] = R.id.menu_option_hydraulic_config;
            item[1] = R.string.prosolusoptions;
            item[2] = R.drawable.prosolusoption;
            menuOptions.add(item);
        }

        if (showReports) {
            int[] item = new int[3];
            item[0] = R.id.menu_option_guidance_modes;
            item[1] = R.string.weatherdata;
            item[2] = R.drawable.weatherdata;
            menuOptions.add(item);
        }

        if (showMap) {
            int[] item = new int[3];
            item[0] = R.id.menu_option_display_option;
            item[1] = R.string.showcompletemap;
            item[2] = R.drawable.map;
            menuOptions.add(item);
        }

        if (showDemo) {
            int[] item = new int[3];
            item[0] = R.id.menu_option_alarms;
            item[1] = R.string.demo;
            item[2] = R.drawable.demo;
            menuOptions.add(item);
        }

        if (showSensors) {
            int[] item = new int[3];
            item[0] = R.id.menu_option_recent_files;
            item[1] = R.string.sensors;
            item[2] = R.drawable.sensor;
            menuOptions.add(item);
        }

        if (showRegistration) {
            // A new helper is created on each build, and the entry is shown only while the helper
            // reports no registration.
            AutosteeringSyncHelper autosteeringSyncHelper = new AutosteeringSyncHelper();
            if (!autosteeringSyncHelper.isRegistered()) {
                int[] item = new int[3];
                item[0] = R.id.menu_option_activate_feature;
                item[1] = R.string.registration;
                item[2] = R.drawable.registration;
                menuOptions.add(item);
            }
        }

        if (showAbout) {
            int[] item = new int[3];
            item[0] = R.id.menu_option_help;
            item[1] = R.string.about;
            item[2] = R.drawable.about;
            menuOptions.add(item);
        }

        if (showGpsSource) {
            // Shown only when the stored GPS source code equals one of two GpsSources codes; any
            // other source hides the entry even if showGpsSource is true.
            if (UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode() || UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_GYROSCOPE_GPS_SOURCE.getCode()) {
                int[] item = new int[3];
                item[0] = R.id.menu_option_dev;
                item[1] = R.string.gpssoursesettings;
                item[2] = R.drawable.gpssources;
                menuOptions.add(item);
            }
        }

        return menuOptions;
    }
}
