/*
 * Lets the user build a field boundary by typing coordinates instead of tapping the map. Each
 * point entered in the coordinate dialog goes into both the static locations list, which drives
 * the row list, and a Shape drawn on the map. After every add, edit or delete, the size labels are
 * recomputed from the shape and the camera is refitted to the points. Saving needs at least three
 * points and a name: it builds a GpsFix from the shape's locations and the two labels parsed back
 * to numbers, passes it to BoundarySaverTask, and closes the screen. The map arrives
 * asynchronously in onMapReady, and every camera method dereferences the map field, so they need
 * it to have run first.
 */
package hu.ralnovik.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import hu.ralnovik.R;
import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.database.BoundarySaverTask;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.map.polygon.Data;
import hu.ralnovik.map.polygon.Shape;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.unithandler.UnitHandlerSingleton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import unnamed.GpsFix;
import com.google.android.gms.maps.GoogleMap;
import unnamed.AlertDialogWrapper;
import com.google.android.gms.maps.OnMapReadyCallback;
import unnamed.CustomDialog;

/**
 * Registered as the map's ready callback and as its click listener.
 */
public class ManualFieldCreationByCoordinatesActivity extends FragmentActivity implements GoogleMap.OnMapClickListener, OnMapReadyCallback {
    public static final String TAG = MainActivity.class.getName();
    public RecyclerView coordinateRecycler;
    public CoordinateAdapter coordinateAdapter;
    /**
     * Static, so it is shared by every instance and read directly by the adapter. The add, edit
     * and delete paths change it at the same index as the shape's points, so index n here matches
     * point n on the map.
     */
    public static ArrayList<Location> locations;
    public Shape shape;
    public GoogleMap map;
    public EditText nameEdit;
    public EditText descriptionEdit;
    public TextView perimeterText;
    public TextView areaText;
    public Button saveButton;
    public Button cancelButton;
    /**
     * Holds the last validation message. Each failing path overwrites it just before
     * showErrorDialog displays it.
     */
    public String errorMessage = "";

    @Override
    public void onMapReady(GoogleMap mapController) {
        this.map = mapController;
        this.map.setMapType(4);
        this.map.setOnMapClickListener(this);
        this.map.setMaxZoomPreference(20.0f);
        Data.getInstance().setMap(this.map);
        moveCameraToLastKnownLocation();
        fitCameraToBounds();
    }

