/*
 * Lets the user pick a saved job, preview its recorded track, obstacles and reference lines on a
 * map, choose one reference line, and then save the chosen display options into user settings
 * before the screen closes. Each onResume runs reloadJobs, whose reloader callbacks fill the job
 * list. A job click sets selectedJobIndex and refreshMapData starts a MapLoadTask. That task reads
 * the database in the background, feeds the map fragment and builds the path list. The checkbox
 * flags and selection fields are plain public fields shared by the UI listeners, the background
 * task and startSelectedJob.
 */
package hu.ralnovik.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import hu.ralnovik.R;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.database.ObstacleItem;
import hu.ralnovik.fragments.MapNavigationFragment;
import hu.ralnovik.job.JobsReloader;
import hu.ralnovik.navigationmode.NavigationMode;
import hu.ralnovik.singletons.NavigationVariablesSingleton;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.unithandler.UnitHandlerSingleton;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.ArrayList;
import java.util.List;

import unnamed.AlertDialogWrapper;
import unnamed.GpsFix;
import unnamed.JobItem;
import unnamed.JobListItem;
import unnamed.ListUpdateCallback;
import unnamed.LocationItem;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import unnamed.ReferenceLineContainer;
import unnamed.ReferenceLinePointHandler;

public class ContinueJobActivity extends AppCompatActivity
{
    /**
     * Holds the MapNavigationFragment added in onCreate; MapLoadTask uses a non-null value here,
     * together with googleMap, as its sign that the map is ready.
     */
    public SupportMapFragment mapFragment = null;
    /**
     * Stays null until onMapReady runs; the map-type button and MapLoadTask do nothing while it is
     * null.
     */
    public GoogleMap googleMap = null;

    public FrameLayout mapContainer = null;

    public ListView jobListView = null;
    public ListView pathListView = null;
    public TextView summaryView = null;

    public CheckBox summaryCheck = null;
    public CheckBox obstaclesCheck = null;
    public CheckBox obstacleMarkersCheck = null;
    public CheckBox pathCheck = null;
    public CheckBox markersCheck = null;

    public ProgressBar progressBar = null;
    public ProgressDialog progressDialog = null;

    /**
     * Snapshot of jobs taken when reloading ends; list positions in jobListView equal indexes
     * here, so selectedJobIndex indexes this array.
     */
    public JobItem[] jobArray = null;
    /**
     * Replaced with a new list at the start of each reload and filled one item per notifyInserted
     * callback.
     */
    public List<JobItem> jobs = null;
    public List<ObstacleItem> obstacles = new ArrayList<ObstacleItem>();

    public ReferenceLinePointHandler mapHelper = null;
    public GpsFix selectedSite = null;
    public ObstacleItem selectedObstacle = null;

    /**
     * -1 means no job is chosen; any other value is a position in jobArray set by a job-list
     * click.
     */
    public int selectedJobIndex = -1;

    /**
     * reloadJobs does its work only while this is true and sets it back to true at its end, so
     * clearing it skips exactly one reload, the one on returning from the mode-mismatch screen.
     */
    public boolean reloadEnabled = true;

    /**
     * This and the next three flags mirror the checkboxes; MapLoadTask reads them on its
     * background thread and startSelectedJob writes them to user settings.
     */
    public boolean summaryVisible = true;

    public boolean loadObstacles = true;
    public boolean loadObstacleDetails = true;

    public boolean pathEnabled = true;

    public boolean drawMarkers = true;

    /**
     * Database id of the reference line chosen in the path list, or -1 when the job has no lines;
     * it decides what startSelectedJob saves for the path option.
     */
    public long selectedJobId = -1;
    /**
     * Navigation-mode value of the chosen reference line, or -1 when none is chosen or the line
     * has no mode; -1 makes the start button skip the mode check.
     */
    public int selectedModeId = -1;

    /**
     * Built by MapLoadTask in the background and put into summaryView in onPostExecute; a task
     * that finds no track leaves the previous text.
     */
    public String summaryText = "";

    /**
     * Total job count reported by notifyRemoved; used as the denominator of the loading message.
     */
    public static int totalJobs = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The condition holds only when SDK_INT equals O, so that single API level keeps its
        // default orientation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O)
        {
            // orientation is not requested on API 26
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        }

