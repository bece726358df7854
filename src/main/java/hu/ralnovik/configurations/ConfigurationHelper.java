/*
 * Manages named settings configurations kept as ".mgconf" text files in a Configurations folder
 * under the app's external files directory. writeSettingsToFile turns the SharedPreferences held
 * by UserSettingsSingleton into one typed line per key. readSettingsFromFile parses such lines
 * back and hands them to importSettings. The instance methods run this file work off the main
 * thread and report each outcome to the SettingsListener through mainHandler. The shared
 * configPaths and configNames lists are filled only by refreshConfigurations or
 * loadConfigurationFileList. deleteConfiguration and loadConfiguration resolve their index against
 * these lists.
 */
package hu.ralnovik.configurations;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.RgbColor;
import unnamed.SettingsListener;

public class ConfigurationHelper {

    /**
     * Receives every result callback, always on the main thread because each one is posted through
     * mainHandler.
     */
    public final SettingsListener listener;
    public final Handler mainHandler;
    /**
     * Only refreshConfigurations uses this single-thread executor, so overlapping refreshes run
     * one after another; the other operations each start their own Thread.
     */
    public final ExecutorService executor;



    public ConfigurationHelper(SettingsListener listener) {
        this.listener = listener;
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());

        FileLog.i("ConfigurationHelper", "Configuration files directory: " + getConfigurationsDirPath());

