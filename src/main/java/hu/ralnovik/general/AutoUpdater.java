/*
 * Checks an update server for a newer build, asks the user whether to download it, and hands a
 * package that passes a signature check to the system installer. checkForUpdates starts
 * routeFetchTask, which shows a progress dialog, reads route.txt from the configured server in the
 * background and passes the text to isUpdateAvailable on the main thread. That method fills
 * latestVersionName, latestVersionCode and updateFileName, which the confirmation dialog and
 * downloadUpdate then read. downloadUpdate enqueues the file with DownloadManager and stores
 * downloadId, and the receiver registered in the constructor waits for that id before launching
 * installation. release dismisses the dialog, cancels the task and unregisters the receiver.
 */
package hu.ralnovik.general;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import hu.ralnovik.R;
import hu.ralnovik.activities.ReleaseWelcomeActivity;
import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.coordinatesystem.GeneralCalculations;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import unnamed.AlertDialogWrapper;

/**
 * One instance can run only a single check, because routeFetchTask is created once per instance
 * and an AsyncTask executes at most once.
 */
public class AutoUpdater {
    /**
     * Receives completion broadcasts for DownloadManager downloads, so it filters by downloadId
     * before acting; it reads downloadManager, which only downloadUpdate assigns.
     */
    public final BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // Check if this is broadcast concerns with the download that we are interested in.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            if (downloadId == id) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = downloadManager.query(query);

