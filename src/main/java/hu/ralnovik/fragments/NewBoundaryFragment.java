/*
 * Shows a boundary passed in as latitude and longitude arrays, builds three variants of it on a
 * Google map, lets the user pick one and broadcasts the choice. onCreateView inflates the layout,
 * and initViews reads the argument arrays. Each onResume calls initMap until the map arrives. The
 * map callback then derives the original path (shifted by the center offset and rotated), plus
 * inner and outer paths offset by half the vehicle width. It preselects the larger of inner and
 * outer and calls redrawMap. All steps share boundaryPaths, selectedIndex, boundingBox, area and
 * perimeter, which sendResult reads when the accept button is pressed.
 */
package hu.ralnovik.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

import hu.ralnovik.R;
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

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import unnamed.ParcelablePoint;

public class NewBoundaryFragment extends Fragment {

    /**
     * Inflated in onCreateView; initViews and the map callback find every child view through it,
     * so it must be set before either runs.
     */
    public View rootView;

    public EditText nameInput;
    public EditText commentInput;

    public TextView perimeterLabel, areaLabel;

    /**
     * Stays null until the getMapAsync callback fires. redrawMap does nothing while it is null,
     * and initMap only requests a map while it is null.
     */
    public GoogleMap map;

    public LinearLayout innerOptionLayout, originalOptionLayout, outerOptionLayout;
    public ImageView innerIcon, originalIcon, outerIcon;

    /**
     * Set by redrawMap from the selected path before unit conversion, as square meters times
     * 0.0001 and as meters; both stay 0 if no path was ever measured.
     */
    public double area = 0;
    public double perimeter = 0;

    /**
     * Read from the fragment arguments and indexed in parallel; the conversion loop takes its
     * length from the latitudes. Both stay null when there are no arguments.
     */
    public double[] boundaryLatitudes, boundaryLongitudes;

    /**
     * Collects every converted point of all three paths. boundingBox is rebuilt after each point,
     * so it is non-null as soon as one point has been included.
     */
    public LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    public LatLngBounds boundingBox;

    /**
     * These indices address boundaryPaths; selectedIndex starts on the original path until initMap
     * preselects inner or outer.
     */
    public int innerIndex = 1;
    public int originalIndex = 0;
    public int outerIndex = 2;
    public int selectedIndex = 0;

    /**
     * The three listeners differ only in which row gets the light green background and which icon
     * is highlighted. Each stores its index in selectedIndex and redraws. initMap also calls them
     * directly with a layout; the view argument is ignored.
     */
    public View.OnClickListener outerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            innerOptionLayout.setBackgroundColor(getResources().getColor(R.color.white));
            originalOptionLayout.setBackgroundColor(getResources().getColor(R.color.white));
            outerOptionLayout.setBackgroundColor(getResources().getColor(R.color.lightestGreen));

            innerIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_triangle_red));
            originalIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_triangle_black));
            outerIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_triangle_blue_highlighted));

            selectedIndex = outerIndex;
            redrawMap();


        }
    };

    public View.OnClickListener originalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            innerOptionLayout.setBackgroundColor(getResources().getColor(R.color.white));
            originalOptionLayout.setBackgroundColor(getResources().getColor(R.color.lightestGreen));
            outerOptionLayout.setBackgroundColor(getResources().getColor(R.color.white));

            innerIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_triangle_red));
            originalIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_triangle_green));
            outerIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_triangle_blue));

            selectedIndex = originalIndex;
            redrawMap();

        }
    };

    public View.OnClickListener innerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            innerOptionLayout.setBackgroundColor(getResources().getColor(R.color.lightestGreen));
            originalOptionLayout.setBackgroundColor(getResources().getColor(R.color.white));
            outerOptionLayout.setBackgroundColor(getResources().getColor(R.color.white));

            innerIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_triangle_red_highlighted));
            originalIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_triangle_black));
            outerIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_triangle_blue));

            selectedIndex = innerIndex;
            redrawMap();

        }
    };

    /**
     * Entries stay null until computed. setPathPoints leaves an entry untouched when it gets fewer
     * than three points, so every reader checks for null.
     */
    public List<LatLng>[] boundaryPaths = new List[3]; //index 0: original boundary, 1: inner boundary, 2: outer boundary

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Not attached to the container here, because the fragment manager adds the returned view
        // itself.
        rootView = inflater.inflate(R.layout.new_boundary_layout, container, false);

        // Accept hides the keyboard, broadcasts the selected boundary with allowToSave true, then
        // closes the screen through a back press.
        rootView.findViewById(R.id.acceptButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getCurrentFocus can be null when no view has focus; the catch lets the broadcast
                // still go out in that case.
                try{
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                } catch(Exception e){
                    e.printStackTrace();
                }

                sendResult(true);

                // Runs after sendResult, so the broadcast is sent while getActivity is still
                // available to it.
                getActivity().onBackPressed();

            }
        });

        // Must follow the inflate, since initViews looks up views through rootView.
        initViews();

        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Called on every resume, but initMap returns at once after the map is set, so the paths
        // are built only once.
        initMap();
    }

    /**
     * Converts meter-space points to LatLng through MeterCoordinateSystemCalculator, replaces
     * boundaryPaths[type] and widens the bounds. Null or fewer than three points changes nothing,
     * and that row stays hidden. Points whose conversion gives null are skipped, so the stored
     * path can still end up shorter than the input.
     */
    public final void setPathPoints(final int type, List<Point2D> points){

        if(points != null && points.size() >= 3) {

            boundaryPaths[type] = new ArrayList<>();

            for(Point2D p : points){

                Location location = MeterCoordinateSystemCalculator.getInstance().meterToLocation(new ParcelablePoint(p));

                if(location != null) {
                    boundaryPaths[type].add(new LatLng(location.getLatitude(), location.getLongitude()));
                    boundsBuilder.include(new LatLng(location.getLatitude(), location.getLongitude()));
                    // LatLngBounds.Builder.build throws when nothing was included, so the box is
                    // only built right after an include.
                    boundingBox = boundsBuilder.build();
                }

            }

            FileLog.i("NewBoundaryFragment", "Size: " + boundaryPaths[type].size() + ", type: " + type);

            // Row visibility must change on the UI thread. Called from onMapReady, this already
            // runs there and executes at once; the original row is never toggled here.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(type == innerIndex){
                        innerOptionLayout.setVisibility(View.VISIBLE);
                    }
                    if(type == outerIndex){
                        outerOptionLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

        }

    }

    /**
     * Applies the same asset font to labels and inputs, loading it separately for each view. It
     * then finds the option rows and icons, wires the icon clicks and reads the boundary arrays
     * from the arguments.
     */
    public final void initViews(){

        ((TextView)rootView.findViewById(R.id.titleLabel)).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        ((TextView)rootView.findViewById(R.id.nameLabel)).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        ((TextView)rootView.findViewById(R.id.commentLabel)).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        ((TextView)rootView.findViewById(R.id.areaTitle)).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        nameInput = (EditText)rootView.findViewById(R.id.nameTextBox);
        nameInput.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        commentInput = (EditText)rootView.findViewById(R.id.commentTextBox);
        commentInput.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        perimeterLabel = (TextView)rootView.findViewById(R.id.perimeterValue);
        perimeterLabel.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        areaLabel = (TextView)rootView.findViewById(R.id.areaValue);
        areaLabel.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        innerOptionLayout = (LinearLayout)rootView.findViewById(R.id.innerOptionLayout);
        originalOptionLayout = (LinearLayout)rootView.findViewById(R.id.originalOptionLayout);
        outerOptionLayout = (LinearLayout)rootView.findViewById(R.id.outerOptionLayout);

        // Inner and outer rows stay hidden until setPathPoints stores a path for them.
        innerOptionLayout.setVisibility(View.GONE);
        outerOptionLayout.setVisibility(View.GONE);

        innerIcon = (ImageView)rootView.findViewById(R.id.innerIcon);
        // Selection is bound to the icons, not to the whole rows.
        innerIcon.setOnClickListener(innerClickListener);
        originalIcon = (ImageView)rootView.findViewById(R.id.originalIcon);
        originalIcon.setOnClickListener(originalClickListener);
        outerIcon = (ImageView)rootView.findViewById(R.id.outerIcon);
        outerIcon.setOnClickListener(outerClickListener);

        // getArguments is null when the fragment was created without a bundle. The
        // NullPointerException is caught, the arrays stay null and initMap then skips path
        // building.
        Bundle arguments = getArguments();

        try{
            boundaryLatitudes = arguments.getDoubleArray("BOUNDARY_LATITUDE");
            boundaryLongitudes = arguments.getDoubleArray("BOUNDARY_LONGITUDE");
        } catch(NullPointerException npe){
            FileLog.e("NewBoundaryFragment", "NullPointerException, message: " + npe.getMessage());
        }

    }

    /**
     * Clears the map and draws the selected path in green with width 4. The other non-null paths
     * get an ivory fill and a black stroke of width 3. It then measures the selected path into
     * area, perimeter and the labels, and does nothing at all while map is null.
     */
    public final void redrawMap(){

        if(map != null) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        map.clear(); //Clear previous map content

                        if (boundaryPaths[selectedIndex] != null && boundaryPaths[selectedIndex].size() > 0 ) {
                            try {
                                PolygonOptions options = new PolygonOptions();
                                options.addAll(boundaryPaths[selectedIndex]);
                                options.strokeColor(getResources().getColor(R.color.light_green));
                                options.fillColor(getResources().getColor(R.color.lime_green));
                                options.strokeWidth(4);
                                map.addPolygon(options); //Polygon for Inner, Original and Outer boundary paths
                            } catch (IndexOutOfBoundsException e) {
                                FileLog.i("NewBoundaryFragment", "IndexOutOfBoundsException: " + e.getMessage());
                            }
                        }

                        // The for-each gives no index, so iterator is advanced both on skips and
                        // after drawing to stay equal to the array index. Example: with
                        // selectedIndex 2, paths 0 and 1 are drawn and 2 is skipped.
                        int iterator = 0;
                        for(List<LatLng> p : boundaryPaths){
                            if(p == null || iterator == selectedIndex){
                                iterator++;
                                continue;
                            }
                            try {
                                    PolygonOptions options = new PolygonOptions();
                                    options.addAll(p);
                                    options.strokeColor(Color.BLACK);
                                    options.fillColor(getResources().getColor(R.color.ivory2));
                                    options.strokeWidth(3);
                                    map.addPolygon(options); //Polygon for Inner, Original and Outer boundary paths
                            } catch (IndexOutOfBoundsException e) {
                                FileLog.i("NewBoundaryFragment", "IndexOutOfBoundsException: " + e.getMessage());
                            }
                            iterator++;
                        }


                        // Example: computeArea of 25,000 square meters gives 2.5 after the 0.0001
                        // factor. For a 100 m square stored as four corners, computeLength gives
                        // 300, and the closing edge adds 100, for 400.
                        double originalArea = 0.0;
                        double tempPerimeter = 0.0;

                        if (boundaryPaths[selectedIndex] != null && boundaryPaths[selectedIndex].size() > 0) {
                            originalArea = SphericalUtil.computeArea(boundaryPaths[selectedIndex]) * 0.0001;
                            // The edge from the last point back to the first closes the outline.
                            tempPerimeter = SphericalUtil.computeLength(boundaryPaths[selectedIndex])
                                    + SphericalUtil.computeDistanceBetween(boundaryPaths[selectedIndex].get(boundaryPaths[selectedIndex].size() - 1), boundaryPaths[selectedIndex].get(0));

                            // Stored before conversion, so the broadcast carries these raw values
                            // while the labels show the user's units.
                            area = originalArea;
                            perimeter = tempPerimeter;

                            originalArea = UnitHandlerSingleton.getInstance(getActivity().getBaseContext()).convertAreaToUnit(originalArea);
                            tempPerimeter = UnitHandlerSingleton.getInstance(getActivity().getBaseContext()).convertDistanceToUnit(tempPerimeter);

                            // String.format uses the default locale here, so the decimal separator
                            // follows the device language.
                            perimeterLabel.setText(String.format("%.3f", tempPerimeter) + " " + UnitHandlerSingleton.getInstance(getActivity().getBaseContext()).getDistanceUnit());
                            areaLabel.setText(String.format("%.3f", originalArea) + " " + UnitHandlerSingleton.getInstance(getActivity().getBaseContext()).getAreaUnit());
                        }


                    } catch (Exception e) {
                        // The outer catch keeps a failure in drawing or unit lookup from crashing
                        // the UI thread. The message can be null, hence the fallback to a stack
                        // trace.
                        if(e.getMessage() != null){
                            FileLog.e("NewBoundaryFragment", e.getMessage());
                        } else {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
    }

    /**
     * Sends the name, comment, last measured area and perimeter, and the selected path split into
     * parallel latitude and longitude arrays. The area and perimeter match the selected path only
     * after redrawMap has run for the current selection.
     */
    public final void sendResult(boolean allowToSave) {

        Intent intent = IntentFilters.NEW_BOUNDARY_INTENT.createIntent();
        intent.putExtra("BOUNDARY_ALLOW_TO_SAVE", allowToSave);
        intent.putExtra("BOUNDARY_NAME", nameInput.getText().toString());
        intent.putExtra("BOUNDARY_COMMENT", commentInput.getText().toString());
        intent.putExtra("BOUNDARY_AREA", area);
        intent.putExtra("BOUNDARY_PERIMETER", perimeter);

        // A missing path becomes empty arrays rather than null extras.
        List<LatLng> selectedPath = boundaryPaths[selectedIndex] != null ? boundaryPaths[selectedIndex] : new ArrayList<LatLng>();

        double[] tempLatitudes = new double[selectedPath.size()];
        double[] tempLongitudes = new double[selectedPath.size()];

        int iterator = 0;

        for(LatLng p : selectedPath){

            tempLatitudes[iterator] = p.latitude;
            tempLongitudes[iterator] = p.longitude;

            iterator++;

        }

        intent.putExtra("BOUNDARY_LATITUDE", tempLatitudes);
        intent.putExtra("BOUNDARY_LONGITUDE", tempLongitudes);

        // Local broadcast, so only receivers inside this app's process get the result.
        LocalBroadcastManager.getInstance(getActivity().getBaseContext()).sendBroadcast(intent);

    }

    /**
     * Finds the child SupportMapFragment and asks for the map asynchronously. The catch covers
     * lookup failures such as a missing map fragment, but not exceptions thrown later inside the
     * callback.
     */
    public final void initMap(){
        if(map == null){
            try{
                SupportMapFragment mapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.newBoundaryMap);
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map = googleMap;
                        if(map != null){
                            map.getUiSettings().setCompassEnabled(true);
                            map.getUiSettings().setMapToolbarEnabled(true);
                            map.getUiSettings().setZoomControlsEnabled(true);
                            map.getUiSettings().setIndoorLevelPickerEnabled(true);

                            // The map type button is shown only once a map exists to act on.
                            rootView.findViewById(R.id.map_type_button_layout).setVisibility(View.VISIBLE);
                            // The tag names the type the next click switches to. The first click
                            // sets GoogleMap type 2 (satellite) and selects the button, and the
                            // next sets type 1 (normal).
                            rootView.findViewById(R.id.map_type_button).setTag("MAP_TYPE_SATELLITE");
                            rootView.findViewById(R.id.map_type_button).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(v.getTag().equals("MAP_TYPE_NORMAL")){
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

                            // The first camera change after boundingBox exists fits the camera to
                            // all paths with 30 pixels of padding. The listener then removes
                            // itself so later user pans are not undone; until then it stays
                            // registered.
                            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                                @Override
                                public void onCameraChange(CameraPosition cp) {
                                    if(boundingBox != null) {
                                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(boundingBox, 30));
                                        map.setOnCameraChangeListener(null);
                                    }
                                }
                            });
                        }

                        // Paths are built only when both arrays are non-empty; otherwise the map
                        // is just redrawn.
                        if (boundaryLatitudes != null && boundaryLatitudes.length > 0 && boundaryLongitudes != null && boundaryLongitudes.length > 0) {

                            boundaryPaths[originalIndex] = new ArrayList<>();
                            List<Point2D> unreducedpolygon = new ArrayList<>();

                            for (int i = 0; i < boundaryLatitudes.length; i++) {
                                // Each recorded position is converted into the planar meter system
                                // used by the reducer and the clipper.
                                Point2D p = MeterCoordinateSystemCalculator.getInstance().locationToMeterPoint(boundaryLatitudes[i], boundaryLongitudes[i]);
                                FileLog.i("NewBoundaryFragment", "Point2D p: " + p.toString());
                                unreducedpolygon.add(p);
                            }

                            // Reduce the converted points with a tolerance of 0.25 and remove self-intersections.
                            List<Point2D> polygon = CurveReducer.removeSelfIntersections(CurveReducer.reduce(unreducedpolygon, 0.25));

                            //Algorithm to get the parallel polygons (boundary paths).
                            List<Point2D> intersectingLongB = polygon;

                            // Clockwise gives +1 and anything else gives -1. The factor flips the
                            // sign of both offsets below for counter-clockwise input.
                            boolean isClockwise = GeneralCalculations.getPolygonOrientation(intersectingLongB);

                            int orientation = (!isClockwise) ? -1 : 1;

                            // The vehicle width is split into two half-width offsets. The center
                            // offset moves the original path itself.
                            double vehicleWidth = UserSettingsSingleton.getInstance().getVehicleWidth();
                            double vehicleToCenter = UserSettingsSingleton.getInstance().getCenterOffset() * orientation;

                            // The original path shown to the user is this offset polygon, not the
                            // raw recorded outline.
                            intersectingLongB = PolygonAndCurveClipper.getParallelPolygon(polygon, vehicleToCenter, false, 0.0);

                            // The path is rotated by half its length. Example: with 7 points the
                            // new order is indices 3, 4, 5, 6, 0, 1, 2.
                            List<Point2D> temp2DList = new ArrayList<>();

                            // Start the path from the middle point of the parallel polygon
                            for(int i = intersectingLongB.size() / 2 ; i < intersectingLongB.size() ; i++){
                                temp2DList.add(intersectingLongB.get(i));
                            }
                            for(int i = 0 ; i < intersectingLongB.size() / 2 ; i++){
                                temp2DList.add(intersectingLongB.get(i));
                            }

                            // Self-intersections are removed again after the rotation, before
                            // conversion back to map coordinates.
                            intersectingLongB = CurveReducer.removeSelfIntersections(temp2DList);

                            // These points become the original path and also widen the bounds used
                            // for the first camera fit.
                            for (Point2D p : intersectingLongB) {
                                Location location = MeterCoordinateSystemCalculator.getInstance().pointToLocation(p);
                                boundaryPaths[originalIndex].add(new LatLng(location.getLatitude(), location.getLongitude()));
                                boundsBuilder.include(new LatLng(location.getLatitude(), location.getLongitude()));
                                boundingBox = boundsBuilder.build();
                            }

                            // Inner and outer are offset by minus and plus half the width.
                            // Example: a 6 m width on a clockwise outline gives -3 and +3; on a
                            // counter-clockwise one, +3 and -3.
                            List<Point2D> insidePolygon = PolygonAndCurveClipper.getParallelPolygon(intersectingLongB, -0.5 * (vehicleWidth * orientation), true, 0.25);
                            List<Point2D> outsidePolygon = PolygonAndCurveClipper.getParallelPolygon(intersectingLongB, 0.5 * (vehicleWidth * orientation), true, 0.25);

                            // Either call may leave its entry null when the clipper returns fewer
                            // than three points.
                            setPathPoints(innerIndex, insidePolygon);
                            setPathPoints(outerIndex, outsidePolygon);

                            double innerArea = 0;
                            double outerArea = 0;

                            // Whichever of inner and outer encloses more area is preselected, and
                            // a missing path counts as 0. Example: inner 2.1 and outer 2.6 selects
                            // outer; if both are missing, outer is selected too.
                            if(boundaryPaths[outerIndex] != null){
                                outerArea = SphericalUtil.computeArea(boundaryPaths[outerIndex]) * 0.0001;
                            }

                            if(boundaryPaths[innerIndex] != null){
                                innerArea = SphericalUtil.computeArea(boundaryPaths[innerIndex]) * 0.0001;
                            }

                            if(outerArea < innerArea){
                                innerClickListener.onClick(innerOptionLayout);
                            } else {
                                outerClickListener.onClick(outerOptionLayout);
                            }
                        }
                        // Also runs when no arguments arrived, so the map is cleared and only
                        // existing paths are drawn.
                        redrawMap();
                    }
                });
            }catch(Exception e){
                FileLog.e("NewBoundaryFragment", e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
