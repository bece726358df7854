/*
 * Lets the user pick a zone in a spinner, lists that zone's stored obstacles in a RecyclerView,
 * and draws the zone, its obstacles and their buffer areas on a Google map, where obstacles are
 * created, edited, unlinked or deleted. The adapter's editorState gates every action:
 * CREATION_OR_MODIFICATION_ALLOWED is idle, while CREATE_NEW_IN_PROCESS and
 * MODIFY_EXISTING_IN_PROCESS mark an open editor. Points being edited live in shape; map clicks
 * add them while creating, and marker drags move or remove them. A save goes through
 * onObstacleSave to createObstacle or updateObstacle, then loadObstacles and redrawMap rebuild the
 * list and map from the database. onCreate loads only the list, and onMapReady does the first
 * drawing.
 */
package hu.ralnovik.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import hu.ralnovik.R;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.database.ObstacleItem;
import hu.ralnovik.map.polygon.Data;
import hu.ralnovik.map.polygon.Drawing;
import hu.ralnovik.map.polygon.Shape;
import hu.ralnovik.obstacle.ObstacleAdapter;
import hu.ralnovik.obstacle.ObstacleEditorState;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.unithandler.UnitHandlerSingleton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import unnamed.AlertDialogWrapper;
import unnamed.CheckedArrayAdapter;
import unnamed.GpsFix;
import unnamed.ObstacleActionListener;
import unnamed.SaveObstacleTask;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.PolygonOptions;

/**
 * Acts as its own map, marker and drag listener and as the ObstacleActionListener of the adapter,
 * so list buttons and map taps all change the same fields.
 */
public class ManualObstacleCreationActivity extends FragmentActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMarkerDragListener, ObstacleActionListener {

    /**
     * Log tag passed to FileLog.w when the polygon click handler catches an exception.
     */
    public static final String TAG = ManualObstacleCreationActivity.class.getName();
    /**
     * Null until onMapReady runs; redrawMap returns at once while it is null.
     */
    public GoogleMap mapController;
    /**
     * Its entries are built from getZoneNames, so spinner position i stands for zones.get(i).
     */
    public Spinner polygonSpinner;
    public RecyclerView recyclerView;
    /**
     * Replaced by every loadObstacles call; its editorState, items and selectedPosition are the
     * editor state shared by all handlers here.
     */
    public ObstacleAdapter adapter;
    public Button createButton, confirmButton;
    /**
     * Replaced by loadObstacles with the rows for selectedZone; redrawMap walks it by index and
     * tags shapes with adapter.items at the same index, so both must list the same obstacles in
     * the same order.
     */
    public static ArrayList<ObstacleItem> obstacles;
    /**
     * Compared by reference against zones entries in spinnerListener, so it must be an element of
     * zones.
     */
    public GpsFix selectedZone;
    public List<GpsFix> zones;
    /**
     * Points of the obstacle being edited; an empty shape means no edit is open, which
     * onMarkerClick, onObstacleEdit and the polygon click handler check before starting one.
     */
    public Shape shape;
    /**
     * Obstacle polygons drawn by redrawMap, each tagged with its obstacle id; rebuilt on every
     * redraw.
     */
    public ArrayList<Polygon> polygons;
    /**
     * Buffer polygons, tagged 0; created once in onCreate and appended to by redrawMap.
     */
    public ArrayList<Polygon> otherPolygons;
    /**
     * Markers for obstacles that have a single point, tagged with the obstacle id.
     */
    public ArrayList<Marker> markers;

    /**
     * Id of the obstacle open for modification, or -1; onObstacleSave calls updateObstacle only
     * when it is not -1 and sets it back to -1 after a successful save.
     */
    public long selectedObstacleId = -1;
    /**
     * Read from the OBSTACLE_ID extra; when onObstacleDelete removes this id, obstacleDeleted is
     * set and returned to the caller.
     */
    public long obstacleId = -1;
    public boolean obstacleDeleted = false;

