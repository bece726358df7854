/*
 * Screen for outlining an obstacle by typing latitude and longitude pairs one at a time, then
 * picking a site and a type, entering a size and saving. Site boundaries are loaded from the
 * database in onCreate. Choosing a site in the spinner sets selectedSite and draws that boundary
 * once the asynchronously loaded map is ready. The static coordinates list is the shared state:
 * the coordinate dialog adds or replaces entries and mirrors them into shape, and the recycler
 * adapter shows one row per entry plus an add-button row. The save handler validates input,
 * converts the size to base units and passes the coordinates to an asynchronous insert task, then
 * finishes with RESULT_OK.
 */
package hu.ralnovik.obstacle;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import hu.ralnovik.R;
import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.coordinategenerator.MeterCoordinateSystemCalculator;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.database.ObstacleItem;
import hu.ralnovik.map.polygon.Data;
import hu.ralnovik.map.polygon.Shape;
import hu.ralnovik.navigation.PolygonAndCurveClipper;
import hu.ralnovik.unithandler.UnitHandlerSingleton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import unnamed.AlertDialogWrapper;
import unnamed.CheckedArrayAdapter;
import unnamed.CustomDialog;
import unnamed.GpsFix;
import unnamed.InsertObstacleTask;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.OnMapReadyCallback;


/**
 * Serves as its own map callback: onMapReady stores the map, and onMapClick is registered as the
 * click listener but has an empty body.
 */
public class ManualObstacleCreationByCoordinatesActivity extends FragmentActivity implements GoogleMap.OnMapClickListener, OnMapReadyCallback
{
    /**
     * Null until onMapReady runs; redrawPolygon checks for this before drawing.
     */
    public GoogleMap map;

    /**
     * -1 means no site has been chosen yet; the save handler rejects any index outside the bounds
     * of sites.
     */
    public int selectedSiteIndex = -1;

    /**
     * Map-side copy of coordinates: point i of shape belongs to coordinates entry i, which is why
     * the edit and delete handlers pass the same index to both.
     */
    public Shape shape;

    /**
     * Holds the text of the last validation error and is set just before showErrorDialog is
     * called.
     */
    public String errorMessage = "";

    /**
     * This list contains the coordinates manually given in coordinate
     * manual mode.
     */
    public static ArrayList<Location> coordinates;


    /**
     * The adapter reads the static coordinates list directly on every bind, so any change to that
     * list must be followed by notifyDataSetChanged.
     */
    public RecyclerView coordinateList;
    public CoordinateAdapter coordinateAdapter;
    public EditText nameEditText;
    public EditText sizeEditText;
    public Spinner typeSpinner;
    public Spinner siteSpinner;
    public Button saveButton;
    public Button cancelButton;
    public TableRow customTypeRow;
    public EditText customTypeEditText;
    public TextView unitLabel;

    /**
     * Set by typeSelectListener to the spinner position; the save handler reads the spinner
     * position itself rather than this field.
     */
    public int selectedTypeIndex;

    /**
     * The currently selected site, drawn on the map.
     */
    public GpsFix selectedSite;

