/*
 * Lets the user choose which field boundaries an obstacle belongs to. onCreate loads the obstacle
 * named by the OBSTACLE_ID extra and all boundaries, and lists the boundaries in a multi-choice
 * adapter that is also given the obstacle's job ids. Each check or uncheck is recorded in two
 * disjoint id lists. Save passes both lists to updateObstacleBoundaries and finishes; Back
 * finishes without writing. Every database access is wrapped in openDatabase and releaseDatabase.
 */
package hu.ralnovik.obstacle;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import hu.ralnovik.R;
import hu.ralnovik.activities.DefaultDialogActivity;
import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.database.ObstacleItem;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.userinterface.ListMultiChoiceArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.GpsFix;

/**
 * Handles obstacle assignment to job field boundaries.
 */
public class ObstacleBoundaryConnectorActivity extends DefaultDialogActivity {

    /**
     * Boundaries in database order; the array given to the list adapter keeps the same order.
     */
    public List<GpsFix> items;
    /**
     * Only ids the user toggled during this session. An id never touched appears in neither list,
     * and no id is in both.
     */
    public List<Long> selectedIds;
    public List<Long> deselectedIds;
    public ObstacleItem obstacle;
    public long obstacleId = -1;
    public TextView obstacleNameView;

    public ListView listView;

    public View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The database is opened just for this update and released before the activity
            // finishes.
            DatabaseHandler.getInstance(getBaseContext()).openDatabase();
            DatabaseHandler.getInstance(getBaseContext()).updateObstacleBoundaries(obstacle, selectedIds, deselectedIds);
            DatabaseHandler.getInstance(getBaseContext()).releaseDatabase();
            finish();
        }
    };

    /**
     * Called when the activity is starting. This is where most initialization
     * should go: calling setContentView(int) to inflate the activity's UI.
     * @param savedInstanceState If the activity is being re-initialized after previously being
     *                           shut down then this Bundle contains the data it most recently
     *                           supplied in onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseApplication baseApp = (BaseApplication) getApplication();

        obstacleNameView = (TextView) findViewById(R.id.txtTitle4);
        obstacleNameView.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/TrebuchetMS/trebuc.ttf"));

        try {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            // A missing OBSTACLE_ID key gives 0. A NullPointerException in this block is logged
            // instead of thrown.
            obstacleId = extras.getLong("OBSTACLE_ID");
            DatabaseHandler.getInstance(getBaseContext()).openDatabase();
            obstacle = DatabaseHandler.getInstance(getBaseContext()).getObstacle(obstacleId);
            DatabaseHandler.getInstance(getBaseContext()).releaseDatabase();
            obstacleNameView.setText(obstacle.getName());
        } catch (NullPointerException e) {
            FileLog.e("ObstacleBoundaryConnectorActivity", e.getMessage());
        }

        DatabaseHandler.getInstance(getBaseContext()).openDatabase();
        items = DatabaseHandler.getInstance(getBaseContext()).getBoundaries(false);
        DatabaseHandler.getInstance(getBaseContext()).releaseDatabase();

        //selected items list will be filled up with the checked items
        selectedIds = new ArrayList<>();
        deselectedIds = new ArrayList<>();

        listView = (ListView) findViewById(R.id.adressesListView);

        //build the array because the list adapter takes an array
        GpsFix[] devices = new GpsFix[items.size()];
        for (int i = 0; i < items.size(); i++)
            devices[i] = items.get(i);

        ListMultiChoiceArrayAdapter adapter = new ListMultiChoiceArrayAdapter(this, devices, obstacle.getJobIds());
        adapter.setOnItemCheckedListener(new ListMultiChoiceArrayAdapter.OnItemCheckedListener() {
            @Override
            public void onItemChecked(long selectedItem, boolean isChecked) {
                FileLog.i("ObstacleBoundaryConnectorActivity", "selected id: " + selectedItem);
                if (isChecked) {
                    if (selectedIds.contains(selectedItem)) {
                        return;
                    }
                    selectedIds.add(selectedItem);
                    if (deselectedIds.contains(selectedItem)) {
                        // Boxing to Long selects remove(Object), so the id is removed by value and
                        // not used as an index.
                        deselectedIds.remove(Long.valueOf(selectedItem));
                    }
                } else {
                    if (deselectedIds.contains(selectedItem)) {
                        return;
                    }
                    deselectedIds.add(selectedItem);
                    if (selectedIds.contains(selectedItem))
                        selectedIds.remove(Long.valueOf(selectedItem));
                }
            }
        });

        listView.setAdapter(adapter);

        Button button = (Button) findViewById(R.id.btnInitNext);
        button.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        button.setOnClickListener(saveClickListener);

        Button back = (Button) findViewById(R.id.btnInitNextBack);
        back.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        // Leaves without calling updateObstacleBoundaries, so all toggles are discarded.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called when the activity is becoming visible to the user.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Called when the activity is no longer visible to the user.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Sets the dialog title and inflates the boundary-selection layout into the base dialog's
     * content container.
     */
    @Override
    public void setupContent() {
        titleView.setText(R.string.select_boundaries_title);
        contentContainer.addView(View.inflate(this, R.layout.activity_select_boundaries, null));
    }
}