    /**
     * Validates the form values, builds an ObstacleItem from shape and stores it in a background
     * task. On a bad distance it shows a dialog and returns false with nothing stored; otherwise
     * it returns true before the row is written.
     */
    public final boolean createObstacle(String name, String distance, int typeID, String customType) {
        long zoneId;
        String type;
        double offsetDistance;
        // selectedZone is the only zone the new obstacle is linked to, through setJobIds below.
        zoneId = selectedZone.getId();
        // The last entry of getObstacleTypesToDB is the custom slot: with five entries, typeID 4
        // takes customType and 0 to 3 take the stored names.
        if (typeID == ObstacleItem.getObstacleTypesToDB().length - 1) {
            type = customType;

        }
        else {
            type = ObstacleItem.getObstacleTypesToDB()[typeID];
        }

        try {
            // The text is parsed, then converted from the user's unit; "abc" fails parsing and a
            // converted value of 0.3 fails the 0.5 lower limit, and both show the same message.
            double convertedDistance = Double.parseDouble(distance);
            convertedDistance = UnitHandlerSingleton.getInstance(getBaseContext()).convertDistanceFromUnit(convertedDistance);
            if (convertedDistance < 0.5) {
                showErrorDialog(getResources().getString(R.string.failed_saving_invalid_offset_distance));
                return false;
            }
            offsetDistance = convertedDistance;
        }
        catch (NumberFormatException e) {
            showErrorDialog(getResources().getString(R.string.failed_saving_invalid_offset_distance));
            return false;
        }

        // The last list item is the blank one the create button appended, so it receives the
        // validated offset.
        adapter.items.get(adapter.items.size()-1).setOffsetDistance(offsetDistance);
        // Odd-indexed points are dropped before the locations are read, so the stored obstacle
        // gets only the even-indexed ones.
        removeOddVertices();

        List<Long> zoneIds = new ArrayList<>();
        zoneIds.add(zoneId);
        // onObstacleSave only calls this with at least one point, and index 0 survives
        // removeOddVertices, so the first location always exists here.
        ObstacleItem obstacle = new ObstacleItem(name, offsetDistance, type, shape.getLocations().get(0).getLatitude(), shape.getLocations().get(0).getLongitude(), false);
        obstacle.setPoints(shape.getLocations());
        obstacle.updateOffsetPoints();
        obstacle.setJobIds(zoneIds);
        obstacle.setCreatedAt(Calendar.getInstance().getTimeInMillis());

        // The save runs off the caller's flow; onPostExecute reloads the list and map a second
        // time once the id is known.
        new SaveObstacleTask(obstacle, DatabaseHandler.getInstance(getBaseContext())) {
            @Override
            public void onPostExecute(Long id) {
                super.onPostExecute(id);
                // The list and map are reloaded once the row is stored.
                loadObstacles();
                redrawMap();
            }
        }.execute();
        // The editor goes back to idle at once, even though the row may not be stored yet.
        adapter.editorState = ObstacleEditorState.CREATION_OR_MODIFICATION_ALLOWED;

        return true;
    }

    public final void setCreateButtonEnabled(boolean isEnabled) {
        // A disabled button is shown at 40% opacity so its state is visible.
        float alpha = isEnabled ? 1f : 0.4f;
        createButton.setAlpha(alpha);
        createButton.setEnabled(isEnabled);
    }

    public final void updateItemView(int selectedPosition, int editLayoutVisibility, int titleDataLayoutVisibility) {
        // No holder is returned for a position that is not bound on screen, and then nothing
        // changes; callers therefore post this after scrolling to the item.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(selectedPosition);
        if (holder instanceof ObstacleAdapter.ObstacleViewHolder) {
            ((ObstacleAdapter.ObstacleViewHolder) holder).setEditorVisibility(editLayoutVisibility, titleDataLayoutVisibility);
        }
    }

    /**
     * Writes name, type, offset and points over the obstacle with selectedObstacleId. Validation
     * failures show a dialog and return false without saving.
     */
    public final boolean updateObstacle(String name, String distance, int typeID, String customType) {
        final double offsetDistance;
        String type;
        // Same custom-type rule as in createObstacle: only the last type index uses customType.
        if (typeID == ObstacleItem.getObstacleTypesToDB().length - 1) {
            type = customType;
        }
        else {
            type = ObstacleItem.getObstacleTypesToDB()[typeID];
        }
        // Same parsing, unit conversion and 0.5 lower limit as in createObstacle; a failure
        // returns false before anything is written.
        try {
            double convertedDistance = Double.parseDouble(distance);
            convertedDistance = UnitHandlerSingleton.getInstance(getBaseContext()).convertDistanceFromUnit(convertedDistance);
            if (convertedDistance < 0.5) {
                showErrorDialog(getResources().getString(R.string.failed_saving_invalid_offset_distance));
                return false;
            }
            offsetDistance = convertedDistance;
        }
        catch (NumberFormatException e) {
            showErrorDialog(getResources().getString(R.string.failed_saving_invalid_offset_distance));
            return false;
        }

        adapter.items.get(adapter.items.size() - 1).setOffsetDistance(offsetDistance);
        removeOddVertices();

        // A fresh item carries only the fields set below; selectedObstacleId picks the row that
        // saveObstacle writes.
        ObstacleItem obstacle = new ObstacleItem();
        obstacle.setId(selectedObstacleId);
        obstacle.setCustomId(name);
        obstacle.setOffsetDistance(offsetDistance);
        obstacle.setType(type);
        obstacle.setPoints(shape.getLocations());
        // Offset points are derived from the trimmed points and the new distance before saving.
        obstacle.updateOffsetPoints();

        // Unlike createObstacle, this save runs synchronously between opening and releasing the
        // database.
        DatabaseHandler.getInstance(getBaseContext()).openDatabase();
        DatabaseHandler.getInstance(getBaseContext()).saveObstacle(obstacle);
        DatabaseHandler.getInstance(getBaseContext()).releaseDatabase();
        return true;
    }