    /**
     * Boundaries loaded in onCreate. Its order matches the site spinner rows, because getSiteNames
     * builds the names by walking this list in order.
     */
    public List<GpsFix> sites;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_obstacle_creation_by_coordinates);

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

        DatabaseHandler db = DatabaseHandler.getInstance(BaseApplication.getAppContext());
        // The database is opened only for the getBoundaries call and released right after it.
        db.openDatabase();
        sites = db.getBoundaries(true);
        db.releaseDatabase();

        shape = new Shape();

        // Reset on every creation because the field is static and would otherwise keep points from
        // an earlier instance of this screen.
        coordinates = new ArrayList<>();


        customTypeRow = findViewById(R.id.customTypeRow);
        // Hidden until the last entry of the type spinner, the custom type, is selected.
        customTypeRow.setVisibility(View.GONE);

        coordinateAdapter = new CoordinateAdapter(getBaseContext());
        coordinateList = (RecyclerView)findViewById(R.id.coordinateList);
        coordinateList.setAdapter(coordinateAdapter);

        nameEditText = (EditText)findViewById(R.id.nameEditText);
        // The Impact font is loaded from the app's assets and applied to the name field and the
        // title.
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf");
        nameEditText.setTypeface(custom_font);


        sizeEditText = (EditText)findViewById(R.id.sizeEditText);
        unitLabel = (TextView)findViewById(R.id.unitTextView);

        // The size field is entered in this displayed unit and is converted back when saving.
        unitLabel.setText(UnitHandlerSingleton.getInstance(getBaseContext()).getDistanceUnit());


        siteSpinner = (Spinner)findViewById(R.id.siteSpinner);

        // Spinner rows are the site titles, in the same order as sites, so a spinner position can
        // be used directly as an index into sites.
        CheckedArrayAdapter adapter = new CheckedArrayAdapter<>(
                this,
                R.layout.spinner_item_layout,
                getSiteNames().toArray(new String[getSiteNames().size()])
                );

        siteSpinner.setAdapter(adapter);
        siteSpinner.setOnItemSelectedListener(siteSelectListener);
        // Spinner fires its listener for the initial selection, which sets selectedSiteIndex and
        // selectedSite. With no sites there is no selection, the index stays -1, and save is
        // refused.
        siteSpinner.setSelection(0);
        adapter.highlightSelected = true;

        typeSpinner = (Spinner)findViewById(R.id.typeSpinner);

        CheckedArrayAdapter typeAdapter = new CheckedArrayAdapter<>(
                this,
                R.layout.spinner_item_layout,
                ObstacleItem.getObstacleTypesText()
        );

        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setOnItemSelectedListener(typeSelectListener);

        typeAdapter.highlightSelected = true;

        TextView mTextView = (TextView) findViewById(R.id.metal_title);
        Typeface mTypeface = Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf");
        mTextView.setTypeface(mTypeface);

        customTypeEditText = (EditText)findViewById(R.id.customTypeEditText);

        saveButton = (Button)findViewById(R.id.saveButton);
        // Checks run in this order: at least one coordinate, a non-empty name, a valid site index,
        // then a size that parses and is at least 0.5 after conversion. Each failure shows an
        // error dialog and keeps the screen open.
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                boolean valid = true;

                double size = 0.0;

                // A single coordinate passes this check. At least one is also required by
                // saveObstacle, which reads coordinates.get(0).
                if(coordinates.size() < 1)
                {
                    errorMessage = getResources().getString(R.string.manual_obstacle_warning);

                    showErrorDialog(errorMessage);

                    return;
                }

                // Only an empty name is rejected; a name made of spaces passes.
                if(!TextUtils.isEmpty(nameEditText.getText().toString()))
                {


                }

                else
                {
                    valid = false;
                    errorMessage = getResources().getString(R.string.obstacle_name_null_error);
                    showErrorDialog(errorMessage);
                    return;
                }

                if(valid)
                {

                    String name = nameEditText.getText().toString();

                    // Guards the sites.get below. This also covers the case where no site was
                    // selected.
                    if(selectedSiteIndex < 0 || selectedSiteIndex >= sites.size())
                    {
                        showErrorDialog(getResources().getString(R.string.string_field_unselected_msg));
                        return;
                    }

                    long siteId = sites.get(selectedSiteIndex).getId();

                    String type = "";

                    // The last spinner position is the custom type and takes the user's free text.
                    // Any other position maps to the database string at the same index, so the two
                    // ObstacleItem arrays must stay aligned.
                    if(typeSpinner.getSelectedItemPosition() == typeSpinner.getAdapter().getCount() - 1)
                    {
                        type = customTypeEditText.getText().toString();
                    }
                    else
                    {
                        type = ObstacleItem.getObstacleTypesToDB()[typeSpinner.getSelectedItemPosition()];
                    }



                    try
                    {
                        // Unparsable text throws and sets valid to false, and so does a converted
                        // size below 0.5. For example, if the conversion leaves the value
                        // unchanged, "0.3" is rejected and "0.5" is accepted.
                        size = Double.parseDouble(sizeEditText.getText().toString());

                        // Converts from the user's display unit to the base unit that the 0.5
                        // minimum and the stored obstacle use.
                        size = UnitHandlerSingleton.getInstance(getBaseContext()).convertDistanceFromUnit(size);

                        if(size >= 0.5)
                        {
                        }
                        else
                        {
                            valid = false;
                        }
                    }
                    catch (Exception e)
                    {
                        valid = false;
                        e.printStackTrace();
                    }

                    if(!valid)
                    {
                        showErrorDialog(getResources().getString(R.string.wrong_size_error));
                        return;
                    }

                    // Projects each coordinate into the planar meter system, offsets that polygon
                    // outward by size with getParallelPolygon, and converts the offset points back
                    // to locations.
                    List<math.geom2d.Point2D> meterPolygon = new ArrayList<>();

                    for(int i = 0; i < coordinates.size(); i++)
                    {
                        meterPolygon.add(MeterCoordinateSystemCalculator.getInstance().locationToMeterPoint(coordinates.get(i).getLatitude(), coordinates.get(i).getLongitude()));
                    }

                    List<math.geom2d.Point2D> parallelPolygon = PolygonAndCurveClipper.getParallelPolygon(meterPolygon, size, true, 0.2);
                    List<Location> parallelLocation = new ArrayList<>();


                    for(int i = 0; i<parallelPolygon.size();i++)
                    {
                        parallelLocation.add(MeterCoordinateSystemCalculator.getInstance().pointToLocation(parallelPolygon.get(i)));
                    }



                    // The obstacle is tied to exactly one site, wrapped in a list because
                    // saveObstacle takes a list of ids.
                    List<Long> siteIds = new ArrayList<>();
                    siteIds.add(siteId);
                    // The insert runs asynchronously, so finish does not wait for it to complete.
                    saveObstacle(name, siteIds, size, type);

                    setResult(RESULT_OK);

                    finish();
                }
            }
        });


        cancelButton = (Button)findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });

    }

    @Override
    public void onMapReady(GoogleMap mapController)
    {
        map = mapController;

        // 4 is GoogleMap.MAP_TYPE_HYBRID.
        map.setMapType(4);

        map.setOnMapClickListener(this);

        // Shares the map with the Data singleton.
        Data.getInstance().setMap(map);

        // Draws now in case a site was selected before the map became ready; redrawPolygon
        // returned early at that time.
        redrawPolygon();

    }

    /**
     * Map clicks add nothing; points are entered only through the coordinate dialog.
     */
    @Override
    public void onMapClick(LatLng position)
    {

    }

    /**
     * Lists the entered coordinates followed by one extra row that holds the add button.
     */
    public class CoordinateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {

        public Context context;

        public CoordinateAdapter(Context context)
        {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // Example: with 3 coordinates there are 4 rows; positions 0 to 2 are coordinates and
            // position 3 is the add button.
            return coordinates.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {

            // the last row holds the add button
            if(position == coordinates.size())
            {
                // View type 1 marks the add-button row. Every other position gets the default
                // type, which onCreateViewHolder treats as a coordinate row.
                return 1;
            }

            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position)
        {
            // Any exception thrown while binding is printed and the row is left partly bound,
            // instead of crashing the list.
            try
            {
                if(holder instanceof CoordinateViewHolder)
                {

                    final CoordinateViewHolder coordinateViewHolder = (CoordinateViewHolder)holder;

                    // Row labels are 1-based, so position 0 shows number 1.
                    coordinateViewHolder.labelView.setText(context.getString(R.string.coordinate) + " " + (position + 1));

                    coordinateViewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Opens the dialog prefilled with the current values; a non-negative
                            // index tells it to replace that entry instead of appending.
                            showCoordinateDialog(position, Double.toString(coordinates.get(position).getLatitude()), Double.toString(coordinates.get(position).getLongitude()));

                        }
                    });

                    coordinateViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Deletion happens only after confirmation in a yes/cancel dialog.
                            final AlertDialogWrapper dialog = new AlertDialogWrapper(ManualObstacleCreationByCoordinatesActivity.this, getResources().getString(R.string.delete_coord_question), getResources().getString(R.string.yes), getResources().getString(R.string.cancel));
                            dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {

                                    // Removes the point from shape and coordinates at the same
                                    // index to keep them aligned. The full notifyDataSetChanged
                                    // rebinds every row, which matters because each listener
                                    // captured its row position when it was bound.
                                    shape.removePoint(position);
                                    shape.refresh();


                                    coordinates.remove(position);
                                    coordinateAdapter.notifyDataSetChanged();

                                    // Refits the camera to the remaining points; when none remain,
                                    // fitCameraToShape leaves the camera where it is.
                                    fitCameraToShape();



                                }
                            });

                            dialog.setNegativeListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialog.dismissDialog();
                                }
                            });

                            dialog.show();

                        }
                    });

                    // Values are shown through Double.toString, the same form the edit dialog is
                    // prefilled with.
                    String latitudeString = Double.toString(coordinates.get(position).getLatitude());
                    String longitudeString = Double.toString(coordinates.get(position).getLongitude());

                    coordinateViewHolder.latitudeView.setText(latitudeString);
                    coordinateViewHolder.longitudeView.setText(longitudeString);
                }
                else if(holder instanceof AddButtonViewHolder)
                {
                    AddButtonViewHolder addButtonViewHolder = (AddButtonViewHolder)holder;

                    addButtonViewHolder.addButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Index -1 makes the dialog append a new coordinate.
                            showCoordinateDialog(-1, "", "");

                        }
                    });
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            RecyclerView.ViewHolder view = null;

            // Chooses the layout from getItemViewType: 1 inflates the add button, anything else a
            // coordinate row.
            if(viewType == 1)
            {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.manual_obstacle_coordinate_add_button_layout, parent ,false);

                view = new AddButtonViewHolder(v);
            }
            else
            {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.manual_obstacle_coordinate_layout, parent ,false);

                view = new CoordinateViewHolder(v);
            }


            return view;
        }

        /**
         * Caches the label, the edit and delete buttons, and the latitude and longitude views of
         * one coordinate row.
         */
        public class CoordinateViewHolder extends RecyclerView.ViewHolder
        {

            public TextView labelView;
            public ImageButton editButton;
            public ImageButton deleteButton;
            public TextView latitudeView;
            public TextView longitudeView;

            public CoordinateViewHolder(View itemView) {

                super(itemView);

                labelView = (TextView)itemView.findViewById(R.id.coordinateLabelTextView);
                editButton = (ImageButton)itemView.findViewById(R.id.editButton);
                deleteButton = (ImageButton)itemView.findViewById(R.id.deleteButton);
                latitudeView = (TextView)itemView.findViewById(R.id.latitudeTextView);
                longitudeView = (TextView)itemView.findViewById(R.id.longitudeTextView);

            }
        }

        public class AddButtonViewHolder extends RecyclerView.ViewHolder
        {
            public Button addButton;

            public AddButtonViewHolder(View itemView) {
                super(itemView);

                addButton = (Button)itemView.findViewById(R.id.addButton);

                // Sets the button text in code from a string resource.
                addButton.setText(getResources().getString(R.string.add_new_coordinate));
            }
        }
    }

    public AdapterView.OnItemSelectedListener typeSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // The index is stored for every selection; only the last position reveals the custom
            // type row.
            selectedTypeIndex = position;

            // the last type lets the user enter a custom one
            if(ObstacleItem.getObstacleTypesText().length - 1 == position)
            {
                customTypeRow.setVisibility(View.VISIBLE);
            }
            else
            {
                customTypeRow.setVisibility(View.GONE);
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };


    public AdapterView.OnItemSelectedListener siteSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // The position indexes sites directly, because the spinner rows were built from sites
            // in the same order.
            selectedSiteIndex = position;

            selectedSite = sites.get(position);

            // Redraws the map for the newly chosen site; this does nothing until the map is ready.
            redrawPolygon();

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Index -1 appends a new coordinate; any other index replaces the entry at that position.
     * Latitude and longitude prefill the two input fields.
     */
    public final void showCoordinateDialog(final int index, String latitude, String longitude)
    {

        final CustomDialog.InputDialog dialog = new CustomDialog.InputDialog(
                this,
                null,
                getResources().getString(R.string.coordinate_latitude),
                getResources().getString(R.string.coordinate_longitude),
                getResources().getString(R.string.ok),
                getResources().getString(R.string.delete),
                getResources().getString(R.string.cancel),
                null
        );


        dialog.inputView.setText(latitude);
        dialog.secondInputView.setText(longitude);

        // Both fields use a signed decimal number keyboard, so negative coordinates can be typed.
        dialog.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        dialog.setSecondInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

        dialog.setListener(new CustomDialog.InputDialog.ButtonCallback()
        {
            @Override
            public void onPositive()
            {

                // Location is created with an empty provider name only to carry latitude and
                // longitude.
                Location location = new Location("");

                // out-of-range defaults make unparsable input fail the range check
                double latitude = 91;
                double longitude = 181;

                try
                {
                    // If latitude parses but longitude does not, latitude keeps its parsed value
                    // while longitude stays 181, so the range check still rejects the input.
                    latitude = Double.parseDouble(dialog.inputView.getText().toString());
                    longitude = Double.parseDouble(dialog.secondInputView.getText().toString());

                }
                catch (Exception e)
                {
                    errorMessage = getResources().getString(R.string.point_content_warning);
                    e.printStackTrace();
                }

                // Bounds are inclusive: latitude -90 to 90, longitude -180 to 180. For example,
                // 47.5 and 19.04 pass, and 95 and 10 fail.
                if(latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180)
                {

                }
                else
                {
                    errorMessage = getResources().getString(R.string.point_content_warning);

                    // The input dialog stays open behind the error, because the return comes
                    // before dismiss.
                    showErrorDialog(errorMessage);

                    return;
                }

                location.setLatitude(latitude);
                location.setLongitude(longitude);

                // Append path: the point is added to the end of both coordinates and the shape,
                // keeping their indexes equal.
                if(index == -1)
                {
                    coordinates.add(location);

                    LatLng pos = new LatLng(location.getLatitude(), location.getLongitude());

                    getOrCreateShape().appendPoint(pos);
                }
                else
                {
                    // Replace path: the list entry is overwritten, then the shape point and its
                    // marker are moved to the new position at the same index.
                    coordinates.set(index, location);

                    LatLng pos = new LatLng(coordinates.get(index).getLatitude(), coordinates.get(index).getLongitude());

                    getOrCreateShape().setPoint(index, pos, true);

                    getOrCreateShape().moveMarker(index,pos, false);

                    coordinateAdapter.notifyDataSetChanged();

                }

                // Refreshes the list, then fits the camera to the shape including the new or
                // changed point.
                coordinateAdapter.notifyDataSetChanged();

                fitCameraToShape();


                // Reached only for valid input; cancel also dismisses the dialog, but leaves the
                // list untouched.
                dialog.dismiss();
            }

            @Override
            public void onNeutral() {

            }

            @Override
            public void onNegative() {

                dialog.dismiss();

            }
        });

        dialog.show();
    }


    /**
     * Shows a message with a single button that only closes it.
     */
    public final void showErrorDialog(String message)
    {

        final AlertDialogWrapper dialog = new AlertDialogWrapper(this, message, getResources().getString(R.string.yes));

        dialog.setPositiveListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                dialog.dismissDialog();
            }
        });

        dialog.show();
    }

    /**
     * Fits the camera to the given locations; an empty list leaves the camera unchanged.
     * Exceptions from the camera update are caught and printed, for example when the map has not
     * been laid out yet.
     */
    public final void moveCameraToLocations(List<Location> locations)
    {
        int width = 0;

        LatLngBounds.Builder builder = LatLngBounds.builder();

        if(locations.size() > 0)
        {

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // A right padding of one third of the screen width is applied, so on a 1080 px wide
            // screen the bounds fit into the left 720 px, with a further 150 px margin.
            width = metrics.widthPixels;

            for(Location place: locations)
            {
                LatLng latLng = new LatLng(place.getLatitude(), place.getLongitude());

                builder.include(latLng);
            }

            try {
                Thread.sleep(100);
                map.setPadding(0,0,width/3,0);
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 150));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Animates the camera to the bounds of the shape's points with a 60 px margin. An empty shape
     * is skipped, since building bounds from no points is not possible.
     */
    public final void fitCameraToShape()
    {

        if(shape.getPoints().size() > 0)
        {
            LatLngBounds bounds = buildBounds(shape.getPoints());

            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 60));
        }

    }

    /**
     * Collects the titles of sites in list order, which gives the site spinner its rows.
     */
    public final List<String> getSiteNames()
    {

        List<String> siteNames = new ArrayList<>();

        for(int i = 0; i < sites.size(); i++)
        {
            siteNames.add(sites.get(i).getTitle());
        }

        return siteNames;

    }

    /**
     * Includes every given point in the bounds; the caller must pass at least one point or build
     * fails.
     */
    public final LatLngBounds buildBounds(List<LatLng> locations)
    {

        LatLngBounds.Builder builder = LatLngBounds.builder();

        for(LatLng loc: locations)
        {
            builder.include(loc);
        }

        return builder.build();

    }



    /**
     * Returns the current shape, or creates one with a random timestamp when the field is null.
     */
    public final Shape getOrCreateShape()
    {

        if(shape == null)
        {
            shape = new Shape();

            Random rand = new Random();

            shape.setTimestamp(rand.nextLong());
        }

        return shape;

    }



    /**
     * Clears the map, then draws the selected site's boundary and the obstacle points again. The
     * camera is fitted to the site. It returns early while no site is selected or the map is not
     * ready yet; onMapReady draws again once it is.
     */
    public void redrawPolygon()
    {

        if(selectedSite == null || map == null)
        {
            return;
        }

        // Converts the site's boundary locations into LatLng points for the polygon.
        List<Location> sitePoints = selectedSite.getLocations();

        List<List<LatLng>> siteCoordinates = new ArrayList<>();

        List<LatLng> hullCoordinates = new ArrayList<>();

        for(int i = 0; i < sitePoints.size(); i++)
        {
            hullCoordinates.add(new LatLng(sitePoints.get(i).getLatitude(), sitePoints.get(i).getLongitude()));
        }

        siteCoordinates.add(hullCoordinates);

        // clear removes everything from the map, including the obstacle's drawing, so shape is
        // rebuilt below from its own saved locations.
        map.clear();

        List<Location> polygonPoints = shape.getLocations();

        // A new Shape is filled by appending the old points in their original order, so indexes
        // still match coordinates.
        shape = new Shape();

        for(int i = 0; i < polygonPoints.size(); i++)
        {
            LatLng pos = new LatLng(polygonPoints.get(i).getLatitude(), polygonPoints.get(i).getLongitude());

            shape.appendPoint(pos);
        }

        if(siteCoordinates.size() > 0)
        {
            for(List<LatLng> boundary: siteCoordinates)
            {
                // An empty boundary is skipped, because a polygon needs points.
                if(boundary.size() > 0)
                {

                    PolygonOptions options = new PolygonOptions();

                    options.addAll(boundary);

                    options.strokeWidth(3);

                    // The fill and stroke colors come from color resources.
                    options.fillColor(getResources().getColor(R.color.polyFillColor));
                    options.strokeColor(getResources().getColor(R.color.polyLineColor));

                    map.addPolygon(options);
                }
            }

        }

        // The camera is fitted to the site boundary, not to the obstacle points.
        moveCameraToLocations(sitePoints);

    }



    /**
     * Builds the obstacle from the static coordinates list, using the first point as its position
     * and all points as its outline, then inserts it on a background task. The sites parameter
     * holds site ids and hides the field of the same name.
     */
    public final void saveObstacle(String obstacleName, List<Long> sites, double size, String type)
    {

        ObstacleItem obstacleItem = new ObstacleItem(obstacleName, size, type, coordinates.get(0).getLatitude(), coordinates.get(0).getLongitude(), false);
        obstacleItem.setPoints(coordinates);
        obstacleItem.updateOffsetPoints();
        obstacleItem.setJobIds(sites);


        // Creation time is stored as milliseconds since the epoch.
        long timeOfCreation = Calendar.getInstance().getTimeInMillis();
        obstacleItem.setCreationTime(timeOfCreation);


        InsertObstacleTask async = new InsertObstacleTask(obstacleItem, DatabaseHandler.getInstance(getBaseContext()));

        async.execute();

    }



}
