/*
 * Shows either recorded jobs (ACTIVITY_TYPE 4, the default) or boundaries (any other value) in a
 * list, together with the selected item's details, its summary and a drawing on a map. It lets the
 * user pick one item for the caller, or edit, delete, import and export items. Loading flows from
 * reloadItems through a background reloader into jobArray or boundaryArray. From there
 * populateList builds the rows, and each row click sets selectedIndex and calls
 * showSelectedDetails, which starts a LocationLoaderTask to draw on the map fragment. Most actions
 * read the shared selectedIndex, selectedName, selectedBoundary and needsReload fields, and worker
 * threads report back through progressUpdating and showMessageDialog, which post to the UI thread.
 */
package hu.ralnovik.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import hu.ralnovik.R;
import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.boundary.BoundariesReloader;
import hu.ralnovik.compoundcontrols.SimpleButtonWithIcon;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.file.FileType;
import hu.ralnovik.file.ImportUtil;
import hu.ralnovik.file.PathUtil;
import hu.ralnovik.fragments.MapNavigationFragment;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.job.JobsReloader;
import hu.ralnovik.kml.KmlFileHandler;
import hu.ralnovik.pdf.PdfCreator;
import hu.ralnovik.shapeloader.ShapeHelper;
import hu.ralnovik.singletons.NavigationVariablesSingleton;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.unithandler.UnitHandlerSingleton;
import hu.ralnovik.userinterface.ListWithOptionsButtonArrayAdapter;
import hu.ralnovik.usersettings.AbstractUserSettingsSingleton;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import unnamed.AlertDialogWrapper;
import unnamed.GpsFix;
import unnamed.JobItem;
import unnamed.JobListItem;
import unnamed.LocationItem;
import unnamed.ListUpdateCallback;
import unnamed.ReferenceLineContainer;
import unnamed.ReferenceLinePointHandler;
import unnamed.TripleHolder;
import androidx.fragment.app.FragmentTransaction;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

