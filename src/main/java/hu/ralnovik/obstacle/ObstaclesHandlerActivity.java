/*
 * Lets the user browse stored obstacles on a map and pick one to hand back to the caller. When
 * extra icons are enabled, it can also import, export, edit, create and delete obstacles. onCreate
 * builds the UI and map fragment, then reloadObstacles fills obstacleList in the background and
 * setupObstacleList turns it into the obstacles array behind the list view. Selecting a row stores
 * selectedPosition, and refreshView loads that obstacle's locations and linked boundaries from
 * DatabaseHandler into the map fragment, the boundary list and the info text. Imports and exports
 * run on worker threads and report back through progressUpdating and showMessage, and child
 * activities return through onActivityResult keyed by request code.
 */
package hu.ralnovik.obstacle;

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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import hu.ralnovik.R;
import hu.ralnovik.activities.FileImportActivity;
import hu.ralnovik.activities.ManualObstacleCreationActivity;
import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.compoundcontrols.SimpleButtonWithIcon;
import hu.ralnovik.coordinatesystem.GeneralCalculations;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.database.ObstacleItem;
import hu.ralnovik.file.FileType;
import hu.ralnovik.file.ImportUtil;
import hu.ralnovik.file.PathUtil;
import hu.ralnovik.fragments.MapNavigationFragment;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.kml.KmlFileHandler;
import hu.ralnovik.pdf.PdfCreator;
import hu.ralnovik.shapeloader.ShapeHelper;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.unithandler.UnitHandlerSingleton;
import hu.ralnovik.userinterface.ListWithOptionsButtonArrayAdapter;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AlertDialogWrapper;
import unnamed.GpsFix;
import unnamed.JobListItem;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import unnamed.ListUpdateCallback;
import unnamed.TripleHolder;
import androidx.fragment.app.FragmentTransaction;

public class ObstaclesHandlerActivity extends AppCompatActivity {

    /**
     * Tag passed to the FileLog calls in this class so their entries can be told apart in the log.
     */
    private static final String CLASSNAME = "ObstacleHandlerActivity";

    // Project obstacles
    public ObstacleItem[] obstacles = null;

    // Name of the currently selected project obstacle
    public String selectedObstacleName;

    // Currently selected project obstacle
    public ObstacleItem selectedObstacle = null;

    // Boundaries of the currently selected project obstacle
    public List<GpsFix> obstacleBoundaries = null;

    // Obstacles info panels
    public TextView infoTextView;
    /**
     * obstacleListView holds one row per entry of obstacles, in the same order, so a row position
     * is also an index into that array. boundaryListView lists the boundaries linked to the
     * selected obstacle and is shown or hidden by the show-boundaries check box.
     */
    public ListView obstacleListView, boundaryListView;
    /**
     * Its tag holds a Boolean: true while both button rows are visible, false while they are
     * hidden. onCreate starts it at false, and the click handler reads the tag to decide which way
     * to toggle.
     */
    public ImageButton expandButton;

    // Obstacle name list
    public ArrayAdapter obstacleNameAdapter;
    // Boundary list
    public ListWithOptionsButtonArrayAdapter boundaryAdapter;
    /**
     * Rebuilt as a new list by each reloadObstacles call and filled from loader callbacks on the
     * UI thread. It stays null until the first reload starts, which is why onCreate ends with
     * reloadObstacles before onResume's refreshView reads its size.
     */
    public List<ObstacleItem> obstacleList;

    // Google map
    public GoogleMap googleMap;
    /**
     * The container's id is also used with findFragmentById to fetch the same fragment back as a
     * MapNavigationFragment.
     */
    public FrameLayout mapContainer;
    public SupportMapFragment mapFragment;

    // Info panel texts for PDF export
    public final List<String> pdfLabels = new ArrayList<>();
    /**
     * Replaced by updateInfoText and extended by exportPdf. Its entries must stay in the same
     * order as pdfLabels (name, distance, type), because both lists go side by side into the first
     * PDF table.
     */
    public List<String> pdfValues = new ArrayList<>();

    // Info panel check boxes
    public CheckBox toggleInfoCheckBox;
    /**
     * Its state is copied into showBoundaries, which later redraws pass to the map fragment's
     * layer visibility.
     */
    public CheckBox showBoundariesCheckBox;

    /**
     * These management buttons get listeners only when extraIconsEnabled is true.
     * showNormalButtons and the multi-select handler show or hide them together as one group.
     */
    public SimpleButtonWithIcon pdfExportButton, editButton, deleteButton, multiSelectButton;
    public SimpleButtonWithIcon exportKmlButton, importKmlButton, exportShpButton, importShpButton;
    public SimpleButtonWithIcon manualShpButton, coordinateCreateButton, connectBoundaryButton;
    /**
     * In pick mode these confirm the choice through boundaryPickListener or close the screen.
     * Multi-select replaces their listeners with a delete confirmation and a return to the normal
     * buttons.
     */
    public Button okButton, backButton;

    /**
     * verifyStoragePermissions requests all three together. onRequestPermissionsResult looks only
     * at the first result, which belongs to READ_EXTERNAL_STORAGE at index 0.
     */
    public static String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * One dialog is shared by loading, import and export. onCreate creates and shows it before
     * anything else can use it, and several paths dismiss it, so it may be dismissed more than
     * once.
     */
    public ProgressDialog progressDialog;
    /**
     * Static, so the value is shared by every instance of this activity. It holds the count
     * reported by notifyRemoved and is shown as the total in the "n / total" loading message.
     */
    public static int obstacleTotal;

    /**
     * Null until multi-select starts. It then collects the database ids, not the positions, of the
     * checked rows, and the multi-select delete iterates over them.
     */
    public List<Long> selectedIds = null;
    /**
     * Index into obstacles, with -1 meaning nothing is selected. Paths that index
     * obstacles[selectedPosition] check for -1 first, directly or through checkObstacleSelected.
     */
    public int selectedPosition = -1;

    /**
     * Gates reloadObstacles. A reload starts only while this is true; it is cleared when a reload
     * starts and set again in notifyReset, so calls made during a running reload do nothing.
     * Handlers set it to true so that the next reloadObstacles call fetches fresh data.
     */
    public boolean needsReload = true;
    public boolean showBoundaries = false;
    public boolean extraIconsEnabled = false;

    /**
     * editBusy, pdfExportBusy and deleteBusy are each set at the start of their click handler and
     * cleared at its end. This makes a repeat click ignored only while that handler is still
     * running.
     */
    public boolean editBusy = false;
    public boolean pdfExportBusy = false;
    public boolean deleteBusy = false;
    public boolean multiSelectMode = false;

    /**
     * Records which importer to run when the file picker returns under request code 1. The import
     * buttons set it before launching the picker, and NONE leaves the returned file unhandled.
     */
    public FileType pendingFileType = FileType.NONE;
    /**
     * resultMessage and importFilePath are written by the shape-import worker thread. The worker
     * copies resultMessage into a final local before posting, so the UI runnable shows the value
     * it had at that moment.
     */
    public String resultMessage = "";
    public String importFilePath = "";
    /**
     * Despite its name, this holds the path of the map snapshot PNG in the cache folder. exportPdf
     * hands it to PdfCreator as the image and deletes that file once the viewer has been launched.
     */
    public String pdfFilePath = "";

    /**
     * In pick mode, returns the selected obstacle's uuid, name and id both as a local broadcast
     * and as the activity result, then finishes. With nothing selected it finishes without calling
     * setResult, so the caller gets the default RESULT_CANCELED.
     */
    public View.OnClickListener boundaryPickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = IntentFilters.BOUNDARIES_ACTIVITY_RESULT_INTENT.createIntent();
            if (selectedPosition != -1) {
                intent.putExtra("BOUNDARY_UUID", obstacles[selectedPosition].getUuid());
                intent.putExtra("BOUNDARY_NAME", obstacles[selectedPosition].getName());
                intent.putExtra("BOUNDARY_ID", obstacles[selectedPosition].getId());
                UserSettingsSingleton.getInstance().setPopupShown(true);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    };

