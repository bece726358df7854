/*
 * Shows the stored reference lines, either all of them or only those linked to the boundary given
 * in the launching intent, and lets the user inspect, create, edit, delete, import and export
 * them, or pick one to hand back when launched in load mode. Lines come from DatabaseHandler into
 * referenceLines; the list adapter is rebuilt from that list, and a click stores selectedIndex,
 * selectedLine and defaultLineTitle before refreshDetails loads the line's points, draws them on
 * the MapNavigationFragment and fills the details text. Most buttons go through hasSelectedLine
 * first, with selectedIndex -1 meaning nothing is selected. Exports go through exportFile and
 * imports through onActivityResult; both do the file work on background threads and report through
 * progressUpdating and showMessageDialog, which post to the UI thread.
 */
package hu.ralnovik.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import hu.ralnovik.R;
import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.compoundcontrols.SimpleButtonWithIcon;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.file.FileType;
import hu.ralnovik.file.ImportUtil;
import hu.ralnovik.file.PathUtil;
import hu.ralnovik.fragments.MapNavigationFragment;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.kml.KmlFileHandler;
import hu.ralnovik.navigation.NavigationPointType;
import hu.ralnovik.navigationmode.NavigationMode;
import hu.ralnovik.pdf.PdfCreator;
import hu.ralnovik.referenceline.ReferenceLineBoundaryConnectorActivity;
import hu.ralnovik.shapeloader.ShapeHelper;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.userinterface.ListWithOptionsButtonArrayAdapter;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.GpsFix;
import unnamed.JobListItem;
import unnamed.ReferenceLineContainer;
import unnamed.TripleHolder;
import unnamed.ReferencePoint;
import unnamed.AlertDialogWrapper;
import unnamed.ListUpdateCallback;

/**
 * Screen state lives in public fields that the anonymous listeners created in onCreate read and
 * write, so the selection fields must be kept in step with referenceLines whenever the list is
 * reloaded.
 */
public class ReferenceLinesHandlerActivity extends AppCompatActivity {

    // region Constants
    private static final int AUTO_EXPORT_FILE_OPEN_RESULT = 4;
    /**
     * Serves as the request code for the file picker and also for the storage permission request,
     * so onActivityResult and onRequestPermissionsResult both branch on this value.
     */
    private static final int FILE_TAKE_RESULT = 1;
    /**
     * Used by both the guided and the manual creation screens; either way a RESULT_OK return
     * reloads the list.
     */
    private static final int LAYLINE_CREATION_RESULT = 5;
    /**
     * Shared by the editor and the boundary connector screens; a RESULT_OK return from either
     * reloads the list and clears the selection.
     */
    private static final int  LAYLINE_EDIT_RESULT = 6;
    // endregion

    // region Fields
    public Button cancelDeleteButton;
    public Button cancelLoadButton;
    public CheckBox detailsCheckBox;
    public TextView detailsText;
    public Button deleteButton;
    public SimpleButtonWithIcon deleteLineButton;
    public SimpleButtonWithIcon clearSelectionButton;
    public SimpleButtonWithIcon boundaryConnectorButton;
    public SimpleButtonWithIcon editButton;
    public SimpleButtonWithIcon exportKmlButton;
    public SimpleButtonWithIcon exportPdfButton;
    public SimpleButtonWithIcon exportShpButton;
    public SimpleButtonWithIcon importKmlButton;
    public SimpleButtonWithIcon importShpButton;
    public CheckBox listCheckBox;
    public LinearLayout listLayout;
    public SimpleButtonWithIcon createButton;
    public SimpleButtonWithIcon manualCreateButton;
    public ImageButton toggleDetailsButton;
    public LinearLayout loadingLayout;
    public LinearLayout secondaryControlsLayout;
    public LinearLayout selectionButtonsLayout;
    public Button confirmLoadButton;
    public ProgressDialog progressDialog;
    /**
     * Set when a line is clicked, from the line's active id formatted as yyyy-MM-dd_HH-mm, plus "
     * - name" when the name is not empty; it names exported files and the PNG snapshot and stands
     * in as the title of unnamed lines when one is loaded.
     */
    public String defaultLineTitle;
    /**
     * Replaced, never updated in place, by resetLineList and refreshListAdapter each time the list
     * is rebuilt.
     */
    public ArrayAdapter listAdapter;
    public boolean loadReferenceLine;
    /**
     * When true, a mode mismatch on load only shows a notice and does not offer to switch the
     * navigation mode.
     */
    public boolean duringNavigation;
    public ListView optionsListView;
    public ListWithOptionsButtonArrayAdapter optionsAdapter;
    public String resultMessage;
    /**
     * Stays null until the map's async callback runs; the map type button does nothing until then.
     */
    public GoogleMap mapController;
    public SupportMapFragment mapFragment;
    public FrameLayout mapContainer;
    public List<ReferenceLineContainer> referenceLines;
    public ListView linesListView;
    public ReferenceLineContainer selectedLine;
    /**
     * Set by the import buttons just before the file picker opens; onActivityResult reads it to
     * choose between the KML and the shape importer, and NONE makes it do nothing.
     */
    public FileType fileType = FileType.NONE;
    /**
     * Index into referenceLines of the current line, -1 for none; resetLineList sets it back to -1
     * because a reload can reorder or shorten the list.
     */
    public int selectedIndex = -1;
    /**
     * Path of the map snapshot written to the cache directory for the PDF report; the PDF
     * completion callback deletes that file.
     */
    public String pngPath = "";
    /**
     * Database ids ticked while the list is in multiple-choice mode; the clear-selection button
     * assigns a fresh empty list before switching the list to that mode.
     */
    public List<Long> checkedLineIds = null;
    /**
     * Read from the BOUNDARY_ID extra; -1 makes loadLines fetch every reference line instead of
     * those linked to one boundary.
     */
    public long boundaryId = -1;
    /**
     * Boundary for boundaryId, loaded in onCreate only to append its display name to the title.
     */
    public GpsFix boundary = null;
    /**
     * Boundaries linked to the selected line, filled by refreshDetails and searched by id when the
     * user picks one in the options list.
     */
    public List<GpsFix> boundaries = null;
    /**
     * Starts as the resolved path of the chosen .shp file; on Android R and later the import
     * thread replaces it with the path of the cached copy.
     */
    public String shapeFilePath = "";
    /**
     * Kept so resetLineList can restore single-choice clicking after refreshListAdapter installs
     * its multiple-choice listener.
     */
    private AdapterView.OnItemClickListener singleClickListener;

    /**
     * The whole array is requested, location included, even though verifyStoragePermissions checks
     * only the two storage permissions before asking.
     */
    public static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    // endregion

    // region Public static methods

