/*
 * Tests obstacle management from the data menu. It covers obstacles typed as coordinates, tapped
 * on a map, edited, linked to further fields, deleted and refused for bad input, plus the safety
 * outlines drawn for a field. Obstacles and fields go straight into the database through `query`,
 * and results are read back the same way. When the list screen starts a child screen for a result,
 * the test drives that child and then hands its result back with `receiveResult`. Robolectric does
 * not deliver results between screens built this way.
 */
package hu.ralnovik.activities;

import static hu.ralnovik.activities.DataTestSupport.alert;
import static hu.ralnovik.activities.DataTestSupport.assertRefused;
import static hu.ralnovik.activities.DataTestSupport.assertRows;
import static hu.ralnovik.activities.DataTestSupport.assertStarted;
import static hu.ralnovik.activities.DataTestSupport.dataMenu;
import static hu.ralnovik.activities.DataTestSupport.query;
import static hu.ralnovik.activities.DataTestSupport.storeField;
import static hu.ralnovik.activities.DataTestSupport.tap;
import static hu.ralnovik.activities.DataTestSupport.typePoint;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import hu.ralnovik.R;
import hu.ralnovik.boundary.BoundaryLoader;
import hu.ralnovik.database.ObstacleItem;
import hu.ralnovik.obstacle.ManualObstacleCreationByCoordinatesActivity;
import hu.ralnovik.obstacle.ObstacleAdapter;
import hu.ralnovik.obstacle.ObstacleBoundaryConnectorActivity;
import hu.ralnovik.obstacle.ObstacleEditorActivity;
import hu.ralnovik.obstacle.ObstaclesHandlerActivity;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import unnamed.GpsFix;

/** Obstacles from Data management. */
@RunWith(RobolectricTestRunner.class)
public class ObstaclesTest extends FreshAppTest {

    /**
     * Reads through a fresh query on each call, so it can be polled and sees writes made by the
     * screens.
     */
    private static List<ObstacleItem> obstacles() {
        return query(db -> db.getObstacles());
    }

    /**
     * Returns the first obstacle with that name. If there is none, it fails with the number of
     * obstacles stored.
     */
    private static ObstacleItem obstacle(String name) {
        for (ObstacleItem item : obstacles()) {
            if (item.getName().equals(name)) {
                return item;
            }
        }
        throw new AssertionError("no obstacle " + name + " in " + obstacles().size());
    }

    /**
     * The screens save in the background, so the tests wait for the stored count before checking
     * the list.
     */
    private static void waitForObstacles(int count) throws InterruptedException {
        OptionsTestSupport.waitFor(() -> obstacles().size() == count);
    }

    /**
     * Stores a single-point tree obstacle with offset 2.0, linked to one field.
     * `updateOffsetPoints` derives its safety outline before the insert, which the last test
     * relies on.
     */
    private static long storeObstacle(String name, long fieldId) {
        Location point = new Location("");
        point.setLatitude(47.005);
        point.setLongitude(19.005);
        ObstacleItem item = new ObstacleItem(name, 2.0, "TREE", 47.005, 19.005, false);
        item.setPoints(new ArrayList<>(Collections.singletonList(point)));
        item.updateOffsetPoints();
        item.setJobIds(new ArrayList<>(Collections.singletonList(fieldId)));
        return query(db -> db.insertObstacle(item));
    }

    /**
     * Checks that the list screen asked for the coordinate entry screen, then builds that screen
     * from the same intent so it receives the same extras.
     */
    private static ManualObstacleCreationByCoordinatesActivity byCoordinates(ShadowActivity.IntentForResult started) {
        assertStarted(ManualObstacleCreationByCoordinatesActivity.class, started.intent);
        ManualObstacleCreationByCoordinatesActivity typed =
                Robolectric.buildActivity(ManualObstacleCreationByCoordinatesActivity.class, started.intent).setup().get();
        OptionsTestSupport.idle();
        return typed;
    }