    /**
     * Asks for the whole REQUIRED_PERMISSIONS set when either storage permission is missing.
     * Request code 1 is the one onRequestPermissionsResult matches. The call returns at once and
     * the user's answer arrives later through that callback.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have read or write permission
        int writePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (writePermission != PackageManager.PERMISSION_GRANTED || readPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    REQUIRED_PERMISSIONS,
                    1
            );
        }
    }

    /**
     * Imports a shape file to database.
     *
     * @param filePath Path of the shape file.
     * @param fileUri  Uri of the shape file.
     */
    public final void importShapeFile(final String filePath, final Uri fileUri) {
        // The shared fields are reset on the calling thread before the worker starts, so a message
        // left over from an earlier import cannot be shown.
        resultMessage = "";
        importFilePath = filePath;

        Thread importShapeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressUpdating(getResources().getString(R.string.string_processing), false);
                    // From API 30 (R) the picked path is not opened directly. The .shp, .shx and
                    // .dbf files are copied into the cache, and importFilePath is pointed at the
                    // cached .shp so the shape reader works from local copies.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // Worked example: "/docs/pond.shp" gives "pond". If the path has no
                        // ".shp", the end index is -1, substring throws, and the catch below
                        // reports the import as failed.
                        String fileName = importFilePath.substring(importFilePath.lastIndexOf(File.separator) + 1, importFilePath.lastIndexOf(".shp"));

                        String fileUriPath = fileUri.toString();
                        // Cuts the URI text at its last dot so the sibling extensions can be
                        // appended, for example ".../pond.shp" becomes ".../pond" and then
                        // ".../pond.shx". This relies on the three files having the same URI apart
                        // from the extension.
                        fileUriPath = fileUriPath.substring(0, fileUriPath.lastIndexOf('.'));

                        File cacheFile = ImportUtil.copyToCache(Uri.parse(fileUriPath + ".shp"), fileName + ".shp");
                        ImportUtil.copyToCache(Uri.parse(fileUriPath + ".shx"), fileName + ".shx");
                        ImportUtil.copyToCache(Uri.parse(fileUriPath + ".dbf"), fileName + ".dbf");

                        importFilePath = cacheFile.getAbsolutePath();
                    }

