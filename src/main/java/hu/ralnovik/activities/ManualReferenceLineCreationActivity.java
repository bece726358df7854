/*
 * Provides a map screen for defining a navigation reference line in one of two ways: tap point A
 * and point B, or tap point A and enter a heading, from which B is placed 50 meters away. Both
 * ways go through a planar meter coordinate system. Selections from the mode and track spinners,
 * the add-point buttons, map taps, marker drags and heading edits all write the shared fields
 * pointA, pointB, the placed flags, heading and editorState. showSelectedTrack then clears the map
 * and redraws the track polygon, markers and red line from those fields. The map arrives
 * asynchronously in onMapReady, after onCreate has wired the views. Save validates the fields,
 * inserts the line through DatabaseHandler and finishes with RESULT_OK.
 */
package hu.ralnovik.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import hu.ralnovik.R;
import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.coordinategenerator.MeterCoordinateSystemCalculator;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.map.polygon.Data;
import hu.ralnovik.map.polygon.Drawing;
import hu.ralnovik.navigation.NavigationPointType;
import hu.ralnovik.navigationmode.NavigationMode;
import hu.ralnovik.sync.FileLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import math.geom2d.AffineTransform2D;
import math.geom2d.Point2D;
import math.geom2d.Vector2D;

import unnamed.AlertDialogWrapper;
import unnamed.CheckedArrayAdapter;
import unnamed.GpsFix;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import unnamed.Pair2;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import unnamed.ReferenceLineContainer;
import unnamed.ReferencePoint;