    @Test
    public void pointAndAreaObstaclesAreTypedAsCoordinates() throws Exception {
        long fieldId = storeField("North", 47.0);
        ObstaclesHandlerActivity list = Robolectric.buildActivity(ObstaclesHandlerActivity.class, dataMenu(3)).setup().get();
        assertRows("[]", list.obstacleListView);

        tap(list.coordinateCreateButton);
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        ManualObstacleCreationByCoordinatesActivity typed = byCoordinates(started);
        // The site spinner offers the stored field first, so the typed obstacles are linked to it.
        assertEquals("North", typed.siteSpinner.getAdapter().getItem(0));
        typePoint(typed.coordinateList, R.id.addButton, "47.005", "19.005");
        typed.nameEditText.setText("Pole");
        typed.sizeEditText.setText("2");
        typed.saveButton.performClick();
        assertTrue(typed.isFinishing());
        waitForObstacles(1);
        // The list refreshes only once the child's result is handed back.
        shadowOf(list).receiveResult(started.intent, shadowOf(typed).getResultCode(), null);
        assertRows("[Pole]", list.obstacleListView);

        tap(list.coordinateCreateButton);
        started = shadowOf(list).getNextStartedActivityForResult();
        typed = byCoordinates(started);
        // Four corners of a square form an area obstacle rather than a point.
        for (String[] p : new String[][]{{"47.002", "19.002"}, {"47.002", "19.004"}, {"47.004", "19.004"}, {"47.004", "19.002"}}) {
            typePoint(typed.coordinateList, R.id.addButton, p[0], p[1]);
        }
        // the site's outline and the typed area
        assertEquals(2, typed.map.polygons.size());
        typed.nameEditText.setText("Barn");
        typed.sizeEditText.setText("3");
        typed.saveButton.performClick();
        waitForObstacles(2);
        shadowOf(list).receiveResult(started.intent, shadowOf(typed).getResultCode(), null);
        assertRows("[Barn, Pole]", list.obstacleListView);

        ObstacleItem pole = obstacle("Pole");
        ObstacleItem barn = obstacle("Barn");
        // A one-point obstacle still gets exactly one safety-outline point.
        assertEquals(1, pole.getPoints().size());
        assertEquals(1, pole.getOffsetPoints().size());
        assertEquals(4, barn.getPoints().size());
        // The area's safety outline needs at least one point per corner, and it may have more.
        assertTrue(barn.getOffsetPoints().size() >= 4);
        assertEquals(3.0, barn.getOffsetDistance(), 1e-9);
        assertEquals("PYLON", barn.getType());
        // Both obstacles were saved under the spinner's default site, so that field lists both.
        assertEquals(2, query(db -> db.getObstaclesForBoundary(fieldId)).size());
    }