                    final File file = new File(importFilePath);
                    TripleHolder shapeFiles = ShapeHelper.getShapeFiles(file.getPath());
                    DatabaseHandler.getInstance(BaseApplication.getAppContext()).openDatabase();
                    ObstacleItem importedItem = ShapeHelper.importObstacleItem(shapeFiles, file.getName());
                    // A result of -1 is treated as a failed insert, and any other value counts as
                    // success.
                    long stat = DatabaseHandler.getInstance(BaseApplication.getAppContext()).insertObstacle(importedItem);
                    if (stat != -1) {
                        resultMessage = getResources().getString(R.string.string_import_done);
                    } else {
                        resultMessage = getResources().getString(R.string.string_import_failed);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The dialog is dismissed here and the failure text is stored; the finally
                    // block still runs afterwards to post the reload and show the message.
                    progressUpdating("", true);
                    resultMessage = getResources().getString(R.string.string_import_failed);
                } finally {
                    // Runs after both success and failure. The reload touches views, so it is
                    // posted to the UI thread, and needsReload is set first so reloadObstacles
                    // actually starts. releaseDatabase then runs on the worker thread, pairing
                    // with the openDatabase call above.
                    final String message = resultMessage;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            needsReload = true;
                            reloadObstacles();
                            refreshView();

                            progressUpdating("", true);
                            showMessage(message);
                        }
                    });
                    DatabaseHandler.getInstance(BaseApplication.getAppContext()).releaseDatabase();
                    progressUpdating("", true);
                }
            }
        });
        importShapeThread.start();
    }

    /**
     * Checks if obstacle is selected or not.
     *
     * @return True if an obstacle is selected, false if not.
     */
    public final boolean checkObstacleSelected() {
        // Callers use this as a guard before indexing obstacles[selectedPosition]. With nothing
        // selected it shows an error dialog and returns false.
        if (selectedPosition == -1) {
            AlertDialogWrapper dialog = new AlertDialogWrapper(
                    ObstaclesHandlerActivity.this,
                    getResources().getString(R.string.string_obstacle_unselected_error),
                    getResources().getString(R.string.button_ok),
                    ""
            );
            dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog.show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Updates info panel items with data of currently selected obstacle
     */
    public final void updateInfoText() {
        // Builds three label/value pairs, each label followed by its value on the next line, and
        // resets pdfValues to match the current selection.
        String infoTempText;
        if (selectedObstacle != null) {
            String tempString;
            // The stored offset is converted to the user's distance unit and printed with two
            // decimals. Locale.US keeps the decimal separator a dot on every device; for example
            // 3.456 becomes "3.46".
            double avgOffsetDistance = UnitHandlerSingleton.getInstance(this).convertDistanceToUnit(selectedObstacle.getOffsetDistance());
            tempString = String.format(Locale.US, "%.2f", avgOffsetDistance) + " " + UnitHandlerSingleton.getInstance(this).getDistanceUnit() + "\n";
            infoTempText = getResources().getString(R.string.string_name) + ":\n" + selectedObstacle.getName() + "\n" +
                    getResources().getString(R.string.string_avg_distance) + ":\n" + tempString +
                    getResources().getString(R.string.string_type) + ":\n" + selectedObstacle.translateType(selectedObstacle.getType());

            // With a selection, pdfValues holds only the name at this point. exportPdf appends the
            // distance and type later, so the list lines up with the three pdfLabels.
            pdfValues = new ArrayList<>();
            pdfValues.add(selectedObstacle.getName());
        } else {
            infoTempText = getResources().getString(R.string.string_name) + ":\n" +
                    "-" + "\n" +
                    getResources().getString(R.string.string_avg_distance) + ":\n" +
                    "-" + "\n" +
                    getResources().getString(R.string.string_type) + ":\n" +
                    "-";

            // Without a selection the list is reset to placeholder dashes.
            pdfValues = new ArrayList<>();
            pdfValues.add("-");
            pdfValues.add("-");
            pdfValues.add("-");

            pdfValues.add("-");
        }

        // selectedObstacleName follows selectedPosition rather than selectedObstacle. Export file
        // names and the snapshot PNG name are built from it.
        if (selectedPosition != -1) {
            selectedObstacleName = obstacles[selectedPosition].getName();
        }

        // infoTextView must already be assigned, which is why onCreate looks it up just before its
        // first call to this method.
        infoTextView.setText(infoTempText);
    }

    /**
     * Shows the selected obstacle on the map and updates info panel with data of the obstacle.
     */
    public final void refreshSelectedObstacle() {
        // The compass is enabled only once the map callback has delivered googleMap; before that
        // this step is skipped.
        if (mapFragment != null && googleMap != null) {
            googleMap.getUiSettings().setCompassEnabled(true);
        }

        // If the map fragment is not attached yet, nothing is drawn and selectedObstacle is left
        // unchanged.
        final MapNavigationFragment fragment = (MapNavigationFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragmentContainer);
        if (fragment == null) {
            return;
        }

        // Clears earlier drawings even when nothing is selected, which is how clearSelection ends
        // up with empty map layers.
        fragment.resetState();
        if (obstacles != null && selectedPosition != -1) {
            selectedObstacle = obstacles[selectedPosition];

            // Get boundaries connected to obstacle
            DatabaseHandler.getInstance(getBaseContext()).openDatabase();
            // The three reads share one open/release span. The boundary and safety lists are final
            // because the option listener below reuses them after this method returns.
            final List<Location> boundaryLocations = DatabaseHandler.getInstance(getBaseContext()).getObstacleLocations(selectedObstacle.getId());
            final List<Location> safetyLocations = DatabaseHandler.getInstance(getBaseContext()).getObstacleSafetyLocations(selectedObstacle.getId());
            obstacleBoundaries = DatabaseHandler.getInstance(getBaseContext()).getBoundariesForObstacle(obstacles[selectedPosition].getId());
            DatabaseHandler.getInstance(getBaseContext()).releaseDatabase();

            fragment.addBoundaryLocationsAndFit(boundaryLocations, true);
            // The safety layer is drawn only for offsets of at least 0.5 in stored units; for
            // example an offset of 0.3 is skipped and 2.0 is drawn.
            if (selectedObstacle.getOffsetDistance() >= 0.5) {
                fragment.addSafetyLocations(safetyLocations, selectedObstacle.getOffsetDistance(), true);
            }

            // Each linked boundary becomes a list row carrying the GpsFix id and title. The option
            // listener later uses that id to find the matching GpsFix again.
            List<JobListItem> tmpList = new ArrayList<>();
            for (int i = 0; i < obstacleBoundaries.size(); i++) {
                JobListItem jobListItem = new JobListItem();
                jobListItem.setId(obstacleBoundaries.get(i).getId());
                jobListItem.setName(obstacleBoundaries.get(i).getTitle());
                tmpList.add(jobListItem);
            }

            // Create new list
            JobListItem[] tempArr = tmpList.toArray(new JobListItem[tmpList.size()]);
            boundaryAdapter = new ListWithOptionsButtonArrayAdapter(this, tempArr, true);

            // Tapping a row's option button redraws the obstacle and its safety area plus the
            // chosen boundary, and fits the camera to that boundary. The loop stops at the first
            // GpsFix with a matching id; an unknown id changes nothing.
            boundaryAdapter.setOnOptionSelectedListener(new ListWithOptionsButtonArrayAdapter.OnOptionSelectedListener() {
                @Override
                public void onOptionSelected(long id) {
                    FileLog.i(CLASSNAME, "selected id: " + id);
                    for (GpsFix gpsFix : obstacleBoundaries) {
                        if (gpsFix.getId() == id) {
                            fragment.resetState();
                            fragment.addBoundaryLocations(boundaryLocations);
                            fragment.addSafetyLocations(safetyLocations, selectedObstacle.getOffsetDistance(), true);
                            fragment.addObstacleLocationsAndFit(gpsFix.getLocations(), true);
                            // Passes true where the default view passes showBoundaries, so the
                            // chosen boundary appears even while the check box is unchecked.
                            fragment.setAllLayerVisibility(true, true, true, true, false, true, false);
                            fragment.refreshMap();
                            if (boundaryLocations.size() == 1) {
                                // For a one-point obstacle, the geometric mean of a single
                                // location is that point, so the marker sits on the obstacle
                                // itself.
                                fragment.addPointMarker(googleMap, GeneralCalculations.getGeometricMeanOfLocations(boundaryLocations));
                            }
                            break;
                        }
                    }
                }
            });
            // The default view follows the check box through showBoundaries.
            fragment.setAllLayerVisibility(true, showBoundaries, true, true, false, true, false);
            fragment.refreshMap();
            if (boundaryLocations.size() == 1) {
                fragment.addPointMarker(googleMap, GeneralCalculations.getGeometricMeanOfLocations(boundaryLocations));
            }

            // Set boundary list adapter with the new boundary list
            boundaryListView.setAdapter(boundaryAdapter);
            // The list scrolls to the first boundary row; updateInfoText then refreshes the info
            // panel for the newly selected obstacle.
            boundaryListView.setSelection(0);
            updateInfoText();
            // Closes the spinner left open by a reload, but only on the path where an obstacle was
            // actually drawn.
            progressDialog.dismiss();
        }
    }

    /**
     * Hides multiselect mode buttons and shows the normal buttons.
     */
    public final void showNormalButtons() {
        // Puts back the label that multi-select replaced with the delete text, and restores the
        // management buttons.
        okButton.setVisibility(View.GONE);
        okButton.setText(getString(R.string.button_ok));
        backButton.setVisibility(View.GONE);
        pdfExportButton.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        multiSelectButton.setVisibility(View.VISIBLE);
        exportKmlButton.setVisibility(View.VISIBLE);
        importKmlButton.setVisibility(View.VISIBLE);
        exportShpButton.setVisibility(View.VISIBLE);
        importShpButton.setVisibility(View.VISIBLE);
        manualShpButton.setVisibility(View.VISIBLE);
        coordinateCreateButton.setVisibility(View.VISIBLE);
        connectBoundaryButton.setVisibility(View.VISIBLE);

        // Reloads only if needsReload was set earlier, for example by the handlers that launched
        // edits or deletes.
        reloadObstacles();
    }

    /**
     * Reloads obstacle list
     */
    public final void reloadObstacles() {
        // The loader reports through the callbacks below. Every step that touches views or
        // obstacleList is posted with runOnUiThread.
        if (needsReload) {
            needsReload = false;
            // A new list each time keeps stale entries from an earlier reload out. The obstacles
            // array keeps its old contents until notifyReset replaces it.
            obstacleList = new ArrayList<>();
            ObstaclesReloader obstaclesReloader = new ObstaclesReloader();
            obstaclesReloader.setListener(new ListUpdateCallback() {
                @Override
                public void notifyInserted(Object object, int obstacleCount) {
                }

                @Override
                public void notifyRemoved(int count) {
                    // Used as the start signal: the reported count becomes the total and the
                    // dialog shows "0 / total".
                    obstacleTotal = count;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setMessage(getResources().getString(R.string.string_loading) + "\n" + 0 + " / " + obstacleTotal);
                            progressDialog.show();
                        }
                    });
                }

                @Override
                public void notifyMoved(Object object, int obstacleCount, int progress) {
                    // Called once per loaded item with a running progress count. The dialog text
                    // is updated to "progress / total".
                    final ObstacleItem obst = (ObstacleItem) object;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setMessage(getResources().getString(R.string.string_loading) + "\n" + progress + " / " + obstacleTotal);
                            progressDialog.show();

                            // Deleted items, and calls with a count of 0, are skipped. Kept items
                            // are inserted at the front, so items arriving as A, B, C end up as C,
                            // B, A.
                            if (!obst.isDeleted()) {
                                if (obstacleCount > 0) {
                                    obstacleList.add(0, obst);
                                    FileLog.i(CLASSNAME, "id: " + obst.getId());
                                }
                            }
                        }
                    });
                }

                @Override
                public void notifyReset() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Used as the end signal: the collected list is copied into the array,
                            // the flag is re-armed for the next reload, and the list view is
                            // rebuilt.
                            obstacles = obstacleList.toArray(new ObstacleItem[obstacleList.size()]);
                            needsReload = true;
                            setupObstacleList();
                        }
                    });
                }
            });
            obstaclesReloader.startReload();
        }
    }

    /**
     * True for API levels 23 through 30: runtime permissions start at 23 and S is 31. For example,
     * API 30 gives true while 22 and 31 give false.
     */
    public final boolean needsStoragePermission() {
        int currentApiVersion = Build.VERSION.SDK_INT;
        return (currentApiVersion > 22 && currentApiVersion < Build.VERSION_CODES.S);
    }

    /**
     * Sets up obstacle list
     */
    public final void setupObstacleList() {
        // Create obstacle name list
        List<String> tmpList = new ArrayList<>();
        // Row i shows obstacles[i]'s label, which the click handlers rely on when they map a
        // position back to an obstacle.
        for (int i = 0; i < obstacles.length; i++) {
            tmpList.add(obstacles[i].getLabel().toString());
        }

        // Create list for ListView
        obstacleNameAdapter = new ArrayAdapter(this, R.layout.listview_simple_text, tmpList);

        // Create a ListView item handler
        if (obstacleListView != null) {
            obstacleListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            obstacleListView.setAdapter(obstacleNameAdapter);
        }

        obstacleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the tapped position, and refreshView then redraws the map and info panel
                // for it.
                selectedPosition = position;
                FileLog.i(CLASSNAME, "selected id: " + obstacles[selectedPosition].getId() +
                        "\nselected position: " + position);

                refreshView();
            }
        });

        // Set selection after list update
        if (selectedPosition >= 0) {
            if (obstacles.length > selectedPosition) {
                obstacleListView.setSelection(selectedPosition);
                View v = obstacleListView.getAdapter().getView(selectedPosition, null, null);
                // performItemClick runs the click listener set above, which updates the map and
                // info text through refreshView.
                obstacleListView.performItemClick(v, selectedPosition, obstacleListView.getItemIdAtPosition(selectedPosition));

                DatabaseHandler.getInstance(getBaseContext()).openDatabase();
                // The boundaries are read again here so the boundary list matches the restored
                // selection.
                obstacleBoundaries = DatabaseHandler.getInstance(getBaseContext()).getBoundariesForObstacle(obstacles[selectedPosition].getId());
                DatabaseHandler.getInstance(getBaseContext()).releaseDatabase();

                List<JobListItem> tmpList2 = new ArrayList<>();
                for (int i = 0; i < obstacleBoundaries.size(); i++) {
                    JobListItem jobListItem2 = new JobListItem();
                    jobListItem2.setId(obstacleBoundaries.get(i).getId());
                    jobListItem2.setName(obstacleBoundaries.get(i).getTitle());
                    tmpList2.add(jobListItem2);
                }

                // Create new list
                JobListItem[] tempArr = tmpList2.toArray(new JobListItem[tmpList2.size()]);
                boundaryAdapter = new ListWithOptionsButtonArrayAdapter(this, tempArr, true);

                // Unlike the listener in refreshSelectedObstacle, this one draws from
                // selectedObstacle's in-memory points and offset points instead of lists read from
                // the database.
                boundaryAdapter.setOnOptionSelectedListener(new ListWithOptionsButtonArrayAdapter.OnOptionSelectedListener() {
                    @Override
                    public void onOptionSelected(long id) {
                        FileLog.i(CLASSNAME, "selected id: " + id);
                        for (GpsFix gpsFix : obstacleBoundaries) {
                            if (gpsFix.getId() != id) {
                                continue;
                            }
                            // The fragment is looked up at tap time rather than captured from an
                            // outer variable.
                            MapNavigationFragment fragment = (MapNavigationFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragmentContainer);
                            fragment.resetState();
                            fragment.addBoundaryLocations(selectedObstacle.getPoints());
                            fragment.addSafetyLocations(selectedObstacle.getOffsetPoints(), selectedObstacle.getOffsetDistance(), true);
                            fragment.addObstacleLocationsAndFit(gpsFix.getLocations(), true);
                            fragment.setAllLayerVisibility(true, true, true, true, false, true, false);
                            fragment.refreshMap();
                            if (selectedObstacle.getPoints().size() <= 1) {
                                fragment.addPointMarker(googleMap, GeneralCalculations.getGeometricMeanOfLocations(selectedObstacle.getPoints()));
                            }
                            break;
                        }
                    }
                });

                // Set boundary list adapter with the new boundary list
                boundaryListView.setAdapter(boundaryAdapter);
                boundaryListView.setSelection(selectedPosition);
            }
        }

        // Ends the loading spinner shown by onCreate or by notifyRemoved.
        progressDialog.dismiss();
    }

    /**
     * Refreshes obstacle list view
     */
    public final void refreshView() {
        // The map and boundaries are refreshed first, then the info text. The log line reads
        // obstacleList, so this must not run before the first reloadObstacles call.
        refreshSelectedObstacle();
        updateInfoText();
        FileLog.i(CLASSNAME, "obstacleList.size(): " + obstacleList.size());
    }

    /**
     * Sets up obstacle list for multiselect mode.
     */
    public final void setupMultiSelectList() {
        // Create obstacle name list
        List<String> tmpList = new ArrayList<>();
        // Same labels as the single-choice list, shown with the multi-select row layout.
        for (int i = 0; i < obstacles.length; i++) {
            tmpList.add(obstacles[i].getLabel().toString());
        }

        // Create list for ListView
        ArrayAdapter obstacleNameMultiSelectAdapter = new ArrayAdapter(this, R.layout.listview_multi_select_text, tmpList);

        // Create a ListView item handler
        if (obstacleListView != null) {
            obstacleListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            obstacleListView.setAdapter(obstacleNameMultiSelectAdapter);

            obstacleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // selectedPosition also tracks the last tapped row, so refreshView shows that
                    // obstacle when a row gets checked.
                    selectedPosition = position;
                    long itemId = obstacles[selectedPosition].getId();

                    if (selectedIds.contains(itemId)) {
                        // itemId is a primitive long; it cannot narrow to the int index overload,
                        // so it is boxed to Long and removed by value. For example, id 42 removes
                        // the element 42, not the item at index 42.
                        selectedIds.remove(itemId);
                        obstacleListView.setItemChecked(position, false);
                    } else {
                        selectedIds.add(itemId);
                        obstacleListView.setItemChecked(position, true);
                        // The map is refreshed only when a row becomes checked; unchecking leaves
                        // the last drawing in place.
                        refreshView();
                    }
                }
            });

            obstacleListView.setAdapter(obstacleNameMultiSelectAdapter);
        }
        // Dismisses any spinner still open when the list switches to multi-select.
        progressDialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 4 is the PDF viewer launched by exportPdf. It is handled before the
        // result-code check because the viewer's result code does not matter here.
        if (requestCode == 4) {
            // Returned from PDF viewer
            FileLog.i(CLASSNAME, "AUTO_EXPORT_FILE_OPEN_RESULT called");
            progressDialog.dismiss();
            needsReload = true;
        }

        // Any result other than RESULT_OK stops here after the spinner is closed and needsReload
        // is set, so a later reloadObstacles call fetches fresh data.
        if (resultCode != RESULT_OK) {
            progressDialog.dismiss();
            needsReload = true;
            return;
        }

        // Request code 1 is FileImportActivity. Its FILE_PATH extra holds URI text, which PathUtil
        // turns into a file path. If that conversion throws, the URI's own path part is used
        // instead.
        if (requestCode == 1) {
            if (data != null) {
                String path;
                Uri uri = Uri.parse(data.getStringExtra("FILE_PATH"));
                try {
                    path = PathUtil.getPath(this, uri);
                } catch (URISyntaxException e) {
                    FileLog.w(CLASSNAME, "import file path error. URISyntaxException: " + e.getMessage());
                    e.printStackTrace();
                    path = uri.getPath();
                }

                String logMessage = "importFilePath: " + path;
                // KML import needs only the URI, while shape import needs the path for the file
                // name and the URI for the sibling files. With NONE, nothing runs.
                switch (pendingFileType) {
                    case KML:
                        importKml(uri);
                        break;
                    case SHP:
                        importShapeFile(path, uri);
                        break;
                }
            }
        } else if (requestCode == 3) {
            // Returned from obstacle editing or creation
            boolean isDeleted = false;
            // Request code 3 is returned by the editor, the manual and coordinate creators, and
            // the boundary connector. If data is null, the resulting exception is caught and the
            // obstacle is treated as not deleted.
            try {
                isDeleted = data.getBooleanExtra("IS_DELETED_SELECTED_OBSTACLE", false);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // When the selected obstacle was deleted, the selection is reset before the reload so
            // no stale index into obstacles is used.
            if (isDeleted) {
                selectedPosition = -1;
                reloadObstacles();
                clearSelection();
            } else {
                reloadObstacles();
                refreshView();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lock to user landscape orientation, except on Android 8.0
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        }

        // The spinner is shown before the layout is even set, and it stays up until
        // setupObstacleList dismisses it after the first reload.
        progressDialog = new ProgressDialog(ObstaclesHandlerActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
        progressDialog.setMessage(getResources().getString(R.string.string_loading));
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        // The caller's flag selects the mode: false gives pick mode with OK and Back, true gives
        // the management buttons.
        extraIconsEnabled = getIntent().getBooleanExtra("IS_EXTRA_ICONS_ENABLED", false);

        // Inflate UI
        setContentView(R.layout.activity_obstacle_handler);

        // Create expand / collapse button and set initial tag
        expandButton = (ImageButton) findViewById(R.id.button_expand_collapse);
        expandButton.setTag(false);

        // Add expand / collapse button listener
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true tag means the rows are showing, so a tap hides both rows and flips the
                // tag to false.
                if ((Boolean) expandButton.getTag()) {
                    findViewById(R.id.tableRow_buttons_bottom).setVisibility(View.GONE);
                    findViewById(R.id.tableRow_buttons_top).setVisibility(View.GONE);
                    expandButton.setTag(false);
                    expandButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_collapse_button));
                } else {
                    findViewById(R.id.tableRow_buttons_bottom).setVisibility(View.VISIBLE);
                    findViewById(R.id.tableRow_buttons_top).setVisibility(View.VISIBLE);
                    expandButton.setTag(true);
                    expandButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_expand_button));
                }
            }
        });

        // Makes the window fill the screen height.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        // Create textView labels for Obstacle selection list
        TextView label1 = (TextView) findViewById(R.id.textView_obstacles_title);
        Typeface typeface1 = Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf");
        label1.setTypeface(typeface1);

        // Get list view object
        obstacleListView = (ListView) findViewById(R.id.listView_obstacles);

        // Runs before the rest of the setup. If no boundaries exist, an error dialog appears,
        // setup still continues, and the activity finishes only when the user taps OK.
        checkDatabaseEmpty();

        okButton = (Button) findViewById(R.id.button_ok);
        okButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        backButton = (Button) findViewById(R.id.button_back);
        backButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        // In pick mode, OK returns the selection through boundaryPickListener and the bottom row
        // is shown without the expand control.
        if (!extraIconsEnabled) {
            // Add OK button functionality
            okButton.setOnClickListener(boundaryPickListener);
            okButton.setVisibility(View.VISIBLE);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            backButton.setVisibility(View.VISIBLE);

            findViewById(R.id.tableRow_buttons_bottom).setVisibility(View.VISIBLE);
            expandButton.setVisibility(View.GONE);

        } else {
            okButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
        }

        String labelName = getResources().getString(R.string.string_name);
        String labelDistance = getResources().getString(R.string.string_avg_distance);
        String labelType = getResources().getString(R.string.string_type);
        // Added once here, in the order name, distance, type, which pdfValues must follow.
        pdfLabels.add(labelName);
        pdfLabels.add(labelDistance);
        pdfLabels.add(labelType);

        toggleInfoCheckBox = (CheckBox) findViewById(R.id.checkBox_show_infobox);
        toggleInfoCheckBox.setChecked(false);
        toggleInfoCheckBox.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf"));
        toggleInfoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The info table uses INVISIBLE rather than GONE, so it keeps its space in the
                // layout while hidden.
                if (isChecked) {
                    findViewById(R.id.layout_info_table).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.layout_info_table).setVisibility(View.INVISIBLE);
                }
            }
        });

        infoTextView = (TextView) findViewById(R.id.textView_info);
        infoTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        infoTextView.setVisibility(View.VISIBLE);

        // With nothing selected yet, this fills the panel and pdfValues with placeholder dashes.
        updateInfoText();

        boundaryListView = (ListView) findViewById(R.id.listView_boundaries);

        showBoundariesCheckBox = (CheckBox) findViewById(R.id.checkBox_show_boundaries);
        showBoundariesCheckBox.setChecked(false);
        showBoundariesCheckBox.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf"));
        showBoundariesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Updates the list's visibility, stores showBoundaries for later redraws, and
                // applies the setting to the map layers right away.
                boundaryListView = (ListView) findViewById(R.id.listView_boundaries);
                final MapNavigationFragment fragment = (MapNavigationFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragmentContainer);
                if (isChecked) {
                    boundaryListView.setVisibility(View.VISIBLE);
                    showBoundaries = true;
                } else {
                    boundaryListView.setVisibility(View.GONE);
                    showBoundaries = false;
                }

                fragment.setLayerVisibility(true, showBoundaries, true, true, false);
                fragment.refreshMap();
                if (selectedObstacle != null) {
                    if (selectedObstacle.getPoints().size() == 1) {
                        // One-point obstacles get their marker redrawn after the refresh.
                        fragment.addPointMarker(googleMap, GeneralCalculations.getGeometricMeanOfLocations(selectedObstacle.getPoints()));
                    }
                }
            }
        });

        mapContainer = (FrameLayout) findViewById(R.id.mapFragmentContainer);

        // The map fragment is added in code. getMapAsync may be called before the transaction has
        // run, and its callback fires once the map exists.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        mapFragment = new MapNavigationFragment();
        ft.add(mapContainer.getId(), mapFragment);
        ft.commit();

        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                // Restores the saved map type. Check box text turns white over satellite imagery
                // and black over the normal map so it stays readable.
                if (UserSettingsSingleton.getInstance().isMapType()) {
                    // Satellite map type
                    googleMap.setMapType(2);
                    findViewById(R.id.button_switch_map_type).setSelected(true);
                    toggleInfoCheckBox.setTextColor(Color.WHITE);
                    showBoundariesCheckBox.setTextColor(Color.WHITE);
                } else {
                    // Normal map type
                    googleMap.setMapType(1);
                    findViewById(R.id.button_switch_map_type).setSelected(false);
                    toggleInfoCheckBox.setTextColor(Color.BLACK);
                    showBoundariesCheckBox.setTextColor(Color.BLACK);
                }

                // obstacleList fills in the background, so it may still be empty here, in which
                // case the camera stays where it is. Otherwise the camera fits the first
                // obstacle's points with 50 px padding, then zoomTo sets zoom 9 and keeps the
                // fitted centre.
                if (obstacleList.size() > 0) {
                    LatLngBounds.Builder builder = LatLngBounds.builder();

                    List<Location> fieldBoundaryLocations = obstacleList.get(0).getPoints();
                    for (Location location : fieldBoundaryLocations) {
                        builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
                    }

                    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
                    googleMap.moveCamera(CameraUpdateFactory.zoomTo(9f));
                }
            }
        });

        // The tag names the type the next tap switches to; with satellite saved, the tag is
        // "MAP_TYPE_NORMAL".
        if (UserSettingsSingleton.getInstance().isMapType()) {
            findViewById(R.id.button_switch_map_type).setTag("MAP_TYPE_NORMAL");
        } else {
            findViewById(R.id.button_switch_map_type).setTag("MAP_TYPE_SATELLITE");
        }

        // Add map switch button OnClick listener
        findViewById(R.id.button_switch_map_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before the map is ready are ignored, so the tag and the saved setting stay
                // in step with the map.
                if (mapFragment != null && googleMap != null) {
                    if (view.getTag().equals("MAP_TYPE_NORMAL")) {
                        // Normal map type
                        googleMap.setMapType(1);
                        view.setTag("MAP_TYPE_SATELLITE");
                        view.setSelected(false);
                        toggleInfoCheckBox.setTextColor(Color.BLACK);
                        showBoundariesCheckBox.setTextColor(Color.BLACK);

                        // Saving the choice lets the next opening of this screen start in the same
                        // map type.
                        UserSettingsSingleton.getInstance().setMapType(false);
                    } else {
                        // Satellite map type
                        googleMap.setMapType(2);
                        view.setTag("MAP_TYPE_NORMAL");
                        view.setSelected(true);
                        toggleInfoCheckBox.setTextColor(Color.WHITE);
                        showBoundariesCheckBox.setTextColor(Color.WHITE);

                        UserSettingsSingleton.getInstance().setMapType(true);
                    }
                }
            }
        });

        exportKmlButton = findViewById(R.id.button_export_to_kml);
        exportShpButton = findViewById(R.id.button_export_to_shp);
        importKmlButton = findViewById(R.id.button_import_from_kml);
        importShpButton = findViewById(R.id.button_import_from_shp);
        pdfExportButton = findViewById(R.id.button_export_to_pdf);
        editButton = findViewById(R.id.button_edit_item);
        deleteButton = findViewById(R.id.button_delete_item);
        multiSelectButton = findViewById(R.id.button_multi_select);
        manualShpButton = findViewById(R.id.button_create_shp_manually);
        coordinateCreateButton = findViewById(R.id.button_create_item_via_coordinates);
        connectBoundaryButton = findViewById(R.id.button_connect_boundary);


        if (extraIconsEnabled) {
            coordinateCreateButton.setVisibility(View.VISIBLE);
            coordinateCreateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(ObstaclesHandlerActivity.this, ManualObstacleCreationByCoordinatesActivity.class);
                        // -1 tells the creator that no obstacle was selected.
                        intent.putExtra("OBSTACLE_ID", selectedObstacle != null ? selectedObstacle.getId() : -1L);
                        startActivityForResult(intent, 3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            manualShpButton.setVisibility(View.VISIBLE);
            // Add listener to manualShpButton
            manualShpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        pendingFileType = FileType.SHP;
                        Intent intent = new Intent(ObstaclesHandlerActivity.this, ManualObstacleCreationActivity.class);
                        intent.putExtra("OBSTACLE_ID", selectedObstacle != null ? selectedObstacle.getId() : -1L);
                        startActivityForResult(intent, 3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            connectBoundaryButton.setVisibility(View.VISIBLE);
            // Add listener to connectBoundaryButton
            connectBoundaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Connecting needs a selected obstacle. The flags are reset whether or not the
                    // connector was started, so the next reloadObstacles call reloads.
                    if (checkObstacleSelected()) {
                        Bundle arguments = new Bundle();
                        Intent intent = new Intent(ObstaclesHandlerActivity.this, ObstacleBoundaryConnectorActivity.class);
                        arguments.putLong("OBSTACLE_ID", obstacles[selectedPosition].getId());
                        intent.putExtras(arguments);

                        startActivityForResult(intent, 3);
                    }
                    editBusy = false;
                    needsReload = true;
                }
            });

            importShpButton.setVisibility(View.VISIBLE);
            // Add listener to importShpButton
            importShpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The type is set before launching the picker, because the request-code-1
                        // result branches on it.
                        pendingFileType = FileType.SHP;
                        Intent intent = new Intent(ObstaclesHandlerActivity.this, FileImportActivity.class);
                        intent.putExtra("EXTENSION", ".shp");
                        startActivityForResult(intent, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            importKmlButton.setVisibility(View.VISIBLE);
            // Add listener to importKmlButton
            importKmlButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        pendingFileType = FileType.KML;
                        Intent intent = new Intent(ObstaclesHandlerActivity.this, FileImportActivity.class);
                        intent.putExtra("EXTENSION", ".kml");
                        startActivityForResult(intent, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            exportShpButton.setVisibility(View.VISIBLE);
            // Add listener to exportShpButton
            exportShpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both exports need a selection; exportFile builds the name from
                    // selectedObstacleName and selectedObstacle.
                    if (checkObstacleSelected()) {
                        exportFile(FileType.SHP);
                    }
                }
            });

            exportKmlButton.setVisibility(View.VISIBLE);
            // Add listener to exportKmlButton
            exportKmlButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (checkObstacleSelected()) {
                        exportFile(FileType.KML);
                    }
                }
            });
        }

        if (extraIconsEnabled) {
            pdfExportButton.setVisibility(View.VISIBLE);
            // Add listener to pdfExportButton
            pdfExportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The PDF path is asynchronous: snapshot hands a bitmap to the callback, which
                    // writes it as a PNG and then calls exportFile for the PDF. pdfExportBusy is
                    // cleared right after the snapshot is requested, before that callback runs.
                    if (!pdfExportBusy) {
                        pdfExportBusy = true;
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (checkObstacleSelected()) {
                            progressUpdating(getResources().getString(R.string.string_processing), false);
                            GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
                                private Bitmap bitmap;

                                @Override
                                public void onSnapshotReady(Bitmap snapshot) {
                                    this.bitmap = snapshot;
                                    try {
                                        // The name comes from selectedObstacleName, and colons are
                                        // replaced across the whole path; for example "Pond 3:A"
                                        // gives ".../Pond 3-A.png".
                                        pdfFilePath = getCacheDir() + File.separator + selectedObstacleName + ".png";
                                        pdfFilePath = pdfFilePath.replaceAll(":", "-");
                                        FileOutputStream fout = new FileOutputStream(pdfFilePath);
                                        // PNG compression is lossless, so the quality value 90 has
                                        // no effect on the result.
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, fout);
                                        fout.close();
                                        exportFile(FileType.PDF);

                                        // Cleanup
                                        if (bitmap != null && !bitmap.isRecycled()) {
                                            bitmap.recycle();
                                            bitmap = null;
                                            System.gc();
                                            Runtime.getRuntime().gc();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        progressUpdating("", true);
                                        showMessage(getResources().getString(R.string.string_export_error));
                                    }
                                }
                            };
                            googleMap.snapshot(callback);
                        }
                        pdfExportBusy = false;
                        needsReload = true;
                    }
                }
            });

            editButton.setVisibility(View.VISIBLE);
            // Add listener to editButton
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the editor under request code 3 with the selected obstacle's name,
                    // linked boundary ids, safety distance, type index and id.
                    if (!editBusy) {
                        editBusy = true;
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (checkObstacleSelected()) {
                            Bundle arguments = new Bundle();
                            Intent intent = new Intent(ObstaclesHandlerActivity.this, ObstacleEditorActivity.class);
                            arguments.putString("OBSTACLE_NAME", obstacles[selectedPosition].getName());

                            List<Long> jobIds = obstacles[selectedPosition].getJobIds();
                            // The job id list is copied into a primitive long[] because
                            // putLongArray takes that type.
                            long[] temp = new long[jobIds.size()];

                            for (int i = 0; i < temp.length; i++) {
                                temp[i] = jobIds.get(i);
                            }
                            arguments.putLongArray("OBSTACLE_BOUNDARY_ID", temp);

                            arguments.putString("OBSTACLE_SAFETY_DISTANCE", String.valueOf(obstacles[selectedPosition].getOffsetDistance()));


                            // Any non-matching entry sets type to the last index, and a match
                            // overwrites it and stops the loop. With four types, a match at index
                            // 2 gives 2, and no match gives 3.
                            int type = 0;
                            for (int i = 0; i < ObstacleItem.getObstacleTypesToDB().length; i++) {
                                if (obstacles[selectedPosition].getType().equals(ObstacleItem.getObstacleTypesToDB()[i])) {
                                    type = i;
                                    break;
                                }
                                type = ObstacleItem.getObstacleTypesToDB().length - 1;
                            }
                            arguments.putInt("OBSTACLE_TYPE", type);

                            arguments.putLong("OBSTACLE_ID", obstacles[selectedPosition].getId());

                            intent.putExtras(arguments);

                            startActivityForResult(intent, 3);
                        }
                        editBusy = false;
                        needsReload = true;
                    }
                }
            });

            deleteButton.setVisibility(View.VISIBLE);
            // Add listener to deleteButton
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!deleteBusy) {
                        deleteBusy = true;
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The deletion runs only when the user confirms in the dialog.
                        if (checkObstacleSelected()) {
                            FileLog.i(CLASSNAME, "Delete clicked..");
                            AlertDialogWrapper dialog = new AlertDialogWrapper(
                                    ObstaclesHandlerActivity.this,
                                    getResources().getString(R.string.string_wait),
                                    getResources().getString(R.string.string_delete_boundary_msg2),
                                    getResources().getString(R.string.button_no)
                            );
                            dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletes by id, then resets the selection and reloads. By the
                                    // time the user confirms, the handler below has already set
                                    // needsReload, so reloadObstacles does start.
                                    DatabaseHandler.getInstance(getBaseContext()).openDatabase();
                                    DatabaseHandler.getInstance(getBaseContext()).deleteObstacle(obstacles[selectedPosition].getId());
                                    DatabaseHandler.getInstance(getBaseContext()).releaseDatabase();
                                    selectedPosition = -1;
                                    reloadObstacles();
                                    clearSelection();
                                }
                            });
                            dialog.setNegativeListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            dialog.show();
                        }
                        deleteBusy = false;
                        needsReload = true;
                    }
                }
            });

            multiSelectButton.setVisibility(View.VISIBLE);
            // Add listener to multiSelectButton
            multiSelectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!multiSelectMode) {
                        multiSelectMode = true;
                        // Each time multi-select starts, it begins with an empty id list.
                        selectedIds = new ArrayList<>();

                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AlertDialogWrapper dialog = new AlertDialogWrapper(
                                        ObstaclesHandlerActivity.this,
                                        getResources().getString(R.string.string_remove_items),
                                        getResources().getString(R.string.string_delete_boundary_msg2),
                                        getResources().getString(R.string.button_no)
                                );
                                dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        DatabaseHandler.getInstance(getBaseContext()).openDatabase();
                                        // All selected ids are deleted inside one open/release
                                        // span.
                                        for (Long id : selectedIds) {
                                            DatabaseHandler.getInstance(getBaseContext()).deleteObstacle(id);
                                        }
                                        DatabaseHandler.getInstance(getBaseContext()).releaseDatabase();

                                        // showNormalButtons ends with reloadObstacles, and
                                        // clearSelection then empties the map and panels.
                                        showNormalButtons();
                                        clearSelection();
                                    }
                                });
                                dialog.setNegativeListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showNormalButtons();
                                    }
                                });
                                dialog.show();
                            }
                        });
                        // OK now means "delete the checked rows", so it is relabelled;
                        // showNormalButtons sets it back.
                        okButton.setText(getString(R.string.button_delete));

                        backButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showNormalButtons();
                            }
                        });

                        // Only OK and Back stay visible while rows are being picked for deletion.
                        pdfExportButton.setVisibility(View.GONE);
                        editButton.setVisibility(View.GONE);
                        deleteButton.setVisibility(View.GONE);
                        multiSelectButton.setVisibility(View.GONE);
                        exportKmlButton.setVisibility(View.GONE);
                        importKmlButton.setVisibility(View.GONE);
                        exportShpButton.setVisibility(View.GONE);
                        importShpButton.setVisibility(View.GONE);
                        manualShpButton.setVisibility(View.GONE);
                        coordinateCreateButton.setVisibility(View.GONE);
                        connectBoundaryButton.setVisibility(View.GONE);

                        okButton.setVisibility(View.VISIBLE);
                        backButton.setVisibility(View.VISIBLE);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // This handler already runs on the UI thread, so runOnUiThread
                                // executes the runnable immediately.
                                setupMultiSelectList();
                            }
                        });

                        multiSelectMode = false;
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        // Request storage permission
        if (needsStoragePermission()) {
            // Storage permission is requested only on the API range where needsStoragePermission
            // returns true.
            verifyStoragePermissions(ObstaclesHandlerActivity.this);
        }

        // Starts with nothing selected. needsReload still has its initial true value, so this
        // first call starts a reload.
        selectedPosition = -1;
        reloadObstacles();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1, used by verifyStoragePermissions, is handled. On a grant of the
        // first permission, the log is created once per process; a denial finishes the screen; an
        // empty result array changes nothing.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Check if application has been initialised
                if (!BaseApplication.appInitialised) {
                    FileLog.create();
                    // Initiate app
                    BaseApplication.appInitialised = true;
                }
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // Exit without initialising application
                finish();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate and after every return from a child activity. While obstacles is
        // still null, refreshSelectedObstacle draws nothing.
        refreshView();
    }

    /**
     * Shows or hides progress dialog.
     *
     * @param message Progress dialog message.
     * @param dismiss If true, dismisses progress dialog, if false, shows it.
     */
    public final void progressUpdating(final String message, final boolean dismiss) {
        // Posts to the UI thread, so worker threads can call this. Exceptions from the dialog are
        // caught here and not passed to the caller.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (dismiss) {
                        progressDialog.dismiss();
                    } else {
                        progressDialog.setMessage(message);
                        progressDialog.show();
                    }
                } catch (Exception e) {
                    String errMsg = "progressUpdating - exception: " + e.getMessage();
                }
            }
        });
    }

    /**
     * Checks if the database has no boundaries. If so, shows error message and finishes activity.
     */
    public final void checkDatabaseEmpty() {
        // Reads the boundary list with a false flag and checks only whether it is empty. The
        // database is released even when the error dialog has been shown.
        DatabaseHandler databaseHandler = DatabaseHandler.getInstance(BaseApplication.getAppContext());
        databaseHandler.openDatabase();

        List<GpsFix> jobListItems = databaseHandler.getBoundaries(false);
        if (jobListItems.size() <= 0) {
            String errMsg = getResources().getString(R.string.string_field_unselected_msg);
            showErrorAndFinish(errMsg);
        }
        databaseHandler.releaseDatabase();
    }

    /**
     * Clears the selected obstacle, removes selected panels and map information.
     */
    public final void clearSelection() {
        // googleMap must already be set. refreshView then finds selectedPosition at -1, so the map
        // fragment is reset and the panel shows dashes.
        googleMap.clear();
        selectedObstacle = null;
        selectedPosition = -1;
        refreshView();
        // Removing the adapter empties the boundary list.
        boundaryListView.setAdapter(null);
    }

    /**
     * Shows a message box.
     *
     * @param message The message you want to show.
     */
    public final void showMessage(final String message) {
        // Posts to the UI thread, so worker threads can use this method directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialogWrapper dialog = new AlertDialogWrapper(
                        ObstaclesHandlerActivity.this,
                        message,
                        getResources().getString(R.string.button_ok)
                );
                dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismissDialog();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Shows error message and finishes activity.
     *
     * @param message The error message you want to show.
     */
    public final void showErrorAndFinish(String message) {
        // Unlike showMessage, this builds the dialog on the calling thread, and the activity
        // finishes only when OK is tapped.
        AlertDialogWrapper dialog = new AlertDialogWrapper(
                ObstaclesHandlerActivity.this,
                message,
                getResources().getString(R.string.button_ok)
        );
        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismissDialog();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Exports selected obstacle to a new file.
     *
     * @param fileType The file type you want to export to.
     */
    public final void exportFile(FileType fileType) {
        // KML and SHP exports arrive here from button handlers on the UI thread; PDF arrives from
        // the snapshot callback.
        progressDialog.setMessage(getResources().getString(R.string.string_exporting_file));
        progressDialog.show();

        // Worked example: "North Pond: A_1.2" loses its spaces, then ':', '_' and '.' become '-'
        // (the dot is escaped because replaceAll takes a regex), giving "NorthPond-A-1-2". With
        // effective id 17 the name becomes "NorthPond-A-1-2-17".
        String fileName = selectedObstacleName.replaceAll(" ", "");
        fileName = fileName.replaceAll(":", "-");
        fileName = fileName.replaceAll("/", "-");
        fileName = fileName.replaceAll("_", "-");
        fileName = fileName.replaceAll("\\.", "-");
        fileName = fileName.replaceAll("\n", "");
        // The effective id is appended so that obstacles with the same name get different file
        // names.
        fileName += "-" + selectedObstacle.getEffectiveId();

        String exportFolder = UserSettingsSingleton.getInstance().getDefaultExportFolder();
        // The export folder lives under the public Documents directory, and mkdirs creates any
        // missing parent folders along the way.
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), exportFolder);

        if (!directory.exists()) {
            directory.mkdirs();
        }

        // FileType.NONE adds no extension, and it matches no case in the second switch either, so
        // nothing is exported.
        switch (fileType) {
            case SHP:
                fileName += ".shp";
                break;
            case KML:
                fileName += ".kml";
                break;
            case PDF:
                fileName += ".pdf";
                break;
        }

        File file = new File(directory, fileName);
        String exportLog = "export file: " + file.getAbsolutePath();

        // The authority is the package name plus ".provider". FileProvider throws
        // IllegalArgumentException when the file lies outside the paths configured for that
        // provider.
        Uri uri = FileProvider.getUriForFile(this, getBaseContext().getPackageName() + ".provider", file);

        switch (fileType) {
            case SHP:
                exportShp(file);
                break;
            case PDF:
                exportPdf(file, uri);
                break;
            case KML:
                exportKml(file);
                break;
        }
    }

    /**
     * Exports obstacle to KML file.
     *
     * @param file The KML file you want to export to.
     */
    public final void exportKml(final File file) {
        // The obstacle is loaded on the calling thread while the database is open; the worker uses
        // only that loaded object. Because of this, releasing the database in finally right after
        // the thread starts is consistent.
        try {
            DatabaseHandler databaseHandler = DatabaseHandler.getInstance(BaseApplication.getAppContext());
            databaseHandler.openDatabase();

            final ObstacleItem obstacle = DatabaseHandler.getInstance(getBaseContext()).getObstacle(selectedObstacle.getId());

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        KmlFileHandler.writeObstacleKml(file.getPath(), obstacle);
                        // The success message carries the full output path. Both calls post to the
                        // UI thread from this worker.
                        showMessage(getResources().getString(R.string.string_export_done) + "\n" + file.getAbsolutePath());
                        progressUpdating("", true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressUpdating("", true);
                        showMessage(getResources().getString(R.string.string_export_error));
                        FileLog.w(CLASSNAME, "exportFieldToKml - KmlObstacle.writeObstacleKml exception: " + e.getMessage());
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            progressUpdating("", true);
            showMessage(getResources().getString(R.string.string_export_error));
            FileLog.w(CLASSNAME, "exportObstacleToKml - exception: " + e.getMessage());
            e.printStackTrace();
        } finally {
            DatabaseHandler.getInstance(BaseApplication.getAppContext()).releaseDatabase();
        }
    }

    /**
     * Exports obstacle to PDF file.
     *
     * @param file The PDF file you want to export to.
     * @param uri  FileProvider URI of the PDF file.
     */
    public final void exportPdf(final File file, final Uri uri) {
        // The PDF is built by PdfCreator. notifyReset is the only callback acted on, and it serves
        // as the "finished" signal.
        progressUpdating(getResources().getString(R.string.string_processing), false);

        PdfCreator pdfCreator = new PdfCreator();
        pdfCreator.setCallback(new ListUpdateCallback() {
            @Override
            public void notifyInserted(Object object, int obstacleCount) {
            }

            @Override
            public void notifyMoved(Object object, int obstacleCount, int progress) {
            }

            @Override
            public void notifyRemoved(int count) {
            }

            @Override
            public void notifyReset() {
                // Open the created PDF in a viewer
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The viewer opens under request code 4 with read and write grants for the
                // FileProvider URI. The snapshot PNG is then deleted, because PdfCreator has
                // already used it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setDataAndType(uri, "application/pdf");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, 4);
                needsReload = true;
                File fileToDelete = new File(pdfFilePath);
                if (fileToDelete.exists()) {
                    fileToDelete.delete();
                }
            }
        });

        // Two parallel lists, one entry per obstacle point, become the latitude and longitude
        // columns of the second table.
        List<String> linePointLatitudes = new ArrayList<>();
        for (int j = 0; j < selectedObstacle.getPoints().size(); j++) {
            linePointLatitudes.add(String.valueOf(selectedObstacle.getPoints().get(j).getLatitude()));
        }

        List<String> linePointLongitudes = new ArrayList<>();
        for (int j = 0; j < selectedObstacle.getPoints().size(); j++) {
            linePointLongitudes.add(String.valueOf(selectedObstacle.getPoints().get(j).getLongitude()));
        }

        String tableHeader = getResources().getString(R.string.string_obstacle_distances);

        // After these appends pdfValues holds name, distance and type, matching pdfLabels. The
        // distance here is the raw stored value, not the unit-converted text shown in the info
        // panel.
        pdfValues.add(String.valueOf(selectedObstacle.getOffsetDistance()));
        pdfValues.add(selectedObstacle.translateType(selectedObstacle.getType()));

        // pdfFilePath is passed as the map image and file as the PDF output, and the colour
        // resource becomes the document's accent.
        pdfCreator.configure(
                selectedObstacleName,
                tableHeader,
                getResources().getString(R.string.string_machinery),
                getResources().getString(R.string.string_obstacle_distances),
                pdfFilePath,
                getBaseContext(),
                getResources().getString(R.string.string_username),
                getResources().getString(R.string.string_email_address),
                file,
                R.color.colorPrimary
        );
        pdfCreator.setFirstTable(getResources().getString(R.string.string_obstacle_data), getResources().getString(R.string.string_value), pdfLabels, pdfValues);
        pdfCreator.setSecondTable(getResources().getString(R.string.string_latitude), getResources().getString(R.string.string_longitude), linePointLatitudes, linePointLongitudes);
        pdfCreator.start();
    }

    /**
     * Exports shape information of selected obstacle to SHP file.
     *
     * @param file The SHP file you want to export to.
     */
    public final void exportShp(final File file) {
        try {
            DatabaseHandler databaseHandler = DatabaseHandler.getInstance(BaseApplication.getAppContext());
            databaseHandler.openDatabase();

            // The obstacle is read by id through obstacles[selectedPosition]. It is loaded while
            // the database is open, so the worker needs no database access.
            final ObstacleItem obstacle1 = DatabaseHandler.getInstance(getBaseContext()).getObstacle(obstacles[selectedPosition].getId());
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        progressUpdating(getResources().getString(R.string.string_processing), false);
                        // Writing runs on the worker thread; the spinner is shown from here
                        // through progressUpdating.
                        ShapeHelper.exportObstacleItem(obstacle1, file.getPath());

                        progressUpdating("", true);
                        showMessage(getResources().getString(R.string.string_export_shp_done) + "\n" + file.getAbsolutePath());

                    } catch (Exception e) {
                        progressUpdating("", true);
                        showMessage(getResources().getString(R.string.string_export_shp_error));
                        FileLog.w(CLASSNAME, "exportObstacleToShp - ShapeHelper.exportObstacleItem exception: " + e.getMessage());
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            progressUpdating("", true);
            showMessage(getResources().getString(R.string.string_export_shp_error));
            FileLog.w(CLASSNAME, "exportObstacleToShp - exception: " + e.getMessage());
            e.printStackTrace();
        } finally {
            DatabaseHandler.getInstance(BaseApplication.getAppContext()).releaseDatabase();
        }
    }

    /**
     * Imports data from KML file to database.
     *
     * @param fileUri Uri of the KML file
     */
    public final void importKml(final Uri fileUri) {
        // The spinner is shown first; the worker then parses the KML from the URI and inserts the
        // result.
        progressUpdating(getResources().getString(R.string.string_importing_kml), false);
        Thread importKmlThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String message;
                try {
                    DatabaseHandler.getInstance(BaseApplication.getAppContext()).openDatabase();
                    ObstacleItem importedItem = KmlFileHandler.readObstacleKml(fileUri);
                    long stat = DatabaseHandler.getInstance(BaseApplication.getAppContext()).insertObstacle(importedItem);

                    // On success, needsReload is set before posting so the posted reloadObstacles
                    // actually starts.
                    if (stat != -1) {
                        message = getResources().getString(R.string.string_import_kml_done);
                        // UI interactions should be in UI thread, not background thread
                        needsReload = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                reloadObstacles();
                                refreshView();
                            }
                        });
                    } else {
                        FileLog.w(CLASSNAME, "importObstacleFromKml - insert error.");
                        progressUpdating("", true);
                        message = getResources().getString(R.string.string_import_kml_error);
                    }
                } catch (Exception e) {
                    FileLog.w(CLASSNAME, "importObstacleFromKml - KmlObstacle.readObstacleKML exception: " + e.getMessage());
                    message = getResources().getString(R.string.string_import_kml_error);
                    e.printStackTrace();
                } finally {
                    // Release runs whether parsing or insertion failed. Every branch assigns
                    // message, so the dialog below has text in all cases.
                    DatabaseHandler.getInstance(BaseApplication.getAppContext()).releaseDatabase();
                }
                progressUpdating("", true);
                showMessage(message);
            }
        });
        importKmlThread.start();
    }
}
