/*
 * Lets the user review a boundary passed in as latitude and longitude arrays, pick one of three
 * variants of it on a map, and send the choice back. onCreate wires the views and reads the
 * arrays. onResume calls initMap, whose asynchronous map callback cleans the outline in a
 * meter-based plane, derives two parallel copies offset by half the vehicle width, and stores all
 * three in pathsByType through addPathPoints. redrawPaths draws the variant at selectedTypeIndex
 * filled and the others outlined, and recomputes its area and perimeter; the selector icons change
 * selectedTypeIndex and redraw. Save and cancel both broadcast the current selection through
 * finishWithResult before finishing, and differ only in the allow flag.
 */
package hu.ralnovik.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

import hu.ralnovik.R;
import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.coordinategenerator.MeterCoordinateSystemCalculator;
import hu.ralnovik.coordinatesystem.GeneralCalculations;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.navigation.CurveReducer;
import hu.ralnovik.navigation.PolygonAndCurveClipper;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.unithandler.UnitHandlerSingleton;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.ArrayList;
import java.util.List;

import math.geom2d.Point2D;

import unnamed.ParcelablePoint;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.PolygonOptions;

/**
 * The map, bounds, path slots and computed figures are plain fields shared between the view
 * listeners, the map callback and the runnables posted with runOnUiThread.
 */
public class NewBoundaryActivity extends AppCompatActivity {

    private static final String TAG = "NewBoundaryActivity";
    
    /**
     * Stays null until the getMapAsync callback runs; redrawPaths does nothing while it is null,
     * and initMap only requests a map while it is null.
     */
    public GoogleMap map;

    /**
     * boundsBuilder collects every point of every stored path, so bounds, rebuilt after each added
     * point, covers all variants together; bounds stays null until the first point is added, and
     * the camera listener waits until it is set.
     */
    public LatLngBounds bounds;
    public LatLngBounds.Builder boundsBuilder;

    public EditText nameInput;
    public EditText commentInput;
    public TextView perimeterView;
    public TextView areaView;

    public LinearLayout firstTypeLayout;
    public LinearLayout mainTypeLayout;
    public LinearLayout rightTypeLayout;

    public ImageView firstTypeIcon;
    public ImageView mainTypeIcon;
    public ImageView rightTypeIcon;

    /**
     * Slot numbers in pathsByType: the main outline goes in 0, the left offset in 1 and the right
     * offset in 2; firstTypeLayout and firstTypeIcon belong to the left slot.
     */
    public int leftTypeIndex = 1;
    public int mainTypeIndex = 0;
    public int rightTypeIndex = 2;

    /**
     * Index of the variant that is drawn filled, measured and returned on save; it starts on the
     * main outline.
     */
    public int selectedTypeIndex = 0;

    /**
     * Area in hectares and perimeter in meters of the selected variant, as last computed by
     * redrawPaths; both remain 0 if nothing has been drawn, and finishWithResult sends whatever
     * values are current.
     */
    public double area = 0;
    public double perimeter = 0;

    /**
     * Input boundary read from the intent extras in onCreate and used in the map callback; null
     * when the extras are missing.
     */
    public double[] latitudes;
    public double[] longitudes;

    /**
     * One polygon per type index; a null slot means that variant was never produced, for example
     * when an offset had fewer than three points.
     */
    public List<LatLng>[] pathsByType = new List[3];

    public NewBoundaryActivity() {
        boundsBuilder = new LatLngBounds.Builder();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_boundary_activity);
        BaseApplication app = (BaseApplication) getApplication();

        ((TextView) findViewById(R.id.pathnameTextView)).setTypeface(Typeface.createFromAsset(getAssets(),"fonts/TrebuchetMS/trebuc.ttf"));
        ((TextView) findViewById(R.id.rightNewPanelTitle)).setTypeface(Typeface.createFromAsset(getAssets(),"fonts/TrebuchetMS/trebuc.ttf"));
        ((TextView) findViewById(R.id.rightNewPanelNameTextView)).setTypeface(Typeface.createFromAsset(getAssets(),"fonts/TrebuchetMS/trebuc.ttf"));
        ((TextView) findViewById(R.id.rightNewPanelCommentTextView)).setTypeface(Typeface.createFromAsset(getAssets(),"fonts/TrebuchetMS/trebuc.ttf"));