    /**
     * Map taps do nothing; points come only from the coordinate dialog.
     */
    @Override
    public void onMapClick(LatLng latLng) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_manual_field_editor);

        // getMapAsync returns at once and the map field stays null until onMapReady, so nothing in
        // onCreate may touch the map.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        this.shape = new Shape();
        // Reset on every creation so the static list does not carry points over from an earlier
        // instance of this screen.
        locations = new ArrayList<>();

        this.coordinateRecycler = (RecyclerView) findViewById(R.id.coordinateRecycler);
        // The adapter uses this context only to look up the row title string.
        this.coordinateAdapter = new CoordinateAdapter(getBaseContext());
        this.coordinateRecycler.setAdapter(this.coordinateAdapter);

        this.nameEdit = (EditText) findViewById(R.id.nameEdit);
        this.nameEdit.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf"));
        this.descriptionEdit = (EditText) findViewById(R.id.descEdit);
        this.descriptionEdit.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf"));
        this.perimeterText = (TextView) findViewById(R.id.perimeterText);
        this.perimeterText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf"));
        this.areaText = (TextView) findViewById(R.id.areaText);
        this.areaText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf"));
        ((TextView) findViewById(R.id.textView18)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf"));


        this.saveButton = (Button) findViewById(R.id.saveButton);
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation happens in two steps. Fewer than three points selects
                // atLeast3GeofencePoints; otherwise an empty name selects noGeofenceNameSpecified.
                // Both fall through to the shared error dialog at the end, which the success path
                // skips by returning.
                if (ManualFieldCreationByCoordinatesActivity.locations.size() >= 3) {
                    if (!TextUtils.isEmpty(ManualFieldCreationByCoordinatesActivity.this.nameEdit.getText().toString())) {
                        final String appended = UUID.randomUUID().toString();

                        String name = ManualFieldCreationByCoordinatesActivity.this.nameEdit.getText().toString();
                        String description = ManualFieldCreationByCoordinatesActivity.this.descriptionEdit.getText().toString();
                        // The first point's coordinates seed the constructor. The full point list
                        // is then attached from the shape, not from the static locations list.
                        Location firstLocation = ManualFieldCreationByCoordinatesActivity.this.shape.getLocations().get(0);
                        GpsFix boundary = new GpsFix(name, 0.0d, 0.0d, firstLocation.getLatitude(), firstLocation.getLongitude(), description, false);
                        boundary.setLocations(ManualFieldCreationByCoordinatesActivity.this.shape.getLocations());
                        boundary.setCreationTime(Calendar.getInstance().getTimeInMillis());
                        boundary.setName(appended);


                        // perimeterText holds the area label that updateUnitLabels wrote through
                        // convertPressureToUnit. Here it is parsed back with parseCoordinate and
                        // converted with the matching from-unit call. For example, "12.50"
                        // followed by a space and the unit parses to 12.5 before conversion.
                        boundary.setLatitude(UnitHandlerSingleton.getInstance(ManualFieldCreationByCoordinatesActivity.this.getBaseContext()).convertPressureFromUnit(ManualFieldCreationByCoordinatesActivity.this.parseCoordinate(ManualFieldCreationByCoordinatesActivity.this.perimeterText.getText().toString())));
                        // Likewise, areaText holds the length label written with
                        // convertDistanceToUnit and is turned back with convertDistanceFromUnit.
                        boundary.setAccuracy(UnitHandlerSingleton.getInstance(ManualFieldCreationByCoordinatesActivity.this.getBaseContext()).convertDistanceFromUnit(ManualFieldCreationByCoordinatesActivity.this.parseCoordinate(ManualFieldCreationByCoordinatesActivity.this.areaText.getText().toString())));


                        // The boundary is handed off and the activity closes right away; the
                        // return keeps control from reaching the error dialog below.
                        BoundarySaverTask.getTask(boundary, DatabaseHandler.getInstance(ManualFieldCreationByCoordinatesActivity.this.getBaseContext()));
                        ManualFieldCreationByCoordinatesActivity.this.finish();
                        return;
                    }
                    ManualFieldCreationByCoordinatesActivity activity = ManualFieldCreationByCoordinatesActivity.this;
                    activity.errorMessage = activity.getResources().getString(R.string.noGeofenceNameSpecified);
                } else {
                    ManualFieldCreationByCoordinatesActivity activity = ManualFieldCreationByCoordinatesActivity.this;
                    activity.errorMessage = activity.getResources().getString(R.string.atLeast3GeofencePoints);
                }
                // Shared exit for both validation failures, showing whichever message was set
                // above.
                ManualFieldCreationByCoordinatesActivity activity = ManualFieldCreationByCoordinatesActivity.this;
                activity.showErrorDialog(activity.errorMessage);
            }
        });

        this.cancelButton = (Button) findViewById(R.id.cancelButton);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without saving; entered points are dropped with the screen.
                ManualFieldCreationByCoordinatesActivity.this.finish();
            }
        });
    }

    /** Opens the coordinate editor; position -1 appends a new point. */
    public final void showCoordinateDialog(final int position, String latitudeText, String longitudeText) {
        // The dialog has a title, two labelled inputs prefilled with the given texts, and save and
        // cancel buttons.
        CustomDialog.InputDialog inputDialog = new CustomDialog.InputDialog(this, null, getResources().getString(R.string.editCoordinate), getResources().getString(R.string.latitude), getResources().getString(R.string.longitude), getResources().getString(R.string.save), getResources().getString(R.string.cancel), null);
        inputDialog.inputView.setText(latitudeText);
        inputDialog.secondInputView.setText(longitudeText);
        // Signed decimal input is allowed because southern latitudes and western longitudes are
        // negative.
        inputDialog.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        inputDialog.setSecondInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // A final copy, so the anonymous callback can read and dismiss the same dialog.
        final CustomDialog.InputDialog dialog = inputDialog;
        inputDialog.setListener(new CustomDialog.InputDialog.ButtonCallback() {
            @Override
            public void onNeutral() {
            }

            @Override
            public void onPositive() {
                Location location = new Location("");
                // Both values start outside the valid ranges, so a parse failure leaves at least
                // one of them out of range and the check below rejects it. For example, a valid
                // latitude with an unparseable longitude keeps longitude at 181.
                double latitude = 91.0d;
                double longitude = 181.0d;
                try {
                    latitude = Double.parseDouble(dialog.inputView.getText().toString());
                    longitude = Double.parseDouble(dialog.secondInputView.getText().toString());
                } catch (Exception e) {
                    ManualFieldCreationByCoordinatesActivity activity = ManualFieldCreationByCoordinatesActivity.this;
                    activity.errorMessage = activity.getResources().getString(R.string.invalidCoordinate);
                    e.printStackTrace();
                }
                // Valid ranges are -90 to 90 for latitude and -180 to 180 for longitude. Returning
                // here skips the dismiss call, so the input dialog is not closed.
                if (latitude < -90.0d || latitude > 90.0d || longitude < -180.0d || longitude > 180.0d) {
                    ManualFieldCreationByCoordinatesActivity activity = ManualFieldCreationByCoordinatesActivity.this;
                    activity.errorMessage = activity.getResources().getString(R.string.invalidCoordinate);
                    ManualFieldCreationByCoordinatesActivity activity1 = ManualFieldCreationByCoordinatesActivity.this;
                    activity1.showErrorDialog(activity1.errorMessage);
                    return;
                }
                location.setLatitude(latitude);
                location.setLongitude(longitude);
                // -1 comes from the add-button row; any other value is the index of an existing
                // row's edit button.
                if (position == -1) {
                    ManualFieldCreationByCoordinatesActivity.locations.add(location);
                    ManualFieldCreationByCoordinatesActivity.this.getShape().appendPoint(new LatLng(location.getLatitude(), location.getLongitude()));
                } else {
                    // The point is replaced in place at the same index in the list and the shape,
                    // and that point's marker is moved to match.
                    ManualFieldCreationByCoordinatesActivity.locations.set(position, location);
                    Shape shape = ManualFieldCreationByCoordinatesActivity.this.getShape();
                    LatLng point = new LatLng(ManualFieldCreationByCoordinatesActivity.locations.get(position).getLatitude(), ManualFieldCreationByCoordinatesActivity.locations.get(position).getLongitude());
                    shape.setPoint(position, point, true);
                    ManualFieldCreationByCoordinatesActivity.this.getShape().moveMarker(position, point, false);
                    ManualFieldCreationByCoordinatesActivity.this.coordinateAdapter.notifyDataSetChanged();
                }
                // Runs for both branches: labels are recomputed from the shape, the rows are
                // redrawn, and the camera is refitted to include the new or moved point.
                ManualFieldCreationByCoordinatesActivity.this.updateUnitLabels();
                ManualFieldCreationByCoordinatesActivity.this.coordinateAdapter.notifyDataSetChanged();
                dialog.dismiss();
                ManualFieldCreationByCoordinatesActivity.this.fitCameraToBounds();
            }

            @Override
            public void onNegative() {
                dialog.dismiss();
            }
        });
        inputDialog.show();
    }

    /**
     * Shows the message with one OK button that only dismisses it.
     */
    public final void showErrorDialog(String message) {
        final AlertDialogWrapper dialog = new AlertDialogWrapper(this, message, getResources().getString(R.string.ok));
        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismissDialog();
            }
        });
        dialog.show();
    }

    /** Centers the map on the last known position, or on the first stored boundary if there is none. */
    public final void moveCameraToLastKnownLocation() {
        LatLng latLng;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        Location lastKnownLocation;
        // Short-circuit order matters here. If neither fine nor coarse permission is granted, the
        // database fallback runs without querying the location manager. Otherwise
        // getLastKnownLocation is called on the best provider (enabledOnly false, so disabled
        // providers count too), and its result is assigned inside the condition for use in the
        // else branch.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || (lastKnownLocation = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false))) == null) {
            DatabaseHandler databaseHandlerInstance = DatabaseHandler.getInstance(BaseApplication.getAppContext());
            // The database is opened here and released on each of this branch's three exits.
            databaseHandlerInstance.openDatabase();
            List<GpsFix> boundaries = databaseHandlerInstance.getBoundaries(false);
            if (boundaries == null || boundaries.size() <= 0) {
                databaseHandlerInstance.releaseDatabase();
                return;
            }
            // Uses the first point of the first stored boundary. Either list being empty leaves
            // the camera unmoved.
            List<Location> boundaryLocations = databaseHandlerInstance.getBoundaryLocations(boundaries.get(0).getId());
            if (boundaryLocations.size() <= 0) {
                databaseHandlerInstance.releaseDatabase();
                return;
            }
            Location location = boundaryLocations.get(0);
            latLng = new LatLng(location.getLatitude(), location.getLongitude());
            databaseHandlerInstance.releaseDatabase();
        } else {
            latLng = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
        }
        // Both sources jump instantly to a fixed zoom of 14.
        this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14.0f));
    }

    /** Parses the leading number of a text such as "12,5 ha"; returns 0 on failure. */
    public final double parseCoordinate(String str) {
        double d = 0.0d;
        if (str == null || str.equals("")) {
            return d;
        }
        try {
            // Only the first comma becomes a dot. "12,5 m" becomes "12.5 m", then "12.5", then
            // 12.5. "1,234,5" becomes "1.234,5", which fails to parse and returns 0.
            if (str != null && str.contains(",")) {
                str = str.replaceFirst(",", ".");
            }
            // Drops the unit suffix that updateUnitLabels appends after a single space.
            str = str.split(" ")[0];
            return Double.parseDouble(str);
        } catch (Exception e) {
            FileLog.e(TAG, "String-Double cast exception. String was: " + str);
            e.printStackTrace();
            return d;
        }
    }

    /**
     * Grows a bounds builder over every point. The library's build() throws on an empty builder,
     * so fitCameraToBounds checks for points before calling this.
     */
    public final LatLngBounds buildBounds(List<LatLng> list) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng point : list) {
            builder.include(point);
        }
        return builder.build();
    }

    /**
     * Creates a shape with a random timestamp only when the field is null at call time; onCreate
     * normally assigns one first.
     */
    public Shape getShape() {
        if (this.shape == null) {
            Shape newShape = new Shape();
            this.shape = newShape;
            this.shape.setTimestamp(new Random().nextLong());
        }
        return this.shape;
    }

    /**
     * Animates to enclose all points with 60 pixels of padding. With no points the camera stays
     * where it is, for example after the last point is deleted.
     */
    public final void fitCameraToBounds() {
        if (this.shape.getPoints().size() > 0) {
            this.map.animateCamera(CameraUpdateFactory.newLatLngBounds(buildBounds(this.shape.getPoints()), 60));
        }
    }

    /**
     * areaText receives the shape's length converted with convertDistanceToUnit plus the distance
     * unit. perimeterText receives the area converted with convertPressureToUnit plus that unit.
     * Locale.US fixes the decimal point, so 1234.567 becomes "1234.57", followed by a space and
     * the unit, which is the form parseCoordinate reads back on save.
     */
    public final void updateUnitLabels() {
        TextView textView = this.areaText;
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(Locale.US, "%.2f", new Object[]{Double.valueOf(UnitHandlerSingleton.getInstance(getBaseContext()).convertDistanceToUnit(this.shape.getLength()))}));
        sb.append(" ");
        sb.append(UnitHandlerSingleton.getInstance(getBaseContext()).getDistanceUnit());
        textView.setText(sb.toString());
        TextView textView2 = this.perimeterText;
        StringBuilder sb2 = new StringBuilder();
        sb2.append(String.format(Locale.US, "%.2f", new Object[]{Double.valueOf(UnitHandlerSingleton.getInstance(getBaseContext()).convertPressureToUnit(this.shape.getArea()))}));
        sb2.append(" ");
        sb2.append(UnitHandlerSingleton.getInstance(getBaseContext()).getPressureUnit());
        textView2.setText(sb2.toString());
    }

    /**
     * Shows one row per entry in the static locations list plus a trailing add-button row. It
     * keeps no data of its own, so notifyDataSetChanged must follow each change to the list.
     */
    public class CoordinateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public Context context;

        public class AddButtonHolder extends RecyclerView.ViewHolder {
            public Button addButton;

            /**
             * The button text is set here from addPointButton, overriding whatever the layout
             * holds.
             */
            public AddButtonHolder(View view) {
                super(view);
                this.addButton = (Button) view.findViewById(R.id.button0);
                this.addButton.setText(ManualFieldCreationByCoordinatesActivity.this.getResources().getString(R.string.addPointButton));
            }
        }

        public class CoordinateHolder extends RecyclerView.ViewHolder {
            public ImageButton deleteButton;
            public ImageButton editButton;
            public TextView latitudeText;
            public TextView longitudeText;
            public TextView titleText;

            /**
             * Holds the title, both coordinate texts, and the edit and delete buttons of one point
             * row.
             */
            public CoordinateHolder(View view) {
                super(view);
                this.titleText = (TextView) view.findViewById(R.id.titleText);
                this.editButton = (ImageButton) view.findViewById(R.id.button2);
                this.deleteButton = (ImageButton) view.findViewById(R.id.button3);
                this.latitudeText = (TextView) view.findViewById(R.id.coordinate1Text);
                this.longitudeText = (TextView) view.findViewById(R.id.coordinate2Text);
            }
        }

        public CoordinateAdapter(Context context2) {
            this.context = context2;
        }

        /** The last row holds the "add point" button. */
        @Override
        public int getItemViewType(int i) {
            // The row at index size() is the add button (type 1); every other row uses the default
            // type. With three points, index 3 is the add button.
            return i == ManualFieldCreationByCoordinatesActivity.locations.size() ? 1 : super.getItemViewType(i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view;
            // Type 1 inflates the add-button layout; anything else inflates a coordinate row.
            if (i == 1) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.add_button, viewGroup, false);
                return new AddButtonHolder(view);
            }
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.coordinate, viewGroup, false);
            return new CoordinateHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The click listeners capture position at bind time. Every add, edit and delete calls
            // notifyDataSetChanged, which rebinds the rows and keeps the captured indexes current.
            // Exceptions while binding are only printed.
            try {
                if (holder instanceof CoordinateHolder) {
                    CoordinateHolder coordinateHolder = (CoordinateHolder) holder;
                    StringBuilder sb = new StringBuilder();
                    sb.append(this.context.getString(R.string.point));
                    sb.append(" ");
                    // Titles are 1-based: position 0 shows the point string followed by "1".
                    sb.append(position + 1);
                    coordinateHolder.titleText.setText(sb.toString());
                    coordinateHolder.editButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ManualFieldCreationByCoordinatesActivity.this.showCoordinateDialog(position, Double.toString(ManualFieldCreationByCoordinatesActivity.locations.get(position).getLatitude()), Double.toString(ManualFieldCreationByCoordinatesActivity.locations.get(position).getLongitude()));
                        }
                    });
                    coordinateHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final AlertDialogWrapper dialog = new AlertDialogWrapper(ManualFieldCreationByCoordinatesActivity.this, ManualFieldCreationByCoordinatesActivity.this.getResources().getString(R.string.deletePointQuestion), ManualFieldCreationByCoordinatesActivity.this.getResources().getString(R.string.ok), ManualFieldCreationByCoordinatesActivity.this.getResources().getString(R.string.cancel));
                            dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // On confirm, the point is removed from the shape, which is
                                    // refreshed, and the labels are recomputed from it. The same
                                    // index is then removed from the list, the rows are redrawn,
                                    // and the camera is refitted.
                                    ManualFieldCreationByCoordinatesActivity.this.shape.removePoint(position);
                                    ManualFieldCreationByCoordinatesActivity.this.shape.refresh();
                                    ManualFieldCreationByCoordinatesActivity.this.updateUnitLabels();
                                    ManualFieldCreationByCoordinatesActivity.locations.remove(position);
                                    ManualFieldCreationByCoordinatesActivity.this.coordinateAdapter.notifyDataSetChanged();
                                    ManualFieldCreationByCoordinatesActivity.this.fitCameraToBounds();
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
                    String latitude = Double.toString(ManualFieldCreationByCoordinatesActivity.locations.get(position).getLatitude());
                    String longitude = Double.toString(ManualFieldCreationByCoordinatesActivity.locations.get(position).getLongitude());
                    coordinateHolder.latitudeText.setText(latitude);
                    coordinateHolder.longitudeText.setText(longitude);
                } else if (holder instanceof AddButtonHolder) {
                    ((AddButtonHolder) holder).addButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // -1 tells showCoordinateDialog to append; both inputs start empty.
                            ManualFieldCreationByCoordinatesActivity.this.showCoordinateDialog(-1, "", "");
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the add button, so an empty list still shows a single row holding
            // only the button.
            return ManualFieldCreationByCoordinatesActivity.locations.size() + 1;
        }
    }
}
