package unnamed;

import java.util.ArrayList;

/**
 * Receives the results of the ConfigurationHelper operations: save, delete, export, import,
 * load and listing of the stored configurations.
 */
public interface SettingsListener {

    void onConfigurationSaved(boolean success);
    void onConfigurationImported(boolean success, String message);
    void onConfigurationLoaded(int index, boolean success);
    void onConfigurationDeleted(boolean success, boolean loadFirst);
    void onConfigurationsExported(boolean success, String message);
    void onConfigurationsLoaded(ArrayList<String> configNames);
}
