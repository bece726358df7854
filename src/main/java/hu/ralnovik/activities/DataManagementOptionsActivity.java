/*
 * A grid menu with five data-management entries, rebuilt in onResume each time the activity
 * returns to the foreground. Each entry is an int[] of {view id, title string, icon drawable}, and
 * OptionsMenuItemAdapter turns these into grid items. A click switches on the clicked view's
 * integer tag, chooses the target activity and its extras, and starts it. setupContent, called
 * from DefaultDialogActivity.onCreate, inflates the layout that holds the grid.
 */
package hu.ralnovik.activities;

import android.content.Intent;
import android.view.View;

import hu.ralnovik.R;
import hu.ralnovik.obstacle.ObstaclesHandlerActivity;
import hu.ralnovik.userinterface.OptionsGridView;
import hu.ralnovik.userinterface.OptionsMenuItemAdapter;

import java.util.ArrayList;

public class DataManagementOptionsActivity extends DefaultDialogActivity {

    @Override
    public void onResume() {
        super.onResume();

        // The click listener below expects a view's tag to be one of these first-element ids; the
        // element order {id, title, icon} is what the adapter receives.
        ArrayList<int[]> menuItemList = new ArrayList<>();

        menuItemList.add(
                new int[]{
                        R.id.menuItem_handleSessions,
                        R.string.title_boundaries,
                        R.drawable.data_menu_boundaries_icon});
        menuItemList.add(
                new int[]{
                        R.id.menuItem_handleSavedBoundaries,
                        R.string.title_jobs,
                        R.drawable.data_menu_jobs_icon});
        menuItemList.add(
                new int[]{
                        R.id.menuItem_handleReferenceLines,
                        R.string.title_reference_lines,
                        R.drawable.data_menu_reference_lines_icon});

        menuItemList.add(
                new int[]{R.id.menuItem_handleObstacles,
                        R.string.title_obstacles,
                        R.drawable.data_menu_obstacles_icon});

        menuItemList.add(
                new int[]{R.id.menuItem_handlePrescriptionMaps,
                        R.string.title_prescription_maps,
                        R.drawable.data_menu_prescription_maps_icon});

        OptionsMenuItemAdapter aa = new OptionsMenuItemAdapter(this, menuItemList);

        aa.setItemClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = null;
                switch ((int) view.getTag()) {
                    case R.id.menuItem_handlePrescriptionMaps:
                        intent = new Intent(DataManagementOptionsActivity.this,
                                PrescriptionMapHandlerActivity.class);
                        // Both extras are passed to the prescription map screen; the keys must
                        // match what the receiving activity reads, spelling included.
                        intent.putExtra("IS_EXTRA_ICONS_ENABLED", true);
                        intent.putExtra("OK_BUTTTON_VISIBILITY", View.VISIBLE);
                        break;
                    case R.id.menuItem_handleSavedBoundaries:
                        intent = new Intent(DataManagementOptionsActivity.this,
                                SessionsAndBoundariesHandlerActivity.class);
                        // The boundary and session entries open the same activity and differ only
                        // by ACTIVITY_TYPE, 4 here and 5 below.
                        intent.putExtra("ACTIVITY_TYPE", 4);
                        intent.putExtra("IS_BOUNDARY_LOADING_ENABLED", true);
                        intent.putExtra("IS_EXTRA_ICONS_ENABLED", true);
                        intent.putExtra("OK_BUTTTON_VISIBILITY", View.VISIBLE);
                        break;
                    case R.id.menuItem_handleSessions:
                        intent = new Intent(DataManagementOptionsActivity.this,
                                SessionsAndBoundariesHandlerActivity.class);
                        intent.putExtra("ACTIVITY_TYPE", 5);
                        intent.putExtra("IS_BOUNDARY_LOADING_ENABLED", true);
                        intent.putExtra("IS_EXTRA_ICONS_ENABLED", true);
                        intent.putExtra("OK_BUTTTON_VISIBILITY", View.VISIBLE);
                        break;
                    // The obstacle entry only turns on the extra icons, and the reference-line
                    // entry passes no extras at all.
                    case R.id.menuItem_handleObstacles:
                        intent = new Intent(DataManagementOptionsActivity.this,
                                ObstaclesHandlerActivity.class);
                        intent.putExtra("IS_EXTRA_ICONS_ENABLED", true);
                        break;
                    case R.id.menuItem_handleReferenceLines:
                        intent = new Intent(DataManagementOptionsActivity.this,
                                ReferenceLinesHandlerActivity.class);
                        break;
                }
                // A tag that matches no case leaves intent null, so nothing is started.
                if (intent != null) startActivity(intent);
            }
        });
        // The grid is found in the content that setupContent inflated into contentContainer.
        OptionsGridView ogv = findViewById(R.id.dataMenuOptions);
        ogv.setAdapter(aa);
    }

    @Override
    public void setupContent() {
        titleView.setText(R.string.data_management);
        View content = View.inflate(this, R.layout.data_management_options_content, null);
        contentContainer.addView(content);
    }
}