        nameInput = (EditText) findViewById(R.id.rightNewPanelNameEditText);
        nameInput.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/TrebuchetMS/trebuc.ttf"));

        commentInput = (EditText) findViewById(R.id.rightNewPanelCommentEditText);
        commentInput.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/TrebuchetMS/trebuc.ttf"));

        perimeterView = (TextView) findViewById(R.id.rightNewPanelPerimeterTextView);
        perimeterView.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/TrebuchetMS/trebuc.ttf"));

        areaView = (TextView) findViewById(R.id.rightNewPanelAreaTextView);
        areaView.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/TrebuchetMS/trebuc.ttf"));

        ((Button) findViewById(R.id.rightNewPanelSaveButton)).setTypeface(Typeface.createFromAsset(getAssets(),"fonts/TrebuchetMS/trebuc.ttf"));
        ((Button) findViewById(R.id.rightNewPanelSaveButton)).setOnClickListener(saveListener);

        ((Button) findViewById(R.id.rightNewPanelCancelButton)).setTypeface(Typeface.createFromAsset(getAssets(),"fonts/TrebuchetMS/trebuc.ttf"));
        ((Button) findViewById(R.id.rightNewPanelCancelButton)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel still broadcasts the current name, figures and path, but with the allow
                // flag set to false.
                finishWithResult(false);
                finish();
            }
        });

        firstTypeLayout = (LinearLayout) findViewById(R.id.boundaryTypeSelector1);
        mainTypeLayout = (LinearLayout) findViewById(R.id.boundaryTypeSelector2);
        rightTypeLayout = (LinearLayout) findViewById(R.id.boundaryTypeSelector3);
        // The left and right selectors stay hidden until addPathPoints stores a polygon for their
        // slot.
        firstTypeLayout.setVisibility(View.GONE);
        rightTypeLayout.setVisibility(View.GONE);

        firstTypeIcon = (ImageView) findViewById(R.id.boundaryTypeSelectorImage1);
        firstTypeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each icon listener highlights its own layout, resets the other two, then
                // switches selectedTypeIndex and redraws, which also recomputes the area and
                // perimeter shown in the panel.
                firstTypeLayout.setBackgroundColor(getResources().getColor(R.color.GreenColor));
                mainTypeLayout.setBackgroundColor(getResources().getColor(R.color.GrayColor));
                rightTypeLayout.setBackgroundColor(getResources().getColor(R.color.GrayColor));

                firstTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable.workline_left_selected));
                mainTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable.workline));
                rightTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable.workline_right));

                selectedTypeIndex = leftTypeIndex;
                redrawPaths();
            }
        });

        mainTypeIcon = (ImageView) findViewById(R.id.boundaryTypeSelectorImage2);
        mainTypeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstTypeLayout.setBackgroundColor(getResources().getColor(R.color.GrayColor));
                mainTypeLayout.setBackgroundColor(getResources().getColor(R.color.GreenColor));
                rightTypeLayout.setBackgroundColor(getResources().getColor(R.color.GrayColor));

                firstTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable.workline_left));
                mainTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable.workline_selected));
                rightTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable.workline_right));

                selectedTypeIndex = mainTypeIndex;
                redrawPaths();
            }
        });

        rightTypeIcon = (ImageView) findViewById(R.id.boundaryTypeSelectorImage3);
        rightTypeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstTypeLayout.setBackgroundColor(getResources().getColor(R.color.GrayColor));
                mainTypeLayout.setBackgroundColor(getResources().getColor(R.color.GrayColor));
                rightTypeLayout.setBackgroundColor(getResources().getColor(R.color.GreenColor));

                firstTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable.workline_left));
                mainTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable.workline));
                rightTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable.workline_right_selected));

                selectedTypeIndex = rightTypeIndex;
                redrawPaths();
            }
        });

        // getDoubleArray yields null for a missing key; the catch only covers an intent with no
        // extras at all, which leaves both arrays null so the map callback skips path building.
        Bundle localBundle = getIntent().getExtras();
        try {
            latitudes = localBundle.getDoubleArray("BOUNDARY_LATITUDE");
            longitudes = localBundle.getDoubleArray("BOUNDARY_LONGITUDE");
        } catch (NullPointerException e) {
            // Nothing to do
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but initMap requests the map only while map is still null.
        initMap();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Converts meter-plane points to LatLng, stores them in the given slot and adds each to the
     * shared bounds. Lists with fewer than three points are ignored, so the slot keeps its
     * previous content and its selector stays hidden; points the calculator returns as null are
     * skipped.
     */
    public final void addPathPoints(final int typeIndex, List<Point2D> pathPoint) {
        if (pathPoint == null || pathPoint.size() < 3)
            return;

        // Replaces any earlier path in this slot rather than appending to it.
        pathsByType[typeIndex] = new ArrayList<>();

        for (Point2D p : pathPoint) {
            Location latLng = MeterCoordinateSystemCalculator.getInstance().meterToLocation(new ParcelablePoint(p));
            if (latLng != null) {
                pathsByType[typeIndex].add(new LatLng(latLng.getLatitude(), latLng.getLongitude()));
                boundsBuilder.include(new LatLng(latLng.getLatitude(), latLng.getLongitude()));
                bounds = boundsBuilder.build();
            }
        }
        FileLog.i(TAG, "Size: " + pathsByType[typeIndex].size() + ", type: " + typeIndex);

        // Selector visibility is a view change, so it is posted to the UI thread; the main slot
        // has no selector to reveal.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (typeIndex == leftTypeIndex)
                    firstTypeLayout.setVisibility(View.VISIBLE);
                if (typeIndex == rightTypeIndex)
                    rightTypeLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Does nothing before the map is ready; the map callback calls it once the paths are built.
     */
    public final void redrawPaths() {
        if (map == null)
            return;

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Clearing first makes each redraw replace all polygons instead of stacking
                    // new ones on the old.
                    map.clear();

                    int count = 0;

                    // The selected variant is drawn first, with a white fill and a thicker stroke.
                    if (pathsByType[selectedTypeIndex] != null && pathsByType[selectedTypeIndex].size() > 0) {
                        try {
                            GoogleMap selectedMap = map;
                            PolygonOptions selectedOptions = new PolygonOptions();
                            selectedOptions.addAll(pathsByType[selectedTypeIndex]);
                            selectedOptions.fillColor(getResources().getColor(R.color.WhiteColor));
                            selectedOptions.strokeColor(getResources().getColor(R.color.ProgressCompletedColor));
                            selectedOptions.strokeWidth(4f);
                            selectedMap.addPolygon(selectedOptions);
                        } catch (IndexOutOfBoundsException e) {
                            FileLog.i(TAG, "IndexOutOfBoundsException: " + e.getMessage());
                        }
                    }

                    // count follows the slot index of path, so the selected slot, already drawn,
                    // is skipped; the others get a transparent fill and a thinner stroke.
                    for (List<LatLng> path : pathsByType) {
                        if (path != null && count != selectedTypeIndex) {
                            try {
                                GoogleMap otherMap = map;
                                PolygonOptions otherOptions = new PolygonOptions();
                                otherOptions.addAll(path);
                                otherOptions.fillColor(Color.TRANSPARENT);
                                otherOptions.strokeColor(getResources().getColor(R.color.ProgressUncompletedColorTransparent));
                                otherOptions.strokeWidth(3f);
                                otherMap.addPolygon(otherOptions);
                            } catch (IndexOutOfBoundsException e) {
                                FileLog.i(TAG, "IndexOutOfBoundsException: " + e.getMessage());
                            }
                        }
                        count++;
                    }

                    // For a 100 m by 100 m square stored as four corners, computeArea gives 10000
                    // square meters, so area is 1.0 hectare; computeLength sums three sides to 300
                    // m and the closing edge adds 100 m, giving a perimeter of 400 m.
                    if (pathsByType[selectedTypeIndex] != null && pathsByType[selectedTypeIndex].size() > 0) {
                        // square meters to hectares
                        area = SphericalUtil.computeArea(pathsByType[selectedTypeIndex]) * 0.0001;
                        // computeLength only adds up the distances between consecutive points. The
                        // edge from the last point back to the first is added separately, and is
                        // zero if the path repeats its first point at the end.
                        List<LatLng> selectedPath = pathsByType[selectedTypeIndex];
                        perimeter = SphericalUtil.computeLength(selectedPath)
                                + SphericalUtil.computeDistanceBetween(selectedPath.get(selectedPath.size() - 1), selectedPath.get(0));

                        // The fields keep hectares and meters; only the displayed text is
                        // converted to the user's units and formatted with three decimals.
                        double areaInUnit = UnitHandlerSingleton.getInstance(getBaseContext()).convertAreaToUnit(area);
                        double perimeterInUnit = UnitHandlerSingleton.getInstance(getBaseContext()).convertDistanceToUnit(perimeter);

                        perimeterView.setText(String.format("%.3f", perimeterInUnit) + " " + UnitHandlerSingleton.getInstance(getBaseContext()).getDistanceUnit());
                        areaView.setText(String.format("%.3f", areaInUnit) + " " + UnitHandlerSingleton.getInstance(getBaseContext()).getAreaUnit());
                    }

                } catch (Exception e) {
                    // Any failure while drawing or measuring is logged and swallowed, so a failed
                    // redraw leaves the map and the panel in whatever state they had reached.
                    if (e.getMessage() != null)
                        FileLog.e(TAG, e.getMessage());
                    else
                        e.printStackTrace();
                }
            }
        });
    }

    /**
     * Save sends the result with the allow flag set to true, then closes the activity.
     */
    public View.OnClickListener saveListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finishWithResult(true);
            finish();
        }
    };

    /**
     * Builds the result intent from the panel text, the last computed area and perimeter and the
     * selected variant's points, and sends it as a local broadcast rather than as an activity
     * result.
     */
    public final void finishWithResult(boolean isSelected){
        Intent updateActivityIntent = IntentFilters.NEW_BOUNDARY_INTENT.createIntent();

        updateActivityIntent.putExtra("BOUNDARY_ALLOW_TO_SAVE", isSelected);
        updateActivityIntent.putExtra("BOUNDARY_NAME", nameInput.getText().toString());
        updateActivityIntent.putExtra("BOUNDARY_COMMENT", commentInput.getText().toString());
        updateActivityIntent.putExtra("BOUNDARY_AREA", area);
        updateActivityIntent.putExtra("BOUNDARY_PERIMETER", perimeter);

        // A missing selected path is sent as two empty arrays rather than null. The local arrays
        // shadow the input fields, which are left unchanged.
        List<LatLng> selectedPath = pathsByType[selectedTypeIndex] != null ? pathsByType[selectedTypeIndex] : new ArrayList<LatLng>();
        double[] latitudes = new double[selectedPath.size()];
        double[] longitudes = new double[selectedPath.size()];

        int index = 0;
        for (LatLng pathPoint: selectedPath) {
            latitudes[index] = pathPoint.latitude;
            longitudes[index] = pathPoint.longitude;
            index++;
        }

        updateActivityIntent.putExtra("BOUNDARY_LATITUDE", latitudes);
        updateActivityIntent.putExtra("BOUNDARY_LONGITUDE", longitudes);

        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(updateActivityIntent);
    }

    public final void initMap() {
        if (map == null) {
            try {
                ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.boundaryMap)).getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap m) {
                        map = m;
                        if (map != null) {
                            map.getUiSettings().setCompassEnabled(true);
                            map.getUiSettings().setMyLocationButtonEnabled(true);
                            map.getUiSettings().setZoomControlsEnabled(true);
                            map.getUiSettings().setZoomGesturesEnabled(true);

                            ((RelativeLayout) findViewById(R.id.mapTypeButtonContainer)).setVisibility(View.VISIBLE);
                            ((Button) findViewById(R.id.mapTypeButton)).setTag("MAP_TYPE_SATELLITE");
                            ((Button) findViewById(R.id.mapTypeButton)).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The button tag holds the type the next click switches to. It
                                    // starts as satellite, so the first click sets map type 2
                                    // (satellite), marks the button selected and stores normal for
                                    // the next click, which sets type 1.
                                    if (v.getTag().equals("MAP_TYPE_NORMAL")) {
                                        map.setMapType(1);
                                        v.setTag("MAP_TYPE_SATELLITE");
                                        v.setSelected(false);
                                    } else {
                                        map.setMapType(2);
                                        v.setTag("MAP_TYPE_NORMAL");
                                        v.setSelected(true);
                                    }
                                }
                            });

                            // Waits for the first camera change after bounds exist and fits the
                            // view to all paths with 30 pixels of padding. It then removes itself
                            // so later panning and zooming are left alone; while bounds is null it
                            // keeps waiting.
                            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                                @Override
                                public void onCameraChange(CameraPosition c) {
                                    if (bounds != null) {
                                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 30));
                                        map.setOnCameraChangeListener(null);
                                    }
                                }
                            });
                        }

                        // Path building runs only when both input arrays are non-empty; otherwise
                        // redrawPaths below still clears the map.
                        if (latitudes != null && latitudes.length > 0 && longitudes != null && longitudes.length > 0) {
                            pathsByType[mainTypeIndex] = new ArrayList<>();

                            List<Point2D> pathPoints = new ArrayList<>();
                            for (int i=0; i < latitudes.length; i++) {
                                // Points are projected into the meter plane so that
                                // self-intersections can be removed and offsets computed in
                                // meters.
                                Point2D p = MeterCoordinateSystemCalculator.getInstance().locationToMeterPoint(latitudes[i], longitudes[i]);
                                FileLog.i(TAG, "Point2D p: " + p.toString());
                                pathPoints.add(p);
                            }
                            pathPoints = CurveReducer.removeSelfIntersections(pathPoints);

                            List<Point2D> tmpPathPoints = new ArrayList<>();

                            // start the curve from its middle point, then clean it again
                            for (int index = pathPoints.size() / 2; index < pathPoints.size(); index++)
                                tmpPathPoints.add(pathPoints.get(index));
                            // For five points the two loops give indices 2, 3, 4 and then 0, 1, so
                            // every point is kept once and only the starting point moves.
                            for (int index = 0; index < pathPoints.size() / 2; index++)
                                tmpPathPoints.add(pathPoints.get(index));

                            pathPoints = CurveReducer.removeSelfIntersections(tmpPathPoints);

                            // The cleaned points are converted back to LatLng to form the main
                            // outline and are added to the shared bounds.
                            for (Point2D p : pathPoints) {
                                Location latLng = MeterCoordinateSystemCalculator.getInstance().pointToLocation(p);
                                pathsByType[mainTypeIndex].add(new LatLng(latLng.getLatitude(), latLng.getLongitude()));
                                boundsBuilder.include(new LatLng(latLng.getLatitude(), latLng.getLongitude()));
                                bounds = boundsBuilder.build();
                            }

                            // The outline is offset by half the vehicle width to each side; with a
                            // width of 3 the offsets are 1.5 and -1.5.
                            final List<Point2D> boundsRight = PolygonAndCurveClipper.getParallelPolygon(pathPoints, UserSettingsSingleton.getInstance().getVehicleWidth()/2.0, true, 0.15);
                            final List<Point2D> boundsLeft = PolygonAndCurveClipper.getParallelPolygon(pathPoints, -UserSettingsSingleton.getInstance().getVehicleWidth()/2.0, true, 0.15);

                            // Which offset counts as left depends on getCurveSignedDistance for
                            // its first point. A result of 1 puts the positive offset in the left
                            // slot and the negative one in the right, and any other result swaps
                            // them. Both go through addPathPoints, so an offset with fewer than
                            // three points is dropped.
                            if (GeneralCalculations.getCurveSignedDistance(boundsRight.get(0), pathPoints) == 1) {
                                addPathPoints(leftTypeIndex, boundsRight);
                                addPathPoints(rightTypeIndex, boundsLeft);
                            } else {
                                addPathPoints(rightTypeIndex, boundsRight);
                                addPathPoints(leftTypeIndex, boundsLeft);
                            }
                        }

                        // Redraws even when no input path was given, which leaves a cleared map.
                        redrawPaths();
                    }
                });

            } catch (Exception e) {
                // This catch covers only locating the fragment and registering the callback, such
                // as a missing map fragment; exceptions thrown inside onMapReady are not caught
                // here.
                FileLog.e(TAG, e.getMessage());
            }
        }
    }
}