    @Test
    public void obstacleIsDrawnOnTheMap() throws Exception {
        long fieldId = storeField("North", 47.0);
        ObstaclesHandlerActivity list = Robolectric.buildActivity(ObstaclesHandlerActivity.class, dataMenu(3)).setup().get();
        tap(list.manualShpButton);
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertStarted(ManualObstacleCreationActivity.class, started.intent);
        ManualObstacleCreationActivity onMap = Robolectric.buildActivity(ManualObstacleCreationActivity.class, started.intent).setup().get();
        OptionsTestSupport.idle();
        // the field's outline is drawn as the zone
        assertEquals(1, onMap.mapController.polygons.size());

        // Create opens an editor row. The three map taps that follow become its corners.
        onMap.createButton.performClick();
        OptionsTestSupport.idle();
        onMap.mapController.performClick(new LatLng(47.002, 19.002));
        onMap.mapController.performClick(new LatLng(47.002, 19.004));
        onMap.mapController.performClick(new LatLng(47.004, 19.003));
        ObstacleAdapter.ObstacleViewHolder row =
                (ObstacleAdapter.ObstacleViewHolder) onMap.recyclerView.findViewHolderForAdapterPosition(0);
        // The row's save button only appears once there are corners to save.
        assertEquals(View.VISIBLE, row.saveButton.getVisibility());
        row.nameEdit.setText("Pond");
        row.valueEdit.setText("1.5");
        row.saveButton.performClick();
        waitForObstacles(1);
        OptionsTestSupport.idle();
        onMap.confirmButton.performClick();
        assertTrue(onMap.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(onMap).getResultCode());

        // The map screen's own result intent is handed back, unlike the coordinate screen, which
        // passes null.
        shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(onMap).getResultIntent());
        assertRows("[Pond]", list.obstacleListView);
        ObstacleItem pond = obstacle("Pond");
        // the three tapped corners; the editor's midpoints are dropped on save
        assertEquals(3, pond.getPoints().size());
        assertEquals(1.5, pond.getOffsetDistance(), 1e-9);
        // The obstacle is linked to the field whose outline the map showed.
        assertEquals(fieldId, (long) pond.getJobIds().get(0));
    }

    @Test
    public void obstacleIsEditedLinkedToAFieldAndDeleted() throws Exception {
        // The tree starts linked to North only. South is the field linked later.
        long northId = storeField("North", 47.0);
        long southId = storeField("South", 46.9);
        long treeId = storeObstacle("Tree", northId);
        ObstaclesHandlerActivity list = Robolectric.buildActivity(ObstaclesHandlerActivity.class, dataMenu(3)).setup().get();
        assertRows("[Tree]", list.obstacleListView);

        list.obstacleListView.performItemClick(null, 0, 0);
        tap(list.editButton);
        ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        assertStarted(ObstacleEditorActivity.class, edit.intent);
        assertEquals(treeId, edit.intent.getLongExtra("OBSTACLE_ID", -1));
        assertEquals(1, edit.intent.getIntExtra("OBSTACLE_TYPE", -1));
        ObstacleEditorActivity editor = Robolectric.buildActivity(ObstacleEditorActivity.class, edit.intent).setup().get();
        OptionsTestSupport.idle();
        assertEquals("Tree", editor.nameEdit.getText().toString());
        // The stored 2.0 is shown with two decimals.
        assertEquals("2.00", editor.heightEdit.getText().toString());
        editor.nameEdit.setText("Old oak");
        // The height entered here becomes the offset distance, 4.0, and the type stays TREE.
        editor.heightEdit.setText("4");
        editor.findViewById(R.id.btnInitNext).performClick();
        assertTrue(editor.isFinishing());
        shadowOf(list).receiveResult(edit.intent, shadowOf(editor).getResultCode(), null);
        assertRows("[Old oak]", list.obstacleListView);
        assertEquals(4.0, obstacle("Old oak").getOffsetDistance(), 1e-9);
        assertEquals("TREE", obstacle("Old oak").getType());

        list.obstacleListView.performItemClick(null, 0, 0);
        tap(list.connectBoundaryButton);
        ShadowActivity.IntentForResult link = shadowOf(list).getNextStartedActivityForResult();
        assertStarted(ObstacleBoundaryConnectorActivity.class, link.intent);
        ObstacleBoundaryConnectorActivity connector =
                Robolectric.buildActivity(ObstacleBoundaryConnectorActivity.class, link.intent).setup().get();
        ListView fields = connector.listView;
        // A view is built for each row to reach its checkbox. Only the South row is ticked.
        for (int i = 0; i < fields.getAdapter().getCount(); i++) {
            CheckBox box = fields.getAdapter().getView(i, null, fields).findViewById(R.id.itemSelectCheckBoxItemSelectCheckBox);
            if (box.getText().toString().equals("South")) {
                box.performClick();
            }
        }
        connector.findViewById(R.id.btnInitNext).performClick();
        assertTrue(connector.isFinishing());
        List<String> linked = new ArrayList<>();
        for (GpsFix field : query(db -> db.getBoundariesForObstacle(treeId))) {
            linked.add(field.getTitle());
        }
        Collections.sort(linked);
        // Linking adds South and keeps North. The names are sorted so the order of the query does
        // not matter.
        assertEquals("[North, South]", linked.toString());
        assertEquals(1, query(db -> db.getObstaclesForBoundary(southId)).size());

        // A cancelled result still leaves the list showing the renamed obstacle.
        shadowOf(list).receiveResult(link.intent, Activity.RESULT_CANCELED, null);
        assertRows("[Old oak]", list.obstacleListView);
        list.obstacleListView.performItemClick(null, 0, 0);
        tap(list.deleteButton);
        alert().positiveButton.performClick();
        assertRows("[]", list.obstacleListView);
        assertEquals(0, obstacles().size());
        // Deleting the obstacle also removes its link to North.
        assertEquals(0, query(db -> db.getObstaclesForBoundary(northId)).size());
    }

    @Test
    public void firstTapOnTheMapTypeButtonSwitchesTheMapType() {
        storeField("North", 47.0);
        ObstaclesHandlerActivity list = Robolectric.buildActivity(ObstaclesHandlerActivity.class, dataMenu(3)).setup().get();
        OptionsTestSupport.idle();
        // The current map type is recorded, so the check works from either starting type.
        boolean satellite = UserSettingsSingleton.getInstance().isMapType();
        list.findViewById(R.id.button_switch_map_type).performClick();
        assertEquals(!satellite, UserSettingsSingleton.getInstance().isMapType());
    }

    @Test
    public void obstaclesWithoutCoordinatesOrWithBadValuesAreRefused() {
        long northId = storeField("North", 47.0);
        // Built without an intent, with one stored field available.
        ManualObstacleCreationByCoordinatesActivity typed =
                Robolectric.buildActivity(ManualObstacleCreationByCoordinatesActivity.class).setup().get();
        OptionsTestSupport.idle();
        typed.nameEditText.setText("Pole");
        typed.sizeEditText.setText("2");
        typed.saveButton.performClick();
        assertRefused(typed, typed.getString(R.string.manual_obstacle_warning));
        typePoint(typed.coordinateList, R.id.addButton, "47.005", "");
        assertRefused(typed, typed.getString(R.string.point_content_warning));
        // A point with an empty longitude is refused and not added to the coordinate list.
        assertEquals(0, ManualObstacleCreationByCoordinatesActivity.coordinates.size());
        typePoint(typed.coordinateList, R.id.addButton, "47.005", "19.005");
        typed.nameEditText.setText("");
        typed.saveButton.performClick();
        assertRefused(typed, typed.getString(R.string.obstacle_name_null_error));
        typed.nameEditText.setText("Pole");
        // A size of 0.4 is refused, while the 2 used in the other tests is accepted.
        typed.sizeEditText.setText("0.4");
        typed.saveButton.performClick();
        assertRefused(typed, typed.getString(R.string.wrong_size_error));

        Intent mapIntent = new Intent(RuntimeEnvironment.getApplication(), ManualObstacleCreationActivity.class);
        // An id of -1 opens the map screen for a new obstacle.
        mapIntent.putExtra("OBSTACLE_ID", -1L);
        ManualObstacleCreationActivity onMap = Robolectric.buildActivity(ManualObstacleCreationActivity.class, mapIntent).setup().get();
        OptionsTestSupport.idle();
        onMap.createButton.performClick();
        OptionsTestSupport.idle();
        ObstacleAdapter.ObstacleViewHolder row =
                (ObstacleAdapter.ObstacleViewHolder) onMap.recyclerView.findViewHolderForAdapterPosition(0);
        row.nameEdit.setText("Pond");
        row.saveButton.performClick();
        // Saving a named row with no corners is refused before the offset is checked.
        assertRefused(onMap, onMap.getString(R.string.failed_saving_no_points));
        onMap.mapController.performClick(new LatLng(47.002, 19.002));
        // After one tapped corner, an offset of 0.1 is refused.
        row.valueEdit.setText("0.1");
        row.saveButton.performClick();
        assertRefused(onMap, onMap.getString(R.string.failed_saving_invalid_offset_distance));

        long treeId = storeObstacle("Tree", northId);
        Intent editIntent = new Intent(RuntimeEnvironment.getApplication(), ObstacleEditorActivity.class);
        editIntent.putExtra("OBSTACLE_ID", treeId);
        editIntent.putExtra("OBSTACLE_TYPE", 1);
        ObstacleEditorActivity editor = Robolectric.buildActivity(ObstacleEditorActivity.class, editIntent).setup().get();
        OptionsTestSupport.idle();
        editor.heightEdit.setText("");
        editor.findViewById(R.id.btnInitNext).performClick();
        assertRefused(editor, editor.getString(R.string.invalid_obstacle_height_title));
        // The refused edit leaves the stored tree with its original offset of 2.0.
        assertEquals(1, obstacles().size());
        assertEquals(2.0, obstacle("Tree").getOffsetDistance(), 1e-9);
    }

    @Test
    public void obstacleAfterOneWithoutSafetyOutlineIsDrawnToo() {
        long fieldId = storeField("North", 47.0);
        Location point = new Location("");
        point.setLatitude(47.002);
        point.setLongitude(19.002);
        // The stone never gets `updateOffsetPoints`, so it has no safety outline. The pole stored
        // after it does.
        ObstacleItem stone = new ObstacleItem("Stone", 2.0, "TREE", 47.002, 19.002, false);
        stone.setPoints(new ArrayList<>(Collections.singletonList(point)));
        stone.setJobIds(new ArrayList<>(Collections.singletonList(fieldId)));
        query(db -> db.insertObstacle(stone));
        storeObstacle("Pole", fieldId);

        BoundaryLoader loader = new BoundaryLoader("");
        // The stored field is assigned directly, so the loader draws its obstacles without loading
        // anything else.
        loader.boundary = query(db -> db.getBoundary(fieldId));
        loader.drawObstacles(RuntimeEnvironment.getApplication());
        // only the pole has a safety outline
        assertEquals(1, loader.getSafetyCurves().size());
    }
}