    public static void verifyStoragePermissions(final Activity activity) {
        // If either read or write access is missing, all entries of storagePermissions are
        // requested; the answer arrives in onRequestPermissionsResult under FILE_TAKE_RESULT.
        int writePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (writePermission != PackageManager.PERMISSION_GRANTED || readPermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, ReferenceLinesHandlerActivity.storagePermissions, FILE_TAKE_RESULT);
        }
    }

    // endregion


    // region Private methods

    public final boolean hasSelectedLine() {

        // With no selection a modal notice with a single OK button is shown and false comes back
        // at once, without waiting for the dialog; callers simply skip their action.
        if (selectedIndex == -1) {
            AlertDialogWrapper messageDialog = new AlertDialogWrapper(ReferenceLinesHandlerActivity.this,
                    getResources().getString(R.string.NoSelection),
                    getResources().getString(R.string.ERR_OK),
                    "");

            messageDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            messageDialog.show();
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Replaces referenceLines with a fresh list, so any index taken from the old list may no
     * longer point at the same line; callers that reload also reset the selection.
     */
    public final void loadLines() {
        DatabaseHandler.getInstance(this).openDatabase();
        // A boundaryId of -1 selects the query for all lines, any other value selects the lines
        // linked to that boundary.
        referenceLines = boundaryId == -1 ? DatabaseHandler.getInstance(this).getAllReferenceLines() : DatabaseHandler.getInstance(this).getReferenceLinesForBoundary(boundaryId);
        DatabaseHandler.getInstance(this).releaseDatabase();
    }

    /**
     * Builds the details view for selectedLine: loads its points, draws it on the map, fixes a
     * missing AB heading, lists the linked boundaries, writes the text summary and saves the line
     * back if its heading was recalculated. Does nothing when no line is selected.
     */
    public final void refreshDetails() {
        if (selectedLine == null) {
            return;
        }

        // Shown directly, so this method is expected on the UI thread; the matching dismiss is the
        // last step.
        progressDialog.show();

        List<Location> boundaryLocations = null;
        String selectedBoundaryName = "";

        // Finds the MapNavigationFragment that onCreate added into the R.id.map container.
        final MapNavigationFragment fragment = (MapNavigationFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        // Clears whatever the previous line or boundary drew before the new line is applied.
        fragment.resetState();

        // get points:
        DatabaseHandler.getInstance(this).openDatabase();
        // The database stays open from here until the release after the boundary queries; the
        // points stored in selectedLine.points are what exportPdf later scans for the A, B and C
        // points.
        List<ReferencePoint> refPoints = DatabaseHandler.getInstance(this).getReferenceLinePoints(selectedLine.getDatabaseId());
        selectedLine.points = refPoints;

        // apply the line to the map fragment:
        try {
            // A drawing failure is only logged, so the list of boundaries and the text details are
            // still filled.
            fragment.applyNavigationData(selectedLine, true);
        }
        catch (Exception exc) {
            FileLog.e("RefLinesHandlerActivity", "refreshDetails: " + exc.getMessage());
        }

        int navigationModeInt = selectedLine.navigationMode.getValue();
        boolean hasUpdated = false;

        // Only the three AB modes carry a heading that convertPoints can derive from the points.
        if ((navigationModeInt == NavigationMode.NAVIGATION_MODE_AB_STRAIGHT.getValue())
                || (navigationModeInt == NavigationMode.NAVIGATION_MODE_AB_WITH_SURROUNDING.getValue())
                || (navigationModeInt == NavigationMode.NAVIGATION_MODE_AB_MULTI_SURROUNDING.getValue())) {

            Double dbHeadingAngle = selectedLine.getHeading();
            // A stored heading of exactly 0.0 or -1.0 is treated as not yet known, which triggers
            // the recalculation below.
            if (dbHeadingAngle.equals(0.0) || dbHeadingAngle.equals(-1.0)) {
                // background calculation:
                selectedLine.convertPoints();

                Double trueHeadingAngle = selectedLine.getHeading();

                // Example: a stored 0.0 recalculated to 87.35 differs, so hasUpdated turns true
                // and the line is written back to the database at the end.
                if (dbHeadingAngle.equals(trueHeadingAngle) == false) {
                    String headingMessage = "Heading recalculated. DbHeading: " + String.format("%.2f", dbHeadingAngle)
                            + ", Actual heading: " + String.format("%.2f", trueHeadingAngle);
                    hasUpdated = true;
                }
            }
        }

        // list boundaries affected by the current line:
        optionsListView = (ListView) findViewById(R.id.lw_shownList);

        // Fetches every boundary linked to the line for the options list, separate from the single
        // boundary taken from the first line id below.
        boundaries = DatabaseHandler.getInstance(getBaseContext()).getBoundariesForReferenceLine(selectedLine.getDatabaseId());

        // Only the first line id is used, and it counts only when the list is non-empty and that
        // entry is neither null nor -1.
        if (selectedLine.getLineIds() != null && selectedLine.getLineIds().size() > 0 && selectedLine.getLineIds().get(0) != null && selectedLine.getLineIds().get(0) != -1) {
            boundaryLocations = DatabaseHandler.getInstance(this).getBoundaryLocations(selectedLine.getLineIds().get(0));
            GpsFix boundary = DatabaseHandler.getInstance(this).getBoundary(selectedLine.getLineIds().get(0));
            // The boundary's locations and name are used only when the boundary exists and has at
            // least one location.
            boolean hasLocations = boundary == null ? false : true;

            if (boundaryLocations.size() != 0 && hasLocations) {
                boundary.setLocations(boundaryLocations);
                selectedBoundaryName = boundary.getDisplayName();
            }
        }

        DatabaseHandler.getInstance(this).releaseDatabase();

        // One JobListItem per linked boundary, carrying its id and display name, feeds the options
        // adapter.
        List<JobListItem> jobListItems = new ArrayList<JobListItem>();

        for (int i = 0; i < boundaries.size(); i++) {
            JobListItem jobListItem = new JobListItem();
            jobListItem.setId(boundaries.get(i).getId());
            jobListItem.setName(boundaries.get(i).getDisplayName());
            jobListItems.add(jobListItem);
        }

        JobListItem[] jobListItemsArray =  jobListItems.toArray(new JobListItem[jobListItems.size()]);

        optionsAdapter = new ListWithOptionsButtonArrayAdapter(this, jobListItemsArray, true);

        // Picking a boundary in the list clears the map, draws that boundary's locations fitted to
        // view and shows the list layer; the match is by id against the boundaries field.
        optionsAdapter.setOnOptionSelectedListener(new ListWithOptionsButtonArrayAdapter.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(long id) {
                FileLog.i("RefLinesHandlerActivity", "selected id: " + id);
                // show the selected boundary on the map
                for (GpsFix boundary : boundaries) {
                    if (boundary.getId() == id) {
                        fragment.resetState();
                        fragment.addBoundaryLocationsAndFit(boundary.getLocations(), true);
                        updateMapView(true, true);
                    }
                }
            }
        });

        // Redraws with the list layer hidden; the list checkbox turns it back on.
        updateMapView(true, false);

        // The list checkbox and secondary controls depend on the first boundary's locations, not
        // on how many entries boundaries holds.
        if (boundaryLocations == null || boundaryLocations.size() == 0) {
            listCheckBox.setVisibility(View.GONE);
            secondaryControlsLayout.setVisibility(View.GONE);
        }
        else {
            listCheckBox.setVisibility(View.VISIBLE);
            secondaryControlsLayout.setVisibility(View.VISIBLE);
            // Setting a new listener replaces the previous one, so repeated refreshes do not stack
            // handlers.
            listCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    optionsListView = (ListView) findViewById(R.id.lw_shownList);
                    optionsListView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    updateMapView(true, isChecked);
                }
            });

            optionsListView.setAdapter(optionsAdapter);
            optionsListView.setSelection(0);
        }

        NavigationMode navigationMode = selectedLine.navigationMode;

        // Summary lines appear in a fixed order: title if named, guidance mode, boundary name if
        // locations were found, heading, then spacing or length depending on the mode.
        StringBuilder sb = new StringBuilder();

        if (!selectedLine.getName().isEmpty()) {
            sb.append(ReferenceLinesHandlerActivity.this.getResources().getString(R.string.LineTitle) + ":\n");
            sb.append("  " + selectedLine.getName() + "\n");
        }

        sb.append(ReferenceLinesHandlerActivity.this.getResources().getString(R.string.GuidanceMode) + ":\n");
        sb.append("  " + NavigationMode.getName(selectedLine.navigationMode, this) + "\n");

        if (boundaryLocations != null && boundaryLocations.size() > 0) {
            sb.append(ReferenceLinesHandlerActivity.this.getResources().getString(R.string.BoundaryFileName) + ":\n");
            sb.append("  " + selectedBoundaryName + "\n");
        }

        Double heading = selectedLine.getHeading();

        // -1.0 marks a line with no heading. Example: 87.354 prints as "87.35°"; Locale.US keeps a
        // decimal point on any device locale.
        if ((heading != null) && (!heading.equals(-1.0))) {
            sb.append(ReferenceLinesHandlerActivity.this.getResources().getString(R.string.Heading) + ":\n");
            sb.append("  " + String.format(Locale.US,"%.2f", heading) + "\u00B0\n");
        }

        // Spacing is shown only for the multi-surrounding modes.
        if (navigationMode == NavigationMode.NAVIGATION_MODE_AB_CURVE_MULTI_SURROUNDING
                || navigationMode == NavigationMode.NAVIGATION_MODE_AB_MULTI_SURROUNDING
                || navigationMode == NavigationMode.NAVIGATION_MODE_A_PLUS_MULTI_SURROUNDING) {

            sb.append(ReferenceLinesHandlerActivity.this.getResources().getString(R.string.Spacing) + ":\n");
            sb.append("  " + selectedLine.getSpacing() + "\n");
        }

        // Length is shown only for the two pivot modes, with two decimals.
        if (navigationMode == NavigationMode.NAVIGATION_MODE_PIVOT
                || navigationMode == NavigationMode.NAVIGATION_MODE_PIVOT3) {

            sb.append(ReferenceLinesHandlerActivity.this.getResources().getString(R.string.Length) + ":\n");
            sb.append("  " + String.format(Locale.US,"%.2f", selectedLine.getLength()) + "\n");
        }

        detailsText.setText(sb.toString());

        // Saves the heading recalculated earlier so the next refresh finds a real value and skips
        // the recalculation.
        if (hasUpdated) {
            // update Reference line in the database:
            DatabaseHandler.getInstance(this).openDatabase();
            DatabaseHandler.getInstance(this).updateReferenceLine(selectedLine);
            DatabaseHandler.getInstance(this).releaseDatabase();
        }

        progressDialog.dismiss();
    }

    /**
     * True for API levels 23 through 30 inclusive; for example API 29 returns true and API 33
     * returns false.
     */
    public final boolean requiresStoragePermission() {
        return (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) &&
                (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.R);
    }

    /**
     * Posts the layer change and redraw to the UI thread, so background code can call it;
     * setListLayer controls the second layer flag and likeActive is passed as both the fourth and
     * fifth.
     */
    public final void updateMapView(boolean likeActive, boolean setListLayer) {
        final MapNavigationFragment fragment = (MapNavigationFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.setLayerVisibility(true, setListLayer, false, likeActive, likeActive);
                fragment.refreshMap();
            }
        });
    }

    // endregion

    // region Public methods

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Runs before the request-code checks so the fragments hosted here still receive their own
        // results.
        super.onActivityResult(requestCode, resultCode, data);

        // The PDF viewer return dismisses the progress dialog whatever resultCode it brings back.
        if (requestCode == AUTO_EXPORT_FILE_OPEN_RESULT) {
            FileLog.i("RefLinesHandlerActivity", "AUTO_EXPORT_FILE_OPEN_RESULT called");
            progressDialog.dismiss();
        }

        // Any non-OK result stops here, so a cancelled creation or edit leaves the list and
        // selection as they were.
        if (resultCode != RESULT_OK) {
            progressDialog.dismiss();
            return;
        }

        if (requestCode == FILE_TAKE_RESULT) {
            if (data != null) {
                this.progressUpdating(getResources().getString(R.string.ImportStarted), false);
                // The picker screen returns its choice as a string extra named FILE_PATH, parsed
                // here into a Uri.
                Uri importUri = Uri.parse(data.getStringExtra("FILE_PATH"));

                String importFilePath;
                try {
                    // If PathUtil cannot resolve the Uri, the raw Uri path is used instead and the
                    // failure is logged.
                    importFilePath = PathUtil.getPath(this, importUri);
                } catch (URISyntaxException e) {
                    FileLog.w("RefLinesHandlerActivity", "import file path error. URISyntaxException: " + e.getMessage());
                    e.printStackTrace();
                    importFilePath = importUri.getPath();
                }

                String importPathMessage = "importFilePath: " + importFilePath;

                // fileType was set by the import button that opened the picker; NONE falls through
                // and nothing is imported.
                switch (this.fileType) {
                    case SHP:
                        this.importShp(importFilePath, importUri);
                        break;
                    case KML:
                        this.importKml(importUri);
                        break;
                    default:
                        break;
                }
            }
        }

        // Reloading also clears the selection, so a newly created line has to be clicked before it
        // is shown.
        if (requestCode == LAYLINE_CREATION_RESULT) {
            resetLineList(true);
        }

        if (requestCode == LAYLINE_EDIT_RESULT) {
            resetLineList(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup order matters: the layouts that resetLineList touches are looked up before it
        // runs, and the list view gets the adapter resetLineList builds.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_multi_reflines_handler);

        TextView titleTv = (TextView) findViewById(R.id.tv_title);
        Typeface impactFont = Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf");
        titleTv.setTypeface(impactFont);

        // LOAD_REFERENCE_LINE switches the screen to picking a line to return, wiring the confirm
        // and cancel buttons and showing the selection buttons in place of the list controls.
        loadReferenceLine = getIntent().getBooleanExtra("LOAD_REFERENCE_LINE", false);

        duringNavigation = getIntent().getBooleanExtra("DURING_NAVIGATION", false);

        boundaryId = getIntent().getLongExtra("BOUNDARY_ID", -1);

        // With a boundary id the title gets " - " and that boundary's display name appended.
        if (boundaryId != -1) {
            DatabaseHandler.getInstance(this).openDatabase();
            boundary = DatabaseHandler.getInstance(this).getBoundary(boundaryId);
            DatabaseHandler.getInstance(this).releaseDatabase();

            if (boundary != null) {
                titleTv.setText(titleTv.getText().toString() + " - " + boundary.getDisplayName());
            }
        }

        this.toggleDetailsButton = (ImageButton) findViewById(R.id.toggleDetailsButton);

        toggleDetailsButton.setVisibility(View.VISIBLE);

        // The tag holds a Boolean telling whether the details panel is open; it starts false, and
        // the click handler casts it back to flip panel visibility and icon.
        this.toggleDetailsButton.setTag(false);

        this.toggleDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((boolean) ReferenceLinesHandlerActivity.this.toggleDetailsButton.getTag()) {
                    ReferenceLinesHandlerActivity.this.findViewById(R.id.ll_details).setVisibility(View.GONE);
                    ReferenceLinesHandlerActivity.this.findViewById(R.id.rl_detailControls).setVisibility(View.GONE);
                    ReferenceLinesHandlerActivity.this.toggleDetailsButton.setTag(false);
                    ReferenceLinesHandlerActivity.this.toggleDetailsButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_icon_01));
                } else {
                    ReferenceLinesHandlerActivity.this.findViewById(R.id.ll_details).setVisibility(View.VISIBLE);
                    ReferenceLinesHandlerActivity.this.findViewById(R.id.rl_detailControls).setVisibility(View.VISIBLE);
                    ReferenceLinesHandlerActivity.this.toggleDetailsButton.setTag(true);
                    ReferenceLinesHandlerActivity.this.toggleDetailsButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_icon_20));
                }
            }
        });

        this.listLayout = (LinearLayout) findViewById(R.id.ll_listAndButtonsLayout);
        this.loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        this.selectionButtonsLayout = (LinearLayout) findViewById(R.id.ll_selectionButtonsLayout);

        // Not cancelable, so the user cannot dismiss it while an import or export is still
        // running.
        this.progressDialog = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        this.progressDialog.setCancelable(false);

        // Runs while linesListView is still null, so only the adapter and layout visibility are
        // set here; the adapter is attached to the list view just below.
        resetLineList(true);

        this.linesListView = (ListView)findViewById(R.id.lw_lines);
        linesListView.setAdapter(listAdapter);
        linesListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        // The listener is also saved in singleClickListener for resetLineList to restore later.
        linesListView.setOnItemClickListener(singleClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                linesListView.setItemChecked(position, true);

                selectedLine =  referenceLines.get(position);

                selectedIndex = position;

                // The active id is treated as epoch milliseconds, so the title follows the
                // yyyy-MM-dd_HH-mm pattern, with " - name" appended for named lines.
                Date date = new Date(selectedLine.getActiveId());
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm");

                if (selectedLine.getName().isEmpty())
                    defaultLineTitle = dateFormat.format(date);
                else
                    defaultLineTitle = dateFormat.format(date) + " - " + selectedLine.getName();

                refreshDetails();
            }
        });

        linesListView.setItemChecked(this.selectedIndex, true);

        this.secondaryControlsLayout = (LinearLayout) findViewById(R.id.ll_secondaryControls);

        final ScrollView detailsScroll = (ScrollView) findViewById(R.id.sv_details);

        this.mapContainer = (FrameLayout) findViewById(R.id.map);

        FragmentManager fragMan = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fragMan.beginTransaction();
        // Added into the R.id.map container, which is why later lookups use
        // findFragmentById(R.id.map).
        mapFragment = new MapNavigationFragment();
        fragTransaction.add(this.mapContainer.getId(), mapFragment);
        fragTransaction.commit();

        final Button mapTypeButton = (Button) findViewById(R.id.button_mapType);

        // Restores the saved map type once the map is ready; white checkbox text is used over
        // satellite imagery and black over the normal map.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap controller) {
                mapController = controller;
                // the tag holds the map type that the next click switches to
                if (UserSettingsSingleton.getInstance().isMapType()) {
                    mapController.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    mapTypeButton.setSelected(true);
                    detailsCheckBox.setTextColor(Color.WHITE);
                    listCheckBox.setTextColor(Color.WHITE);
                    findViewById(R.id.button_mapType).setTag("MAP_TYPE_NORMAL");
                } else {
                    mapController.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    mapTypeButton.setSelected(false);
                    detailsCheckBox.setTextColor(Color.BLACK);
                    listCheckBox.setTextColor(Color.BLACK);
                    findViewById(R.id.button_mapType).setTag("MAP_TYPE_SATELLITE");
                }
            }
        });

        // Toggles between normal and satellite, stores the choice in UserSettingsSingleton so the
        // next map opens the same way, and flips the tag and selected state to match.
        mapTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ReferenceLinesHandlerActivity.this.mapController != null) {
                    if (v.getTag().equals("MAP_TYPE_NORMAL")) {
                        mapController.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        v.setTag("MAP_TYPE_SATELLITE");
                        v.setSelected(false);
                        UserSettingsSingleton.getInstance().setMapType(false);
                        detailsCheckBox.setTextColor(Color.BLACK);
                        listCheckBox.setTextColor(Color.BLACK);
                    } else {
                        mapController.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        v.setTag("MAP_TYPE_NORMAL");
                        v.setSelected(true);
                        UserSettingsSingleton.getInstance().setMapType(true);
                        detailsCheckBox.setTextColor(Color.WHITE);
                        listCheckBox.setTextColor(Color.WHITE);
                    }
                }
            }
        });

        this.detailsText = (TextView) findViewById(R.id.tv_details);
        this.detailsText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        this.detailsCheckBox = (CheckBox) findViewById(R.id.cb_details);
        this.detailsCheckBox.setChecked(false);
        this.detailsCheckBox.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf"));

        // INVISIBLE hides the details but keeps their space in the layout, unlike the GONE used
        // elsewhere.
        this.detailsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    detailsScroll.setVisibility(View.VISIBLE);
                }
                else {
                    detailsScroll.setVisibility(View.INVISIBLE);
                }
            }
        });

        this.listCheckBox = (CheckBox) findViewById(R.id.cb_list);
        this.listCheckBox.setChecked(false);
        this.listCheckBox.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf"));

        this.createButton = (SimpleButtonWithIcon) findViewById(R.id.button_createLayline);

        createButton.setVisibility(View.VISIBLE);

        // Both creation buttons use LAYLINE_CREATION_RESULT, so either one reloads the list on a
        // RESULT_OK return.
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReferenceLinesHandlerActivity.this, ReferenceLineCreationActivity.class);
                startActivityForResult(intent, LAYLINE_CREATION_RESULT);
            }
        });

        this.manualCreateButton = (SimpleButtonWithIcon) findViewById(R.id.button_manualCreateLayline);

        manualCreateButton.setVisibility(View.VISIBLE);

        manualCreateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                try {
                    intent = new Intent(ReferenceLinesHandlerActivity.this, ManualReferenceLineCreationActivity.class);
                    startActivityForResult(intent, LAYLINE_CREATION_RESULT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        this.boundaryConnectorButton = (SimpleButtonWithIcon) findViewById(R.id.button_boundaryConnector);

        // Passes the selected line's database id as LINE_ID in a bundle; the connector screen's
        // result is handled like an edit.
        this.boundaryConnectorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasSelectedLine()) {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent(ReferenceLinesHandlerActivity.this, ReferenceLineBoundaryConnectorActivity.class);

                    bundle.putLong("LINE_ID", referenceLines.get(selectedIndex).getDatabaseId());
                    intent.putExtras(bundle);

                    startActivityForResult(intent, LAYLINE_EDIT_RESULT);
                }
            }
        });

        this.editButton = (SimpleButtonWithIcon) findViewById(R.id.button_editLine);

        // The editor gets the title, id, heading and guidance mode as its integer value, all from
        // selectedLine.
        this.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasSelectedLine()) {
                    Intent intent = new Intent(ReferenceLinesHandlerActivity.this, ReferenceLineEditorActivity.class);
                    intent.putExtra("LINE_TITLE", selectedLine.getName());
                    intent.putExtra("LINE_ID", selectedLine.getDatabaseId());
                    intent.putExtra("HEADING_ANGLE", selectedLine.getHeading());

                    intent.putExtra("GUIDANCE_MODE", selectedLine.navigationMode.getValue());

                    startActivityForResult(intent, LAYLINE_EDIT_RESULT);
                }
            }
        });

        this.exportKmlButton = (SimpleButtonWithIcon) findViewById(R.id.button_exportKml);

        // Shows the progress message first, then exportFile builds the target path and runs the
        // KML writer.
        this.exportKmlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasSelectedLine()) {
                    progressUpdating(ReferenceLinesHandlerActivity.this.getResources().getString(R.string.ExportStarted), false);
                    exportFile(FileType.KML);
                }
            }
        });

        this.exportShpButton = (SimpleButtonWithIcon) findViewById(R.id.button_exportShp);

        // No progress call here; exportFile itself shows the in-progress message.
        this.exportShpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasSelectedLine()) {
                    exportFile(FileType.SHP);
                }
            }
        });

        this.importKmlButton = (SimpleButtonWithIcon) findViewById(R.id.button_importKml);

        // fileType is set before the picker opens because onActivityResult decides how to parse
        // the file from it; EXTENSION tells the picker which files to offer.
        this.importKmlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                try {
                    ReferenceLinesHandlerActivity.this.fileType = FileType.KML;
                    intent = new Intent(ReferenceLinesHandlerActivity.this, FileImportActivity.class);
                    intent.putExtra("EXTENSION", ".kml");
                    startActivityForResult(intent, FILE_TAKE_RESULT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        this.importShpButton = (SimpleButtonWithIcon) findViewById(R.id.button_importShp);

        this.importShpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                try {
                    ReferenceLinesHandlerActivity.this.fileType = FileType.SHP;
                    intent = new Intent(ReferenceLinesHandlerActivity.this, FileImportActivity.class);
                    intent.putExtra("EXTENSION", ".shp");
                    startActivityForResult(intent, FILE_TAKE_RESULT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        this.exportPdfButton = (SimpleButtonWithIcon) findViewById(R.id.button_exportPdf);

        // PDF export first takes a map snapshot, writes it as a PNG in the cache directory under
        // defaultLineTitle, then calls exportFile so the report can embed that image.
        this.exportPdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasSelectedLine()) {
                    progressUpdating(ReferenceLinesHandlerActivity.this.getResources().getString(R.string.ExportStarted), false);
                    GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {

                        public Bitmap bitmap;

                        @Override
                        public void onSnapshotReady(Bitmap bitmap) {
                            this.bitmap = bitmap;

                            try {
                                // Colons anywhere in the path become dashes, for example "a:b.png"
                                // becomes "a-b.png".
                                pngPath = ReferenceLinesHandlerActivity.this.getCacheDir() + File.separator + defaultLineTitle + ".png";
                                pngPath = pngPath.replaceAll(":", "-");

                                FileOutputStream fos = new FileOutputStream(pngPath);
                                // PNG is lossless, so the quality value 90 has no effect on the
                                // output.
                                this.bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                                fos.close();
                                // Runs only after the PNG is written and closed, so the report
                                // reads a complete image.
                                exportFile(FileType.PDF);

                                if (this.bitmap != null && !this.bitmap.isRecycled()) {
                                    this.bitmap.recycle();
                                    this.bitmap = null;
                                    System.gc();
                                    Runtime.getRuntime().gc();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // The snapshot arrives later through the callback; the PDF work starts from
                    // there, not from this click.
                    mapController.snapshot(callback);
                }
            }
        });

        // Deletes the single selected line after confirmation, then reloads the list, which also
        // clears the selection.
        this.deleteLineButton = (SimpleButtonWithIcon) findViewById(R.id.button_deleteLine);

        this.deleteLineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasSelectedLine()) {
                    final AlertDialogWrapper dialog = new AlertDialogWrapper(ReferenceLinesHandlerActivity.this,
                            getResources().getString(R.string.DeleteLine),
                            getResources().getString(R.string.ERR_DELETE_QUESTION),
                            getResources().getString(R.string.ERR_NO));

                    dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The id is read when the user confirms, from whatever line is
                            // selected at that moment.
                            long lineId = selectedLine.getDatabaseId();

                            DatabaseHandler.getInstance(ReferenceLinesHandlerActivity.this).openDatabase();
                            DatabaseHandler.getInstance(ReferenceLinesHandlerActivity.this).deleteReferenceLine(lineId);
                            DatabaseHandler.getInstance(ReferenceLinesHandlerActivity.this).releaseDatabase();

                            ReferenceLinesHandlerActivity.this.resetLineList(true);

                            dialog.dismissDialog();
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
            }
        });

        this.deleteButton = (Button) findViewById(R.id.button_deleteSelected);

        // Deletes every ticked line after confirmation; with no ticked ids the click acts as
        // cancel and restores the single-choice list without reloading.
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkedLineIds.size() == 0) {
                    // cancel
                    ReferenceLinesHandlerActivity.this.resetLineList(false);
                    return;
                }
                final AlertDialogWrapper dialog = new AlertDialogWrapper(ReferenceLinesHandlerActivity.this,
                        getResources().getString(R.string.DeleteLines),
                        getResources().getString(R.string.ERR_DELETE_QUESTION),
                        getResources().getString(R.string.ERR_NO));

                dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        DatabaseHandler.getInstance(getBaseContext()).openDatabase();

                        // All deletions share one open and release of the database.
                        for (Long lineId : checkedLineIds) {
                            DatabaseHandler.getInstance(getBaseContext()).deleteReferenceLine(lineId);
                        }

                        DatabaseHandler.getInstance(getBaseContext()).releaseDatabase();

                        resetLineList(true);
                    }
                });

                dialog.setNegativeListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Declining restores the single-choice list from the lines already loaded.
                        resetLineList(false);
                    }
                });

                dialog.show();
            }
        });

        this.cancelDeleteButton = (Button) findViewById(R.id.button_cancel);

        this.cancelDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetLineList(false);
            }
        });

        // Empties the ticked ids, clears the selection and switches the list to multiple-choice
        // mode using the lines already loaded.
        this.clearSelectionButton = (SimpleButtonWithIcon) findViewById(R.id.button_clearSelection);

        this.clearSelectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedLineIds = new ArrayList<Long>();
                selectedIndex =-1;
                selectedLine = null;
                refreshListAdapter(false);

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        this.confirmLoadButton = (Button) findViewById(R.id.button_okLoad);
        this.cancelLoadButton = (Button) findViewById(R.id.button_cancelLoad);

        // The confirm and cancel buttons get handlers only in load mode.
        if (loadReferenceLine) {

            confirmLoadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasSelectedLine()) {
                        NavigationMode selectedLineMode = selectedLine.navigationMode;
                        // The stored navigation mode setting is used as an ordinal index into
                        // NavigationMode.values().
                        NavigationMode currentMode = NavigationMode.values()[UserSettingsSingleton.getInstance().getNavigationModeSetting()];

                        Intent intent = IntentFilters.REFERENCE_LINE_HANDLER_ACTIVITY_RESULT_INTENT.createIntent();

                        // With compatible modes the line's id and title go out both as a local
                        // broadcast and as the activity result before the screen closes.
                        if (NavigationMode.areModesCompatible(selectedLineMode, currentMode)) {
                            intent.putExtra("LINE_ID", selectedLine.getDatabaseId());

                            String lineTitle = selectedLine.getName();

                            // An unnamed line is sent under defaultLineTitle instead of an empty
                            // title.
                            intent.putExtra("LINE_TITLE", lineTitle.isEmpty() ? defaultLineTitle : lineTitle);

                            // Records the chosen line id together with a timed flag in the user
                            // settings before the result is sent.
                            UserSettingsSingleton.getInstance().setTimedFlagAndTime(true, selectedLine.getDatabaseId());

                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {

                            AlertDialogWrapper dialog;
                            String modeName = "";

                            modeName = NavigationMode.getName(NavigationMode.values()[UserSettingsSingleton.getInstance().getNavigationModeSetting()], ReferenceLinesHandlerActivity.this);

                            // During navigation the mode cannot be changed here, so the dialog
                            // only reports the current mode and offers OK.
                            if (duringNavigation) {
                                dialog = new AlertDialogWrapper(ReferenceLinesHandlerActivity.this,
                                        ReferenceLinesHandlerActivity.this.getResources().getString(R.string.NavigationModeMismatch2) + "(" + modeName + ")",
                                        ReferenceLinesHandlerActivity.this.getResources().getString(R.string.ERR_OK));

                                dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                            } else {
                                dialog = new AlertDialogWrapper(ReferenceLinesHandlerActivity.this,
                                        ReferenceLinesHandlerActivity.this.getResources().getString(R.string.NavigationModeMismatch) + "(" + modeName + ")",
                                        ReferenceLinesHandlerActivity.this.getResources().getString(R.string.ERR_OK),
                                        ReferenceLinesHandlerActivity.this.getResources().getString(R.string.ERR_NO));

                                dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Outside navigation, accepting switches the navigation
                                        // mode setting to the line's mode, then proceeds as in the
                                        // compatible case.
                                        UserSettingsSingleton.getInstance().setNavigationMode(selectedLine.navigationMode.getValue());
                                        dialog.cancel();

                                        intent.putExtra("LINE_ID", selectedLine.getDatabaseId());

                                        String lineTitle = selectedLine.getName();

                                        intent.putExtra("LINE_TITLE", lineTitle.isEmpty() ? defaultLineTitle : lineTitle);

                                        UserSettingsSingleton.getInstance().setTimedFlagAndTime(true, selectedLine.getDatabaseId());

                                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                                        setResult(Activity.RESULT_OK, intent);
                                        finish();
                                    }
                                });

                                dialog.setNegativeListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                            }

                            dialog.show();
                        }
                    }
                }
            });

            cancelLoadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling returns the same intent type with RESULT_CANCELED and no line
                    // data.
                    Intent intent = IntentFilters.REFERENCE_LINE_HANDLER_ACTIVITY_RESULT_INTENT.createIntent();
                    setResult(Activity.RESULT_CANCELED, intent);
                    finish();
                }
            });
        }

        // Asks for storage access only on API 23 through 30, after the rest of the screen is set
        // up.
        if (this.requiresStoragePermission()) {
            verifyStoragePermissions(this);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, which is READ_EXTERNAL_STORAGE given the order
        // of storagePermissions.
        switch (requestCode) {
            case FILE_TAKE_RESULT: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // The appInitialised flag makes FileLog.create run at most once per process,
                    // however many times access is granted.
                    if (!BaseApplication.appInitialised) {
                        FileLog.create();
                        BaseApplication.appInitialised = true;
                    }
                }
                else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // close the activity
                    finish();
                }
             }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    // endregion

    // region Import/Export
    public final void progressUpdating(final String message, final boolean closeDialog) {

        // Posts to the UI thread, so worker threads can call it; closeDialog true only dismisses,
        // false sets the message and shows the dialog, and any exception is swallowed.
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (closeDialog) {
                        progressDialog.dismiss();
                    }
                    else {
                        progressDialog.setMessage(message);
                        progressDialog.show();
                    }
                }
                catch (Exception exc) {
                    String msg = "progressUpdating - exception: " + exc.getMessage();
                }
            }
        });
    }

    /**
     * Posted to the UI thread; pressing OK also dismisses the progress dialog, so a failure path
     * that skipped the dismiss still ends with it closed.
     */
    public final void showMessageDialog(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                final AlertDialogWrapper dialog = new AlertDialogWrapper(ReferenceLinesHandlerActivity.this,
                        message,
                        ReferenceLinesHandlerActivity.this.getResources().getString(R.string.ERR_OK));

                dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        progressUpdating("", true);
                        dialog.dismissDialog();
                    }
                });

                dialog.show();
            }
        });
    }

    /**
     * Builds the export file from defaultLineTitle and the default export folder, then hands it to
     * the writer for the chosen type.
     */
    public final void exportFile(FileType exportFileType) {

        // Called from click handlers and the snapshot callback, so the dialog is driven directly
        // rather than through progressUpdating.
        progressDialog.setMessage(ReferenceLinesHandlerActivity.this.getResources().getString(R.string.ExportInProgress));

        progressDialog.show();

        File fileToExport = null;

        // Example: "X - North: 1/2.a_b" loses spaces to "X-North:1/2.a_b", then colons, slashes,
        // dots and underscores turn into dashes, giving "X-North-1-2-a-b".
        String fileName = defaultLineTitle.replaceAll(" ", "").replaceAll(":","-").replaceAll("/", "-").replaceAll("\\.", "-").replaceAll("_", "-").replaceAll("\n", "");

        String exportFolder = UserSettingsSingleton.getInstance().getDefaultExportFolder();

        // The folder sits under the public Documents directory; mkdirs also creates any missing
        // parents.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), exportFolder);

        if (!folder.exists()) {
            folder.mkdirs();
        }

        // Appends the extension for the type; any other type leaves the name without one.
        switch (exportFileType) {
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

        fileToExport = new File(folder, fileName);

        String exportMessage = "export file: " + fileToExport.getAbsolutePath();

        // The authority is the package name plus ".provider", which must match a FileProvider
        // declared with a path that covers this folder, or getUriForFile throws; only the PDF path
        // uses the Uri.
        final Uri fileUri = FileProvider.getUriForFile(this, getBaseContext().getPackageName() + ".provider", fileToExport);

        switch (exportFileType) {
            case SHP: {
                exportShp(fileToExport);
                break;
            }
            case KML: {
                exportKml(fileToExport);
                break;
            }
            case PDF: {
                exportPdf(fileToExport, fileUri);
                break;
            }
        }
    }

    /**
     * Reads the full line, points included given the true flag, on the calling thread, then writes
     * the KML on a worker thread so the UI stays responsive.
     */
    public final void exportKml(final File file) {
        try {
            DatabaseHandler.getInstance(BaseApplication.getAppContext()).openDatabase();
            // Indexes referenceLines with selectedIndex, so the caller must hold a valid
            // selection, as the export buttons ensure through hasSelectedLine.
            final ReferenceLineContainer line = DatabaseHandler.getInstance(getBaseContext()).getReferenceLine(referenceLines.get(selectedIndex).getDatabaseId(), true);
            Thread timedTask = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        progressUpdating(ReferenceLinesHandlerActivity.this.getResources().getString(R.string.ExportStarted), false);
                        KmlFileHandler.writeReferenceLineKml(file.getPath(), line);
                        progressUpdating("", true);
                        showMessageDialog(ReferenceLinesHandlerActivity.this.getResources().getString(R.string.ExportLineFinished) + "\n"+ file.getAbsolutePath());
                    }
                    catch (Exception e) {
                        e.printStackTrace();

                        progressUpdating("", true);

                        showMessageDialog(ReferenceLinesHandlerActivity.this.getResources().getString(R.string.ExportLineFailed));

                        FileLog.w("RefLinesHandlerActivity", "exportRefLineToKml - KmlFileHandler.writeRefLineKml exception: " + e.getMessage());
                    }
                }
            });

            // The finally block releases the database as soon as the thread starts; the thread
            // works only on the already loaded line object.
            timedTask.start();
        }
        catch (Exception exc) {

            // Reached when the database read or thread start fails; the progress dialog is closed
            // before the failure message.
            progressUpdating("", true);

            showMessageDialog(ReferenceLinesHandlerActivity.this.getResources().getString(R.string.ExportLineFailed));

            FileLog.w("RefLinesHandlerActivity", "exportRefLineToKml - exception: " + exc.getMessage());

            exc.printStackTrace();
        }
        finally {
            DatabaseHandler.getInstance(BaseApplication.getAppContext()).releaseDatabase();
        }
    }

    /**
     * Assembles the report rows from selectedLine, including the A, B and C coordinates found in
     * the points refreshDetails loaded, and starts the PDF creator with the cached snapshot.
     */
    public final void exportPdf(final File outputFile, final Uri uri) {
        progressUpdating(ReferenceLinesHandlerActivity.this.getResources().getString(R.string.ExportStarted), false);

        PdfCreator creator = new PdfCreator();
        // notifyReset is the completion signal: it opens the PDF in a viewer with read and write
        // grants under AUTO_EXPORT_FILE_OPEN_RESULT, whose return dismisses the progress dialog,
        // and then deletes the snapshot PNG.
        creator.setCallback(new ListUpdateCallback() {
            @Override
            public void notifyReset() {
                Intent target = new Intent(Intent.ACTION_VIEW);
                target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                target.setDataAndType(uri, "application/pdf");
                target.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(target, AUTO_EXPORT_FILE_OPEN_RESULT);
                File pngFile = new File(pngPath);
                if (pngFile.exists()) {
                    pngFile.delete();
                }
            }

            @Override
            public void notifyInserted(Object object, int position) {

            }

            @Override
            public void notifyRemoved(int position) {

            }

            @Override
            public void notifyMoved(Object object, int positionIndex, int positionNew) {

            }
        });

        ReferencePoint a = null;
        ReferencePoint b = null;
        ReferencePoint c = null;

        // When several points share a type, the last one in the list wins.
        for (int i = 0; i < this.selectedLine.points.size(); i++) {
            ReferencePoint p = this.selectedLine.points.get(i);

            if (p.type == NavigationPointType.NAVIGATION_REF_A_POINT) {
                a = p;
            }

            if (p.type == NavigationPointType.NAVIGATION_REF_B_POINT) {
                b = p;
            }

            if (p.type == NavigationPointType.NAVIGATION_REF_C_POINT) {
                c = p;
            }
        }

        String note = ReferenceLinesHandlerActivity.this.getResources().getString(R.string.ReportTitle);

        List<String> dataHeaders = new ArrayList<>();
        List<String> data = new ArrayList<>();

        if (!selectedLine.getName().isEmpty()) {
            dataHeaders.add(ReferenceLinesHandlerActivity.this.getResources().getString(R.string.Title));
            data.add(selectedLine.getName());
        }

        NavigationMode navigationMode = selectedLine.navigationMode;

        dataHeaders.add(ReferenceLinesHandlerActivity.this.getResources().getString(R.string.GuidanceMode));
        data.add(NavigationMode.getName(navigationMode, this));

        // Compared after unboxing; a heading of -1.0 means none, so that row is left out.
        if (selectedLine.getHeading() != -1.0) {
            dataHeaders.add(ReferenceLinesHandlerActivity.this.getResources().getString(R.string.Heading));
            data.add(String.format(Locale.US, "%.2f", selectedLine.getHeading()));
        }

        if (navigationMode == NavigationMode.NAVIGATION_MODE_AB_CURVE_MULTI_SURROUNDING
                || navigationMode == NavigationMode.NAVIGATION_MODE_AB_MULTI_SURROUNDING
                || navigationMode == NavigationMode.NAVIGATION_MODE_A_PLUS_MULTI_SURROUNDING) {

            dataHeaders.add(ReferenceLinesHandlerActivity.this.getResources().getString(R.string.Spacing));
            data.add(String.valueOf(selectedLine.getSpacing()));
        }

        if (navigationMode == NavigationMode.NAVIGATION_MODE_PIVOT
                || navigationMode == NavigationMode.NAVIGATION_MODE_PIVOT3) {

            dataHeaders.add(ReferenceLinesHandlerActivity.this.getResources().getString(R.string.Length));
            data.add(String.format(Locale.US, "%.2f", selectedLine.getLength()));
        }

        if (a != null) {
            // Seven decimals with Locale.US, for example "47.1234567, 19.1234567", keeping dots as
            // decimal marks on every device.
            String aPointText = String.format(Locale.US, "%.7f", a.location.getLatitude()) + ", " + String.format(Locale.US, "%.7f", a.location.getLongitude());

            dataHeaders.add(ReferenceLinesHandlerActivity.this.getResources().getString(R.string.APoint));
            data.add(aPointText);
        }

        if (b != null) {
            String bPointText = String.format(Locale.US, "%.7f", b.location.getLatitude()) + ", " + String.format(Locale.US, "%.7f", b.location.getLongitude());

            dataHeaders.add(ReferenceLinesHandlerActivity.this.getResources().getString(R.string.BPoint));
            data.add(bPointText);
        }


        if (c != null) {
            String cPointText = String.format(Locale.US, "%.7f", c.location.getLatitude()) + ", "  + String.format(Locale.US, "%.7f", c.location.getLongitude());

            dataHeaders.add(ReferenceLinesHandlerActivity.this.getResources().getString(R.string.CPoint));
            data.add(cPointText);
        }

        // The report is titled with defaultLineTitle and embeds the image at pngPath, so the
        // snapshot must be written before this runs.
        creator.configure(
                defaultLineTitle,
                note,
                ReferenceLinesHandlerActivity.this.getResources().getString(R.string.ReportTitle),
                "",
                pngPath,
                getBaseContext(),
                getResources().getString(R.string.DigitalGuidance),
                getResources().getString(R.string.CompanyName),
                outputFile,
                R.color.report_accent
        );

        // dataHeaders and data are built in lockstep, so each header lines up with its value by
        // index.
        creator.setFirstTable(
                getResources().getString(R.string.PageTitle),
                getResources().getString(R.string.ReportContent),
                dataHeaders,
                data
        );

        creator.start();

        // Dismisses the progress as soon as start returns; opening the viewer happens later
        // through notifyReset.
        progressUpdating("", true);
    }

    /**
     * Same structure as exportKml: the full line is read on the calling thread, then ShapeHelper
     * writes the shape output on a worker thread.
     */
    public final void exportShp(final File file) {
        try {
            DatabaseHandler.getInstance(BaseApplication.getAppContext()).openDatabase();
            final ReferenceLineContainer line = DatabaseHandler.getInstance(getBaseContext()).getReferenceLine(referenceLines.get(selectedIndex).getDatabaseId(), true);
            Thread timedTask = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        progressUpdating(ReferenceLinesHandlerActivity.this.getResources().getString(R.string.ExportStarted), false);
                        ShapeHelper.exportReferenceLine(line, file.getPath());
                        progressUpdating("", true);

                        showMessageDialog(ReferenceLinesHandlerActivity.this.getResources().getString(R.string.ExportLineFinished2)+ "\n" + file.getAbsolutePath());

                    }
                    catch (Exception e) {

                        progressUpdating("", true);

                        showMessageDialog(ReferenceLinesHandlerActivity.this.getResources().getString(R.string.ExportLineFailed2));

                        FileLog.w("RefLinesHandlerActivity", "exportRefLineToShp - ShapeHelper.exportReferenceLine exception: " + e.getMessage());
                    }
                }
            });

            timedTask.start();
        }
        catch (Exception exc) {

            // On this path the progress dialog is closed when the user presses OK on the failure
            // message.
            showMessageDialog(getResources().getString(R.string.ExportLineFailed2));

            FileLog.w("RefLinesHandlerActivity", "exportRefLineToShp - exception: " + exc.getMessage());

            exc.printStackTrace();
        }
        finally {
            DatabaseHandler.getInstance(BaseApplication.getAppContext()).releaseDatabase();
        }
    }

    /**
     * Reads and inserts the KML on a worker thread, then reloads the list on the UI thread and
     * shows the stored result message.
     */
    public final void importKml(final Uri uri) {
        progressUpdating(getResources().getString(R.string.ImportStarted), false);

        Thread timedTask = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ReferenceLineContainer importedLine = KmlFileHandler.readReferenceLineKml(uri);

                    DatabaseHandler.getInstance(BaseApplication.getAppContext()).openDatabase();

                    long res = DatabaseHandler.getInstance(BaseApplication.getAppContext()).insertReferenceLine(importedLine);

                    // An insert result of -1 is treated as failure; any other id counts as
                    // success.
                    resultMessage = res != -1 ? getResources().getString(R.string.ImportFileFinished) : getResources().getString(R.string.ImportFileFailed);

                    progressUpdating("", true);
                }
                catch (Exception e) {

                    resultMessage = getResources().getString(R.string.ImportFileFailed);

                    progressUpdating("", true);

                    e.printStackTrace();
                }
                finally {
                    DatabaseHandler.getInstance(BaseApplication.getAppContext()).releaseDatabase();

                    // resetLineList clears selectedLine, so the refreshDetails that follows
                    // returns at its null check.
                    ReferenceLinesHandlerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ReferenceLinesHandlerActivity.this.resetLineList(true);
                            ReferenceLinesHandlerActivity.this.refreshDetails();
                        }
                    });

                    progressUpdating("", true);
                }

                progressUpdating("", true);
                // resultMessage is a field written by this thread and read right after, once the
                // try, catch and finally have all run.
                showMessageDialog(resultMessage);
            }
        });

        timedTask.start();
    }

    /**
     * On Android R and later the .shp and its .shx and .dbf siblings are copied into the cache
     * first, and the cached .shp path is what gets parsed.
     */
    public final void importShp(final String filePath, final Uri uri) {
        progressUpdating(getResources().getString(R.string.ImportStarted), false);
        shapeFilePath = filePath;

        Thread timedTask = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // Example: a path ending "/fields/plot.shp" gives the base name "plot".
                        String fileName = shapeFilePath.substring(shapeFilePath.lastIndexOf(File.separator) + 1, shapeFilePath.lastIndexOf(".shp"));
                        String uriPath = uri.toString();
                        // Sibling Uris come from replacing the text after the last dot; a Uri
                        // ending ".../plot.shp" yields ".../plot.shx" and ".../plot.dbf".
                        String basePath = uriPath.substring(0, uriPath.lastIndexOf('.'));
                        File shpFile = ImportUtil.copyToCache(Uri.parse(basePath + ".shp"), fileName + ".shp");
                        ImportUtil.copyToCache(Uri.parse(basePath + ".shx"), fileName + ".shx");
                        ImportUtil.copyToCache(Uri.parse(basePath + ".dbf"), fileName + ".dbf");
                        shapeFilePath = shpFile.getAbsolutePath();
                    }

                    TripleHolder shapeFiles = ShapeHelper.getShapeFiles(shapeFilePath);
                    // The line is named after the .shp file, for example "plot.shp".
                    ReferenceLineContainer importedLine = ShapeHelper.importReferenceLine(shapeFiles, new File(shapeFilePath).getName(), ReferenceLinesHandlerActivity.this);
                    DatabaseHandler.getInstance(ReferenceLinesHandlerActivity.this).openDatabase();

                    long resId = DatabaseHandler.getInstance(ReferenceLinesHandlerActivity.this).insertReferenceLine(importedLine);
                    // selectedLine is set to the imported line, but the UI-thread reload below
                    // clears it again.
                    importedLine.setDatabaseId(resId);

                    selectedLine = importedLine;

                    resultMessage = resId != -1 ? getResources().getString(R.string.ImportFileFinished2) : getResources().getString(R.string.ImportFileFailed2);
                }
                catch (Exception exc) {

                    exc.printStackTrace();

                    resultMessage = getResources().getString(R.string.ImportFileFailed2);
                }
                finally {
                    DatabaseHandler.getInstance(ReferenceLinesHandlerActivity.this).releaseDatabase();
                }

                // Copied into a final local so the UI runnable reads the value fixed at this
                // point.
                final String resMsg = resultMessage;

                ReferenceLinesHandlerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressUpdating("", true);
                        resetLineList(true);
                        showMessageDialog(resMsg);
                    }
                });
            }
        });

        timedTask.start();
    }

    // endregion

    // region List manager

    public final void refreshListAdapter(boolean loadData) {
        // Switches the list to multiple-choice mode with a checkable item layout; it shows the
        // loading layout and hides the list layout, which resetLineList later reverses.
        if (loadData) {
            loadLines();
        }

        loadingLayout.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.GONE);

        runOnUiThread(new Runnable() {
            public void run() {
                List<String> lines = new ArrayList<>();

                for (ReferenceLineContainer line : referenceLines) {
                    Date date = new Date(line.getActiveId());
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");

                    final String guidanceMode = NavigationMode.getName(line.navigationMode, ReferenceLinesHandlerActivity.this);
                    // Labels here put the name first, "name - yyyy.MM.dd HH:mm - mode", unlike
                    // resetLineList, which puts it last.
                    lines.add(line.getName().isEmpty() ? dateFormat.format(date) + " - " + guidanceMode
                            : line.getName() + " - " + dateFormat.format(date) + " - " + guidanceMode);
                }

                ReferenceLinesHandlerActivity.this.listAdapter = new ArrayAdapter(ReferenceLinesHandlerActivity.this,R.layout.screen_multi_reflines__list_checkable_item, lines);

                if (ReferenceLinesHandlerActivity.this.linesListView != null) {
                    ReferenceLinesHandlerActivity.this.linesListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                    ReferenceLinesHandlerActivity.this.linesListView.setAdapter(ReferenceLinesHandlerActivity.this.listAdapter);
                }

                // Each click toggles the line's id in checkedLineIds; removing via Long.valueOf
                // calls the object overload, so the id value is removed rather than the element at
                // that index.
                ReferenceLinesHandlerActivity.this.linesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        selectedLine =  referenceLines.get(position);

                        selectedIndex = position;

                        long strId = selectedLine.getDatabaseId();

                        if (checkedLineIds.contains(strId)) {
                            // deselect
                            checkedLineIds.remove(Long.valueOf(strId));
                            linesListView.setItemChecked(position, false);
                        }
                        else {
                            // select

                            checkedLineIds.add(strId);

                            linesListView.setItemChecked(position, true);

                            Date date = new Date(selectedLine.getActiveId());
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm");

                            // Here the title always gets " - " and the name, even when the name is
                            // empty.
                            defaultLineTitle = dateFormat.format(date) + " - " + selectedLine.getName();

                            refreshDetails();
                        }

                    }
                });
            }
        });
    }

    /**
     * Restores the default view: clears the selection, rebuilds single-choice labels, reattaches
     * the saved click listener and shows either the selection buttons in load mode or the list
     * controls otherwise.
     */
    public final void resetLineList(boolean loadData) {
        if (loadData) {
            loadLines();
        }

        this.selectedIndex = -1;
        this.selectedLine = null;

        List<String> lines = new ArrayList<>();

        for (ReferenceLineContainer line : referenceLines) {
            Date date = new Date(line.getActiveId());
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            final String guidanceMode = NavigationMode.getName(line.navigationMode, this);
            // Example: an unnamed line shows "yyyy.MM.dd HH:mm - mode", a named one adds " - name"
            // at the end.
            String newItem = line.getName().isEmpty() ? dateFormat.format(date) + " - " + guidanceMode
                    : dateFormat.format(date) + " - " + guidanceMode + " - " + line.getName();

            lines.add(newItem);
        }

        this.listAdapter = new ArrayAdapter(this, R.layout.screen_multi_reflines__list_item, lines);

        // Skipped during the first call from onCreate, before the list view is looked up.
        if (this.linesListView != null) {
            this.linesListView.setAdapter(this.listAdapter);
            this.linesListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            this.linesListView.setOnItemClickListener(this.singleClickListener);
        }

        if (this.loadReferenceLine) {
            this.selectionButtonsLayout.setVisibility(View.VISIBLE);
            this.listLayout.setVisibility(View.GONE);
        }
        else {
            this.selectionButtonsLayout.setVisibility(View.GONE);
            this.listLayout.setVisibility(View.VISIBLE);
        }

        // Hides the loading layout that refreshListAdapter shows.
        this.loadingLayout.setVisibility(View.GONE);
    }


    // endregion
}