        // Shown before the layout is set and not cancelable, so the user waits until
        // populateJobList or a finished MapLoadTask dismisses it.
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
        progressDialog.setMessage(getResources().getString(R.string.general_loading));
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        setContentView(R.layout.continue_job_activity);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        //----- SUMMARY -----
        summaryView = (TextView) findViewById(R.id.summaryText);
        summaryView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        //----- SUMMARY CHECKBOX -----
        summaryCheck = (CheckBox) findViewById(R.id.summaryCheckbox);
        // setChecked runs before the listener is attached, so the initial state fires no callback
        // and no refreshMapData; the same order is kept for every checkbox below.
        summaryCheck.setChecked(true);
        summaryCheck.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf"));
        // Only hides or shows the text and does not reload the map; INVISIBLE keeps the view's
        // layout space.
        summaryCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
            {
                summaryVisible = isChecked;
                
                if (summaryVisible)
                {
                    summaryView.setVisibility(TextView.VISIBLE);
                }
                else
                {
                    summaryView.setVisibility(TextView.INVISIBLE);
                }
            }
        });

        //----- OBSTACLES CHECKBOX -----
        obstaclesCheck = (CheckBox) findViewById(R.id.obstaclesCheckbox);
        obstaclesCheck.setChecked(true);
        obstaclesCheck.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf"));
        obstaclesCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Obstacle details load only when obstacles load, so the details checkbox is
                // disabled and dimmed while this is off.
                loadObstacles = isChecked;

                if (loadObstacles)
                {
                    // obstacleMarkersCheck is assigned after this listener is set, but the
                    // callback only runs on a user change after onCreate, when the field is
                    // already filled.
                    obstacleMarkersCheck.setEnabled(true);
                    obstacleMarkersCheck.setAlpha((float) 1.0);
                }
                else
                {
                    obstacleMarkersCheck.setEnabled(false);
                    obstacleMarkersCheck.setAlpha((float) 0.4);
                }

                refreshMapData();
            }
        });

        //----- OBSTACLE MARKERS CHECKBOX -----
        obstacleMarkersCheck = (CheckBox) findViewById(R.id.obstaclesMarkersCheckbox);
        obstacleMarkersCheck.setChecked(true);
        obstacleMarkersCheck.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf"));
        obstacleMarkersCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                loadObstacleDetails = isChecked;

                refreshMapData();
            }
        });

        //----- PATH CHECKBOX -----
        pathCheck = (CheckBox) findViewById(R.id.pathCheckbox);
        pathCheck.setChecked(true);
        pathCheck.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf"));
        pathCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
            {
                pathEnabled = isChecked;

                // Turning the path option off also clears the list's checked item; selectedJobId
                // itself is kept, and pathEnabled alone decides in startSelectedJob whether it is
                // saved.
                pathListView.setEnabled(pathEnabled);
                if (pathEnabled)
                {
                    pathListView.setAlpha((float)1.0);
                }
                else
                {
                    pathListView.setAlpha((float)0.4);
                    pathListView.clearChoices();
                }

                refreshMapData();
            }
        });

        //----- MARKERS CHECKBOX -----
        markersCheck = (CheckBox) findViewById(R.id.markersCheckbox);
        markersCheck.setChecked(true);
        markersCheck.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf"));
        markersCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                drawMarkers = isChecked;

                refreshMapData();
            }
        });

        //----- LISTS -----
        jobListView = (ListView) findViewById(R.id.listView);

        pathListView = (ListView) findViewById(R.id.listView2);

        //----- START BUTTON -----
        Button openButton = (Button) findViewById(R.id.start);
        openButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        openButton.setOnClickListener(startClickListener);

        //----- CANCEL BUTTON -----
        Button cancelButton = (Button) findViewById(R.id.cancel2);
        cancelButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }

        });

        mapContainer = (FrameLayout) findViewById(R.id.mapContainer);

        // The fragment is added in code into mapContainer; refreshMapData and MapLoadTask later
        // find it again by that container id.
        FragmentTransaction mapTransaction = getSupportFragmentManager().beginTransaction();
        mapFragment = new MapNavigationFragment();
        mapTransaction.add(mapContainer.getId(), mapFragment);
        mapTransaction.commit();

        mapFragment.getMapAsync(new OnMapReadyCallback()
        {
            @Override
            public void onMapReady(GoogleMap p_map)
            {
                googleMap = p_map;

                // 2 and 1 are GoogleMap's satellite and normal map types; the stored setting being
                // true means satellite.
                if (UserSettingsSingleton.getInstance().isMapType())
                {
                    googleMap.setMapType(2);
                }
                else
                {
                    googleMap.setMapType(1);
                }
            }
        });

        //----- MAP SETTINGS -----
        if (!UserSettingsSingleton.getInstance().isMapType())
        {
            findViewById(R.id.button_maptype).setTag("MAP_TYPE_SATELLITE");
            findViewById(R.id.button_maptype).setSelected(false);
        }
        else
        {
            findViewById(R.id.button_maptype).setTag("MAP_TYPE_NORMAL");
            findViewById(R.id.button_maptype).setSelected(true);
        }
        
        findViewById(R.id.button_maptype).setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View p_view)
            {
                // Clicks are ignored until the map is ready; each click flips the tag, the
                // selected state and the stored setting together.
                if (mapFragment != null && googleMap != null)
                {
                    if (p_view.getTag().equals("MAP_TYPE_NORMAL"))
                    {
                        googleMap.setMapType(1);
                        p_view.setTag("MAP_TYPE_SATELLITE");
                        p_view.setSelected(false);
                        
                        UserSettingsSingleton.getInstance().setMapType(false);
                        // Dark text on the normal map and white text on satellite keep the summary
                        // readable.
                        summaryView.setTextColor(Color.BLACK);
                    }
                    else
                    {
                        googleMap.setMapType(2);
                        p_view.setTag("MAP_TYPE_NORMAL");
                        p_view.setSelected(true);
                        
                        UserSettingsSingleton.getInstance().setMapType(true);
                        summaryView.setTextColor(Color.WHITE);
                    }
                }
            }
        });

        // A new screen starts with no job chosen; populateJobList re-checks this index, so a
        // choice made here survives later reloads on resume.
        selectedJobIndex = -1;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs on every resume, including the return from the mismatch screen, where reloadEnabled
        // turns it into a no-op.
        reloadJobs();
    }

    //----- METHODS -----//

    public View.OnClickListener startClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The mode check applies only when both a job and a moded reference line are chosen;
            // otherwise the job starts without it, or the no-job dialog appears.
            if (selectedJobIndex != -1 && selectedModeId!=-1)
            {
                // Both mode numbers are used as indexes into NavigationMode.values(): the selected
                // line's mode against the user's current navigation-mode setting.
                if (NavigationMode.areModesCompatible(NavigationMode.values()[selectedModeId], NavigationMode.values()[UserSettingsSingleton.getInstance().getNavigationModeSetting()]))
                {
                    if (ensureJobSelected())
                    {
                        startSelectedJob();
                    }
                }
                else
                {
                    // Skips the next reload so the job list and selections are still in place when
                    // the mismatch screen returns.
                    reloadEnabled = false;

                    Intent intent = new Intent(ContinueJobActivity.this, NavigationModeMismatchActivity.class);
                    // LEFT carries the user's current mode setting and RIGHT the selected line's
                    // mode.
                    intent.putExtra("LEFT", UserSettingsSingleton.getInstance().getNavigationModeSetting());
                    intent.putExtra("RIGHT", selectedModeId);
                    startActivity(intent);
                }
            }
            else
            {
                if (ensureJobSelected())
                {
                    startSelectedJob();
                }
            }
        }
    };
    
    /**
     * Returns true when a job is chosen; otherwise shows an alert whose positive button only
     * closes it, and returns false so the caller does not start anything.
     */
    public final boolean ensureJobSelected()
    {
        if (selectedJobIndex == -1)
        {
            AlertDialogWrapper dialog = new AlertDialogWrapper(
                    ContinueJobActivity.this,
                    getResources().getString(R.string.Lloading),
                    getResources().getString(R.string.general_noJobSelected),
                    ""
            );

            dialog.setPositiveListener(new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });
            dialog.show();
            
            return false;
        }
        
        return true;
    }
    
    /**
     * The reloader reports in three steps: notifyRemoved gives the total, notifyInserted delivers
     * each job, and notifyReset marks the end. UI work is posted with runOnUiThread so views are
     * touched only on the UI thread.
     */
    public final void reloadJobs()
    {
        if (reloadEnabled)
        {
            jobs = new ArrayList<JobItem>();

            // The reloader is built with the current location from the navigation singleton;
            // onFinished is called before the listener is set and before start.
            JobsReloader jobsReloader = new JobsReloader(NavigationVariablesSingleton.getInstance().getLocation());

            jobsReloader.onFinished();
            jobsReloader.setListener(new ListUpdateCallback()
            {
                @Override
                public void notifyInserted(Object item, final int p_filledPercentage)
                {
                    final JobItem job = (JobItem)item;

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The second callback argument is shown as the count so far. Example:
                            // after notifyRemoved(12) and then notifyInserted(job, 3), the message
                            // reads the loading text, a newline, then "3 / 12".
                            progressDialog.setMessage(getResources().getString(R.string.general_loading) + "\n" + p_filledPercentage + " / " + totalJobs);
                            progressDialog.show();
                        }
                    });

                    // The job is added on the thread that delivered the callback, not in the
                    // posted Runnable.
                    jobs.add(job);
                    FileLog.i("ContinueJobActivity", "id: " + job.getId());
                }

                @Override
                public void notifyMoved(Object item, int p_old, int p_new)
                {
                }

                @Override
                public void notifyRemoved(int p_size)
                {
                    // Stored in the static field so later progress messages can show it as the
                    // total.
                    ContinueJobActivity.totalJobs = p_size;

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            progressDialog.setMessage(getResources().getString(R.string.general_loading) + "\n0 / " + totalJobs);
                            progressDialog.show();
                        }
                    });
                }

                @Override
                public void notifyReset()
                {
                    // The array is built before populateJobList is posted, so the list and the
                    // array share the same order.
                    jobArray = jobs.toArray(new JobItem[jobs.size()]);

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            populateJobList();
                        }
                    });

                    FileLog.i("ContinueJobActivity", "id: reloading finished");
                }
            });
            jobsReloader.start();
        }

        // Reset whether or not a reload ran, so a skip lasts for one call only.
        reloadEnabled = true;
    }

    /**
     * Called only after ensureJobSelected succeeds. Sets the chosen job as the current line and
     * stores each display flag paired with the job id or its boundary uuid. finish() closes the
     * screen in every case.
     */
    public final void startSelectedJob()
    {
        if (selectedJobIndex != -1)
        {
            FileLog.i("ContinueJobActivity", "Enable to loadJobs path.");

            NavigationVariablesSingleton.getInstance().setCurrentLine(jobArray[selectedJobIndex]);

            UserSettingsSingleton.getInstance().setSecondaryTimedFlag(drawMarkers, jobArray[selectedJobIndex].getId());
            UserSettingsSingleton.getInstance().setDirtyFlag(summaryVisible);
            UserSettingsSingleton.getInstance().setEnabledWithLabel(loadObstacles, jobArray[selectedJobIndex].getBoundaryUuid());
            // With no reference line chosen (-1), the pair false, -1 is saved whatever pathEnabled
            // is; otherwise pathEnabled is saved with the line's database id.
            UserSettingsSingleton.getInstance().setTimedFlagAndTime(selectedJobId == -1 ? false : pathEnabled, selectedJobId == -1 ? -1 : selectedJobId);
            UserSettingsSingleton.getInstance().setPopupShown(loadObstacleDetails);
        }

        finish();
    }

    /**
     * Builds the labels in jobArray order so that a clicked position can be used directly as
     * selectedJobIndex.
     */
    public final void populateJobList()
    {
        final List<String> list = new ArrayList<String>();

        for (int i = 0; i < jobArray.length; i++)
        {
            list.add(jobArray[i].getLabel().toString());
        }

        final ListAdapter adapter = new ArrayAdapter<String>(this, R.layout.line_list_item, list);

        jobListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                FileLog.i("ContinueJobActivity", "selected id: " + position);
                selectedJobIndex = position;

                refreshMapData();
            }
        });

        jobListView.setAdapter(adapter);
        jobListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Restores the previous choice after a reload; this only checks the row and does not
        // reload the map.
        jobListView.setItemChecked(selectedJobIndex, true);

        // Ends the loading dialog that has been shown since onCreate or since the reload's
        // progress callbacks.
        progressDialog.dismiss();
    }

    public final void refreshMapData()
    {
        // Does nothing until a job is chosen; the bounds check keeps the index inside the current
        // jobArray.
        if(selectedJobIndex >= 0 && jobArray.length > selectedJobIndex)
        {
            ((MapNavigationFragment) getSupportFragmentManager().findFragmentById(R.id.mapContainer)).clearNavigationPoints();

            // Each call starts a new task with the job's id, its depth as the track distance and
            // its boundary uuid as the site name.
            new MapLoadTask(
                    DatabaseHandler.getInstance(getBaseContext()),
                    progressBar,
                    jobArray[selectedJobIndex].getId(),
                    jobArray[selectedJobIndex].getDepth(),
                    jobArray[selectedJobIndex].getBoundaryUuid()
            ).execute();
        }
    }

    //----- MAP LOAD -----//

    public class MapLoadTask extends AsyncTask<String, Integer, Integer>
    {
        /**
         * Job id used for the database lookups of locations, path ids and reference lines.
         */
        public long siteId;
        public double distance = -1;
        public String siteName = "";

        /**
         * Reference lines for the path list: lines named in the job's path ids come first, then
         * the job's other lines. It starts empty, so a task that finds no track hides the list.
         */
        public List<ReferenceLineContainer> pathItems = new ArrayList<ReferenceLineContainer>();

        public ProgressBar progressBar = null;

        /**
         * The map fragment found in onPreExecute; in this task, unqualified mapFragment means this
         * field, not the activity's field of the same name.
         */
        public MapNavigationFragment mapFragment = null;
        public DatabaseHandler database = null;

        public MapLoadTask(DatabaseHandler p_database, ProgressBar p_progressBar, long p_siteId, double p_distance, String p_siteName)
        {
            progressBar = p_progressBar;

            database = p_database;
            siteId = p_siteId;

            distance = p_distance;
            siteName = p_siteName;
        }

        /**
         * Runs off the UI thread. It needs at least one recorded location and a ready map;
         * otherwise it returns leaving pathItems empty and summaryText unchanged.
         */
        @Override
        public Integer doInBackground(String... params)
        {
            if (database != null)
            {
                List<LocationItem> locations = DatabaseHandler.getInstance(getBaseContext()).getJobLocations(siteId);

                if (locations != null && locations.size() > 0 && ContinueJobActivity.this.mapFragment != null && googleMap != null)
                {
                    // The boundary is looked up by the uuid passed as siteName; obstacles are
                    // loaded only when that lookup finds a boundary.
                    selectedSite = DatabaseHandler.getInstance(getBaseContext()).getBoundaryByUuid(siteName);
                    
                    if (loadObstacles)
                    {
                        mapFragment.loadPathByName(siteName);
                        
                        if (selectedSite != null)
                        {
                            List<ObstacleItem> obstacleItems = DatabaseHandler.getInstance(getBaseContext()).getObstaclesForBoundary(selectedSite.getId());
                        
                            for (int i=0; i<obstacleItems.size(); i++)
                            {
                                // Each obstacle is fetched in full and drawn only when the details
                                // option is on; with it off, the loop adds nothing.
                                if (loadObstacleDetails)
                                {
                                    selectedObstacle = DatabaseHandler.getInstance(getBaseContext()).getObstacle(obstacleItems.get(i).getId());
                                    obstacles.add(selectedObstacle);

                                    mapFragment.loadObstacle(obstacleItems.get(i).getId());
                                }
                            }
                        }
                    }

                    // add small summary of data at top
                    String depth = getResources().getString(R.string.general_depth) + ":\n" + String.format("%.2f", UnitHandlerSingleton.getInstance(getBaseContext()).convertDistanceToUnit(jobArray[selectedJobIndex].getDepth())) + " " + UnitHandlerSingleton.getInstance(getBaseContext()).getDistanceUnit();
                    // The heading value is converted as a speed. Depth, weight, tolerance and
                    // target are all converted as distances and shown with the distance unit.
                    String speed = getResources().getString(R.string.general_speed) + ":\n" + String.format("%.2f", UnitHandlerSingleton.getInstance(getBaseContext()).convertSpeedToUnit(jobArray[selectedJobIndex].getHeading())) + " " + UnitHandlerSingleton.getInstance(getBaseContext()).getSpeedUnit();
                    String weight = getResources().getString(R.string.general_tonnage) + ":\n" + String.format("%.2f", UnitHandlerSingleton.getInstance(getBaseContext()).convertDistanceToUnit(jobArray[selectedJobIndex].getWeight())) + " " + UnitHandlerSingleton.getInstance(getBaseContext()).getDistanceUnit();
                    String time = getResources().getString(R.string.general_tolerance) + ":\n" + String.format("%.2f", UnitHandlerSingleton.getInstance(getBaseContext()).convertDistanceToUnit(jobArray[selectedJobIndex].getTolerance()))  + " " + UnitHandlerSingleton.getInstance(getBaseContext()).getDistanceUnit();
                    String target = getResources().getString(R.string.general_target) + ":\n" + String.format("%.2f", UnitHandlerSingleton.getInstance(getBaseContext()).convertDistanceToUnit(jobArray[selectedJobIndex].getTargetValue())) + " " + UnitHandlerSingleton.getInstance(getBaseContext()).getDistanceUnit();
                    String duration = getResources().getString(R.string.general_duration) + ":\n" + jobArray[selectedJobIndex].getFormattedDuration();

                    // Six two-line entries of label, colon, newline and value. Example: with a
                    // converter that returns 1.5 unchanged, depth shows "1.50" and the distance
                    // unit. String.format uses the default locale, so the decimal separator can be
                    // a comma.
                    summaryText =   depth + "\n" + 
                                    speed + "\n" + 
                                    weight + "\n" + 
                                    time + "\n" +
                                    target + "\n" +
                                    duration;

                    // Large tracks are thinned by drawing every step-th location, with step rising
                    // by size: up to 1000 points draws all of them, and more than 20000 draws
                    // every 7th. Example: 12000 points gives step 5, so indexes 0, 5, ... 11995
                    // give 2400 track points.
                    if (drawMarkers)
                    {
                        int locSize = locations.size();
                        
                        int step = 7;
                        if (locSize <= 1000)
                        {
                            step = 1;
                        }
                        else if (locSize <= 5000)
                        {
                            step = 2;
                        }
                        else if (locSize <= 10000)
                        {
                            step = 4;
                        }
                        else if (locSize <= 15000)
                        {
                            step = 5;
                        }
                        else if (locSize <= 20000)
                        {
                            step = 6;
                        }

                        for (int m=0; m<locations.size(); m+=step)
                        {
                           // Every drawn point carries the same distance, the job's depth from the
                           // constructor, along with its own time, line flag, type and status
                           // codes.
                           mapFragment.addTrackPoint(
                                   new LatLng(locations.get(m).getLatitude(), locations.get(m).getLongitude()),
                                   locations.get(m).getTimestamp(),
                                   distance,
                                   locations.get(m).isLineOn(),
                                   locations.get(m).getTypeCode(),
                                   locations.get(m).getStatusCode()
                           );
                        }
                    }

                    pathItems = new ArrayList<ReferenceLineContainer>();

                    // The job's path ids are a semicolon-separated list of reference-line ids.
                    String selectedPathsStr = DatabaseHandler.getInstance(getBaseContext()).getJob(siteId).getPathIds();

                    if (!selectedPathsStr.isEmpty())
                    {
                        String[] selectedPathsArr = selectedPathsStr.split(";");

                        for (int i=0; i<selectedPathsArr.length; i++)
                        {
                            // Empty pieces, as from ";;", are skipped. A piece that is not a
                            // number makes Long.parseLong throw NumberFormatException out of
                            // doInBackground.
                            if (selectedPathsArr[i] != null && !selectedPathsArr[i].isEmpty())
                            {
                                long selectedPathId = Long.parseLong(selectedPathsArr[i]);

                                ReferenceLineContainer referencePoint = DatabaseHandler.getInstance(getBaseContext()).getReferenceLine(selectedPathId, true);
                                // Ids with no stored line are dropped, so the list can be shorter
                                // than the id string.
                                if (referencePoint != null)
                                {
                                    pathItems.add(referencePoint);
                                }

                            }
                        }
                    }


                    // Appends the job's remaining lines after the selected ones, leaving out any
                    // already added through the id string, so no line appears twice.
                    List<ReferenceLineContainer> referenceLines = DatabaseHandler.getInstance(getBaseContext()).getReferenceLineContainers(siteId);

                    for (int i = 0; i < referenceLines.size(); i++)
                    {
                        ReferenceLineContainer refLine = referenceLines.get(i);

                        // match whole ids only, so that e.g. id 1 is not found inside "12"
                        if((";" + selectedPathsStr + ";").contains(";" + String.valueOf(refLine.getDatabaseId()) + ";")==false)
                        {
                            pathItems.add(refLine);
                        }
                    }
                }
            }

            return null;
        }

        /**
         * Runs on the UI thread before doInBackground; it resets the fragment so the new task
         * draws onto a cleared state.
         */
        public void onPreExecute()
        {
            progressBar.setVisibility(ProgressBar.VISIBLE);

            if (ContinueJobActivity.this.mapFragment != null && googleMap != null)
            {
                googleMap.getUiSettings().setCompassEnabled(true);
            }

            this.mapFragment = (MapNavigationFragment) getSupportFragmentManager().findFragmentById(R.id.mapContainer);
            mapFragment.resetState();

            if (database != null)
            {
                // Opened here and released in onPostExecute, so the database stays open for the
                // whole background run.
                database.openDatabase();
            }
        }

        /**
         * Runs on the UI thread once doInBackground returns. It shows the summary and fills the
         * path list from pathItems, auto-selecting the first line, then applies the layer flags
         * and redraws the map.
         */
        public void onPostExecute(Integer result)
        {
            progressBar.setVisibility(ProgressBar.GONE);

            if (database != null)
            {
                database.releaseDatabase();
            }

            summaryView.setText(summaryText);
            if (summaryVisible)
            {
                summaryView.setVisibility(TextView.VISIBLE);
            }
            else
            {
                summaryView.setVisibility(TextView.INVISIBLE);
            }
            
            // Builds a new helper each run and loads the reference line for this task's job id.
            mapHelper = new ReferenceLinePointHandler();
            mapHelper.setReferenceLineId(siteId);
            mapHelper.loadReferenceLine(getBaseContext());

            final List<JobListItem> jobItems = new ArrayList<JobListItem>();
            final List<String> list = new ArrayList<String>();

            int index = 0;
            for(ReferenceLineContainer referenceLine:pathItems)
            {
                // The number prefix counts only lines that have a navigation mode; a line without
                // one repeats the current count with an empty name. Example: modes A, none, B give
                // "1 - A", "1 - ", "2 - B".
                String modeName = "";

                if (referenceLine.navigationMode != null)
                {
                    index++;
                    modeName = NavigationMode.getName(referenceLine.navigationMode, getBaseContext());
                }

                String registrationName = index + " - " + modeName;

                JobListItem jobItem = new JobListItem();

                jobItem.setId(referenceLine.getDatabaseId());
                jobItem.setLabel(registrationName);
                jobItems.add(jobItem);

                list.add(registrationName);
            }

            // jobItems is used only for this non-empty check; the adapter shows the matching label
            // strings from list.
            if (jobItems.toArray(new JobListItem[jobItems.size()]).length > 0)
            {
                final ListAdapter adapter = new ArrayAdapter<String>(ContinueJobActivity.this, R.layout.line_selectable_list_item, list);
                // A click stores the line's id and mode, or -1 when it has no mode, for the start
                // button, and shows that line on the map.
                pathListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        selectedJobId = pathItems.get(position).getDatabaseId();
                        selectedModeId = pathItems.get(position).navigationMode != null ? pathItems.get(position).navigationMode.getValue() : -1;

                        mapFragment.setReferencePoints(pathItems.get(position));
                    }
                });

                pathListView.setAdapter(adapter);
                pathListView.setVisibility(View.VISIBLE);
                pathListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // The first line is selected by default, and its id and mode are stored just as a
                // click would store them.
                pathListView.setItemChecked(0, true);

                selectedJobId = pathItems.get(0).getDatabaseId();
                selectedModeId = pathItems.get(0).navigationMode != null ? pathItems.get(0).navigationMode.getValue() : -1;

                mapFragment.setReferencePoints(pathItems.get(0));

                progressDialog.dismiss();
            }
            else
            {
                // With no lines, both ids go back to -1, so startSelectedJob saves the path option
                // as off and the start button skips the mode check.
                pathListView.setVisibility(View.INVISIBLE);
                selectedJobId = -1;
                selectedModeId = -1;
            }

            // Applies the current checkbox flags to the map layers; the details flag is passed in
            // two positions.
            mapFragment.setAllLayerVisibility(true, loadObstacles, loadObstacleDetails, loadObstacleDetails, drawMarkers, false, pathEnabled);

            mapFragment.refreshMap();
        }
    }
}