    public final void showErrorDialog(String message) {
        // A single OK button closes the dialog; nothing else happens on confirm.
        AlertDialogWrapper dialog = new AlertDialogWrapper(this, message, getResources().getString(R.string.ok));
        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismissDialog();
            }
        });
        dialog.show();
    }

    /**
     * Removes every point at an odd index of shape. The loop runs from the end downwards so a
     * removal never shifts an index still to be visited: with six points it removes 5, 3 and 1 and
     * keeps 0, 2 and 4.
     */
    public final void removeOddVertices() {
        for (int i = shape.getLocations().size() - 1; i >= 0; i--) {
            if (i % 2 == 1) {
                shape.removePoint(i);
            }
        }
    }

    /**
     * Returns the list position whose item id equals the marker's tag, or -1 when none does. The
     * tag must be a Long, and if ids repeat the last match wins.
     */
    public final int findMarkerIndex(Marker marker) {
        long obstacleId;
        int index = -1;

        obstacleId = (long) marker.getTag();
        for (int i = 0; i < adapter.items.size(); i++ ) {
            if (adapter.items.get(i).getId() == obstacleId) {
                index = i;
            }
        }
        return index;
    }
    /**
     * Same lookup as findMarkerIndex, keyed on the polygon's tag.
     */
    public final int findPolygonIndex(Polygon polygon) {
        long obstacleId;
        int index = -1;

        obstacleId = (long) polygon.getTag();
        for (int i = 0; i < adapter.items.size(); i++ ) {
            if (adapter.items.get(i).getId() == obstacleId) {
                index = i;
            }
        }

        return index;
    }

    /**
     * Fits the camera to all given locations; an empty list leaves the camera alone.
     */
    public final void zoomToLocations(List<Location> locationList) {
        LatLng point;

        LatLngBounds.Builder builder = LatLngBounds.builder();
        if (locationList.size() > 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The screen width sets the right-hand map padding, so the bounds are fitted into the
            // left two-thirds: a 1080-pixel-wide screen gets 360 pixels of right padding.
            int widthPixels = metrics.widthPixels;

            for (Location location : locationList) {
                point = new LatLng(location.getLatitude(), location.getLongitude());
                builder.include(point);
            }
            // Any exception thrown while waiting or moving the camera is printed and the camera
            // stays where it was.
            try {
                Thread.sleep(100);
                mapController.setPadding(0, 0, widthPixels / 3, 0);
                // 150 pixels of padding are kept around the bounds inside the padded area.
                mapController.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 150));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Names are returned in zones order, which keeps spinner positions aligned with zones indexes.
     */
    public final List<String> getZoneNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < zones.size(); i++) {
            names.add(zones.get(i).getZoneName());
        }
        return names;
    }

    /**
     * Creates shape on first use with a random timestamp; other code here assigns new Shape
     * instances directly and only fills them through this getter.
     */
    public Shape getShape()
    {
        if ( shape == null )
        {
            shape = new Shape();
            Random rand = new Random();
            shape.setTimestamp( rand.nextLong() );
        }
        return shape;
    }

    /**
     * Reads the obstacles of selectedZone and installs a new adapter over them, so any list item
     * that was appended but never stored disappears.
     */
    public final void loadObstacles() {
        DatabaseHandler.getInstance(getBaseContext()).openDatabase();
        obstacles = DatabaseHandler.getInstance(getBaseContext()).getObstaclesForBoundary(selectedZone.getId());
        DatabaseHandler.getInstance(getBaseContext()).releaseDatabase();
        adapter = new ObstacleAdapter(this, this, obstacles, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // refresh runs after the adapter is attached so the new rows are shown.
        adapter.refresh();
    }

    /**
     * Clears the map and redraws the selected zone at z-index 0, buffer areas at 0.5 and obstacles
     * at 1, then zooms to the zone. It also replaces shape with an empty one, so callers that need
     * edit points must fill shape after calling it.
     */
    public void redrawMap() {
        List<Location> obstacleLocations;
        List<Location> obstacleBufferZoneLocations;
        if (mapController == null) {
            return;
        }
        mapController.clear();
        shape = new Shape();
        polygons = new ArrayList<>();
        markers = new ArrayList<>();
        // The database stays open for the whole loop because each obstacle's buffer locations are
        // queried from it.
        DatabaseHandler.getInstance(getBaseContext()).openDatabase();

        List<LatLng> latLngList = new ArrayList<>();
        LatLng point;

        for (int i = 0; i < selectedZone.getLocations().size(); i++) {
            Location location = selectedZone.getLocations().get(i);
            point = new LatLng(location.getLatitude(), location.getLongitude());
            latLngList.add(point);
        }

        // A zone without locations draws no outline but the obstacles are still drawn.
        if (latLngList.size() > 0) {
            PolygonOptions polygonOptions = new PolygonOptions();
            polygonOptions.zIndex(0.0f);
            polygonOptions.addAll(latLngList);
            polygonOptions.strokeWidth(3.0f);
            polygonOptions.strokeColor(getResources().getColor(R.color.zoneBoldStroke));
            polygonOptions.fillColor(getResources().getColor(R.color.zoneLightFill));
            mapController.addPolygon(polygonOptions);
        }

        // Tags come from adapter.items at the same index as obstacles, which holds because
        // loadObstacles builds the adapter from that list.
        for (int i = 0; i < obstacles.size(); i++) {
            Polygon obstacle;
            Marker marker;
            obstacleLocations = obstacles.get(i).getPoints();
            obstacleBufferZoneLocations = DatabaseHandler.getInstance(getBaseContext()).getObstacleSafetyLocations(obstacles.get(i).getId());
            List<LatLng> cornerPoints = new ArrayList<>();
            for (int j = 0; j < obstacleLocations.size(); j++) {
                point = new LatLng(obstacleLocations.get(j).getLatitude(), obstacleLocations.get(j).getLongitude());
                cornerPoints.add(point);
            }
            if (obstacleLocations.size() > 0 && cornerPoints.size() > 0) {
                // Two or more points become a clickable polygon; a single point becomes a fixed,
                // non-draggable marker.
                if (cornerPoints.size() > 1) {
                    PolygonOptions polygonOptions = new PolygonOptions();
                    polygonOptions.zIndex(1.0f);
                    polygonOptions.clickable(true);
                    polygonOptions.addAll(cornerPoints);
                    polygonOptions.strokeWidth(3.0f);
                    polygonOptions.strokeColor(getResources().getColor(R.color.obstacleBoldStroke));
                    polygonOptions.fillColor(getResources().getColor(R.color.obstacleLightFill));
                    obstacle = mapController.addPolygon(polygonOptions);
                    obstacle.setTag(adapter.items.get(i).getId());
                    polygons.add(obstacle);
                }
                else if (cornerPoints.size() == 1) {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.position(new LatLng(obstacleLocations.get(0).getLatitude(), obstacleLocations.get(0).getLongitude()));
                    markerOptions.draggable(false);
                    markerOptions.zIndex(2.0f);
                    marker = mapController.addMarker(markerOptions);
                    marker.setTag(adapter.items.get(i).getId());
                    markers.add(marker);
                }
            }
            List<LatLng> cornerPointsBuffer = new ArrayList<>();
            for (int k = 0; k < obstacleBufferZoneLocations.size(); k++) {
                point = new LatLng(obstacleBufferZoneLocations.get(k).getLatitude(), obstacleBufferZoneLocations.get(k).getLongitude());
                cornerPointsBuffer.add(point);
            }
            if (obstacleBufferZoneLocations.size() > 0 && cornerPointsBuffer.size() > 0) {
                // Any non-empty buffer list is drawn as a polygon; a single buffer point is
                // additionally drawn as a circle below.
                if (cornerPointsBuffer.size() >= 1) {
                    PolygonOptions polygonBufferOptions = new PolygonOptions();
                    polygonBufferOptions.zIndex(0.5f);
                    polygonBufferOptions.clickable(true);
                    polygonBufferOptions.addAll(cornerPointsBuffer);
                    polygonBufferOptions.strokeWidth(3.0f);
                    polygonBufferOptions.strokeColor(getResources().getColor(R.color.safetyBoldStroke));
                    polygonBufferOptions.fillColor(getResources().getColor(R.color.safetyLightFill));
                    Polygon poly = mapController.addPolygon(polygonBufferOptions);
                    // Buffer polygons are tagged 0. The polygon click handler in onMapReady()
                    // ignores tag 0, so tapping a buffer never opens an obstacle for editing.
                    poly.setTag(Long.valueOf(0));
                    otherPolygons.add(poly);
                }
                // A one-point buffer is a circle whose radius is the obstacle's offset distance,
                // which the Maps API reads in meters.
                if (cornerPointsBuffer.size() == 1) {
                    CircleOptions circleOptions = new CircleOptions();
                    circleOptions.zIndex(0.5f);
                    circleOptions.clickable(true);
                    circleOptions.center(cornerPointsBuffer.get(0));
                    circleOptions.radius(adapter.items.get(i).getOffsetDistance());
                    circleOptions.strokeWidth(3.0f);
                    circleOptions.strokeColor(getResources().getColor(R.color.safetyBoldStroke));
                    circleOptions.fillColor(getResources().getColor(R.color.safetyLightFill));
                    // Tagged 0 like the buffer polygons so it is never taken for an obstacle.
                    mapController.addCircle(circleOptions).setTag(Long.valueOf(0));
                }
            }
        }

        DatabaseHandler.getInstance(getBaseContext()).releaseDatabase();

        // The camera always ends on the zone outline, not on the obstacles.
        zoomToLocations(selectedZone.getLocations());
    }

    /**
     * Switches the selected zone. When an editor is open it asks first: OK discards an unsaved new
     * item, reloads and returns to idle; Cancel puts the spinner back on the current zone.
     */
    public AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
            if (adapter.editorState == ObstacleEditorState.CREATE_NEW_IN_PROCESS || adapter.editorState == ObstacleEditorState.MODIFY_EXISTING_IN_PROCESS) {
                // The Cancel branch calls setSelection with the current zone, which fires this
                // listener again; this check makes that second call do nothing.
                if (zones.get(position) == selectedZone) {
                    return;
                }
                final AlertDialogWrapper dialog = new AlertDialogWrapper(ManualObstacleCreationActivity.this,
                        getResources().getString(R.string.warning_zone_change), getResources().getString(R.string.ok), getResources().getString(R.string.cancel));
                dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only an unsaved new item is removed; an existing item being modified
                        // stays in the list unchanged in the database.
                        if (adapter.editorState == ObstacleEditorState.CREATE_NEW_IN_PROCESS) {
                            adapter.items.remove(adapter.getCount() - 1);
                        }
                        updateItemView(adapter.selectedPosition, View.GONE, View.VISIBLE);
                        adapter.refresh();
                        // The new zone is set before loadObstacles, which reads obstacles for
                        // selectedZone.
                        selectedZone = zones.get(position);
                        loadObstacles();
                        redrawMap();
                        setCreateButtonEnabled(true);
                        adapter.editorState = ObstacleEditorState.CREATION_OR_MODIFICATION_ALLOWED;
                    }
                });
                dialog.setNegativeListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        polygonSpinner.setSelection(zones.indexOf(selectedZone));
                        dialogInterface.dismiss();
                    }
                });
                dialog.show();

            }
            else {
                // With no editor open the zone changes right away.
                selectedZone = zones.get(position);
                loadObstacles();
                redrawMap();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching intent must carry extras; -1 is used when OBSTACLE_ID is missing.
        obstacleId = getIntent().getExtras().getLong("OBSTACLE_ID", -1);
        setContentView(R.layout.activity_manual_obstacle_creation);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        DatabaseHandler.getInstance(getBaseContext()).openDatabase();
        // Zones are loaded before the early return so onMapReady can test their count.
        zones = DatabaseHandler.getInstance(getBaseContext()).getBoundaries(true);
        DatabaseHandler.getInstance(getBaseContext()).releaseDatabase();

        // With no zones, onMapReady() also skips selecting a spinner entry.
        if (zones.size() == 0) {
            return;
        }

        obstacles = new ArrayList<>();
        polygons = new ArrayList<>();
        otherPolygons = new ArrayList<>();
        selectedObstacleId = -1;
        recyclerView = (RecyclerView) findViewById(R.id.recycler_obstacle_selector);
        polygonSpinner = (Spinner) findViewById(R.id.activity_manual_obstacle_polygon_spinner);
        List<String> stringList = getZoneNames();
        // The spinner shows zone names in zones order, with the selected one highlighted.
        CheckedArrayAdapter<String> spinnerAdapter = new CheckedArrayAdapter<>(this, R.layout.spinner_item, stringList.toArray(new String[stringList.size()]));
        spinnerAdapter.highlightSelected = true;
        polygonSpinner.setAdapter(spinnerAdapter);
        polygonSpinner.setOnItemSelectedListener(spinnerListener);
        TextView headerText = (TextView) findViewById(R.id.activity_manual_obstacle_header_title);
        headerText.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Impact/impact.ttf"));

        createButton = (Button) findViewById(R.id.activity_manual_obstacle_create);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored unless the editor is idle, so only one obstacle is created or
                // edited at a time.
                if (adapter.editorState == ObstacleEditorState.CREATION_OR_MODIFICATION_ALLOWED) {
                    adapter.editorState = ObstacleEditorState.CREATE_NEW_IN_PROCESS;
                    ObstacleItem obstacle = new ObstacleItem();
                    // A blank item starts with 0.55, just above the 0.5 lower limit checked on
                    // save, and with the first stored type.
                    obstacle.setOffsetDistance(0.55);
                    obstacle.setType(ObstacleItem.getObstacleTypesToDB()[0]);
                    adapter.items.add(obstacle);
                    adapter.selectedPosition = adapter.getCount() - 1;
                    adapter.startEditing(adapter.getCount() - 1);
                    setCreateButtonEnabled(false);
                    // Scrolling is posted so it runs after the new row has been laid out.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollToPosition(adapter.getCount() - 1);
                        }
                    });
                }
            }
        });
        confirmButton = (Button) findViewById(R.id.activity_manual_obstacle_save_exit);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent result = new Intent();
                result.putExtra("IS_DELETED_SELECTED_OBSTACLE", obstacleDeleted);
                if (adapter.editorState == ObstacleEditorState.CREATE_NEW_IN_PROCESS || adapter.editorState == ObstacleEditorState.MODIFY_EXISTING_IN_PROCESS) {
                    AlertDialogWrapper dialog = new AlertDialogWrapper(ManualObstacleCreationActivity.this,
                            getResources().getString(R.string.warning), getResources().getString(R.string.ok), getResources().getString(R.string.cancel));
                    dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            setResult(Activity.RESULT_OK, result);
                            finish();
                        }
                    });
                    dialog.setNegativeListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    dialog.show();
                }
                else {
                    setResult(Activity.RESULT_OK, result);
                    finish();
                }
            }
        });
        // Only the list is loaded here. Drawing needs mapController, which is set in onMapReady().
        selectedZone = zones.get(0);
        loadObstacles();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker.getTag() != null) {
            if (adapter.editorState == ObstacleEditorState.CREATION_OR_MODIFICATION_ALLOWED && shape.getLocations().size() <= 0) {
                if ((long) marker.getTag() != 0) {
                    selectedObstacleId = (long) marker.getTag();
                    shape = new Shape();
                    // The marker's position becomes the only edit point, matching a stored
                    // single-point obstacle.
                    shape.addPoint(marker.getPosition());
                    // The position is looked up now, before the posted tasks run.
                    final int position = findMarkerIndex(marker);
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollToPosition(position);
                            adapter.selectedPosition = position;
                        }
                    });

                    // delayed so the scrolled item's view holder exists
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setCreateButtonEnabled(false);
                            updateItemView(position, View.VISIBLE, View.GONE);
                            recyclerView.scrollToPosition(position);
                        }
                    }, 200);

                    // The state changes at once, while the editor row is shown only after the 200
                    // ms delay.
                    adapter.editorState = ObstacleEditorState.MODIFY_EXISTING_IN_PROCESS;
                }
            }
        }
        return true;
    }

    @Override
    public void onCancelRequested(int position) {
        AlertDialogWrapper dialog = new AlertDialogWrapper(this, getResources().getString(R.string.warning), getResources().getString(R.string.ok), getResources().getString(R.string.cancel));
        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // An item under modification is kept; only one in creation is removed.
                if (adapter.editorState != ObstacleEditorState.MODIFY_EXISTING_IN_PROCESS) {
                    if (adapter.editorState == ObstacleEditorState.CREATE_NEW_IN_PROCESS) {
                        adapter.items.remove(adapter.getCount() - 1);
                    }
                }
                updateItemView(adapter.selectedPosition, View.GONE, View.VISIBLE);
                adapter.refresh();
                shape = new Shape();
                redrawMap();
                setCreateButtonEnabled(true);
                adapter.editorState = ObstacleEditorState.CREATION_OR_MODIFICATION_ALLOWED;
            }
        });
        dialog.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onObstacleEdit(int position) {
        if (adapter.editorState != ObstacleEditorState.CREATION_OR_MODIFICATION_ALLOWED || shape.getLocations().size() > 0) {
            showErrorDialog(getResources().getString(R.string.once_at_a_time_prompt));
        }
        else {
            try {
                adapter.selectedPosition = position;
                selectedObstacleId = adapter.items.get(position).getId();
                adapter.editorState = ObstacleEditorState.MODIFY_EXISTING_IN_PROCESS;
                setCreateButtonEnabled(false);
                // zoneId holds the item's own id, which is what getObstacleLocations is queried
                // with.
                long zoneId = adapter.items.get(position).getId();
                DatabaseHandler.getInstance(getBaseContext()).openDatabase();
                List<Location> locationList = DatabaseHandler.getInstance(getBaseContext()).getObstacleLocations(zoneId);
                DatabaseHandler.getInstance(getBaseContext()).releaseDatabase();
                // redrawMap replaces shape with an empty one, so the new shape is filled only
                // after the redraw.
                redrawMap();
                shape = new Shape();
                for (int i = 0; i < locationList.size(); i++) {
                    getShape().addPoint(new LatLng(locationList.get(i).getLatitude(), locationList.get(i).getLongitude()));
                }
            }
            catch(ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onObstacleUnlink(int position) {
        long zoneId = adapter.items.get(position).getId();
        Polygon selectedPolygon;
        int selectedPolygonIndex = -1;
        for (int i = 0; i < polygons.size(); i++) {
            selectedPolygon = polygons.get(i);
            // The last polygon tagged with this id is the one removed from polygons.
            if ((long) selectedPolygon.getTag() == zoneId) {
                selectedPolygonIndex = i;
            }
        }
        DatabaseHandler.getInstance(getBaseContext()).openDatabase();
        DatabaseHandler.getInstance(getBaseContext()).deleteObstacleBoundaryConnections(adapter.items.get(position).getId());
        DatabaseHandler.getInstance(getBaseContext()).releaseDatabase();
        adapter.items.remove(position);
        adapter.refresh();
        setCreateButtonEnabled(true);
        if (selectedPolygonIndex != -1) {
            polygons.remove(selectedPolygonIndex);
        }
        adapter.editorState = ObstacleEditorState.CREATION_OR_MODIFICATION_ALLOWED;
        // redrawMap rebuilds polygons from the loaded obstacles, so the removal above lasts only
        // until this redraw.
        adapter.refresh();
        redrawMap();
    }

    @Override
    public void onObstacleDelete(int position) {
        long zoneId = adapter.items.get(position).getId();
        Polygon selectedPolygon;
        int selectedPolygonIndex = -1;
        for (int i = 0; i < polygons.size(); i++) {
            selectedPolygon = polygons.get(i);
            if ((long) selectedPolygon.getTag() == zoneId) {
                selectedPolygonIndex = i;
            }
        }
        DatabaseHandler.getInstance(getBaseContext()).openDatabase();
        DatabaseHandler.getInstance(getBaseContext()).deleteObstacle(zoneId);
        DatabaseHandler.getInstance(getBaseContext()).releaseDatabase();
        // Deleting the obstacle passed in through OBSTACLE_ID is reported back by the confirm
        // button.
        if (zoneId == obstacleId) {
            obstacleDeleted = true;
        }
        adapter.items.remove(position);
        adapter.refresh();
        setCreateButtonEnabled(true);
        if (selectedPolygonIndex != -1) {
            polygons.remove(selectedPolygonIndex);
        }
        adapter.editorState = ObstacleEditorState.CREATION_OR_MODIFICATION_ALLOWED;
        adapter.refresh();
        redrawMap();
    }

    @Override
    public void onObstacleSave(String name, String distance, int obstacleTypeIndex, String customType) {
        if (shape == null || shape.getLocations().size() < 1) {
            errorMessage = getResources().getString(R.string.failed_saving_no_points);
            showErrorDialog(errorMessage);
        }
        else {
            boolean success = true;
            if (adapter.editorState == ObstacleEditorState.CREATE_NEW_IN_PROCESS) {
                success = createObstacle(name, distance, obstacleTypeIndex, customType);
            }
            else if (adapter.editorState == ObstacleEditorState.MODIFY_EXISTING_IN_PROCESS && selectedObstacleId != -1) {
                success = updateObstacle(name, distance, obstacleTypeIndex, customType);
            }
            // On a validation failure the editor stays open so the user can correct the values.
            if (success) {
                adapter.refresh();
                setCreateButtonEnabled(true);
                updateItemView(adapter.selectedPosition, View.GONE, View.VISIBLE);
                // Reloads from the database so the list and map show what was saved. A new obstacle
                // is stored by a background task, which reloads them again when it is done.
                loadObstacles();
                redrawMap();
                adapter.editorState = ObstacleEditorState.CREATION_OR_MODIFICATION_ALLOWED;
                selectedObstacleId = -1;
            }
        }
    }

    /**
     * Holds the last message shown by onObstacleSave for a save without points.
     */
    public String errorMessage = "";

    /**
     * Difference between the stored point and the marker position at drag start; it is added to
     * every reported position so the point moves without jumping. With a stored latitude 47.0000
     * and a reported 47.0003, the offset is -0.0003 and a later 47.0010 becomes 47.0007.
     */
    public LatLng dragOffset;

    @Override
    public void onMarkerDragEnd(Marker m)
    {
        LatLng dragPosition = m.getPosition();
        dragPosition = new LatLng( dragPosition.latitude + dragOffset.latitude, dragPosition.longitude + dragOffset.longitude);
        m.setPosition(dragPosition);

        if( getShape().getPoints().size() > 1 )
        {
            // With exactly three markers a midpoint is inserted before the previous marker of the
            // dragged one.
            if( getShape().getMarkers().size() == 3 )
            {
                getShape().insertMidpointBefore( getShape().getPreviousMarker(m) );
            }
            if( getShape().getPoints().size() > 1 )
            {
                getShape().handleMarkerTap(m);
            }
            // The dragged marker is titled "MARKER", the title onMarkerDragStart tests for.
            m.setTitle("MARKER");
        }
        Drawing.deselectMarker();
        // Turns back on the two settings that onMarkerDragStart() turned off.
        mapController.getUiSettings().setScrollGesturesEnabled(true);
        mapController.getUiSettings().setZoomGesturesEnabled(true);
        // Allows onMarkerDragStart() to remove a point again on its next run.
        markerMoved = false;
    }

    @Override
    public void onMarkerDrag(Marker m)
    {
        int index = getShape().getMarkers().indexOf(m);
        LatLng dragPosition = m.getPosition();
        dragPosition = new LatLng( dragPosition.latitude + dragOffset.latitude, dragPosition.longitude + dragOffset.longitude);
        m.setPosition(dragPosition);
        getShape().setPoint(index, m.getPosition(), true);
    }

    /**
     * Set once a drag start has removed a point, so a later drag start removes nothing until
     * onMarkerDragEnd clears it.
     */
    public boolean markerMoved = false;

    @Override
    public void onMarkerDragStart(Marker m)
    {
        int index = getShape().getMarkers().indexOf(m);
        LatLng markerPosition = getShape().getPoints().get(index);
        // Measured before the marker is moved, against the position the map reports at drag start.
        dragOffset = new LatLng( markerPosition.latitude - m.getPosition().latitude, markerPosition.longitude - m.getPosition().longitude);
        m.setPosition(markerPosition);
        Drawing.selectMarker(m);
        // Removes at most one point per run, until onMarkerDragEnd() clears markerMoved. A shape
        // with three or fewer points never has its "MARKER" point removed through removeMarker.
        if( markerMoved == false )
        {
            // With four or more points a "MARKER" marker is removed through removeMarker; with
            // exactly three, the previous point is removed if the previous marker is "MARKER_MID",
            // otherwise the next point.
            if (m.getTitle().equals("MARKER") && getShape().getPoints().size() > 3)
            {
                getShape().removeMarker(m);
                markerMoved = true;
            }
            else if (m.getTitle().equals("MARKER") && getShape().getPoints().size() > 2)
            {
                if( getShape().getPreviousMarker(m).getTitle().equals("MARKER_MID") )
                {
                    getShape().removePreviousPoint(m);
                }
                else
                {
                    getShape().removeNextPoint(m);
                }
                markerMoved = true;
            }
        }
        // Turned back on in onMarkerDragEnd().
        mapController.getUiSettings().setScrollGesturesEnabled(false);
        mapController.getUiSettings().setZoomGesturesEnabled(false);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mapController = map;
        mapController.setMapType(4);
        mapController.setOnMarkerDragListener(this);
        mapController.setOnMapClickListener(this);
        mapController.setOnMarkerClickListener(this);
        // The map is also handed to the Data singleton for code that reaches it there.
        Data.getInstance().setMap(mapController);
        if (zones.size() > 0) {
            // Selecting position 0 matches the zone set in onCreate.
            polygonSpinner.setSelection(0);
            redrawMap();
        }
        mapController.setOnPolygonClickListener(new GoogleMap.OnPolygonClickListener() {
            @Override
            public void onPolygonClick(Polygon polygon) {
                // Opens an obstacle polygon for modification when no editor is open and shape is
                // empty; buffer polygons tagged 0 are ignored.
                if (adapter.editorState == ObstacleEditorState.CREATION_OR_MODIFICATION_ALLOWED) {
                    try {
                        if (shape.getLocations().size() <= 0 && (long) polygon.getTag() != 0) {
                            selectedObstacleId = (long) polygon.getTag();
                            polygon.setFillColor(getResources().getColor(R.color.obstacleLightFill));
                            polygon.setStrokeColor(getResources().getColor(R.color.obstacleBoldStroke));
                            List<LatLng> pointList = polygon.getPoints();
                            shape = new Shape();
                            // The last point returned by getPoints is left out: five returned
                            // points give four edit points.
                            for (int i = 0; i < pointList.size() - 1; i++) {
                                getShape().addPoint(pointList.get(i));
                            }
                            // The list position is found through the polygon's tag, as
                            // findMarkerIndex does for markers.
                            final int position = findPolygonIndex(polygon);
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    recyclerView.scrollToPosition(position);
                                    adapter.selectedPosition = position;
                                }
                            });
                            // delayed so the scrolled item's view holder exists
                            recyclerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setCreateButtonEnabled(false);
                                    updateItemView(position, View.VISIBLE, View.GONE);
                                    recyclerView.scrollToPosition(position);
                                }
                            }, 200);
                            adapter.editorState = ObstacleEditorState.MODIFY_EXISTING_IN_PROCESS;
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        FileLog.w(TAG, "onPolygonClick - exception: " + e.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void onMapClick(LatLng point) {
        // adapter is null when no zones exist, because onCreate returns before loadObstacles;
        // points are added only while a new obstacle is being created.
        if (adapter != null && adapter.editorState == ObstacleEditorState.CREATE_NEW_IN_PROCESS) {
            getShape().addPoint(point);
        }
    }
}