        // The list loads asynchronously, so configPaths and configNames stay null until
        // onConfigurationsLoaded is delivered. Index-based calls must wait for it.
        refreshConfigurations();
    }



    /**
     * These two lists run in parallel: the same index names and locates the same file. Both are
     * replaced whole, never changed in place, and are null until the first scan completes.
     */
    public List<String> configPaths;
    public ArrayList<String> configNames;

    /**
     * Replaces the listed accented letters with plain ASCII and spaces with hyphens, so "Ősz búza"
     * becomes "Osz-buza". Every other character passes through unchanged.
     */
    public static String convertHunString(String text) {

        text = text.replace("é", "e");
        text = text.replace("á", "a");
        text = text.replace("ű", "u");
        text = text.replace("ú", "u");
        text = text.replace("ü", "u");
        text = text.replace("ő", "o");
        text = text.replace("ö", "o");
        text = text.replace("ó", "o");
        text = text.replace("í", "i");

        text = text.replace("Á", "A");
        text = text.replace("Ű", "U");
        text = text.replace("Ú", "U");
        text = text.replace("Ü", "U");
        text = text.replace("Ő", "O");
        text = text.replace("Ö", "O");
        text = text.replace("Ó", "O");
        text = text.replace("Í", "I");

        text = text.replace(" ", "-");

        return text;
    }


    /**
     * Accepts two line shapes. "name||type||value" is split at the first and the last "||", so
     * "speed||f||12.500000" gives ("speed", "f", "12.500000"). "name: value" takes the value from
     * two characters after the colon, so "mode: on" gives ("mode", "", "on"). Lines that match
     * neither shape are skipped. All lines are parsed before anything is imported. A line with a
     * single "||", or a line ending in ":", makes substring throw, so the method returns false and
     * imports nothing.
     */
    public static boolean readSettingsFromFile(Uri uriFile) {

        BaseApplication.getAppContext().getContentResolver();

        try (InputStream inputStream = BaseApplication.getAppContext().getContentResolver().openInputStream(uriFile);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            ArrayList<RgbColor<String, String, String>> settings = new ArrayList<>();

            String line;
            while ((line = reader.readLine()) != null) {

                // ha nem üres a line
                if (!line.isEmpty()) {

                    // This check comes before the colon check, so a typed line whose value
                    // contains ":" is still parsed as typed.
                    if (line.contains("||")) {
                        int indexFirst = line.indexOf("||");
                        int indexSec = line.lastIndexOf("||");

                        String name = line.substring(0, indexFirst);
                        String type = line.substring(indexFirst + 2, indexSec);
                        String value = line.substring(indexSec + 2);

                        settings.add(new RgbColor<>(name, type, value));
                    } else if (line.contains(":")) {
                        int indexFirst = line.indexOf(":");

                        String name = line.substring(0, indexFirst);
                        String value = line.substring(indexFirst + 2);

                        settings.add(new RgbColor<>(name, "", value));
                    }

                }
            }

            // RgbColor serves here only as a three-part holder of name, type and value.
            UserSettingsSingleton.getInstance().importSettings(settings);

            FileLog.i("ConfigurationHelper", "readSettingsFromFile - done. Settings imported to UserSettingsSingleton. Configurations Name: " + UserSettingsSingleton.getInstance().getRecentlyUsedConfigurationName());

            return true;

        } catch (Exception e) {
            FileLog.w("ConfigurationHelper", "readSettingsFromFile exception - message: " + e.getMessage());
            e.printStackTrace();
            return false;
        }

    }



    /**
     * Writes the current preferences under the given name. As a side effect it makes that name the
     * recently used configuration, and the listener then gets the result on the main thread.
     */
    public void createConfiguration(String configurationsName) {
        new Thread(() -> {

            boolean success = writeSettingsToFile(getConfigurationsDirPath(), configurationsName);

            mainHandler.post(() -> {
                listener.onConfigurationSaved(success);
            });
        }).start();
    }



    /**
     * The path and name are looked up on the calling thread, so id must index the current lists.
     * Before the first load the lists are null, and this line throws.
     */
    public void deleteConfiguration(int id) {

        String confPathToRemove = configPaths.get(id);

        // Get the currently selected configuration
        String currentConfiguration = UserSettingsSingleton.getInstance().getRecentlyUsedConfigurationName();

        // Check if the deleted configuration is the selected one
        boolean selected = configNames.get(id).equals(currentConfiguration);

        new Thread(() -> {
            boolean success = false;

            File f = new File(confPathToRemove);
            if (f.exists()) {
                // A file that is already missing reports failure.
                success = f.delete();
            }

            boolean finalSuccess = success;
            mainHandler.post(() -> {
                listener.onConfigurationDeleted(finalSuccess, selected);
            });
        }).start();
    }

    public static String getConfigurationsDirPath() {
        // Only builds the path. The folder itself is created by collectConfigurationFiles or
        // writeSettingsToFile.
        return BaseApplication.getAppContext().getExternalFilesDir(null).getAbsolutePath() + "/Configurations";
    }

    /**
     * Overwrites the recently used configuration's file with the current preferences. The result
     * goes only to the log.
     */
    public static void saveConfig() {
        saveConfig(UserSettingsSingleton.getInstance().getRecentlyUsedConfigurationName());
    }

    public static void saveConfig(String configName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = writeSettingsToFile(getConfigurationsDirPath(), configName);
                FileLog.i("ConfigurationHelper", "saveConfig - save config - " + configName + " - success: " + success);
            }
        }).start();
    }

    /**
     * The file name is built in two steps: convertHunString, then URL encoding. "Ősz búza" becomes
     * "Osz-buza.mgconf", and characters such as "/" are percent-encoded, so a name cannot reach
     * into a subfolder.
     */
    public static boolean writeSettingsToFile(String dirPath, String configName) {

        SharedPreferences sharedPreferences = UserSettingsSingleton.getInstance().getSharedPreferences();

        // Encode the config name for safe file naming
        String encodedConfigName = URLEncoder.encode(convertHunString(configName));
        String configFileName = encodedConfigName + ".mgconf";
        // The recently used configuration is set before the write, so it is updated even when the
        // write later fails.
        UserSettingsSingleton.getInstance().setRecentlyUsedConfiguration(configName, encodedConfigName);

        try {
            // Create directory if it doesn't exist
            File configDir = new File(dirPath);
            if (!configDir.exists() && !configDir.mkdirs()) {
                FileLog.w("ConfigurationHelper", "writeSettingsToFile - making default config directory not succeeded: " + configDir.getAbsolutePath());
                return false;
            }

            // Create the configuration file
            File configFile = new File(dirPath, configFileName);

            // Write settings to the file
            FileWriter myWriter = new FileWriter(configFile);
            PrintWriter outFile = new PrintWriter(myWriter);

            // Each preference becomes "key||t||value", where t is b, s, i or f, the same shape
            // readSettingsFromFile splits. Long and string-set values match none of these types
            // and are not written.
            for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
                String value = entry.getValue().toString();

                if (entry.getValue() instanceof Boolean) {
                    outFile.println(entry.getKey() + "||b||" + value);
                }
                if (entry.getValue() instanceof String) {
                    outFile.println(entry.getKey() + "||s||" + value);
                }
                if (entry.getValue() instanceof Integer) {
                    outFile.println(entry.getKey() + "||i||" + value);
                }
                if (entry.getValue() instanceof Float) {
                    // Floats use six decimals in the US locale so the separator is always a point:
                    // 1.5f is written as "1.500000".
                    value = String.format(Locale.US, "%.6f", (Float) entry.getValue());
                    outFile.println(entry.getKey() + "||f||" + value);
                }
            }

            outFile.close();
            myWriter.close();

            // PrintWriter records write errors instead of throwing them, so this flag is the only
            // way a failed write turns into a false result.
            if (outFile.checkError()) {
                FileLog.w("ConfigurationHelper", "writeSettingsToFile - writing the file failed: " + configFile.getAbsolutePath());
                return false;
            }

            FileLog.i("ConfigurationHelper", "writeSettingsToFile - done - file: " + configFile.getAbsolutePath());

            return true;

        } catch (Exception e) {
            FileLog.w("ConfigurationHelper", "writeSettingsToFile exception - message: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }





    /**
     * Copies every regular file in the configuration folder, not just ".mgconf" files, into
     * "<directoryPath>/ralnovik-configurations". The listener gets the destination path on
     * success, or an empty path with false.
     */
    public void exportConfigurations(String directoryPath, Uri directoryUri) {

        new Thread(() -> {
            boolean success = true;
            String pathStr = "";

            try {
                File localConfigs = new File(getConfigurationsDirPath());

                File localDirectory = new File(directoryPath + "/ralnovik-configurations");
                FileLog.i("ConfigurationHelper", "exportConfigurations - destination directory: " + localDirectory.getAbsolutePath() + ". config directory: " + localConfigs.getAbsolutePath());

                if (localDirectory.exists()) {
                    FileLog.i("ConfigurationHelper", "exportConfigurations - destination directory does exists. Removing content.");
                    // The old destination is removed first, so the export holds exactly the
                    // current set of files.
                    deleteRecursive(localDirectory);
                }

                if (!localDirectory.exists()) {
                    // mkdirs is called inside this log message, so the directory is created only
                    // because this line runs.
                    FileLog.i("ConfigurationHelper", "exportConfigurations - destination directory does not exist. Make directory: " + localDirectory.mkdirs());
                }

                if (!localConfigs.exists() || !localDirectory.exists()) {

                    FileLog.w("ConfigurationHelper", "exportConfigurations - configDir or destinationDir does not exist. ");
                    success = false;

                } else {

                    File[] files = localConfigs.listFiles();
                    // If listFiles returns null, requireNonNull throws. The catch block below then
                    // reports failure.
                    for (int i = 0; i < Objects.requireNonNull(files).length; i++) {
                        File file = files[i];
                        if (!file.isDirectory()) {

                            InputStream in = null;
                            OutputStream out = null;
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    in = Files.newInputStream(file.toPath());
                                    out = Files.newOutputStream(Paths.get(localDirectory + "/" + file.getName()));
                                } else {
                                    in = new FileInputStream(file);
                                    out = new FileOutputStream(localDirectory + "/" + file.getName());
                                }

                                byte[] buffer = new byte[1024];
                                int length;
                                // Copies in 1 KB chunks until read returns -1 at end of file.
                                while ((length = in.read(buffer)) > 0) {
                                    out.write(buffer, 0, length);
                                }
                            } finally {
                                try {
                                    if (in != null) {
                                        in.close();
                                    }
                                } finally {
                                    if (out != null) {
                                        out.close();
                                    }
                                }
                            }
                        }
                        // This log line runs for every entry, subdirectories included, so the
                        // count covers all entries and not only copied files.
                        FileLog.i("ConfigurationHelper", "exportConfigurations - file copied: " + file.getName() + ". (" + (i + 1) + "/" + files.length + ")");
                    }

                    pathStr = localDirectory.getAbsolutePath();
                }

            } catch (Exception e) {
                FileLog.w("ConfigurationHelper", "exportConfigurations - excpetion: " + e.getMessage());
                e.printStackTrace();
                success = false;
            }


            boolean finalSuccess = success;
            String finalPathStr = pathStr;
            mainHandler.post(() -> {
                listener.onConfigurationsExported(finalSuccess, finalPathStr);
            });
        }).start();
    }

    /**
     * Deletes depth-first, children before their parent, because File.delete cannot remove a
     * directory that still has contents. Each delete result is ignored.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : Objects.requireNonNull(fileOrDirectory.listFiles())) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }


    /**
     * Reads the chosen file through the content resolver into the live settings, then saves them
     * locally as writerConfigName, which also becomes the recently used name. The save is skipped
     * when the read fails. The listener gets the name either way.
     */
    public void importConfiguration(Uri uri, String writerConfigName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileLog.i("ConfigurationHelper", "importConfiguration - uri: " + uri);

                boolean success = readSettingsFromFile(uri);
                if (success) {
                    success = writeSettingsToFile(getConfigurationsDirPath(), writerConfigName);
                    FileLog.i("ConfigurationHelper", "importConfiguration - write to file " + writerConfigName + " - success: " + success);
                }

                String finalConfigName = writerConfigName;
                boolean finalSuccess = success;
                mainHandler.post(() -> {
                    listener.onConfigurationImported(finalSuccess, finalConfigName);
                });
            }
        }).start();
    }


    /**
     * Returns the shared list itself, so it is null before the first load and never reflects later
     * refreshes.
     */
    public ArrayList<String> getConfigurationNames() {
        return configNames;
    }

    public void loadConfiguration(int id) {
        String conf = configPaths.get(id);
        // A file Uri lets this local path go through the same content-resolver reader that imports
        // use.
        Uri uri = Uri.fromFile(new File(conf));

        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean success = readSettingsFromFile(uri);

                mainHandler.post(() -> {
                    listener.onConfigurationLoaded(id, success);
                });
            }
        }).start();
    }



    /**
     * A synchronous scan on the calling thread. It assigns the fields directly and does not notify
     * the listener.
     */
    public final void loadConfigurationFileList() {
        List<String> paths = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        collectConfigurationFiles(paths, names);
        configPaths = paths;
        configNames = names;
    }

    /**
     * Creates the folder if it is missing, then collects only names ending in ".mgconf", in the
     * order listFiles gives. The name shown is the encoded file name with ".mgconf" removed, such
     * as "Osz-buza".
     */
    private static void collectConfigurationFiles(List<String> paths, ArrayList<String> names) {
        File localUsersDir = new File(getConfigurationsDirPath());

        // create the config folder if it hasn't been created yet
        if (!localUsersDir.exists()) {
            FileLog.i("ConfigurationHelper", "loadConfigurationFileList - Config dir haven been created yet");
            localUsersDir.mkdirs();
        }
        // if the folder already exists
        if (localUsersDir.exists()) {
            File[] localUsersDirFiles = localUsersDir.listFiles();

            if (localUsersDirFiles != null) {
                for (File file : localUsersDirFiles) {
                    if (file.getName().endsWith(".mgconf")) {
                        paths.add(file.getAbsolutePath());
                        names.add(file.getName().replace(".mgconf", ""));
                    }
                }
            }
        }
    }

    /**
     * The scan runs on the executor. The fields are swapped inside the main-thread post, so
     * main-thread readers never see a half-built pair, and the listener gets the same list the
     * field now holds.
     */
    public void refreshConfigurations() {
        executor.execute(() -> {
            List<String> paths = new ArrayList<>();
            ArrayList<String> names = new ArrayList<>();
            collectConfigurationFiles(paths, names);

            mainHandler.post(() -> {
                configPaths = paths;
                configNames = names;
                listener.onConfigurationsLoaded(names);
            });
        });
    }
}