public class ManualReferenceLineCreationActivity extends FragmentActivity
        implements OnMapReadyCallback {

    public static final String TAG = MainActivity.class.getName();

    public GoogleMap mapView;
    public LinearLayout headingPanel;
    public LinearLayout pointsPanel;
    public TextView pointALabel, pointBLabel;
    public Spinner modeSpinner, referenceTrackSpinner;
    public EditText routeNameInput, headingInput;
    public Button addPointAButton, addPointBButton, saveButton, cancelButton;
    /**
     * Mode name and NavigationMode value pairs, in the same order as modeNames, so a mode spinner
     * position indexes both.
     */
    public List<Pair2<String, Integer>> modeEntries;
    public String[] modeNames;
    /**
     * pointA is set by a map tap or a drag; pointB is set by a tap or drag, or is derived from
     * pointA and heading in heading mode.
     */
    public LatLng pointA, pointB;
    /**
     * Boundaries loaded once in onCreate; spinner position p maps to tracks.get(p - 1) because
     * position 0 is a blank entry.
     */
    public List<GpsFix> tracks;

    /**
     * Placed flags gate tapping, which places each point only once, and the checks in
     * saveReferenceLine; after that a point moves only by dragging.
     */
    public boolean pointAPlaced = false;
    public boolean pointBPlaced = false;
    public int navigationMode = 0;
    /**
     * True for the two A-plus modes, where B is computed from pointA and heading instead of being
     * tapped.
     */
    public boolean headingMode = false;
    /**
     * Heading in degrees, used to rotate the meter-plane x axis when deriving B; reset to 45 in
     * onCreate.
     */
    public Double heading = 45.0;
    public ReferenceLineEditorState editorState = ReferenceLineEditorState.CREATE_NEW_IN_PROCESS;

    public Marker draggedMarker;
    /**
     * Difference between the stored point and the position the map gives the marker when a drag
     * starts; it is added to every later drag position.
     */
    public LatLng offsetLatLng;
    public List<LatLng> polylinePoints;
    /**
     * The single red A–B line currently on the map; drawReferenceLine removes it before adding a
     * replacement.
     */
    public Polyline referenceLinePolyline;
    /**
     * Boundary chosen in the track spinner, or null for the blank first entry; it is drawn as a
     * polygon and its id is saved with the line.
     */
    public GpsFix selectedTrack = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_reference_line_creation);
        SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
        // mapView stays null until onMapReady runs, which is why showSelectedTrack returns early
        // without a map.
        mapFragment.getMapAsync(this);
        editorState = ReferenceLineEditorState.CREATE_NEW_IN_PROCESS;

        routeNameInput = (EditText) findViewById(R.id.input_field_route_name);
        Typeface paintFont = Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf");
        routeNameInput.setTypeface(paintFont);
        pointALabel = (TextView) findViewById(R.id.txt_point_a);
        pointBLabel = (TextView) findViewById(R.id.txt_point_b);
        headingInput = (EditText) findViewById(R.id.heading_textview);
        headingPanel = (LinearLayout) findViewById(R.id.heading_linearLayout);
        pointsPanel = (LinearLayout) findViewById(R.id.points_linearLayout);
        // The heading panel starts hidden because the first mode, AB straight, is a two-point
        // mode.
        headingPanel.setVisibility(View.GONE);
        TextView headingLabel = (TextView) findViewById(R.id.txt_heading);
        Typeface paintFont2 = Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf");
        headingLabel.setTypeface(paintFont2);
        heading = 45.0;

        initNavigationModes();

        CheckedArrayAdapter<String> modeAdapter =
                new CheckedArrayAdapter<String>(this,
                        R.layout.spinner_reference_line_mode_item,
                        modeNames);
        modeAdapter.highlightSelected = true;
        modeSpinner = (Spinner)findViewById(R.id.manual_reference_mode_spinner);
        modeSpinner.setAdapter(modeAdapter); // set the adapter to provide layout of rows and content
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions match modeEntries because initNavigationModes builds modeNames from
                // those entries in the same order.
                navigationMode = modeEntries.get(position).second;
                // Only the two A-plus modes switch to heading mode; the three AB modes take the
                // else branch and show the point panel again.
                if (navigationMode == NavigationMode.NAVIGATION_MODE_A_PLUS.getValue() || navigationMode == NavigationMode.NAVIGATION_MODE_A_PLUS_MULTI_SURROUNDING.getValue()) {
                    headingPanel.setVisibility(View.VISIBLE);
                    pointsPanel.setVisibility(View.GONE);
                    headingMode = true;
                    // With A already placed, B is either kept as the tapped point (and the heading
                    // read from it) or derived from the current heading.
                    if (pointAPlaced) {
                        Point2D O = new Point2D(0, 0);
                        Point2D E = new Point2D(1, 0);
                        Vector2D Ox = new Vector2D(O, E);

                        Location gpsPointA = new Location("");
                        gpsPointA.setLatitude(pointA.latitude);
                        gpsPointA.setLongitude(pointA.longitude);
                        Location gpsPointB = new Location("");

                        // The meter system needs an origin before converting; if none exists yet,
                        // point A becomes the origin.
                        if (MeterCoordinateSystemCalculator.getInstance().getOriginLocation() == null) {
                            MeterCoordinateSystemCalculator.getInstance().updateFromLocation(gpsPointA);
                        }

                        Point2D a = MeterCoordinateSystemCalculator.getInstance().locationToMeterPoint(pointA.latitude, pointA.longitude);
                        if (pointBPlaced) {
                            gpsPointB.setLatitude(pointB.latitude);
                            gpsPointB.setLongitude(pointB.longitude);
                            // bearingTo gives degrees east of true north in the range -180..180.
                            // Scaling by 1000 and rounding keeps three decimals, so -12.3456
                            // becomes -12346 / 1000 = -12.346, and adding 360 gives 347.654.
                            float bearingBetween = gpsPointA.bearingTo(gpsPointB);
                            bearingBetween = bearingBetween * 1000;
                            heading = Math.round(bearingBetween) / 1000.0;
                            if (heading < 0) {
                                heading += 360;
                            }
                        } else {
                            // Rotates the unit vector (1, 0) by the heading and scales it to 50
                            // meters, so a heading of 90 gives (0, 50). B is that offset from A;
                            // pointB is set but pointBPlaced stays false.
                            Vector2D Vb = Ox.transform(AffineTransform2D.createRotation(Math.toRadians(heading))).normalize().times(50);
                            Point2D B = a.translate(Vb.x(), Vb.y());
                            gpsPointB = MeterCoordinateSystemCalculator.getInstance().pointToLocation(B);
                            pointB = new LatLng(gpsPointB.getLatitude(), gpsPointB.getLongitude());
                        }
                    } else {
                        // Without an A there is nothing to derive B from, so the map and any
                        // earlier B are dropped. If B placement was pending, the editor returns to
                        // its start state and the A button is usable again.
                        mapView.clear();
                        pointBPlaced = false;
                        pointB = null;
                        draggedMarker = null;
                        addPointBButton.setEnabled(true);
                        addPointBButton.setAlpha(1);
                        if (editorState.equals(ReferenceLineEditorState.ADD_POINT_B_IN_PROCESS)) {
                            editorState = ReferenceLineEditorState.CREATE_NEW_IN_PROCESS;
                            addPointAButton.setEnabled(true);
                            addPointAButton.setAlpha(1);
                        }
                    }
                    // "#.#" shows one decimal, so 347.654 appears as "347.7". Once the watcher
                    // below is registered, this setText fires it, which re-parses heading to 347.7
                    // and recomputes B if A is placed.
                    DecimalFormat rounder = new DecimalFormat("#.#");
                    headingInput.setText(rounder.format(heading));
                    // The heading can only be edited once there is an A to measure it from.
                    if (pointAPlaced) {
                        headingInput.setEnabled(true);
                        headingInput.setAlpha(1);
                    } else {
                        headingInput.setEnabled(false);
                        headingInput.setAlpha(0.4f);
                    }
                } else {
                    headingPanel.setVisibility(View.GONE);
                    pointsPanel.setVisibility(View.VISIBLE);
                    headingMode = false;
                    // In point mode, a placed B shows its coordinates instead of its add button.
                    if (pointBPlaced) {
                        pointBLabel.setVisibility(View.VISIBLE);
                        addPointBButton.setVisibility(View.GONE);
                    } else {
                        pointBLabel.setVisibility(View.GONE);
                        addPointBButton.setVisibility(View.VISIBLE);
                    }
                }
                // Redraws without moving the camera, so a mode change keeps the current view.
                showSelectedTrack(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // NOP
            }
        });

        // Boundaries are read once while the database is open; later spinner choices use this
        // in-memory list.
        DatabaseHandler.getInstance(getBaseContext()).openDatabase();
        tracks = DatabaseHandler.getInstance(getBaseContext()).getBoundaries(true);
        DatabaseHandler.getInstance(getBaseContext()).releaseDatabase();
        referenceTrackSpinner = (Spinner)findViewById(R.id.manual_reference_track_spinner);
        List<String> spinnerContent = buildTrackNames();
        CheckedArrayAdapter<String> referenceTrackArrayAdapter =
                new CheckedArrayAdapter<String>(this,
                        R.layout.spinner_reference_line_mode_item,
                        spinnerContent.toArray(new String[spinnerContent.size()]));
        referenceTrackArrayAdapter.highlightSelected = true;
        referenceTrackSpinner.setAdapter(referenceTrackArrayAdapter); // set the adapter to provide layout of rows and content
        referenceTrackSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the blank entry added by buildTrackNames; position 3, for example,
                // selects tracks.get(2).
                if (position == 0)
                    selectedTrack = null;
                else
                    selectedTrack = tracks.get(position - 1);
                // Choosing a track also zooms the camera to it.
                showSelectedTrack(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        selectedTrack = null;

        addPointAButton = (Button) findViewById(R.id.btn_add_point_a);
        addPointAButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Arms the map-tap listener to place A and disables B until A exists, so only one
                // point is awaited at a time.
                editorState = ReferenceLineEditorState.ADD_POINT_A_IN_PROCESS;
                addPointAButton.setVisibility(View.GONE);

                addPointBButton.setEnabled(false);
                addPointBButton.setAlpha(0.4f);

                // The label shows a "get location" prompt until a tap replaces it with
                // coordinates.
                pointALabel.setVisibility(View.VISIBLE);
                pointALabel.setText(getResources().getString(R.string.get_location));
            }
        });

        addPointBButton = (Button) findViewById(R.id.btn_add_point_b);
        addPointBButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Mirrors the A button: arms placing B and disables A until B is tapped.
                editorState = ReferenceLineEditorState.ADD_POINT_B_IN_PROCESS;
                addPointBButton.setVisibility(View.GONE);

                addPointAButton.setEnabled(false);
                addPointAButton.setAlpha(0.4f);

                pointBLabel.setVisibility(View.VISIBLE);
                pointBLabel.setText(getResources().getString(R.string.get_location));
            }
        });

        headingInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // An empty field yields Integer.MIN_VALUE as a float. Going through
                    // Float.toString keeps the typed digits, so "45.1" becomes 45.1 rather than
                    // the widened float 45.09999847….
                    heading = Double.parseDouble(parseHeadingOrDefault(headingInput, Integer.MIN_VALUE).toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Every edit moves B along the new heading when A exists.
                if (pointAPlaced) {
                    computePointB();
                }
            }
        });

        saveButton = (Button)findViewById(R.id.btn_save_manual_reference_line);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen closes only on a successful save; on failure saveReferenceLine has
                // already shown an error dialog.
                if (saveReferenceLine()) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });

        cancelButton = (Button)findViewById(R.id.btn_cancel_manual_reference_line);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves without saving and reports cancellation to the caller.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Rebuilds the whole map overlay from the fields: clears it, redraws markers and the line,
     * then draws the selected boundary as a polygon and optionally zooms to it.
     */
    public void showSelectedTrack(boolean zoomToTrack) {
        if (mapView == null)
            return;
        // clear also removes the markers and polyline, so refreshMarkers must run after it to
        // restore them.
        mapView.clear();
        refreshMarkers();

        DatabaseHandler.getInstance(getBaseContext()).openDatabase();
        if (selectedTrack != null) {

            List<LatLng> polylinePoints = new ArrayList<LatLng>();
            // Converts each boundary Location into a LatLng for the polygon outline.
            for (int j = 0; j < selectedTrack.getLocations().size(); j++) {
                Location location = selectedTrack.getLocations().get(j);
                polylinePoints.add(new LatLng(location.getLatitude(), location.getLongitude()));
            }

            // An empty boundary adds no polygon.
            if (polylinePoints.size() > 0) {
                // create polygon from location-list
                PolygonOptions optLine = new PolygonOptions();
                // zIndex 0 keeps the polygon at the base of the overlay.
                optLine.zIndex(0f);
                optLine.addAll(polylinePoints);
                optLine.strokeWidth(3);
                optLine.strokeColor(getResources().getColor(R.color.manual_refline_track_stroke_color));
                optLine.fillColor(getResources().getColor(R.color.manual_refline_track_fill_color));

                mapView.addPolygon(optLine);
            }

            if (zoomToTrack)
                zoomToTrack(selectedTrack.getLocations());
        }
        DatabaseHandler.getInstance(getBaseContext()).releaseDatabase();
    }

    /**
     * In heading mode the B marker is not drawn, so only A can be dragged, but the A–B line is
     * still drawn.
     */
    public final void refreshMarkers() {
        redrawMarkerA();
        if (!headingMode)
            redrawMarkerB();
        drawReferenceLine();
    }

    /**
     * Draws the marker and refreshes its label only when the point exists.
     */
    public final void redrawMarkerA() {
        if (pointA != null) {
            addMarkerA(pointA);
            showCoordinates(pointA, pointALabel);
        }
    }

    public final void redrawMarkerB() {
        if (pointB != null) {
            addMarkerB(pointB);
            showCoordinates(pointB, pointBLabel);
        }
    }

    /**
     * Draws nothing until both ends exist.
     */
    public final void drawReferenceLine() {
        if (pointA != null && pointB != null) {
            polylinePoints = new ArrayList<>();
            polylinePoints.add(pointA);
            polylinePoints.add(pointB);

            // Removing the previous polyline keeps a single line on the map.
            if (referenceLinePolyline != null) {
                referenceLinePolyline.setVisible(false);
                referenceLinePolyline.remove();
            }

            PolylineOptions option = new PolylineOptions();
            option.addAll(polylinePoints);
            option.width(4f);
            option.color(Color.RED);
            referenceLinePolyline = mapView.addPolyline(option);
        }
    }

    /**
     * Returns true after inserting the line, or shows an error dialog and returns false. Point
     * mode needs both placed flags; heading mode needs A plus a heading from 0 to 360, inclusive
     * at both ends.
     */
    public final boolean saveReferenceLine() {
        int errorId = -1;
        // In heading mode pointBPlaced is not required, since B there is derived from A and the
        // heading.
        if (!pointAPlaced || (!headingMode && !pointBPlaced)) {
            errorId = R.string.error_no_points_are_set_yet;
        } else {
            // points ok

            ReferenceLineContainer referenceLine = new ReferenceLineContainer();
            referenceLine.setName(routeNameInput.getText().toString());
            referenceLine.setNavigationModeIndex(navigationMode);
            referenceLine.points = new ArrayList<>();

            // The selected boundary's id is stored as a one-element list.
            if (selectedTrack != null)
                referenceLine.setLineIds(new ArrayList<>(Arrays.asList(selectedTrack.getId())));

            ReferencePoint pA = new ReferencePoint();
            Location loc = new Location("");
            loc.setLatitude(pointA.latitude);
            loc.setLongitude(pointA.longitude);
            pA.location = loc;
            pA.type = NavigationPointType.NAVIGATION_REF_A_POINT;
            referenceLine.points.add(pA);

            ReferencePoint pB = new ReferencePoint();
            loc = new Location("");
            loc.setLatitude(pointB.latitude);
            loc.setLongitude(pointB.longitude);
            pB.location = loc;
            pB.type = NavigationPointType.NAVIGATION_REF_B_POINT;
            referenceLine.points.add(pB);

            // Point mode does not use the entered heading: heading is set to -1.0, and
            // calculateHeading is then called on the container.
            if (!headingMode) {
                heading = -1.0;
                referenceLine.setHeading(heading);
                referenceLine.calculateHeading();

                // The database is opened only around the insert and released right after.
                DatabaseHandler.getInstance(this).openDatabase();
                DatabaseHandler.getInstance(this).insertReferenceLineWithMode(
                        null,
                        referenceLine,
                        navigationMode,
                        System.currentTimeMillis());
                DatabaseHandler.getInstance(this).releaseDatabase();
                return true;
            } else {
                // heading mode
                if (headingInput.getText().toString().isEmpty())
                    errorId = R.string.enter_heading;
                else if (heading > 360.0 || heading < 0.0)
                    errorId = R.string.heading_out_of_range;
                else {

                    referenceLine.setHeading(heading);

                    DatabaseHandler.getInstance(this).openDatabase();
                    DatabaseHandler.getInstance(this).insertReferenceLineWithMode(
                            null,
                            referenceLine,
                            navigationMode,
                            System.currentTimeMillis());
                    DatabaseHandler.getInstance(this).releaseDatabase();
                    return true;
                }
            }
        }

        // Reached only from the branches above, each of which sets errorId, so -1 is never shown.
        showErrorDialog(errorId);
        return false;
    }

    public final void showErrorDialog(int errorId) {

        // A single OK button only dismisses the dialog.
        AlertDialogWrapper alertDialog = new AlertDialogWrapper(
                ManualReferenceLineCreationActivity.this,
                getResources().getString(errorId),
                getResources().getString(R.string.ok));
        alertDialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * The title "A" is what the drag listener uses to tell this marker from B.
     */
    public final void addMarkerA(LatLng point) {
        MarkerOptions options = new MarkerOptions();
        options.position(point);
        options.title("A");
        options.draggable(true);
        options.snippet("MARKER_POINT_A");
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_point_a));
        mapView.addMarker(options);
    }

    public final void addMarkerB(LatLng point) {
        MarkerOptions options = new MarkerOptions();
        options.position(point);
        options.title("B");
        options.draggable(true);
        options.snippet("MARKER_POINT_B");
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_point_b));
        mapView.addMarker(options);
    }

    /**
     * Lets a dragged marker keep its grab offset and keeps pointA, pointB and the red line in step
     * while it moves. Map scroll and zoom are off for the length of the drag.
     */
    public GoogleMap.OnMarkerDragListener markerDragListener = new GoogleMap.OnMarkerDragListener() {
        @Override
        public void onMarkerDragEnd(Marker marker) {
            // Applies the same offset as during the drag so the final spot matches the last drag
            // position.
            marker.setPosition(new LatLng(
                    marker.getPosition().latitude + offsetLatLng.latitude,
                    marker.getPosition().longitude + offsetLatLng.longitude));

            // In heading mode pointA was already updated in onMarkerDrag, so only the gestures are
            // restored here.
            if (!headingMode) {
                if (marker.getTitle().equals("A")) {
                    showCoordinates(marker.getPosition(), pointALabel);
                    pointA = marker.getPosition();
                } else if (marker.getTitle().equals("B")) {
                    showCoordinates(marker.getPosition(), pointBLabel);
                    pointB = marker.getPosition();
                }

                // connection line BEGIN
                if (referenceLinePolyline != null) {
                    polylinePoints = new ArrayList<>();
                    polylinePoints.add(pointA);
                    polylinePoints.add(pointB);
                    referenceLinePolyline.setPoints(polylinePoints);
                }
                // connection line END
            }

            // Releases the marker selected at drag start and gives back scroll and zoom gestures.
            Drawing.deselectMarker();
            mapView.getUiSettings().setScrollGesturesEnabled(true);
            mapView.getUiSettings().setZoomGesturesEnabled(true);
        }

        @Override
        public void onMarkerDragStart(Marker marker) {
            // Example: A stored at latitude 47.0 and the marker reported at 47.0003 gives an
            // offset of -0.0003, and the marker is put back on A.
            if (marker.getTitle().equals("A")) {
                offsetLatLng = new LatLng(
                        pointA.latitude - marker.getPosition().latitude,
                        pointA.longitude - marker.getPosition().longitude);

                if (referenceLinePolyline != null) {
                    polylinePoints = new ArrayList<>();
                    polylinePoints.add(pointA);
                    polylinePoints.add(pointB);
                    referenceLinePolyline.setPoints(polylinePoints);
                }

                marker.setPosition(pointA);
            }

            if (marker.getTitle().equals("B")) {
                offsetLatLng = new LatLng(
                        pointB.latitude - marker.getPosition().latitude,
                        pointB.longitude - marker.getPosition().longitude);

                if (referenceLinePolyline != null) {
                    polylinePoints = new ArrayList<>();
                    polylinePoints.add(pointA);
                    polylinePoints.add(pointB);
                    referenceLinePolyline.setPoints(polylinePoints);
                }

                marker.setPosition(pointB);
            }

            Drawing.selectMarker(marker);
            // Scroll and zoom are turned off while dragging so the map does not move under the
            // finger.
            mapView.getUiSettings().setScrollGesturesEnabled(false);
            mapView.getUiSettings().setZoomGesturesEnabled(false);
        }

        @Override
        public void onMarkerDrag(Marker marker) {
            // Each reported position is shifted by the start offset, so the marker follows the
            // finger without jumping.
            marker.setPosition(new LatLng(
                    marker.getPosition().latitude + offsetLatLng.latitude,
                    marker.getPosition().longitude + offsetLatLng.longitude));

            // Point mode: the dragged end is stored and the line's two vertices are updated in
            // place.
            if (!headingMode) {
                if (marker.getTitle().equals("A")) {
                    showCoordinates(marker.getPosition(), pointALabel);
                    pointA = marker.getPosition();
                } else if (marker.getTitle().equals("B")) {
                    showCoordinates(marker.getPosition(), pointBLabel);
                    pointB = marker.getPosition();
                }

                // connection line BEGIN
                if (referenceLinePolyline != null) {
                    polylinePoints = new ArrayList<>();
                    polylinePoints.add(pointA);
                    polylinePoints.add(pointB);
                    referenceLinePolyline.setPoints(polylinePoints);
                }
                // connection line END
            } else {
                if (headingMode) {
                    // Heading mode: moving A moves B with it, along the current heading and 50
                    // meters away, using the same rotation as computePointB.
                    if (marker.getTitle().equals("A")) {
                        showCoordinates(marker.getPosition(), pointALabel);
                        pointA = marker.getPosition();

                        Point2D O = new Point2D(0, 0);
                        Point2D E = new Point2D(1, 0);
                        Vector2D Ox = new Vector2D(O, E);

                        Location gpsPointA = new Location("");
                        gpsPointA.setLatitude(pointA.latitude);
                        gpsPointA.setLongitude(pointA.longitude);
                        Location gpsPointB = new Location("");

                        if (MeterCoordinateSystemCalculator.getInstance().getOriginLocation() == null) {
                            MeterCoordinateSystemCalculator.getInstance().updateFromLocation(gpsPointA);
                        }

                        Point2D a = MeterCoordinateSystemCalculator.getInstance().locationToMeterPoint(pointA.latitude, pointA.longitude);
                        Vector2D Vb = Ox.transform(AffineTransform2D.createRotation(Math.toRadians(heading))).normalize().times(50.0);
                        Point2D B = a.translate(Vb.x(), Vb.y());
                        gpsPointB = MeterCoordinateSystemCalculator.getInstance().pointToLocation(B);
                        pointB = new LatLng(gpsPointB.getLatitude(), gpsPointB.getLongitude());
                        showCoordinates(pointB, pointBLabel);
                        // The derived B counts as placed, and the A button is enabled again.
                        pointBPlaced = true;
                        addPointAButton.setEnabled(true);
                        addPointAButton.setAlpha(1);
                    }

                    // connection line BEGIN
                    if (referenceLinePolyline != null) {
                        polylinePoints = new ArrayList<>();
                        polylinePoints.add(pointA);
                        polylinePoints.add(pointB);
                        referenceLinePolyline.setPoints(polylinePoints);
                    }
                    // connection line END
                }
            }
        }
    };

    /**
     * Each coordinate is cut to at most its first nine characters, so 12.3456789012 is shown as
     * "12.345678" and a shorter text such as "47.0" is shown whole.
     */
    public final void showCoordinates(LatLng position, TextView coordinatesLabel) {
        String a = String.valueOf(position.latitude);
        String b = String.valueOf(position.longitude);
        coordinatesLabel.setText(a.substring(0, Math.min(9, a.length())) + ", " + b.substring(0, Math.min(9, b.length())));
    }

    /**
     * A tap places the point whose add button was pressed, once only; later changes come from
     * dragging.
     */
    public GoogleMap.OnMapClickListener mapClickListener = new GoogleMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            // Placing A re-enables the B button and the heading field, as B can now be placed or
            // derived.
            if (editorState == ReferenceLineEditorState.ADD_POINT_A_IN_PROCESS && !pointAPlaced) {
                addMarkerA(latLng);
                pointA = latLng;
                showCoordinates(pointA, pointALabel);
                pointAPlaced = true;
                addPointBButton.setEnabled(true);
                addPointBButton.setAlpha(1);

                if (!headingInput.isEnabled()) {
                    headingInput.setEnabled(true);
                    headingInput.setAlpha(1);
                }

                // In heading mode B comes from the heading; computePointB redraws everything, so
                // the line draw below is skipped.
                if (headingMode) {
                    computePointB();
                    return;
                }

                drawReferenceLine();
            } else if (editorState == ReferenceLineEditorState.ADD_POINT_B_IN_PROCESS && !pointBPlaced) {
                addMarkerB(latLng);
                pointB = latLng;
                showCoordinates(pointB, pointBLabel);
                pointBPlaced = true;
                addPointAButton.setEnabled(true);
                addPointAButton.setAlpha(1);
                drawReferenceLine();
            }
        }
    };

    /**
     * Requires pointA to be non-null. It derives B 50 meters from A by rotating (1, 0) by heading,
     * so 0 gives (50, 0) and 90 gives (0, 50). It then marks B placed and redraws the map without
     * moving the camera.
     */
    public final void computePointB() {
        // compute pointB based on heading if pointA is placed
        Point2D O = new Point2D(0, 0);
        Point2D E = new Point2D(1, 0);
        Vector2D Ox = new Vector2D(O, E);

        // The origin is set from A only when none exists; an existing origin is kept.
        if (MeterCoordinateSystemCalculator.getInstance().getOriginLocation() == null) {
            Location gpsPointA = new Location("");
            gpsPointA.setLatitude(pointA.latitude);
            gpsPointA.setLongitude(pointA.longitude);

            MeterCoordinateSystemCalculator.getInstance().updateFromLocation(gpsPointA);
        }

        Point2D a = MeterCoordinateSystemCalculator.getInstance().locationToMeterPoint(pointA.latitude, pointA.longitude);
        Vector2D Vb = Ox.transform(AffineTransform2D.createRotation(Math.toRadians(heading))).normalize().times(50);
        Point2D B = a.translate(Vb.x(), Vb.y());
        // Converting B twice gives the latitude and the longitude of the same point.
        double latitude = MeterCoordinateSystemCalculator.getInstance().pointToLocation(B).getLatitude();
        double longitude = MeterCoordinateSystemCalculator.getInstance().pointToLocation(B).getLongitude();
        pointB = new LatLng(latitude, longitude);
        pointBPlaced = true;
        showSelectedTrack(false);
    }

    @Override
    public void onMapReady(GoogleMap mapController) {
        mapView = mapController;
        // 4 is the value of GoogleMap.MAP_TYPE_HYBRID.
        mapView.setMapType(4);
        // Both listeners read and write the activity's point fields, so they take effect only from
        // this point on.
        mapView.setOnMarkerDragListener(markerDragListener);
        mapView.setOnMapClickListener(mapClickListener);

        Data.getInstance().setMap(mapView);
        // Moves the camera to a starting view, as the user has not chosen a track yet.
        moveCameraToLastLocation();
    }

    /**
     * Fits the camera to all track points, leaving space on the right side of the screen.
     */
    public final void zoomToTrack(List<Location> trackPoints) {
        LatLngBounds.Builder builder = LatLngBounds.builder();

        // LatLngBounds.Builder.build throws on an empty builder, so an empty track leaves the
        // camera where it is.
        if (trackPoints.size() > 0) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int displayWidth = displayMetrics.widthPixels;

            for(Location location : trackPoints)
                builder.include(new LatLng(location.getLatitude(), location.getLongitude()));

            try {
                Thread.sleep(100);  // UI thread sleeps for 100 ms
                // With a width of 1080 px the right padding is 360 px, so the bounds fit in the
                // left two thirds, with a further 150 px margin inside.
                mapView.setPadding(0, 0, displayWidth / 3, 0);
                mapView.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 150));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tries the last known device location first, then the first point of the first stored
     * reference line, and otherwise leaves the camera unchanged; both targets use zoom level 14.
     */
    public final void moveCameraToLastLocation() {

        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();

        // Either fine or coarse permission is enough to ask for the last known location.
        if ((PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION))
                || (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION))) {
            // getBestProvider with false may return a provider that is disabled, whose last
            // location can be null.
            Location location = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                LatLng lastLocation = new LatLng(latitude, longitude);
                mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(lastLocation, 14));
                FileLog.d(TAG, "Map animated to LocationManager's position.");
                return;
            }
        }

        // if LocationManager fails, use the first point of the first stored
        // reference line instead
        DatabaseHandler db = DatabaseHandler.getInstance(BaseApplication.getAppContext());
        db.openDatabase();
        List<ReferenceLineContainer> referenceLines = db.getAllReferenceLines();
        if (referenceLines != null && referenceLines.size() > 0) {
            List<ReferencePoint> referenceLinePoints = db.getReferenceLinePoints(referenceLines.get(0).getDatabaseId());
            if (referenceLinePoints.size() > 0) {
                Location point1 = referenceLinePoints.get(0).location;
                double latitude = point1.getLatitude();
                double longitude = point1.getLongitude();
                LatLng lastLocation = new LatLng(latitude, longitude);
                // The database is released on this early return as well as at the end.
                db.releaseDatabase();
                mapView.animateCamera(CameraUpdateFactory.newLatLngZoom(lastLocation, 14));
                FileLog.d(TAG, "Map animated to LocationManager's position.");
                return;
            }
        }
        db.releaseDatabase();

        FileLog.d(TAG, "Map kept untouched.");
    }

    /**
     * Five modes: three AB modes followed by the two A-plus (heading) modes; the spinner listener
     * relies on this fixed order.
     */
    public final void initNavigationModes() {
        // init navigation mode entries
        modeEntries = new ArrayList<>();
        modeEntries.add(new Pair2<String, Integer>(NavigationMode.getName(NavigationMode.NAVIGATION_MODE_AB_STRAIGHT, this),
                NavigationMode.NAVIGATION_MODE_AB_STRAIGHT.getValue()));
        modeEntries.add(new Pair2<String, Integer>(NavigationMode.getName(NavigationMode.NAVIGATION_MODE_AB_WITH_SURROUNDING, this),
                NavigationMode.NAVIGATION_MODE_AB_WITH_SURROUNDING.getValue()));
        modeEntries.add(new Pair2<String, Integer>(NavigationMode.getName(NavigationMode.NAVIGATION_MODE_AB_MULTI_SURROUNDING, this),
                NavigationMode.NAVIGATION_MODE_AB_MULTI_SURROUNDING.getValue()));
        modeEntries.add(new Pair2<String, Integer>(NavigationMode.getName(NavigationMode.NAVIGATION_MODE_A_PLUS, this),
                NavigationMode.NAVIGATION_MODE_A_PLUS.getValue()));
        modeEntries.add(new Pair2<String, Integer>(NavigationMode.getName(NavigationMode.NAVIGATION_MODE_A_PLUS_MULTI_SURROUNDING, this),
                NavigationMode.NAVIGATION_MODE_A_PLUS_MULTI_SURROUNDING.getValue()));

        // modeNames holds only the names, for the spinner adapter.
        ArrayList<String> modeNameList = new ArrayList<>();
        modeNameList.add(modeEntries.get(0).first);
        modeNameList.add(modeEntries.get(1).first);
        modeNameList.add(modeEntries.get(2).first);
        modeNameList.add(modeEntries.get(3).first);
        modeNameList.add(modeEntries.get(4).first);
        modeNames = new String[modeNameList.size()];
        modeNameList.toArray(modeNames);
    }

    /**
     * The blank first entry lets the user choose no track, and shifts every track one position
     * down.
     */
    public final List<String> buildTrackNames() {
        List<String> spinnerContent = new ArrayList<>();
        spinnerContent.add("");

        for (int i = 0; i < tracks.size(); i++) {
            spinnerContent.add(tracks.get(i).getTitle());
        }
        return spinnerContent;
    }

    /**
     * Returns defaultFloat for a null or empty field or for text that is not a number. Only the
     * first comma becomes a dot, so "12,5" gives 12.5, while "1,2,3" becomes "1.2,3", fails to
     * parse and returns the default.
     */
    public final Float parseHeadingOrDefault(EditText worksheetDateInputField, float defaultFloat) {

        Float result = defaultFloat;

        if (worksheetDateInputField.getText() != null && !worksheetDateInputField.getText().toString().isEmpty()) {
            try {
                String text = worksheetDateInputField.getText().toString();
                if (!text.isEmpty() && text.contains(",")) {
                    text = text.replaceFirst(",", ".");
                }
                result = Float.parseFloat(text);
            } catch (NumberFormatException e) {
                FileLog.e(TAG,"String-Double cast exception. String was: " + worksheetDateInputField.getText());
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Tracks which point a map tap will place: none, A, or B.
     */
    public enum ReferenceLineEditorState { CREATE_NEW_IN_PROCESS,
        ADD_POINT_A_IN_PROCESS,
        ADD_POINT_B_IN_PROCESS }
}