public class SessionsAndBoundariesHandlerActivity
        extends AppCompatActivity {

    /**
     * verifyStoragePermissions requests these together under code 1. onRequestPermissionsResult
     * looks only at the first entry's result, so granting or denying READ_EXTERNAL_STORAGE decides
     * whether the file log is started or the screen closes. The location permission is asked for
     * in the same prompt.
     */
    public static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Its Boolean tag holds the expanded state of the details area. onCreate seeds it with false,
     * and each click flips it and swaps the icon.
     */
    public ImageButton toggleButton;
    /**
     * Passed to MapNavigationFragment.setLayerVisibility as the second flag. It starts from the
     * IS_BOUNDARY_LOADING_ENABLED extra, and LocationLoaderTask later overwrites it with whether
     * the selected job has a matching boundary in the database.
     */
    public boolean boundaryLoadingEnabled = false;
    /**
     * Comes from the IS_EXTRA_ICONS_ENABLED extra. When true, onCreate wires the PDF, edit,
     * delete, multi-select and import/export buttons and hides confirm/cancel. When false, the
     * screen acts as a picker with only confirm and cancel.
     */
    public boolean extraIconsEnabled = false;
    public boolean showOverlays = false;
    /**
     * reloadItems checks this gate first. The import buttons clear it before opening the file
     * picker, so the onResume that follows the picker does not reload. The import workers set it
     * again before calling reloadItems themselves, and delete, edit and any non-OK activity result
     * set it back to true.
     */
    public boolean needsReload = true;
    public ProgressBar progressBar;
    public ProgressDialog progressDialog;
    /**
     * Total count last reported through a reloader's notifyRemoved callback, shown as the
     * denominator of the progress message. It is static, so every instance of this activity shares
     * it.
     */
    public static int progressMax;
    public TextView detailText;
    public TextView summaryText;

    public GoogleMap mapController;
    public FrameLayout mapContainer;
    public SupportMapFragment mapFragment;

    public ListView listView;
    public ListView locationList;
    public CheckBox optionsCheckBox;
    public CheckBox extraCheckBox;
    public SimpleButtonWithIcon kmlExportButton;
    public SimpleButtonWithIcon shpExportButton;
    public SimpleButtonWithIcon kmlImportButton;
    public SimpleButtonWithIcon shpImportButton;
    public SimpleButtonWithIcon pdfButton;
    public SimpleButtonWithIcon editButton;
    public SimpleButtonWithIcon deleteButton;
    public SimpleButtonWithIcon multiSelectButton;
    public SimpleButtonWithIcon manualCreateButton;
    public SimpleButtonWithIcon manualCoordinatesButton;
    public Button confirmButton;
    public Button cancelButton;

    /**
     * jobLabels and jobValues are index-aligned rows of the first PDF table. onCreate adds 14
     * labels only for activityType 4, and showSelectedDetails adds 14 matching values for the
     * selected job, so for boundaries both lists stay empty.
     */
    public List<String> jobLabels = new ArrayList<>();
    public List<String> jobValues = new ArrayList<>();
    /**
     * summaryLabels and summaryValues form the four-row second PDF table: name, perimeter, area
     * and comment. updateSummary replaces summaryValues on every call and writes "-" in each row
     * when there is no boundary.
     */
    public List<String> summaryLabels = new ArrayList<>();
    public List<String> summaryValues = new ArrayList<>();
    /**
     * Base of export file names and of the PDF snapshot file name. showSelectedDetails sets it to
     * name-address for a job (slashes turned into dashes) or to the title for a boundary.
     */
    public String selectedName;
    /**
     * The value 4 selects the job branch throughout this class. Every other value takes the
     * boundary branch, and 5 additionally enables the manual field creation buttons and restores
     * the selection after a reload.
     */
    public int activityType;

    /**
     * boundaryList and jobList are filled by reloader callbacks and then copied into boundaryArray
     * and jobArray. The list rows, selectedIndex and every action index into those arrays.
     */
    public List<GpsFix> boundaryList;
    public List<JobItem> jobList;
    public JobItem[] jobArray = null;
    public GpsFix[] boundaryArray = null;
    /**
     * The boundary whose figures updateSummary shows. For a job it is the job's linked boundary,
     * which LocationLoaderTask looks up; for a boundary it is the selected array entry.
     */
    public GpsFix selectedBoundary = null;

    /**
     * Lists built while in multi-select mode. selectedIds holds the ids of ticked rows, and for
     * boundaries selectedNames holds their names; the bulk delete reads both by the same index.
     */
    public List<Long> selectedIds = null;
    public List<String> selectedNames = null;
    /**
     * Row position in the current array, with -1 meaning nothing is selected. ensureSelected and
     * every bounds check compare it against -1 or against the array length.
     */
    public int selectedIndex = -1;
    /**
     * Re-entry flags for the edit, PDF and delete buttons. Each handler returns at once while its
     * flag is set and clears the flag before leaving.
     */
    public boolean editBusy = false;
    public boolean pdfBusy = false;
    public boolean deleteBusy = false;
    public boolean multiSelectMode = false;
    /**
     * The import buttons set this before launching FileImportActivity, so onActivityResult knows
     * whether to run a KML or a shapefile import. With NONE, no import runs.
     */
    public FileType pendingFileType = FileType.NONE;
    /**
     * Path that importSessionFromShp's worker reads. On Android 11 (API 30) and later it is
     * replaced with the path of the copy in the cache.
     */
    public String shapePath = "";
    /**
     * Message that importSessionFromShp shows once its worker finishes. The success, error or
     * exception branch picks it.
     */
    public String importMessage = "";
    /**
     * Cache path of the PNG map snapshot written by the PDF button. PdfCreator reads it through
     * configure, and the file is deleted once the PDF viewer is launched.
     */
    public String imagePath = "";

    /**
     * Checks if the app has permission to write to device storage
     * If the app does not has permission then the user will be prompted to grant permissions
     *
     * @param activity The caller activity
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write and read permission
        int permdw = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permdr = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        // Both storage permissions must be granted. If either is missing, the whole
        // storagePermissions array, location included, is requested under code 1, which
        // onRequestPermissionsResult handles.
        if (permdw != PackageManager.PERMISSION_GRANTED
                || permdr != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    storagePermissions,
                    1
            );
        }
    }

    /**
     * Imports one job and its locations from a KML document on a new thread, after showing the
     * loading dialog. The worker opens the database and releases it in finally, and it also raises
     * needsReload there whether reading or saving failed. Success is judged only by the id that
     * saveJob returns. UI changes from the worker go through progressUpdating and
     * showMessageDialog, which post to the UI thread.
     */
    public final void importSessionFromKml(Uri uri) {
        progressUpdating(getResources().getString(R.string.str_file_is_being_loaded), false);
        new Thread(new Runnable() {
            public void run() {
                try {
                    DatabaseHandler.getInstance(BaseApplication.getAppContext()).openDatabase();
                    // readSessionKML returns the job in first and its location points in second.
                    // An exception while reading or saving jumps to the catch, which hides the
                    // dialog and shows the error message.
                    Pair<JobItem, List<LocationItem>> jobItemListPair = KmlFileHandler.readSessionKML(uri);

                    long id = DatabaseHandler.getInstance(BaseApplication.getAppContext()).saveJob(jobItemListPair.first);
                    DatabaseHandler.getInstance(BaseApplication.getAppContext()).insertJobLocations(id, jobItemListPair.second);

                    // The id from saveJob is used both to attach the locations and as the success
                    // test. For example, id 12 reports success and reloads the list, while 0 or -1
                    // is logged as an insert error.
                    if (id > 0){
                        progressUpdating("", true);
                        showMessageDialog(getResources().getString(R.string.str_import_session_kml_finish_success));
                        needsReload = true;
                        reloadItems();
                    } else {
                        FileLog.w("SABHandlerActivity", "importSessionFromKml - insert error.");
                        progressUpdating("", true);
                        showMessageDialog(getResources().getString(R.string.str_import_session_kml_finish_error));
                    }
                } catch (Exception exception) {
                    FileLog.w("SABHandlerActivity", "importSessionFromKml - KmlBoundaryAndSession.readSessionKML exception: " + exception.getMessage());
                    progressUpdating("", true);
                    showMessageDialog(getResources().getString(R.string.str_import_session_kml_finish_error));
                    exception.printStackTrace();
                } finally {
                    DatabaseHandler.getInstance(BaseApplication.getAppContext()).releaseDatabase();
                    needsReload = true;
                }
            }
        }).start();
    }

    /**
     * Imports one job from a shapefile set (.shp with its .shx and .dbf) on a worker thread. On
     * Android 11 (API 30) and later, the three files are first copied into the app cache and the
     * copy's path is read. Earlier releases read importFilePath directly. The result text is
     * stored in importMessage and shown after the finally block, so each path ends with one
     * message dialog.
     */
    public final void importSessionFromShp(String importFilePath, Uri uri) {
        progressUpdating(getResources().getString(R.string.str_file_is_being_loaded), false);
        shapePath = importFilePath;
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // Get filename
                        String fileName = shapePath.substring(
                                shapePath.lastIndexOf(File.separator) + 1,
                                shapePath.lastIndexOf(".shp"));

                        // Get file path without extension
                        String importedFilePath = uri.toString();
                        // Cuts the picked URI at its last dot, so the sibling .shp, .shx and .dbf
                        // URIs can be formed by appending each extension to the same base.
                        importedFilePath = importedFilePath.substring(0, importedFilePath.lastIndexOf('.'));

                        // Only the File for the .shp copy is kept. The .shx and .dbf copies get
                        // the same base name, fileName, so the three share one stem.
                        File shpFile = ImportUtil.copyToCache(Uri.parse(importedFilePath + ".shp"), fileName + ".shp");
                        ImportUtil.copyToCache(Uri.parse(importedFilePath + ".shx"), fileName + ".shx");
                        ImportUtil.copyToCache(Uri.parse(importedFilePath + ".dbf"), fileName + ".dbf");

                        shapePath = shpFile.getAbsolutePath();
                    }

                    // getShapeFiles gathers the file set from the path, and
                    // importJobItemAndJobLocations turns it into a job plus its location points.
                    Pair<JobItem, List<LocationItem>> jobItemListPair = ShapeHelper.importJobItemAndJobLocations(
                            ShapeHelper.getShapeFiles(shapePath));

                    // A null job, a null list or an empty list counts as a failed import, and
                    // nothing is written to the database.
                    if (jobItemListPair.first != null &&
                            jobItemListPair.second != null &&
                            !jobItemListPair.second.isEmpty()) {

                        DatabaseHandler.getInstance(BaseApplication.getAppContext()).openDatabase();
                        long id = DatabaseHandler.getInstance(BaseApplication.getAppContext()).saveJob(jobItemListPair.first);
                        DatabaseHandler.getInstance(BaseApplication.getAppContext()).insertJobLocations(id, jobItemListPair.second);

                        // The returned id is not tested here. Reaching this line after saveJob and
                        // insertJobLocations without an exception counts as success.
                        importMessage = getResources().getString(R.string.str_import_session_shp_finish_success);
                        needsReload = true;
                        reloadItems();
                    } else {
                        importMessage = getResources().getString(R.string.str_import_session_shp_finish_error);
                        FileLog.w("SABHandlerActivity", "importSessionFromShp - insert error.");
                    }
                }
                catch (Exception exception) {
                    FileLog.w("SABHandlerActivity", "importSessionFromShp - ShapeHelper.importJobItemAndJobLocations exception: " + exception.getMessage());
                    importMessage = getResources().getString(R.string.str_import_session_shp_finish_error);
                    exception.printStackTrace();
                } finally {
                    DatabaseHandler.getInstance(BaseApplication.getAppContext()).releaseDatabase();
                    needsReload = true;
                }

                // Runs after finally on every path. The loading dialog is hidden and one message
                // is shown, whichever branch set importMessage.
                progressUpdating("", true);
                showMessageDialog(importMessage);
            }
        }).start();
    }

    /**
     * Confirm handler for picker mode. With a row selected, it puts the job's id, UUID and address
     * (activityType 4), or the boundary's name, title and id, into the result intent and sets a
     * flag in UserSettingsSingleton. It then sends the intent both as a local broadcast and as the
     * activity result.
     */
    public View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent returnIntent = IntentFilters.BOUNDARIES_ACTIVITY_RESULT_INTENT.createIntent();
            if (selectedIndex != -1) {
                if (activityType == 4) {
                    returnIntent.putExtra("JOB_ID", jobArray[selectedIndex].getId());
                    returnIntent.putExtra("JOB_UUID", jobArray[selectedIndex].getJobUuid());
                    returnIntent.putExtra("JOB_NAME", jobArray[selectedIndex].getAddress());
                    UserSettingsSingleton.getInstance().setSecondaryTimedFlag(true, jobArray[selectedIndex].getId());
                } else {
                    returnIntent.putExtra("BOUNDARY_UUID", boundaryArray[selectedIndex].getName());
                    returnIntent.putExtra("BOUNDARY_NAME", boundaryArray[selectedIndex].getTitle());
                    returnIntent.putExtra("BOUNDARY_ID", boundaryArray[selectedIndex].getId());
                    UserSettingsSingleton.getInstance().setEnabled(true);
                }
                // Both channels carry the same intent. The local broadcast reaches in-process
                // receivers registered for it, and setResult answers a caller that started this
                // screen for a result.
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(returnIntent);
                setResult(RESULT_OK, returnIntent);
            }
            // finish runs whether or not a row was selected. With no selection, no result is set,
            // so the caller sees the default RESULT_CANCELED.
            finish();
        }
    };

    /**
     * Returns true when a row is selected. Otherwise it shows a one-button warning dialog and
     * returns false, so callers just skip their action.
     */
    public final boolean ensureSelected() {
        if (selectedIndex == -1) {
            AlertDialogWrapper alertDialogWrapper = new AlertDialogWrapper(this, getResources().getString(R.string.str_warning), getResources().getString(R.string.str_ok), "");
            alertDialogWrapper.setPositiveListener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialogWrapper.show();
            return false;
        }
        return true;
    }

    /**
     * Rebuilds the four-line summary text and the matching summaryValues from selectedBoundary.
     * The perimeter line is getAccuracy() run through the distance converter, and the area line is
     * getLatitude() run through the pressure converter, each with two decimals and the current
     * unit suffix. The comment line is getProvider(). With no boundary every value is "-".
     */
    public final void updateSummary() {
        String summary = "";
        if (selectedBoundary != null) {

            summary = getResources().getString(R.string.str_name) + ":"
                    + "\n" + selectedBoundary.getTitle() + "\n"
                    + getResources().getString(R.string.str_perimeter) + ":"
                    + "\n" + String.format("%.2f",
                    UnitHandlerSingleton.getInstance(getBaseContext()).convertDistanceToUnit(selectedBoundary.getAccuracy()))
                    + " " + UnitHandlerSingleton.getInstance(getBaseContext()).getDistanceUnit() + "\n"
                    + getResources().getString(R.string.str_area) + ":"
                    + "\n" + String.format("%.2f",
                    UnitHandlerSingleton.getInstance(getBaseContext()).convertPressureToUnit(selectedBoundary.getLatitude()))
                    + " " + UnitHandlerSingleton.getInstance(getBaseContext()).getPressureUnit() + "\n"
                    + getResources().getString(R.string.str_kml_block_comment) + ":"
                    + "\n" + selectedBoundary.getProvider();

            // summaryValues is replaced each time, not cleared. It keeps the four-entry order of
            // summaryLabels so PdfCreator can pair the two lists by index.
            summaryValues = new ArrayList<>();
            summaryValues.add(selectedBoundary.getTitle());
            summaryValues.add(String.format("%.2f",
                    UnitHandlerSingleton.getInstance(getBaseContext()).convertDistanceToUnit(selectedBoundary.getAccuracy()))
                    + " " + UnitHandlerSingleton.getInstance(getBaseContext()).getDistanceUnit());
            summaryValues.add(String.format("%.2f",
                    UnitHandlerSingleton.getInstance(getBaseContext()).convertPressureToUnit(selectedBoundary.getLatitude()))
                    + " " + UnitHandlerSingleton.getInstance(getBaseContext()).getPressureUnit());
            summaryValues.add(selectedBoundary.getProvider());
        } else {
            summary = getResources().getString(R.string.str_name) + ":"
                    + "\n" + "-" + "\n"
                    + getResources().getString(R.string.str_perimeter) + ":"
                    + "\n" + "-" + "\n"
                    + getResources().getString(R.string.str_area) + ":"
                    + "\n" + "-" + "\n"
                    + getResources().getString(R.string.str_kml_block_comment) + ":"
                    + "\n" + "-";

            summaryValues = new ArrayList<>();
            summaryValues.add("-");
            summaryValues.add("-");
            summaryValues.add("-");
            summaryValues.add("-");
        }
        // Touches a view, so callers off the UI thread, such as LocationLoaderTask, post this
        // method through runOnUiThread.
        summaryText.setText(summary);
    }

    /**
     * Leaves multi-select mode. It hides confirm/cancel again, restores the confirm text, shows
     * the action buttons (the manual creation ones only for activityType 5) and reloads. The
     * reload, which runs only while needsReload is true, rebuilds the list in single-choice mode
     * through populateList.
     */
    public final void resetToNormalMode() {
        confirmButton.setVisibility(View.GONE);
        confirmButton.setText(getString(R.string.str_ok));
        cancelButton.setVisibility(View.GONE);
        kmlExportButton.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        multiSelectButton.setVisibility(View.VISIBLE);
        pdfButton.setVisibility(View.VISIBLE);
        shpExportButton.setVisibility(View.VISIBLE);
        kmlImportButton.setVisibility(View.VISIBLE);
        shpImportButton.setVisibility(View.VISIBLE);
        if (activityType == 5) {
            manualCreateButton.setVisibility(View.VISIBLE);
            manualCoordinatesButton.setVisibility(View.VISIBLE);
        }
        reloadItems();
    }

    /**
     * Rebuilds the list from the database in the background unless needsReload is false. A
     * JobsReloader (jobs) or BoundariesReloader (boundaries) is created with the current
     * navigation location. Its callback reports the total through notifyRemoved and each item
     * through notifyInserted (jobs) or notifyMoved (boundaries). It signals the end through
     * notifyReset, which copies the collected list into the array and calls populateList. Every UI
     * step is posted with runOnUiThread, so the callbacks work from any thread.
     */
    public final void reloadItems() {
        if (!needsReload) {
            return;
        }

        if (activityType == 4) {
            // A fresh list for each reload keeps entries from an earlier run out of the new
            // jobArray.
            jobList = new ArrayList<>();
            JobsReloader jobsReloader = new JobsReloader(NavigationVariablesSingleton.getInstance().getLocation());
            jobsReloader.onFinished();
            // The listener is attached before start is called on the reloader.
            jobsReloader.setListener(new ListUpdateCallback() {
                @Override
                public void notifyReset() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // notifyReset ends the load. The collected jobs become jobArray, and
                            // populateList rebuilds the rows and dismisses the progress dialog.
                            jobArray = jobList.toArray(new JobItem[jobList.size()]);
                            populateList();
                            FileLog.i("SABHandlerActivity", "JobsReloader - onProcessFinishedEvent - reloading finished");
                        }
                    });
                }

                @Override
                public void notifyInserted(Object item, int size) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.setMessage(getResources().getString(R.string.str_connecting)
                                    + "\n" + size + " / " + progressMax); progressDialog.show();
                            jobList.add((JobItem) item);
                            FileLog.i("SABHandlerActivity", "JobsReloader - onProcessedItemEvent - id: " + ((JobItem) item).getId());
                        }
                    });
                }

                @Override
                public void notifyRemoved(int size) {
                    // The total is stored before posting, so later progress messages show it as
                    // the denominator. The dialog restarts at 0 of that total.
                    progressMax = size;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.setMessage(getResources().getString(R.string.str_connecting)
                                    + "\n" + "0" + " / " + progressMax); progressDialog.show();
                        }
                    });
                }

                @Override
                public void notifyMoved(Object item, int sizeInProgress, int sizeTotal) { }
            });

            jobsReloader.start();
        } else {
            // Same flow as the job branch, but boundaries are delivered through notifyMoved
            // instead of notifyInserted.
            boundaryList = new ArrayList<>();
            BoundariesReloader boundariesReloader = new BoundariesReloader(NavigationVariablesSingleton.getInstance().getLocation());
            boundariesReloader.onReloadFinished();
            boundariesReloader.setListener(new ListUpdateCallback() {
                @Override
                public void notifyReset() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            boundaryArray = boundaryList.toArray(new GpsFix[boundaryList.size()]);
                            populateList();
                        }
                    });
                }

                @Override
                public void notifyInserted(Object item, int size) { }

                @Override
                public void notifyRemoved(int size) {
                    progressMax = size;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.setMessage(getResources().getString(R.string.str_connecting)
                                    + "\n" + "0" + " / " + progressMax);
                            progressDialog.show();
                        }
                    });
                }

                @Override
                public void notifyMoved(Object item, int sizeInProgress, int sizeTotal) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setMessage(getResources().getString(R.string.str_connecting)
                                    + "\n" + sizeTotal + " / " + progressMax); progressDialog.show();
                            GpsFix gpsFix = (GpsFix) item;
                            if (!gpsFix.isEmpty() && sizeInProgress > 0) {
                                boundaryList.add(0, gpsFix);
                            }
                        }
                    });
                }
            });
            boundariesReloader.start();
        }
    }

    /**
     * LOLLIPOP_MR1 is API 22 and S is API 31, so the exclusive bounds return true for API levels
     * 23 through 30.
     */
    public final boolean requiresStoragePermission() {
        int version = Build.VERSION.SDK_INT;
        return version > Build.VERSION_CODES.LOLLIPOP_MR1 && version < Build.VERSION_CODES.S;
    }

    /**
     * Rebuilds the single-choice list from jobArray or boundaryArray, one row per display name,
     * and wires row clicks to set selectedIndex and call showSelectedDetails. For activityType 4
     * or 5, if the previous selectedIndex still fits the new array, that row is selected and
     * clicked in code, so details and map refresh for the same position after a reload. The
     * progress dialog opened during loading is dismissed at the end.
     */
    public final void populateList() {
        List<String> stringList = new ArrayList<>();

        if (activityType == 4) {
            for(int index = 0; index < jobArray.length; index++) {
                stringList.add(jobArray[index].getDisplayName().toString());
            }
        } else {
            for(int index = 0; index < boundaryArray.length; index++) {
                stringList.add(boundaryArray[index].getDisplayName().toString());
            }
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                R.layout.checked_text_row, stringList);

        if (listView != null) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setAdapter(arrayAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // The third parameter, named id here, is the row position, and that is what
                // selectedIndex stores.
                public void onItemClick(AdapterView<?> parent, View view, int id, long row) {
                    FileLog.i("SABHandlerActivity", "selected id: " + id);
                    selectedIndex = id;
                    showSelectedDetails();
                }
            });

            if ((activityType == 4 && selectedIndex >= 0 && jobArray.length > selectedIndex)
                    || (activityType == 5 && selectedIndex >= 0 && boundaryArray.length > selectedIndex)) {
                listView.setSelection(selectedIndex);

                // performItemClick needs a view for the row, so one is built from the adapter. The
                // click then goes through the listener above, just like a user tap.
                View subView = listView.getAdapter().getView(selectedIndex, null, null);
                listView.performItemClick(subView, selectedIndex, listView.getItemIdAtPosition(selectedIndex));
            } else {
                progressDialog.dismiss();
            }
        }

        progressDialog.dismiss();
    }

    /**
     * Refreshes everything for selectedIndex and skips all work when the index is out of range.
     * For a job it clears the map's navigation points, resets the summary, writes the detail text
     * and the 14 jobValues, and sets selectedName. For a boundary in activityType 5 it refreshes
     * the summary and takes the title as selectedName. Then a LocationLoaderTask is started for
     * the item's id, and it updates the summary again once the boundary is loaded.
     */
    public final void showSelectedDetails() {

        String sessionDetails;
        if (activityType == 4 && selectedIndex >= 0 && jobArray.length > selectedIndex) {
            // Remove existing track to make room for new
            MapNavigationFragment mapFragment = (MapNavigationFragment) getSupportFragmentManager().findFragmentById(R.id.mapContainer);
            mapFragment.clearNavigationPoints();
            // The summary shows "-" until LocationLoaderTask finds the job's field.
            selectedBoundary = null;
            updateSummary();

            // Each numeric field is converted with UnitHandlerSingleton and formatted to two
            // decimals with its unit suffix. The labels come from string resources.
            sessionDetails = getResources().getString(R.string.str_name) + ":"
                    + "\n" + jobArray[selectedIndex].getAddress() + "\n"
                    + getResources().getString(R.string.str_operation) + ":"
                    + "\n" + jobArray[selectedIndex].getOperation() + "\n"
                    + getResources().getString(R.string.str_customer) + ":"
                    + "\n" + jobArray[selectedIndex].getPartNumber() + "\n"
                    + getResources().getString(R.string.str_order_number) + ":"
                    + "\n" + jobArray[selectedIndex].getOrderNumber() + "\n"
                    + getResources().getString(R.string.str_operator) + ":"
                    + "\n" + jobArray[selectedIndex].getNote() + "\n"
                    + getResources().getString(R.string.str_coordinate) + ":"
                    + "\n" + jobArray[selectedIndex].getCoordinatesText() + "\n"
                    + getResources().getString(R.string.str_speed) + ":"
                    + "\n" + String.format("%.2f",
                    UnitHandlerSingleton.getInstance(this).convertDistanceToUnit(jobArray[selectedIndex].getSpeed())) + " "
                    + UnitHandlerSingleton.getInstance(this).getDistanceUnit() + "\n"
                    + getResources().getString(R.string.str_cutter_bar_height) + ":"
                    + "\n" + String.format("%.2f",
                    UnitHandlerSingleton.getInstance(this).convertDistanceToUnit(jobArray[selectedIndex].getDepth())) + " "
                    + UnitHandlerSingleton.getInstance(this).getDistanceUnit() + "\n"
                    + getResources().getString(R.string.str_cutter_bar_width) + ":"
                    + "\n" + String.format("%.2f",
                    UnitHandlerSingleton.getInstance(this).convertDistanceToUnit(jobArray[selectedIndex].getWidth())) + " "
                    + UnitHandlerSingleton.getInstance(this).getDistanceUnit() + "\n"
                    + getResources().getString(R.string.str_tool_estimated_time) + ":"
                    + "\n" + jobArray[selectedIndex].getFormattedDuration() + "\n"
                    + getResources().getString(R.string.str_source) + ":"
                    + "\n" + String.format("%.2f",
                    UnitHandlerSingleton.getInstance(this).convertPressureToUnit(jobArray[selectedIndex].getTolerance())) + " "
                    + UnitHandlerSingleton.getInstance(this).getPressureUnit() + "\n"
                    + getResources().getString(R.string.str_target_value) + ":"
                    + "\n" + String.format("%.2f",
                    UnitHandlerSingleton.getInstance(this).convertPressureToUnit(jobArray[selectedIndex].getTargetValue())) + " "
                    + UnitHandlerSingleton.getInstance(this).getPressureUnit() + "\n"
                    + getResources().getString(R.string.str_weight) + ":"
                    + "\n" + String.format("%.2f",
                    UnitHandlerSingleton.getInstance(this).convertDistanceToUnit(jobArray[selectedIndex].getWeight())) + " "
                    + UnitHandlerSingleton.getInstance(this).getDistanceUnit() + "\n"
                    + getResources().getString(R.string.str_heading) + ":"
                    + "\n" + String.format("%.2f",
                    UnitHandlerSingleton.getInstance(this).convertSpeedToUnit(jobArray[selectedIndex].getHeading())) + " "
                    + UnitHandlerSingleton.getInstance(this).getSpeedUnit();

            selectedName = jobArray[selectedIndex].getName() + "-" + jobArray[selectedIndex].getAddress();

            // Slashes are not allowed in file names.
            selectedName = selectedName.replace("/", "-");

            detailText.setText(sessionDetails);

            // Holds the same values as the text above, without labels, in jobLabels order.
            // exportPdf pairs the two lists row by row, so they must keep equal length and order.
            jobValues = new ArrayList<>();
            jobValues.add(jobArray[selectedIndex].getAddress());
            jobValues.add(jobArray[selectedIndex].getOperation());
            jobValues.add(jobArray[selectedIndex].getPartNumber());
            jobValues.add(jobArray[selectedIndex].getOrderNumber());
            jobValues.add(jobArray[selectedIndex].getNote());
            jobValues.add(jobArray[selectedIndex].getCoordinatesText());
            jobValues.add(String.format("%.2f", UnitHandlerSingleton.getInstance(this).convertDistanceToUnit(jobArray[selectedIndex].getSpeed())) + " "
                    + UnitHandlerSingleton.getInstance(this).getDistanceUnit());
            jobValues.add(String.format("%.2f", UnitHandlerSingleton.getInstance(this).convertDistanceToUnit(jobArray[selectedIndex].getDepth())) + " "
                    + UnitHandlerSingleton.getInstance(this).getDistanceUnit());
            jobValues.add(String.format("%.2f", UnitHandlerSingleton.getInstance(this).convertDistanceToUnit(jobArray[selectedIndex].getWidth())) + " "
                    + UnitHandlerSingleton.getInstance(this).getDistanceUnit());
            jobValues.add(jobArray[selectedIndex].getFormattedDuration());
            jobValues.add(String.format("%.2f", UnitHandlerSingleton.getInstance(this).convertPressureToUnit(jobArray[selectedIndex].getTolerance())) + " "
                    + UnitHandlerSingleton.getInstance(this).getPressureUnit());
            jobValues.add(String.format("%.2f", UnitHandlerSingleton.getInstance(this).convertPressureToUnit(jobArray[selectedIndex].getTargetValue())) + " "
                    + UnitHandlerSingleton.getInstance(this).getPressureUnit());
            jobValues.add(String.format("%.2f", UnitHandlerSingleton.getInstance(this).convertDistanceToUnit(jobArray[selectedIndex].getWeight())) + " "
                    + UnitHandlerSingleton.getInstance(this).getDistanceUnit());
            jobValues.add(String.format("%.2f", UnitHandlerSingleton.getInstance(this).convertSpeedToUnit(jobArray[selectedIndex].getHeading())) + " "
                    + UnitHandlerSingleton.getInstance(this).getSpeedUnit());
        }

        if (activityType == 5) {
            FileLog.i("SABHandlerActivity", "boundaryList.size(): " + boundaryList.size());
            if (selectedIndex >= 0 && boundaryArray.length > selectedIndex) {
                updateSummary();
                selectedName = boundaryArray[selectedIndex].getTitle();
            }
        }

        if (activityType == 4) {
            if (selectedIndex >= 0 && jobArray.length > selectedIndex) {
                // For a job, the task also gets the job's depth as the target distance for each
                // track point, and its boundary UUID to find the linked field.
                new LocationLoaderTask(DatabaseHandler.getInstance(getBaseContext()), progressBar, jobArray[selectedIndex].getId(), jobArray[selectedIndex].getDepth(), jobArray[selectedIndex].getBoundaryUuid()).execute();
            }
        } else if (selectedIndex >= 0 && boundaryArray.length > selectedIndex) {
            // A boundary passes 0 and an empty UUID; the boundary branch of the task reads only
            // the id.
            new LocationLoaderTask(DatabaseHandler.getInstance(getBaseContext()), progressBar, boundaryArray[selectedIndex].getId(), 0, "").execute();
        }
    }

    /**
     * Switches the list to multiple-choice rows built from the same display names. Each tap
     * toggles the row's id in selectedIds (and, for activityType 5, its name in selectedNames) and
     * sets the row's checked state to match. Adding a row also shows its details. Both lists must
     * already exist; the multi-select button creates them before posting this call.
     */
    public final void enableMultiSelect() {
        List<String> stringList = new ArrayList<>();

        if (activityType == 4) {
            for(int index = 0; index < jobArray.length; index++) {
                stringList.add(jobArray[index].getDisplayName().toString());
            }
        } else {
            for(int index = 0; index < boundaryArray.length; index++) {
                stringList.add(boundaryArray[index].getDisplayName().toString());
            }
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                R.layout.checked_text_row_multiple, stringList);

        if (listView != null) {
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            listView.setAdapter(arrayAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int id, long row) {
                    selectedIndex = id;
                    long itemId = 0;
                    String itemName = "";
                    if (activityType == 4) {
                        itemId = jobArray[selectedIndex].getId();
                    } else {
                        itemId = boundaryArray[selectedIndex].getId();
                        itemName = boundaryArray[selectedIndex].getName();
                    }
                    FileLog.i("SABHandlerActivity", "selected id: " + itemId);
                    if (activityType == 5) {
                        if (selectedNames.contains(itemName)) {
                            selectedNames.remove(itemName);
                        } else {
                            selectedNames.add(itemName);
                        }
                    }
                    if (selectedIds.contains(itemId)) {
                        // Boxing to Long selects remove(Object), so the id value is removed rather
                        // than the element at that position.
                        selectedIds.remove(Long.valueOf(itemId));
                        listView.setItemChecked(id, false);
                    } else {
                        selectedIds.add(itemId);
                        listView.setItemChecked(id, true);
                        showSelectedDetails();
                    }
                }
            });
            listView.setAdapter(arrayAdapter);
        }
    }

    /**
     * Handles returns from the screens this activity starts. Code 4 is the PDF viewer launched by
     * exportPdf; it always clears the dialog and asks for a reload. Any non-OK result does the
     * same and stops. Code 1 (file picker or manual field creation) runs the import chosen by
     * pendingFileType and activityType, and code 3 (editors) reloads the list. onResume runs after
     * this method, so a needsReload set to true here makes onResume reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 4) {
            FileLog.i("SABHandlerActivity", "AUTO_EXPORT_FILE_OPEN_RESULT called");
            progressDialog.dismiss();
            needsReload = true;
        }

        if (resultCode != RESULT_OK) {
            progressDialog.dismiss();
            needsReload = true;
            return;
        }

        if (requestCode == 1) {
            if (data != null) {

                // FILE_PATH carries the picked file as a URI string. PathUtil.getPath turns it
                // into a file path for the shapefile import; on URISyntaxException, the URI's own
                // path component is used instead.
                Uri fileUri = Uri.parse(data.getStringExtra("FILE_PATH"));
                String importFilePath;
                try {
                    importFilePath = PathUtil.getPath(this, fileUri);
                } catch (URISyntaxException exception) {
                    FileLog.w("SABHandlerActivity", "import file path error. URISyntaxException: " + exception.getMessage());
                    exception.printStackTrace();
                    importFilePath = fileUri.getPath();
                }

                String importLog = "importFilePath: " + importFilePath;

                // Boundary mode (activityType 5) imports fields, and other modes import a job. KML
                // imports use only the URI, while shapefile imports need both the path and the
                // URI.
                switch (pendingFileType) {
                    case SHP:
                        if (activityType == 5) {
                            importFieldFromShp(importFilePath, fileUri);
                        } else {
                            importSessionFromShp(importFilePath, fileUri);
                        }
                        break;
                    case KML:
                        if (activityType == 5) {
                            importFieldFromKml(fileUri);
                        } else {
                            importSessionFromKml(fileUri);
                        }
                        break;
                    default:
                        break;
                }
            }
        } else if (requestCode == 3) {
            // The editors are started with code 3, so a saved edit reloads the list here.
            reloadItems();
        }
    }

    /**
     * Builds the screen. It reads the ACTIVITY_TYPE (default 4), IS_BOUNDARY_LOADING_ENABLED and
     * IS_EXTRA_ICONS_ENABLED extras, binds the views, writes placeholder text, adds a
     * MapNavigationFragment and wires the buttons that the extras allow. A progress dialog is
     * shown at once and stays up until the first reload, started by onResume, dismisses it.
     * Storage permissions are requested last on the releases that need them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int version = Build.VERSION.SDK_INT;

        // Every release except API 26 (Android O) is locked to user-controlled landscape; on API
        // 26 the orientation is left as it is.
        if (version < Build.VERSION_CODES.O || version > Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        }

        // The dialog cannot be cancelled by the user, so each loading or export path must end with
        // dismiss or progressUpdating("", true).
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
        progressDialog.setMessage(getResources().getString(R.string.str_connecting));
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        boundaryLoadingEnabled = getIntent().getBooleanExtra("IS_BOUNDARY_LOADING_ENABLED", false);
        // Any value other than 4 makes the screen handle boundaries, and an intent without the
        // extra gets the job list.
        activityType = getIntent().getIntExtra("ACTIVITY_TYPE", 4);
        extraIconsEnabled = getIntent().getBooleanExtra("IS_EXTRA_ICONS_ENABLED", false);

        setContentView(R.layout.activity_session_handler);

        toggleButton = (ImageButton)findViewById(R.id.toggleButton);
        // false means collapsed. The first click shows the details scroll view and the second
        // button row.
        toggleButton.setTag(false);
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean value = (boolean) toggleButton.getTag();
                if (value) {
                    findViewById(R.id.scrollView).setVisibility(View.GONE);
                    findViewById(R.id.buttonsLayout2).setVisibility(View.GONE);
                    toggleButton.setTag(false);
                    toggleButton.setImageDrawable(getResources().getDrawable(R.drawable.session_details_collapsed_icon));
                } else {
                    findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
                    findViewById(R.id.buttonsLayout2).setVisibility(View.VISIBLE);
                    toggleButton.setTag(true);
                    toggleButton.setImageDrawable(getResources().getDrawable(R.drawable.session_details_expanded_icon));
                }
            }
        });

        progressBar = findViewById(R.id.loader);

        // Stretches the window to the full screen height.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);

        // Activity title.
        TextView titleView = (TextView) findViewById(R.id.titleTextView);
        titleView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf"));

        listView = (ListView) findViewById(R.id.listView);
        confirmButton = (Button) findViewById(R.id.okButton);
        cancelButton = (Button) findViewById(R.id.cancelButton);
        confirmButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        cancelButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        // Without extra icons the screen acts as a picker. Confirm returns the selection through
        // confirmClickListener, cancel finishes with no result, the details stay visible and the
        // collapse toggle is hidden.
        if (!extraIconsEnabled) {
            confirmButton.setOnClickListener(confirmClickListener);
            confirmButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            cancelButton.setVisibility(View.VISIBLE);
            findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
            toggleButton.setVisibility(View.GONE);
        } else {
            confirmButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }

        // These 14 labels are index-matched to the values that showSelectedDetails puts in
        // jobValues; both become the first PDF table.
        if (activityType == 4) {
            jobLabels.add(getResources().getString(R.string.str_name));
            jobLabels.add(getResources().getString(R.string.str_operation));
            jobLabels.add(getResources().getString(R.string.str_customer));
            jobLabels.add(getResources().getString(R.string.str_order_number));
            jobLabels.add(getResources().getString(R.string.str_operator));
            jobLabels.add(getResources().getString(R.string.str_coordinate));
            jobLabels.add(getResources().getString(R.string.str_speed));
            jobLabels.add(getResources().getString(R.string.str_cutter_bar_height));
            jobLabels.add(getResources().getString(R.string.str_cutter_bar_width));
            jobLabels.add(getResources().getString(R.string.str_tool_estimated_time));
            jobLabels.add(getResources().getString(R.string.str_source));
            jobLabels.add(getResources().getString(R.string.str_target_value));
            jobLabels.add(getResources().getString(R.string.str_weight));
            jobLabels.add(getResources().getString(R.string.str_heading));
        }

        summaryLabels.add(getResources().getString(R.string.str_name));
        summaryLabels.add(getResources().getString(R.string.str_perimeter));
        summaryLabels.add(getResources().getString(R.string.str_area));
        summaryLabels.add(getResources().getString(R.string.str_kml_block_comment));

        locationList = (ListView) findViewById(R.id.locationList);

        // Only toggles a vertical line view; the map is not changed.
        optionsCheckBox = (CheckBox) findViewById(R.id.greenCheckBox);
        optionsCheckBox.setChecked(false);
        optionsCheckBox.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf"));
        optionsCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    findViewById(R.id.verticalLine).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.verticalLine).setVisibility(View.INVISIBLE);
                }
            }
        });

        extraCheckBox = (CheckBox) findViewById(R.id.extraCheckBox);
        // Shown only for jobs with extra icons. Checking it shows the reference line list, passes
        // showOverlays as the last layer flag and redraws the map.
        if (extraIconsEnabled && activityType == 4) {
            extraCheckBox.setVisibility(View.VISIBLE);
            extraCheckBox.setChecked(false);
            extraCheckBox.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf"));
            extraCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    showOverlays = isChecked;
                    MapNavigationFragment mapFragment = (MapNavigationFragment) getSupportFragmentManager().findFragmentById(R.id.mapContainer);
                    mapFragment.setLayerVisibility(true, boundaryLoadingEnabled, true, false, showOverlays);
                    mapFragment.refreshMap();

                    ListView listView = findViewById(R.id.locationList);
                    listView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
            });
        }

        AbstractUserSettingsSingleton.VERSION mapDisableVersion = UserSettingsSingleton.getInstance().getVersion();
        findViewById(R.id.mapDisableRelativeLayout).setVisibility(View.VISIBLE);

        if (activityType == 4) {
            titleView.setText(getResources().getString(R.string.str_operation_report));

            findViewById(R.id.detailsLinearLayout).setVisibility(View.VISIBLE);
            detailText = (TextView) findViewById(R.id.detailsTextView);
            detailText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
            detailText.setVisibility(View.VISIBLE);
            // Placeholder detail text shown until a job is selected, when showSelectedDetails
            // replaces it.
            String sessionDetails = getResources().getString(R.string.str_name) + ":"
                    + "\n-\n"
                    + getResources().getString(R.string.str_operation) + ":"
                    + "\n-\n"
                    + getResources().getString(R.string.str_customer) + ":"
                    + "\n-\n"
                    + getResources().getString(R.string.str_order_number) + ":"
                    + "\n-\n"
                    + getResources().getString(R.string.str_operator) + ":"
                    + "\n-\n"
                    + getResources().getString(R.string.str_coordinate) + ":"
                    + "\n-\n"
                    + getResources().getString(R.string.str_speed) + ":"
                    + "\n-\n"
                    + getResources().getString(R.string.str_cutter_bar_height) + ":"
                    + "\n-\n"
                    + getResources().getString(R.string.str_cutter_bar_width) + ":"
                    + "\n-\n"
                    + getResources().getString(R.string.str_tool_estimated_time) + ":"
                    + "\n-\n"
                    + getResources().getString(R.string.str_tool_actual_time) + ":"
                    + "\n-\n"
                    + getResources().getString(R.string.str_weight) + ":"
                    + "\n-\n"
                    + getResources().getString(R.string.str_heading) + ":"
                    + "\n-";

            detailText.setText(sessionDetails);
        }

        if (activityType == 5) {
            titleView.setText(getResources().getString(R.string.str_menu_fields));
        }

        summaryText = (TextView) findViewById(R.id.summaryTextView);
        summaryText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        summaryText.setVisibility(View.VISIBLE);
        String summaryDetails = getResources().getString(R.string.str_name) + ":"
                + "\n-\n"
                + getResources().getString(R.string.str_perimeter) + ":"
                + "\n-\n"
                + getResources().getString(R.string.str_area) + ":"
                + "\n-\n"
                + getResources().getString(R.string.str_kml_block_comment) + ":"
                + "\n-";

        // The summary starts with "-" in every row, the same as updateSummary writes for no
        // boundary.
        summaryText.setText(summaryDetails);

        mapContainer = (FrameLayout) findViewById(R.id.mapContainer);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // The fragment is added through a transaction, and then its map is requested. onMapReady
        // stores the controller in mapController, which the PDF snapshot, the map type button and
        // LocationLoaderTask use. Until then the button ignores clicks and the task draws nothing.
        mapFragment = new MapNavigationFragment();
        fragmentTransaction.add(mapContainer.getId(), mapFragment);
        fragmentTransaction.commit();
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap controller) {
                mapController = controller;

                // Restore the saved map type.
                if (UserSettingsSingleton.getInstance().isMapType()) {
                    // The tag string set here is what the map type button's handler compares to
                    // decide which of the two types to switch to. The checkbox text colour follows
                    // the same choice.
                    mapController.setMapType(2);
                    findViewById(R.id.mapTypeButton).setTag("MAP_TYPE_NORMAL");
                    findViewById(R.id.mapTypeButton).setSelected(true);
                    optionsCheckBox.setTextColor(Color.WHITE);
                    extraCheckBox.setTextColor(Color.WHITE);
                } else {
                    mapController.setMapType(1);
                    findViewById(R.id.mapTypeButton).setSelected(false);
                    findViewById(R.id.mapTypeButton).setTag("MAP_TYPE_SATELLITE");
                    optionsCheckBox.setTextColor(Color.BLACK);
                    extraCheckBox.setTextColor(Color.BLACK);
                }
            }
        });

        // Flips between the two map types. The button's tag and selected state, the checkbox text
        // colours and the saved setting change together, so onMapReady restores the same state on
        // the next launch. Clicks before the map is ready are ignored.
        View.OnClickListener mapTypeButtonButtonOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mapFragment != null && mapController != null) {
                    if (view.getTag().equals("MAP_TYPE_NORMAL")) {
                        mapController.setMapType(1);

                        view.setTag("MAP_TYPE_SATELLITE");
                        view.setSelected(false);
                        optionsCheckBox.setTextColor(Color.BLACK);
                        extraCheckBox.setTextColor(Color.BLACK);
                        UserSettingsSingleton.getInstance().setMapType(false);
                    } else {
                        mapController.setMapType(2);

                        view.setTag("MAP_TYPE_NORMAL");
                        view.setSelected(true);
                        optionsCheckBox.setTextColor(Color.WHITE);
                        extraCheckBox.setTextColor(Color.WHITE);
                        UserSettingsSingleton.getInstance().setMapType(true);
                    }
                }
            }
        };
        findViewById(R.id.mapTypeButton).setOnClickListener(mapTypeButtonButtonOnClickListener);

        kmlExportButton = (SimpleButtonWithIcon) findViewById(R.id.kmlExportButton);
        shpExportButton = (SimpleButtonWithIcon) findViewById(R.id.shpExportButton);
        kmlImportButton = (SimpleButtonWithIcon) findViewById(R.id.kmlImportButton);
        shpImportButton = (SimpleButtonWithIcon) findViewById(R.id.shpImportButton);
        pdfButton = (SimpleButtonWithIcon) findViewById(R.id.pdfButton);
        editButton = (SimpleButtonWithIcon) findViewById(R.id.editButton);
        deleteButton = (SimpleButtonWithIcon) findViewById(R.id.deleteButton);
        multiSelectButton = (SimpleButtonWithIcon) findViewById(R.id.multiSelectButton);
        manualCreateButton = (SimpleButtonWithIcon) findViewById(R.id.manualCreateButton);
        manualCoordinatesButton = (SimpleButtonWithIcon) findViewById(R.id.manualCoordinatesButton);

        // Jobs with extra icons get KML and shapefile export of the selected job, and KML and
        // shapefile import of new jobs. Exports check ensureSelected first.
        if (extraIconsEnabled && activityType == 4) {
            kmlExportButton.setVisibility(View.VISIBLE);
            kmlExportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ensureSelected()) {
                        exportFile(FileType.KML);
                    }
                }
            });

            kmlImportButton.setVisibility(View.VISIBLE);
            kmlImportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // needsReload is cleared so returning from the picker does not reload in
                    // onResume. The import worker reloads when it finishes, and a cancelled pick
                    // sets the flag back in onActivityResult.
                    needsReload = false;
                    pendingFileType = FileType.KML;
                    try {
                        Intent intent = new Intent(SessionsAndBoundariesHandlerActivity.this, FileImportActivity.class);
                        intent.putExtra("EXTENSION", ".kml");
                        // Request code 1 sends the picked file to the import branch of
                        // onActivityResult.
                        startActivityForResult(intent, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            shpExportButton.setVisibility(View.VISIBLE);
            shpExportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ensureSelected()) {
                        exportFile(FileType.SHP);
                    }
                }
            });

            shpImportButton.setVisibility(View.VISIBLE);
            shpImportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    needsReload = false;
                    pendingFileType = FileType.SHP;
                    try {
                        Intent intent = new Intent(SessionsAndBoundariesHandlerActivity.this, FileImportActivity.class);
                        intent.putExtra("EXTENSION", ".shp");
                        startActivityForResult(intent, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // Boundary mode with extra icons adds the two manual creation screens and the same import
        // and export buttons. onActivityResult then chooses the field importers because
        // activityType is 5.
        if (extraIconsEnabled && activityType == 5) {
            manualCoordinatesButton.setVisibility(View.VISIBLE);
            manualCoordinatesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(SessionsAndBoundariesHandlerActivity.this, ManualFieldCreationByCoordinatesActivity.class);
                        // Started without a result. New fields appear through the next onResume
                        // reload, which runs while needsReload is true.
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            manualCreateButton.setVisibility(View.VISIBLE);
            manualCreateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(SessionsAndBoundariesHandlerActivity.this, ManualFieldCreationActivity.class);
                        // Shares request code 1 with the file picker, so an OK result goes to the
                        // import branch of onActivityResult. That branch reads data's FILE_PATH
                        // extra and pendingFileType.
                        startActivityForResult(intent, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            kmlImportButton.setVisibility(View.VISIBLE);
            kmlImportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        needsReload = false;
                        pendingFileType = FileType.KML;
                        Intent intent = new Intent(SessionsAndBoundariesHandlerActivity.this, FileImportActivity.class);
                        intent.putExtra("EXTENSION", ".kml");
                        startActivityForResult(intent, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            shpImportButton.setVisibility(View.VISIBLE);
            shpImportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        needsReload = false;
                        pendingFileType = FileType.SHP;
                        Intent intent = new Intent(SessionsAndBoundariesHandlerActivity.this, FileImportActivity.class);
                        intent.putExtra("EXTENSION", ".shp");
                        startActivityForResult(intent, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            shpExportButton.setVisibility(View.VISIBLE);
            shpExportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ensureSelected()) {
                        exportFile(FileType.SHP);
                    }
                }
            });

            kmlExportButton.setVisibility(View.VISIBLE);
            kmlExportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ensureSelected()) {
                        exportFile(FileType.KML);
                    }
                }
            });
        }

        // The PDF, edit, delete and multi-select buttons exist only with extra icons, for both
        // jobs and boundaries.
        if (extraIconsEnabled) {
            pdfButton.setVisibility(View.VISIBLE);
            // Snapshots the current map and writes it as a PNG in the cache directory. The PDF is
            // exported only from the snapshot callback, so the image is on disk before PdfCreator
            // reads imagePath. mapController.snapshot returns at once and the callback runs later.
            pdfButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ensureSelected()) {
                        return;
                    }

                    if (pdfBusy) {
                        return;
                    }

                    pdfBusy = true;

                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                    GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
                        public Bitmap snapshot;

                        @Override
                        public void onSnapshotReady(final Bitmap bitmap) {
                            snapshot = bitmap;

                            try {

                                // The snapshot file takes the selected name, with colons turned
                                // into dashes, so "Job-12:30" becomes "Job-12-30.png".
                                imagePath = getCacheDir() + File.separator + selectedName + ".png";
                                imagePath = imagePath.replaceAll(":", "-");
                                FileOutputStream out = new FileOutputStream(imagePath);
                                snapshot.compress(Bitmap.CompressFormat.PNG, 90, out);
                                out.close();

                                // Runs only after the PNG is written and closed. exportFile then
                                // builds the PDF file name and calls exportPdf, which passes
                                // imagePath to PdfCreator.
                                SessionsAndBoundariesHandlerActivity.this.exportFile(FileType.PDF);

                                // The bitmap is recycled after the export call returns, since the
                                // image is now in the file.
                                if (snapshot != null && !snapshot.isRecycled()) {
                                    snapshot.recycle();
                                    snapshot = null;
                                    System.gc();
                                    Runtime.getRuntime().gc();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };

                    mapController.snapshot(callback);
                    pdfBusy = false;
                    needsReload = false;
                }
            });

            editButton.setVisibility(View.VISIBLE);
            // Opens SessionEditorActivity for a job or BoundaryEditorActivity for a boundary, with
            // the selected item's fields in a bundle. Request code 3 makes a saved edit reload the
            // list. For a job, the linked boundary's title and UUID are added only when
            // LocationLoaderTask has found one.
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (editBusy) {
                        return;
                    }

                    editBusy = true;

                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                    Intent newIntent;
                    Bundle bundle = null;
                    if (ensureSelected()) {
                        bundle = new Bundle();
                        if (activityType == 4) {
                            newIntent = new Intent(SessionsAndBoundariesHandlerActivity.this, SessionEditorActivity.class);
                            bundle.putLong("JOB_ID", jobArray[selectedIndex].getId());
                            bundle.putString("ADDRESS", jobArray[selectedIndex].getAddress());
                            bundle.putString("DESCRIPTION", jobArray[selectedIndex].getOperation());
                            bundle.putString("EMPLOYEE", jobArray[selectedIndex].getNote());
                            bundle.putString("AGRICULTURAL_TYPE", jobArray[selectedIndex].getPartNumber());
                            if (selectedBoundary != null) {
                                bundle.putString("ASSIGNED_BOUDARY", selectedBoundary.getTitle());
                                bundle.putString("ASSIGNED_BOUDARY_UUID", selectedBoundary.getName());
                            }
                        } else {
                            newIntent = new Intent(SessionsAndBoundariesHandlerActivity.this, BoundaryEditorActivity.class);
                            bundle.putString("BOUNDARY_NAME", boundaryArray[selectedIndex].getTitle());
                            bundle.putString("BOUNDARY_COMMENT", boundaryArray[selectedIndex].getProvider());
                            // Area and perimeter come from selectedBoundary rather than
                            // boundaryArray, using the same conversions and formatting as
                            // updateSummary.
                            bundle.putString("BOUNDARY_AREA", String.format("%.2f",
                                    UnitHandlerSingleton.getInstance(getBaseContext()).convertPressureToUnit(selectedBoundary.getLatitude()))
                                    + " " + UnitHandlerSingleton.getInstance(getBaseContext()).getPressureUnit());
                            bundle.putString("BOUNDARY_PERIMETER", String.format("%.2f",
                                    UnitHandlerSingleton.getInstance(getBaseContext()).convertDistanceToUnit(selectedBoundary.getAccuracy())) + " "
                                    + UnitHandlerSingleton.getInstance(getBaseContext()).getDistanceUnit());
                            bundle.putLong("BOUNDARY_ID", boundaryArray[selectedIndex].getId());
                        }
                        newIntent.putExtras(bundle);
                        startActivityForResult(newIntent, 3);
                    }

                    editBusy = false;
                    // Set after the editor is launched, so the onResume that follows its return
                    // reloads the list.
                    needsReload = true;
                }
            });

            deleteButton.setVisibility(View.VISIBLE);
            // Asks for confirmation, then deletes the selected job, or the selected boundary by id
            // and name, between one openDatabase and releaseDatabase pair. It then clears the
            // selection and reloads. The click handler returns as soon as the dialog is shown, so
            // needsReload is already true when the positive button later calls reloadItems.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteBusy) {
                        return;
                    }

                    deleteBusy = true;

                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                    if (ensureSelected()) {
                        FileLog.i("SABHandlerActivity", "Delete clicked..");
                        final AlertDialogWrapper alertDialogWrapper = new AlertDialogWrapper(SessionsAndBoundariesHandlerActivity.this,
                                SessionsAndBoundariesHandlerActivity.this.getResources().getString(R.string.str_delete),
                                SessionsAndBoundariesHandlerActivity.this.getResources().getString(R.string.str_delete_question),
                                SessionsAndBoundariesHandlerActivity.this.getResources().getString(R.string.str_cancel));
                        alertDialogWrapper.setPositiveListener(new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                DatabaseHandler.getInstance(getBaseContext()).openDatabase();
                                if (activityType == 4) {
                                    DatabaseHandler.getInstance(getBaseContext()).deleteJob(jobArray[selectedIndex].getId());
                                } else {
                                    DatabaseHandler.getInstance(getBaseContext()).deleteBoundary(boundaryArray[selectedIndex].getId(), boundaryArray[selectedIndex].getName());
                                }
                                DatabaseHandler.getInstance(getBaseContext()).releaseDatabase();
                                selectedIndex = -1;
                                reloadItems();
                            }
                        });
                        alertDialogWrapper.setNegativeListener(new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        alertDialogWrapper.show();
                    }

                    deleteBusy = false;
                    needsReload = true;
                }
            });

            multiSelectButton.setVisibility(View.VISIBLE);
            // Enters multi-select mode. It creates fresh id and name lists, turns confirm into
            // "delete selected" with its own confirmation dialog, and makes cancel return to
            // normal mode. It also hides every action button and rebuilds the list in
            // multiple-choice mode.
            multiSelectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (multiSelectMode) {
                        return;
                    }

                    multiSelectMode = true;

                    selectedIds = new ArrayList<>();
                    selectedNames = new ArrayList<>();

                    confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final AlertDialogWrapper alertDialogWrapper = new AlertDialogWrapper(SessionsAndBoundariesHandlerActivity.this,
                                    getResources().getString(R.string.str_delete_multiple),
                                    getResources().getString(R.string.str_delete_question),
                                    getResources().getString(R.string.str_cancel));
                            alertDialogWrapper.setPositiveListener(new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    DatabaseHandler.getInstance(getBaseContext()).openDatabase();
                                    // Deletes each ticked id. For boundaries, the name at the same
                                    // index is passed with it, so the two lists must stay the same
                                    // length.
                                    for (int i = 0; i < selectedIds.size(); i++) {
                                        if (activityType == 4) {
                                            DatabaseHandler.getInstance(getBaseContext()).deleteJob(selectedIds.get(i));
                                        } else {
                                            DatabaseHandler.getInstance(getBaseContext()).deleteBoundary(selectedIds.get(i), selectedNames.get(i));
                                        }
                                    }
                                    DatabaseHandler.getInstance(getBaseContext()).releaseDatabase();
                                    selectedIndex = -1;
                                    selectedName = "";
                                    // The selection is cleared before resetToNormalMode, so its
                                    // reload rebuilds a single-choice list with no row reselected.
                                    resetToNormalMode();
                                }
                            });
                            alertDialogWrapper.setNegativeListener(new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    resetToNormalMode();
                                }
                            });
                            alertDialogWrapper.show();
                        }
                    });

                    confirmButton.setText(getString(R.string.str_delete_selected));

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resetToNormalMode();
                        }
                    });

                    kmlExportButton.setVisibility(View.GONE);
                    editButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    multiSelectButton.setVisibility(View.GONE);
                    pdfButton.setVisibility(View.GONE);
                    kmlImportButton.setVisibility(View.GONE);
                    shpExportButton.setVisibility(View.GONE);
                    shpImportButton.setVisibility(View.GONE);
                    manualCreateButton.setVisibility(View.GONE);
                    manualCoordinatesButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);

                    // Posted to the UI thread, so the list switches to multiple choice after this
                    // click handler returns.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            enableMultiSelect();
                        }
                    });

                    multiSelectMode = false;
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }

        // Storage permissions are requested on Android 6.0 up to Android 11.
        if (requiresStoragePermission())
        {
            SessionsAndBoundariesHandlerActivity.verifyStoragePermissions(this);
        }

        selectedIndex = -1;
    }

    /**
     * Handles only request code 1, the storage prompt. A grant of the first permission in the
     * prompt starts the file log once per process, guarded by BaseApplication.appInitialised. A
     * denial closes the screen. An empty result array, which comes back when the prompt is
     * interrupted, changes nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Initialise the file log once.
                if (!BaseApplication.appInitialised) {
                    FileLog.create();
                    BaseApplication.appInitialised = true;
                }
            }
            else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED){
                finish();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Reloads on every resume, including the first one after onCreate. reloadItems does nothing
     * while needsReload is false.
     */
    @Override
    public void onResume() {
        super.onResume();
        reloadItems();
    }

    /**
     * Lets worker threads drive the shared progress dialog. With hide true it dismisses the
     * dialog; otherwise it shows message in it. Exceptions thrown while touching the dialog are
     * caught and dropped.
     */
    public final void progressUpdating(final String message, final boolean hide) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (hide) {
                        progressDialog.dismiss();
                    } else {
                        progressDialog.setMessage(message);
                        progressDialog.show();
                    }
                } catch (Exception e) {
                    String error = "progressUpdating - exception: " + e.getMessage();
                }
            }
        });
    }

    /**
     * Posts a one-button message dialog to the UI thread, so workers can call this directly. The
     * OK button only dismisses the dialog.
     */
    public final void showMessageDialog(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                final AlertDialogWrapper alertDialogWrapper = new AlertDialogWrapper(SessionsAndBoundariesHandlerActivity.this,
                        message,
                        SessionsAndBoundariesHandlerActivity.this.getResources().getString(R.string.str_ok));
                alertDialogWrapper.setPositiveListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialogWrapper.dismissDialog();
                    }
                });

                alertDialogWrapper.show();
            }
        });
    }

    /**
     * Exports the selected boundary to a KML file. The boundary is looked up on the calling thread
     * by the UUID held in getName(), between openDatabase and releaseDatabase. Only the writing
     * runs on the worker, which needs just that data and the file, so the finally can release the
     * database before the worker finishes.
     */
    public final void exportFieldToKml(final File file) {

        try {
            DatabaseHandler.getInstance(BaseApplication.getAppContext()).openDatabase();
            final GpsFix data = DatabaseHandler.getInstance(getBaseContext()).getBoundaryByUuid(boundaryArray[selectedIndex].getName());

            new Thread(new Runnable() {
                public void run() {
                    try {
                        progressUpdating(getResources().getString(R.string.str_file_is_being_created), false);
                        KmlFileHandler.writeBoundaryKml(file.getPath(), data);
                        progressUpdating("", true);
                        showMessageDialog(getResources().getString(R.string.str_export_to_file_successful) + "\n" + file.getAbsolutePath());
                    } catch (Exception exception) {
                        progressUpdating("", true);
                        showMessageDialog(getResources().getString(R.string.str_export_to_file_unsuccessful));
                        FileLog.w("SABHandlerActivity", "exportFieldToKml - KmlBoundaryAndSession.writeBoundaryKml exception: " + exception.getMessage());
                    }
                }
            }).start();
        } catch (Exception exception) {
            // Lookup failures land here, and a failure message is shown on the UI thread.
            showMessageDialog(getResources().getString(R.string.str_export_to_file_unsuccessful));
            FileLog.w("SABHandlerActivity", "exportFieldToKml - exception: " + exception.getMessage());
            exception.printStackTrace();
        } finally {
            DatabaseHandler.getInstance(BaseApplication.getAppContext()).releaseDatabase();
        }
    }

    /**
     * Same structure as exportFieldToKml, but writes the boundary as a shapefile set through
     * ShapeHelper. A lookup failure here also hides the progress dialog.
     */
    public final void exportFieldToShp(final File file) {

        try {
            DatabaseHandler.getInstance(BaseApplication.getAppContext()).openDatabase();

            final GpsFix data = DatabaseHandler.getInstance(getBaseContext()).getBoundaryByUuid(boundaryArray[selectedIndex].getName());

            new Thread(new Runnable() {
                public void run() {
                    try {
                        progressUpdating(getResources().getString(R.string.str_file_is_being_created), false);
                        ShapeHelper.exportBoundaryItem(data, file.getPath());
                        progressUpdating("", true);
                        showMessageDialog(getResources().getString(R.string.str_export_to_file_field_shp_successful) + "\n" + file.getAbsolutePath());
                    } catch (Exception exception) {
                        progressUpdating("", true);
                        showMessageDialog(getResources().getString(R.string.str_export_to_file_field_shp_unsuccessful));
                        FileLog.w("SABHandlerActivity", "exportFieldToShp - ShapeHelper.exportBoundaryItem exception: " + exception.getMessage());
                    }
                }
            }).start();
        } catch (Exception exception) {
            progressUpdating("", true);
            showMessageDialog(getResources().getString(R.string.str_export_to_file_field_shp_unsuccessful));
            FileLog.w("SABHandlerActivity", "exportFieldToShp - exception: " + exception.getMessage());
            exception.printStackTrace();
        } finally {
            DatabaseHandler.getInstance(BaseApplication.getAppContext()).releaseDatabase();
        }
    }

    /**
     * Builds the export target file and dispatches by type. The selected name loses spaces and
     * newlines, and colons, slashes, dots and underscores become dashes, so "Job 1-North.Field_2"
     * becomes "Job1-North-Field-2". The file goes into the user's default export folder under the
     * public Documents directory, which is created if needed.
     */
    public final void exportFile(final FileType exportFileType) {

        // Touches the dialog directly, so exportFile must be called on the UI thread. The export
        // methods hide the dialog again through progressUpdating, and the PDF path hides it in
        // onActivityResult.
        progressDialog.setMessage(getResources().getString(R.string.str_export_to_file));
        progressDialog.show();

        // Remove not allowed characters to define file name from selected name.
        String fileName = selectedName;
        fileName = fileName.replaceAll(" ", "");
        fileName = fileName.replaceAll(":", "-");
        fileName = fileName.replaceAll("/", "-");
        fileName = fileName.replaceAll("\\.", "-");
        fileName = fileName.replaceAll("_", "-");
        fileName = fileName.replaceAll("\n", "");
        String directory = UserSettingsSingleton.getInstance().getDefaultExportFolder();

        // Get file handler to send it to export methods.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), directory);

        // Determine file type that will be converted depending on what is selected from export button.
        String fileType = "";

        // Create directory.
        if (!file.exists()) {
            file.mkdirs();
        }

        switch (exportFileType) {
            case SHP:
                fileType = ".shp";
                break;
            case KML:
                fileType = ".kml";
                break;
            case PDF:
                fileType = ".pdf";
                break;
            default:
                break;
        }

        // Define file name.
        file = new File(file, fileName + fileType);
        // An existing file with this name is reused. If the file cannot be created, a second name,
        // the sanitised name plus "_" and the current time in milliseconds, is used, and that
        // second file is not created here.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!file.exists()) {
                String uniqueName = fileName + "_" + System.currentTimeMillis();
                file = new File(file.getParent(), uniqueName + fileType);
            }
        }

        String exportLog = "export file: " + file.getAbsolutePath();

        // getUriForFile needs the file to sit under a path declared for the "<package>.provider"
        // authority, otherwise it throws IllegalArgumentException before any export starts. The
        // content URI is used only by the PDF viewer.
        Uri attachment =  FileProvider.getUriForFile(this,
                getBaseContext().getPackageName() + ".provider", file);

        // Boundary mode (activityType 5) uses the field exporters and all other modes use the job
        // exporters; PDF export is the same for both.
        switch (exportFileType) {
            case SHP:
                if (activityType == 5) {
                    exportFieldToShp(file);
                } else {
                    exportSessionToShp(file);
                }
                break;
            case KML:
                if (activityType == 5) {
                    exportFieldToKml(file);
                } else {
                    exportSessionToKml(file);
                }
                break;
            case PDF:
                exportPdf(file, attachment);
                break;
            default:
                break;
        }
    }

    /**
     * PdfCreator is configured, given both tables and only then started. When it signals
     * completion through notifyReset, the file opens in a PDF viewer with read and write grants
     * under request code 4, and the map snapshot is deleted. The heading uses the summary text for
     * jobs and the field data text for boundaries.
     */
    public final void exportPdf(File file, final Uri uri) {

        progressUpdating(getResources().getString(R.string.str_file_is_being_created), false);

        String address = "";

        if (activityType == 4) {
            address = getResources().getString(R.string.str_summary);
        } else {
            address = getResources().getString(R.string.str_field_data);
        }

        PdfCreator pdfCreator = new PdfCreator();

        pdfCreator.setCallback(new ListUpdateCallback() {
            @Override
            public void notifyReset() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setDataAndType(uri, "application/pdf");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, 4);
                needsReload = true;
                File file = new File(imagePath);
                if (file.exists()) {
                    file.delete();
                }
            }

            @Override
            public void notifyInserted(Object item, int size) { }

            @Override
            public void notifyRemoved(int size) { }

            @Override
            public void notifyMoved(Object item, int sizeInProgress, int sizeTotal) { }
        });
        // imagePath must already point to the saved map snapshot; the PDF button sets it just
        // before exportFile.
        pdfCreator.configure(
                selectedName,
                address,
                getResources().getString(R.string.str_field_data),
                getResources().getString(R.string.str_summary),
                imagePath,
                getBaseContext(),
                getResources().getString(R.string.str_pdf_assignment),
                getResources().getString(R.string.str_property),
                file, R.color.pdf_report_table_color);

        // The first table pairs jobLabels with jobValues, and both are empty for boundaries.
        pdfCreator.setFirstTable(
                getResources().getString(R.string.str_field_settings),
                getResources().getString(R.string.str_field_values),
                jobLabels,
                jobValues);

        // The second table pairs summaryLabels with summaryValues, whatever updateSummary last
        // wrote.
        pdfCreator.setSecondTable(
                getResources().getString(R.string.str_field_settings),
                getResources().getString(R.string.str_field_values),
                summaryLabels,
                summaryValues);

        pdfCreator.start();
    }

    /**
     * Exports the selected job and its stored locations to KML. Both are re-read from the database
     * by id on the calling thread, and only the file writing runs on the worker.
     */
    public final void exportSessionToKml(final File file) {

        try {
            DatabaseHandler.getInstance(BaseApplication.getAppContext()).openDatabase();

            final JobItem job = DatabaseHandler.getInstance(getBaseContext()).getJob(jobArray[selectedIndex].getId());
            final List<LocationItem> jobLocations = DatabaseHandler.getInstance(getBaseContext()).getJobLocations(jobArray[selectedIndex].getId());

            new Thread(new Runnable() {
                public void run() {
                    try {
                        progressUpdating(getResources().getString(R.string.str_file_is_being_created), false);
                        KmlFileHandler.writeSessionKml(file.getPath(), job, jobLocations);
                        progressUpdating("", true);
                        showMessageDialog(getResources().getString(R.string.str_export_to_file_session_successful) + "\n" + file.getAbsolutePath());
                    } catch (Exception exception) {
                        progressUpdating("", true);
                        showMessageDialog(getResources().getString(R.string.str_export_to_file_session_unsuccessful));
                        FileLog.w("SABHandlerActivity", "exportSessionToKml - KmlBoundaryAndSession.writeSessionKml exception: " + exception.getMessage());
                    }
                }
            }).start();
        } catch (Exception exception) {
            progressUpdating("", true);
            showMessageDialog(getResources().getString(R.string.str_export_to_file_session_unsuccessful));
            FileLog.w("SABHandlerActivity", "exportSessionToKml - exception: " + exception.getMessage());
            exception.printStackTrace();
        } finally {
            DatabaseHandler.getInstance(BaseApplication.getAppContext()).releaseDatabase();
        }
    }

    /**
     * Shapefile version of exportSessionToKml, writing through
     * ShapeHelper.exportJobItemAndJobLocations.
     */
    public final void exportSessionToShp(final File file) {

        try {
            DatabaseHandler.getInstance(BaseApplication.getAppContext()).openDatabase();

            final JobItem job = DatabaseHandler.getInstance(getBaseContext()).getJob(jobArray[selectedIndex].getId());
            final List<LocationItem> jobLocations = DatabaseHandler.getInstance(getBaseContext()).getJobLocations(jobArray[selectedIndex].getId());

            new Thread(new Runnable() {
                public void run() {
                    try {
                        progressUpdating(getResources().getString(R.string.str_file_is_being_created), false);
                        ShapeHelper.exportJobItemAndJobLocations(job, jobLocations, file.getPath());
                        progressUpdating("", true);
                        showMessageDialog(getResources().getString(R.string.str_export_to_file_session_shp_successful) + "\n" + file.getAbsolutePath());
                    } catch (Exception exception) {
                        progressUpdating("", true);
                        showMessageDialog(getResources().getString(R.string.str_export_to_file_session_shp_unsuccessful));
                        FileLog.w("SABHandlerActivity", "exportSessionToShp - ShapeHelper.exportJobItemAndJobLocations exception: " + exception.getMessage());
                    }
                }
            }).start();
        } catch (Exception exception) {
            exception.printStackTrace();
            progressUpdating("", true);
            FileLog.w("SABHandlerActivity", "exportSessionToShp - exception: " + exception.getMessage());
            showMessageDialog(getResources().getString(R.string.str_export_to_file_session_shp_unsuccessful));
        } finally {
            DatabaseHandler.getInstance(BaseApplication.getAppContext()).releaseDatabase();
        }
    }

    /**
     * Imports every boundary in a KML document on a worker thread. Null entries are skipped and,
     * like saves that return -1, count against the total, so 3 saved out of 4 read gives the
     * partial message with "(3/4)". A document with no boundaries gives the success message with
     * "(0/0)". The message is shown after the finally block on every path.
     */
    public final void importFieldFromKml(final Uri uri) {

        progressUpdating(getResources().getString(R.string.str_file_is_being_loaded), false);
        new Thread(new Runnable() {
            public void run() {
                String message;
                try {
                    List<GpsFix> fields = KmlFileHandler.readBoundariesFromKml(uri);

                    // The KML is parsed before the database is opened, so a parse error reaches
                    // the catch without touching the database.
                    DatabaseHandler.getInstance(BaseApplication.getAppContext()).openDatabase();

                    int successCount = 0;

                    for (int index = 0; index < fields.size(); index++) {
                        if (fields.get(index) != null) {
                            if (DatabaseHandler.getInstance(BaseApplication.getAppContext()).saveBoundary(fields.get(index)) != -1) {
                                successCount++;
                            } else {
                                FileLog.w("SABHandlerActivity", "importFieldFromKml - insert error.");
                            }
                        }
                    }

                    progressUpdating("", true);

                    if (successCount == fields.size()) {
                        message = getResources().getString(R.string.str_import_from_file_successful)
                                + " (" + successCount + "/" + fields.size() + ")";
                    } else {
                        message = getResources().getString(R.string.str_import_from_file_partial_successful)
                                + " (" + successCount + "/" + fields.size() + ")";
                    }

                    FileLog.d("SABHandlerActivity", "Import fields from KML: Imported field count: " + successCount + "/" + fields.size());
                    needsReload = true;
                    reloadItems();

                } catch (Exception exception) {
                    FileLog.w("SABHandlerActivity", "importFieldFromKml - KmlBoundaryAndSession.readBoundaryKml exception: " + exception.getMessage());
                    message = getResources().getString(R.string.str_import_from_file_unsuccessful);
                    exception.printStackTrace();
                } finally {
                    DatabaseHandler.getInstance(BaseApplication.getAppContext()).releaseDatabase();
                    needsReload = true;
                }

                progressUpdating("", true);
                showMessageDialog(message);
            }
        }).start();
    }

    /**
     * Imports boundaries from a shapefile set. The worker is built first but starts only after an
     * optional confirmation: if the set has more than 10 entries from getSteps(), a dialog with
     * that count asks first, and 25 entries show the message formatted with 25. OK starts the
     * worker, and Cancel hides the loading dialog. The worker copies the files to the cache as
     * importSessionFromShp does, then saves each non-null boundary and reports the count.
     */
    public final void importFieldFromShp(final String importFilePath, final Uri uri) {

        progressUpdating(getResources().getString(R.string.str_file_is_being_loaded), false);

        final Thread thread = new Thread(new Runnable() {
            public void run() {
                String message;
                String currentFilePath = importFilePath;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // Get filename
                        String fileName = currentFilePath.substring(
                                currentFilePath.lastIndexOf(File.separator) + 1,
                                currentFilePath.lastIndexOf(".shp"));

                        // Get file path without extension
                        String importedFilePath = uri.toString();
                        importedFilePath = importedFilePath.substring(0, importedFilePath.lastIndexOf('.'));

                        File shpFile = ImportUtil.copyToCache(Uri.parse(importedFilePath + ".shp"), fileName + ".shp");
                        ImportUtil.copyToCache(Uri.parse(importedFilePath + ".shx"), fileName + ".shx");
                        ImportUtil.copyToCache(Uri.parse(importedFilePath + ".dbf"), fileName + ".dbf");

                        currentFilePath = shpFile.getAbsolutePath();
                    }

                    File shpFile = new File(currentFilePath);
                    // The name passed to importBoundaryItem is the full file name, extension
                    // included, such as "fields.shp".
                    String baseName = shpFile.getName();
                    List<GpsFix> boundaries = ShapeHelper.importBoundaryItem(ShapeHelper.getShapeFiles(currentFilePath), baseName);

                    DatabaseHandler.getInstance(BaseApplication.getAppContext()).openDatabase();

                    int successCount = 0;

                    for (int index = 0; index < boundaries.size(); index++) {
                        if (boundaries.get(index) != null) {
                            if (DatabaseHandler.getInstance(BaseApplication.getAppContext()).saveBoundary(boundaries.get(index)) != -1) {
                                successCount++;
                            } else {
                                FileLog.w("SABHandlerActivity", "importFieldFromKml - insert error.");
                            }
                        }
                    }

                    if (successCount == boundaries.size()) {
                        message = getResources().getString(R.string.str_import_from_file_shp_successful)
                                + " (" + successCount + "/" + boundaries.size() + ")";
                    } else {
                        message = getResources().getString(R.string.str_import_from_file_shp_partial_successful)
                                + " (" + successCount + "/" + boundaries.size() + ")";
                    }

                    FileLog.d("SABHandlerActivity", "Import fields from SHP: Imported field count: " + successCount + "/" + boundaries.size());
                    needsReload = true;
                    reloadItems();

                } catch (Exception exception) {
                    FileLog.w("SABHandlerActivity", "importFieldFromShp - ShapeHelper.importBoundaryItem exception: " + exception.getMessage());
                    exception.printStackTrace();
                    message = getResources().getString(R.string.str_import_from_file_shp_unsuccessful);
                } finally {
                    DatabaseHandler.getInstance(BaseApplication.getAppContext()).releaseDatabase();
                    needsReload = true;
                }

                progressUpdating("", true);
                showMessageDialog(message);
            }
        });

        // Ask for confirmation before importing many shapes.
        TripleHolder tripleHolder = ShapeHelper.getShapeFiles(importFilePath);
        // The count check reads the set at the original importFilePath, before any cache copy. A
        // null set skips the dialog and starts the worker directly.
        if (tripleHolder != null && tripleHolder.secondPart.getSteps().size() > 10) {
            final String confirmMessage = String.format(
                    getResources().getString(R.string.str_shp_import_confirmation_message),
                    tripleHolder.secondPart.getSteps().size());
            runOnUiThread(new Runnable() {
                public void run() {
                    final AlertDialogWrapper alertDialogWrapper =
                            new AlertDialogWrapper(
                                    SessionsAndBoundariesHandlerActivity.this,
                                    confirmMessage,
                                    SessionsAndBoundariesHandlerActivity.this.getResources().getString(R.string.str_ok),
                                    SessionsAndBoundariesHandlerActivity.this.getResources().getString(R.string.str_cancel)
                            );
                    alertDialogWrapper.setPositiveListener(new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            thread.start();
                        }
                    });
                    alertDialogWrapper.setNegativeListener(new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            progressUpdating("", true);
                            needsReload = true;
                            alertDialogWrapper.dismissDialog();
                        }
                    });
                    alertDialogWrapper.show();
                }
            });
        } else {
            thread.start();
        }
    }

    /**
     * Loads the selected item and draws it on the map. onPreExecute shows the loading bar and
     * opens the database, and onPostExecute hides the bar and releases the database, so it stays
     * open for the whole background step. For a job, that step draws the linked boundary and a
     * thinned track and posts the summary and reference line list. For a boundary it draws the
     * outline and posts the summary. The result is always null and unused.
     */
    public class LocationLoaderTask extends AsyncTask<String, Integer, Integer> {
        public DatabaseHandler database;
        public ProgressBar loadingBar;
        public long itemId;
        public ReferenceLinePointHandler routeLoader;
        /**
         * Passed to each track point; showSelectedDetails gives a job's depth and 0 for a
         * boundary.
         */
        public double targetDistance = -1;
        /**
         * Used only in the job branch, to find and draw the job's linked boundary.
         */
        public String boundaryUuid = "";

        public LocationLoaderTask(DatabaseHandler database, ProgressBar loadingBar, long itemId, double targetDistance, String boundaryUuid) {
            this.loadingBar = loadingBar;
            this.database = database;
            this.itemId = itemId;
            this.targetDistance = targetDistance;
            this.boundaryUuid = boundaryUuid;
        }

        /**
         * Runs before doInBackground. The map's location button is enabled only once the map
         * controller exists.
         */
        @Override
        public void onPreExecute() {
            SessionsAndBoundariesHandlerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingBar.setVisibility(View.VISIBLE);
                    if (mapFragment != null && mapController != null) {
                        mapController.getUiSettings().setMyLocationButtonEnabled(true);
                    }
                }
            });

            if (database != null) {
                database.openDatabase();
            }
        }

        @Override
        public Integer doInBackground(String... params) {
            if (database == null) {
                return null;
            }

            if (activityType == 4) {
                List<LocationItem> items = DatabaseHandler.getInstance(getBaseContext()).getJobLocations(itemId);

                // A job with no stored locations, or a map that is not ready yet, ends the step
                // with nothing drawn.
                if (items == null || items.size() == 0) {
                    return null;
                }

                MapNavigationFragment mapFragment = (MapNavigationFragment) getSupportFragmentManager().findFragmentById(R.id.mapContainer);

                if (SessionsAndBoundariesHandlerActivity.this.mapFragment == null || mapController == null ||
                        mapFragment == null) {
                    return null;
                }

                // Remove existing track to make room for new
                mapFragment.resetState();

                // Replaced for every job, and null when no boundary matches boundaryUuid.
                // boundaryLoadingEnabled follows it, so the layer flags and the summary agree with
                // the job shown.
                selectedBoundary = DatabaseHandler.getInstance(getBaseContext()).getBoundaryByUuid(boundaryUuid);

                boundaryLoadingEnabled = selectedBoundary != null;

                if (boundaryLoadingEnabled) {
                    if (selectedBoundary.getLocations().size() > 0) {
                        mapFragment.loadPathByName(boundaryUuid);
                    }
                }

                int totalCount = items.size();
                int skip = 1;
                FileLog.i("SABHandlerActivity", "Loaded locations: " + totalCount);

                // Thin out large tracks by drawing only every n-th point.
                if (totalCount <= 1000) {
                    skip = 1;
                } else if (totalCount <= 5000) {
                    skip = 2;
                } else if (totalCount <= 10000) {
                    skip = 4;
                } else if (totalCount <= 15000) {
                    skip = 5;
                } else if (totalCount <= 20000) {
                    skip = 6;
                } else {
                    skip = 7;
                }

                // Thinning example: 3000 points fall in the up-to-5000 band, so the step is 2 and
                // indexes 0, 2, ..., 2998 are drawn, 1500 points in all. The first point is always
                // included.
                for (int index = 0; index < items.size(); index += skip) {
                    mapFragment.addTrackPoint(
                            new LatLng(items.get(index).getLatitude(), items.get(index).getLongitude()),
                            items.get(index).getTimestamp(), targetDistance, items.get(index).isLineOn(), items.get(index).getTypeCode(), items.get(index).getStatusCode());
                }

                // Posted to the UI thread after drawing. The summary is refreshed only when the
                // job's boundary has points, and the job's reference lines are loaded by the job
                // id and listed.
                SessionsAndBoundariesHandlerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (boundaryLoadingEnabled && selectedBoundary.getLocations().size() > 0) {
                            // Summary
                            updateSummary();
                        }

                        // Load the reference lines of the job
                        routeLoader = new ReferenceLinePointHandler();
                        routeLoader.setReferenceLineId(itemId);
                        routeLoader.loadReferenceLine(getBaseContext());

                        if (routeLoader.hasReferenceLine()) {
                            String predefinitionName;
                            List<JobListItem> jobItemList = new ArrayList<>();
                            int counter = 0;
                            // Each row label is numbered from 1, names the line's navigation mode
                            // and adds the line's own name when it has one, giving "2 - <mode
                            // text> - <name>". A null or unlisted mode leaves the middle part
                            // empty.
                            for (ReferenceLineContainer referenceLine : routeLoader.getReferenceLine()) {
                                counter++;
                                if (referenceLine.navigationMode != null) {
                                    switch (referenceLine.navigationMode) {
                                        case NAVIGATION_MODE_AB_STRAIGHT:
                                            predefinitionName = getBaseContext().getResources().getString(R.string.str_predefine_line);
                                            break;
                                        case NAVIGATION_MODE_AB_WITH_SURROUNDING:
                                            predefinitionName = getBaseContext().getResources().getString(R.string.str_contour_line);
                                            break;
                                        case NAVIGATION_MODE_AB_CURVE:
                                            predefinitionName = getBaseContext().getResources().getString(R.string.str_predefine_curved_line);
                                            break;
                                        case NAVIGATION_MODE_AB_CURVE_SURROUNDING:
                                            predefinitionName = getBaseContext().getResources().getString(R.string.str_surrounding_curved_line);
                                            break;
                                        case NAVIGATION_MODE_AB_ROUND:
                                            predefinitionName = getBaseContext().getResources().getString(R.string.str_surrounding_circle);
                                            break;
                                        case NAVIGATION_MODE_FREELINE:
                                            predefinitionName = getBaseContext().getResources().getString(R.string.str_freeline_with_guideline);
                                            break;
                                        default:
                                            predefinitionName = "";
                                            break;
                                    }
                                } else {
                                    predefinitionName = "";
                                }

                                String label;

                                if (referenceLine.getName() != null && !referenceLine.getName().isEmpty()) {
                                    label = counter + " - " + predefinitionName + " - " + referenceLine.getName();
                                } else {
                                    label = counter + " - " + predefinitionName;
                                }

                                JobListItem item = new JobListItem();
                                item.setId(referenceLine.getDatabaseId());
                                item.setName(label);
                                jobItemList.add(item);
                            }

                            JobListItem[] jobItemArray = jobItemList.toArray(new JobListItem[jobItemList.size()]);
                            ListWithOptionsButtonArrayAdapter arrayAdapter = new ListWithOptionsButtonArrayAdapter(SessionsAndBoundariesHandlerActivity.this, jobItemArray, true);
                            // Choosing a row's option finds every reference line with that
                            // database id and hands each one to the map fragment in list order.
                            arrayAdapter.setOnOptionSelectedListener(new ListWithOptionsButtonArrayAdapter.OnOptionSelectedListener() {
                                @Override
                                public void onOptionSelected(long id) {
                                    FileLog.i("SABHandlerActivity", "selected id: " + id);
                                    for (ReferenceLineContainer referenceLine : routeLoader.getReferenceLine()) {
                                        if (referenceLine.getDatabaseId() == id) {
                                            mapFragment.setReferencePoints(referenceLine);
                                        }
                                    }
                                }
                            });

                            locationList.setAdapter(arrayAdapter);
                            locationList.setSelection(0);

                            // The progress dialog is dismissed only when reference lines exist.
                            // Otherwise an empty adapter clears the previous job's list.
                            progressDialog.dismiss();
                        } else {
                            ListWithOptionsButtonArrayAdapter arrayAdapter = new ListWithOptionsButtonArrayAdapter(SessionsAndBoundariesHandlerActivity.this, new JobListItem[0], true);
                            locationList.setAdapter(arrayAdapter);
                        }

                        // The boundary layer follows boundaryLoadingEnabled and the last flag
                        // follows the extra checkbox. Errors while redrawing are logged rather
                        // than thrown on the UI thread.
                        try {
                            mapFragment.setLayerVisibility(true, boundaryLoadingEnabled, true, false, showOverlays);
                            mapFragment.refreshMap();
                        } catch (Exception e) {
                            e.printStackTrace();
                            FileLog.i("SABHandlerActivity", "CRASH. Exception: " + e.getMessage());
                        }
                    }
                });

            } else {
                // Boundary display logic section
                MapNavigationFragment mapFragment = (MapNavigationFragment) getSupportFragmentManager().findFragmentById(R.id.mapContainer);

                if (mapFragment == null) {
                    return null;
                }

                mapFragment.resetState();

                // The boundary comes from the array, but its outline points are read from the
                // database by id. With no points nothing is drawn and the summary is left as it
                // was.
                selectedBoundary = boundaryArray[selectedIndex];
                List<Location> items = DatabaseHandler.getInstance(getBaseContext()).getBoundaryLocations(itemId);

                if (selectedBoundary != null && items != null && items.size() > 0) {
                    // The outline is added and the camera fitted to it before the summary is
                    // posted.
                    mapFragment.addBoundaryLocationsAndFit(items, Boolean.TRUE);

                    SessionsAndBoundariesHandlerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Summary
                            updateSummary();
                            // Boundary mode shows only the first two layers.
                            mapFragment.setLayerVisibility(true, true, false, false, false);
                            mapFragment.refreshMap();
                        }
                    });
                }
            }

            return null;
        }

        /**
         * Runs on the UI thread after doInBackground, including its early returns, so the bar is
         * hidden and the database released in each of those cases.
         */
        @Override
        public void onPostExecute(Integer value) {
            SessionsAndBoundariesHandlerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingBar.setVisibility(View.GONE);
                }
            });

            if (database != null) {
                database.releaseDatabase();
            }
        }
    }
}