                // Every exit path closes the cursor before returning, including the empty-result
                // branch at the end.
                if (c.moveToFirst()) {
                    // A download that did not succeed is dropped without any message to the user.
                    if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL) {
                        c.close();
                        return;
                    }
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);

                    String fullFilePath = c.getString(columnIndex);
                    c.close();
                    if (fullFilePath.substring(0, 7).matches("file://")) {
                        fullFilePath = fullFilePath.substring(7);
                    }

                    String toastMsg = "The file has been downloaded to: " + fullFilePath;

                    // Only hand the package to the installer when it is this app, signed with the same certificates
                    if (!hasMatchingSignature(ctx, fullFilePath)) {
                        // A package that fails the check stays in Downloads and no install is
                        // offered.
                        return;
                    }

                    Intent promptInstall;

                    if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.N) {
                        //If Android version 7 or greater
                        promptInstall = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                        promptInstall.setData(FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".provider", new File(fullFilePath)));
                        promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        promptInstall.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                    } else {
                        // If Android version is less than 7
                        Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
                        // Older releases use the content URI DownloadManager gives for the
                        // finished id, typed as an Android package so the installer handles it.
                        promptInstall = new Intent(Intent.ACTION_VIEW);
                        promptInstall.setDataAndType(uri, "application/vnd.android.package-archive");
                        promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }

                    // Both branches set NEW_TASK because ctx here may be a non-activity context.
                    ctx.startActivity(promptInstall);
                } else {
                    c.close();
                }
            }
        }
    };

    /**
     * Returns true only when the archive at apkPath declares the running app's package name, both
     * sides carry at least one signature and the two signature sets are equal. Any exception,
     * including the app's own package not being found, yields false.
     */
    private static boolean hasMatchingSignature(Context ctx, String apkPath) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0
                    || !ctx.getPackageName().equals(archive.packageName)) {
                return false;
            }
            // Sets make the comparison ignore order and repeats, so [A,B] and [B,A] match while
            // [A] and [A,B] do not.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Used for dialogs, resources and starting activities, so it must stay usable until
     * onPostExecute and the dialogs it opens have run.
     */
    public Context context;
    public DownloadManager downloadManager;
    /**
     * Set from enqueue in downloadUpdate; the receiver acts only on a broadcast carrying this id.
     */
    public long downloadId;

    /**
     * Created in onPreExecute and dismissed in onPostExecute or release.
     */
    public ProgressDialog progressDialog;
    /**
     * Full URL of the route file, set by fetchRouteFile and read on the background thread.
     */
    public String updateBaseUrl;
    public String updateFileName = "";
    public String latestVersionName = "";
    /**
     * Ends as 0 when the JSON has no numeric versionCode, which sends isUpdateAvailable to the
     * name comparison.
     */
    public int latestVersionCode = -1;

    public AutoUpdater(final Context context) {
        this.context = context;

        // Register for download completed.
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The receiver is registered on the application context, so release() must unregister it
        // from that same context. The completion comes from the system's download service, so
        // from API 33 on the receiver is registered as exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            BaseApplication.getAppContext().registerReceiver(downloadCompleteReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            BaseApplication.getAppContext().registerReceiver(downloadCompleteReceiver, filter);
        }
    }

    /**
     * Can run before any check started: cancelling an unstarted AsyncTask only marks it cancelled,
     * and the IllegalArgumentException from unregistering a receiver twice is swallowed by the
     * catch.
     */
    public void release() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // cancel(true) also interrupts the background read, and a cancelled task runs onCancelled
        // instead of onPostExecute, so no dialog follows.
        routeFetchTask.cancel(true);

        try {
            BaseApplication.getAppContext().unregisterReceiver(downloadCompleteReceiver);
        } catch (Exception ignored) {}
    }

    /**
     * Returns true only when the JSON parses, its popup field is boolean true and the advertised
     * version passes the comparison below; null, empty or malformed input yields false. As a side
     * effect it fills the three latest-update fields.
     */
    public final boolean isUpdateAvailable(final String json) {
        // Parse the json (json paramter), whether should popup an activity
        ObjectMapper mapper = new ObjectMapper();

        boolean shouldShowUpdateActivity = false;

        if ((json != null) && !json.isEmpty()) {
            try {
                JsonNode root = mapper.readTree(json);
                // at() takes a JSON Pointer and returns a missing node rather than null for absent
                // paths, so booleanValue gives false when popup is absent or not a boolean.
                JsonNode node = root.at("/popup");

                shouldShowUpdateActivity = node.booleanValue();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (shouldShowUpdateActivity) {
                try {
                    JsonNode root = mapper.readTree(json);
                    JsonNode node = root.at("/version");

                    // textValue is null when version is absent or not a string, so
                    // latestVersionName and the dialog text can hold null.
                    latestVersionName = node.textValue();

                    node = root.at("/versionCode");

                    latestVersionCode = node.intValue();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    JsonNode root = mapper.readTree(json);
                    JsonNode node = root.at("/file");

                    // This name is later appended to the update server URL in downloadUpdate.
                    updateFileName = node.textValue();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String updateInfo = "Updates: " + latestVersionName + ", (" + latestVersionCode + "). Url: " + updateFileName;

                // Compare against the current build: by version code when the server sends one, else by version name
                if (latestVersionCode > 0) {
                    // Example: {"popup":true,"versionCode":250} gives 250 > 246, so true; a
                    // versionCode of 246 or less gives false even when popup is true.
                    shouldShowUpdateActivity = (latestVersionCode > 246);
                } else {
                    // Example: {"popup":true,"version":"2.5.0"} without versionCode leaves
                    // latestVersionCode at 0, so the result rests on isNewerVersion with that
                    // name.
                    shouldShowUpdateActivity = GeneralCalculations.isNewerVersion("2.4.5", latestVersionName);
                }

                String debugInfo = "update-deb - Update available: " + shouldShowUpdateActivity;
            }
        }

        return shouldShowUpdateActivity;
    }

    public void checkForUpdates() {
        // Get the route file from the server
        fetchRouteFile(UserSettingsSingleton.getInstance().getUpdateServerUrl() + "route.txt");
    }

    /**
     * Stored in a field because doInBackground takes no parameters and reads updateBaseUrl
     * instead.
     */
    public void fetchRouteFile(final String url) {
        updateBaseUrl = url;

        // execute throws IllegalStateException on a task that is running or has finished, so a
        // second fetch on the same instance fails.
        routeFetchTask.execute();
    }

    /**
     * Whatever apkFileName is, the file is saved as AppUpdate.apk in the public Downloads
     * directory, where the receiver later inspects it.
     */
    public void downloadUpdate(final String apkFileName) {
        String url = UserSettingsSingleton.getInstance().getUpdateServerUrl() + apkFileName;

        try {
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);

            request.setAllowedOverRoaming(false);
            // Title of the Download Notification
            request.setTitle(context.getResources().getString(R.string.downloading_update));
            // Save the downloaded file into the public Downloads directory
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "AppUpdate.apk");

            // Enqueue a new download
            downloadId = downloadManager.enqueue(request);
        } catch (Exception e) {
            // Any failure while building or enqueuing the request, such as a URL that is not http
            // or https, which the Request constructor rejects, ends in an alert; downloadId then
            // keeps its previous value.
            e.printStackTrace();

            AlertDialogWrapper mAlert = new AlertDialogWrapper(
                    context,
                    context.getResources().getString(R.string.update_download_failed),
                    context.getResources().getString(R.string.action_ok));

            mAlert.setPositiveListener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            mAlert.show();
        }
    }

    /**
     * The anonymous task holds a reference to this AutoUpdater, and so to context, until it
     * finishes or is cancelled.
     */
    @SuppressLint("StaticFieldLeak")
    public AsyncTask<Object, Object, String> routeFetchTask = new AsyncTask<Object, Object, String>() {
        @Override
        public String doInBackground(Object... params) {
            HttpURLConnection connection = null;

            try {
                // Runs on a worker thread; updateBaseUrl must already be set, which fetchRouteFile
                // does before execute.
                URL url = new URL(updateBaseUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                //read the result from the server
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();

                String line;
                // Each line gets "\n" appended, so the text keeps a trailing newline, which the
                // JSON parser treats as whitespace.
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line + "\n");
                }

                reader.close();

                String resultString = stringBuilder.toString();

                return resultString;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Any failure returns an empty string, which isUpdateAvailable treats as no update.
            return "";
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);

            if (progressDialog != null && context != null) {
                progressDialog.dismiss();
            }

            // Also fills latestVersionName and updateFileName, which the dialog text and the
            // positive listener below read.
            boolean updateAvailable = isUpdateAvailable(s);

            if (updateAvailable) {
                String dialogMessage = context.getResources().getString(R.string.new_version_available) + " " + latestVersionName + "\n" + context.getResources().getString(R.string.download_now_question);
                AlertDialogWrapper mAlert = new AlertDialogWrapper(
                        context,
                        dialogMessage,
                        context.getResources().getString(R.string.action_yes),
                        context.getResources().getString(R.string.action_no));

                mAlert.setPositiveListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Runs when the user confirms, with the file name parsed from the same
                        // response.
                        downloadUpdate(updateFileName);
                    }
                });

                mAlert.setNegativeListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                mAlert.show();
            } else {
                // Reached when no update is offered, including when the fetch failed and returned
                // an empty string.
                UserSettingsSingleton userSettingsSingleton = UserSettingsSingleton.getInstance();

                if (userSettingsSingleton.isNewVersionPopupShown("2.4.5")) {
                    Intent intent = new Intent(context, ReleaseWelcomeActivity.class);
                    context.startActivity(intent);
                }
            }
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Created on the main thread before doInBackground starts.
            progressDialog = new ProgressDialog(context, 2);
            progressDialog.show();
        }
    };
}
