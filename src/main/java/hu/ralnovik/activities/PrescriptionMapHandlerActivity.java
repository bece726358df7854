/*
 * Lets the user pick one of the shapes stored in the database, preview its field sections as
 * polygons on a Google map, and either return the chosen shape's id and name to the caller or, in
 * icon mode, import, edit, delete or multi-delete shapes. loadShapes fills shapes and the list in
 * the same order, so a clicked row position maps straight back to a shape; the click stores that
 * shape's timestamp as its id and calls showShapeOnMap, whose AsyncTask reads the sections, draws
 * them into the MapNavigationFragment and frames the camera. onResume clears the selection and
 * reloads the list each time the activity comes back to the front. The select button rewires the
 * confirm and cancel buttons for multi-delete, and resetToNormalMode restores the icon buttons and
 * reloads. The GoogleMap reference arrives asynchronously, so map code either checks it for null
 * or runs after a shape was clicked.
 */
package hu.ralnovik.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import hu.ralnovik.R;
import hu.ralnovik.compoundcontrols.SimpleButtonWithIcon;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.fragments.MapNavigationFragment;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import androidx.fragment.app.FragmentTransaction;
import unnamed.AlertDialogWrapper;
import unnamed.Annotation2;
import unnamed.FieldSection;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import unnamed.TrackPoint;

public class PrescriptionMapHandlerActivity extends AppCompatActivity {

    /**
     * Set from the IS_EXTRA_ICONS_ENABLED extra; false shows only confirm and cancel for picking a
     * shape, true shows the import, edit, delete and select icon buttons instead.
     */
    public boolean iconsEnabled = false;

    public Button confirmButton;
    public Button cancelButton;
    public ListView listView;
    public ProgressBar progressBar;
    /**
     * -1 means no shape is chosen; otherwise it holds the chosen shape's timestamp, which serves
     * as its id for deleting, loading sections and the editor extra.
     */
    public long selectedShapeId = -1;
    /**
     * Row position in listView, which is also the index into shapes because both are built in the
     * same order.
     */
    public int selectedIndex = -1;
    public String selectedShapeName = "";
    /**
     * Replaced by every loadShapes call; loadMultiSelectList reuses it without reading the
     * database again.
     */
    public List<Annotation2> shapes;
    /**
     * Holds only the most recently started map load, so the result listener can cancel just that
     * one.
     */
    public AsyncTask loadTask;
    public FrameLayout mapContainer;
    public GoogleMap mapController;
    public SupportMapFragment mapFragment;
    public SimpleButtonWithIcon importButton;
    public SimpleButtonWithIcon editButton;
    public SimpleButtonWithIcon deleteButton;
    public SimpleButtonWithIcon selectButton;
    /**
     * Set while a delete click is being handled and cleared by a 500 ms timer, so a second tap in
     * that window is ignored.
     */
    public boolean deleteInProgress = false;
    public boolean importInProgress = false;
    public boolean multiSelectActive = false;
    /**
     * Null until multi-select mode is entered; holds the timestamps of the checked rows.
     */
    public List<Long> selectedIds = null;


    /**
     * Returns the selected id and name with RESULT_OK; since onResume resets them, nothing picked
     * yields -1 and an empty name.
     */
    public View.OnClickListener resultClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Intent intent = new Intent();
            intent.putExtra("SHAPEINFOID", selectedShapeId);
            intent.putExtra("SHAPEINFONAME", selectedShapeName);
            setResult(Activity.RESULT_OK, intent);

            // Stops a map load still running so it does not touch the views after finish.
            if (loadTask != null)
                loadTask.cancel(true);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_shape);

        iconsEnabled = getIntent().getBooleanExtra("IS_EXTRA_ICONS_ENABLED", false);

        // Requests user-controlled landscape on every SDK version except 26, where the requested
        // orientation is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || Build.VERSION.SDK_INT > Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);

        TextView titleLabel = (TextView) findViewById(R.id.TitleLabel);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf");
        titleLabel.setTypeface(font);

        listView = (ListView) findViewById(R.id.enterNumberSelectCoordinatesMatrixListview);

        cancelButton = (Button) findViewById(R.id.buttonCancel);
        font = Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf");
        cancelButton.setTypeface(font);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        confirmButton = (Button) findViewById(R.id.buttonConfirm);
        font = Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf");
        confirmButton.setTypeface(font);
        confirmButton.setOnClickListener(resultClickListener);
        confirmButton.setVisibility(View.VISIBLE);

        mapContainer = findViewById(R.id.MapControlContainer);
        // The map fragment is added in code into MapControlContainer; showShapeOnMap later finds
        // it again with findFragmentById on that container id.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        mapFragment = new MapNavigationFragment();
        fragmentTransaction.add(mapContainer.getId(), mapFragment);
        fragmentTransaction.commit();

        // The callback runs later, so mapController stays null until it fires; until then the map
        // type button does nothing and refreshMapSettings is skipped.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mapController) {
                PrescriptionMapHandlerActivity.this.mapController = mapController;
                // In the Maps library 1 is the normal and 2 the satellite map type; the stored
                // setting true means satellite.
                if (UserSettingsSingleton.getInstance().isMapType())
                    PrescriptionMapHandlerActivity.this.mapController.setMapType(2);
                else
                    PrescriptionMapHandlerActivity.this.mapController.setMapType(1);
                PrescriptionMapHandlerActivity.this.refreshMapSettings();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // The tag names the type the next click switches to, and the selected state mirrors
        // whether satellite is showing.
        if (!UserSettingsSingleton.getInstance().isMapType()) {
            findViewById(R.id.buttonChangeMapType).setTag("MAP_TYPE_SATELLITE");
            findViewById(R.id.buttonChangeMapType).setSelected(false);
        } else {
            findViewById(R.id.buttonChangeMapType).setTag("MAP_TYPE_NORMAL");
            findViewById(R.id.buttonChangeMapType).setSelected(true);
        }

        Button mapTypeButton = (Button) findViewById(R.id.buttonChangeMapType);
        mapTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the map type, the tag and the selected state, and saves the new
                // choice in the user settings so the next launch starts with it.
                if (mapFragment != null && mapController != null) {
                    if (v.getTag().equals("MAP_TYPE_NORMAL")) {
                        mapController.setMapType(1);
                        v.setTag("MAP_TYPE_SATELLITE");
                        v.setSelected(false);
                        UserSettingsSingleton.getInstance().setMapType(false);
                    } else {
                        mapController.setMapType(2);
                        v.setTag("MAP_TYPE_NORMAL");
                        v.setSelected(true);
                        UserSettingsSingleton.getInstance().setMapType(true);
                    }
                }
            }
        });

        //konfiguráljuk a gombokat
        importButton = (SimpleButtonWithIcon) findViewById(R.id.buttonImport);
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag blocks further taps for 500 ms so a double tap does not start the
                // importer twice.
                if (!importInProgress) {
                    importInProgress = true;
                    Intent intent = new Intent(PrescriptionMapHandlerActivity.this, ImportShapeActivity.class);
                    // No result is awaited; when the importer closes, onResume reloads the list so
                    // newly imported shapes appear.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PrescriptionMapHandlerActivity.this.startActivity(intent);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            importInProgress = false;
                        }
                    }, 500L);
                }
            }
        });

        editButton = (SimpleButtonWithIcon) findViewById(R.id.buttonEdit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasSelectedShape()) {
                    Intent intent = new Intent(PrescriptionMapHandlerActivity.this, PrescriptionMapEditorActivity.class);
                    // The id is read again from the list entry at selectedIndex before being sent
                    // to the editor.
                    selectedShapeId = shapes.get(selectedIndex).getTimestamp();
                    intent.putExtra("SELECTED_SHAPE_ID", selectedShapeId);
                    // Request code 1; on return onResume reloads the list and clears the
                    // selection, so edited names show at once.
                    startActivityForResult(intent, 1);
                }
            }
        });

        deleteButton = (SimpleButtonWithIcon) findViewById(R.id.buttonDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the selection check and the timer clears it on both
                // branches, so taps within 500 ms open at most one dialog.
                if (!deleteInProgress) {
                    deleteInProgress = true;
                    if (hasSelectedShape()) {
                        FileLog.i("SelectShapeActivity", "Delete clicked..");

                        AlertDialogWrapper dialog = new AlertDialogWrapper(PrescriptionMapHandlerActivity.this,
                                PrescriptionMapHandlerActivity.this.getResources().getString(R.string.dialog_title_confirm),
                                PrescriptionMapHandlerActivity.this.getResources().getString(R.string.mapeditor_confirm_delete),
                                PrescriptionMapHandlerActivity.this.getResources().getString(R.string.dialog_button_no));
                        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The database is opened and closed around each use, as everywhere
                                // in this class.
                                DatabaseHandler.getInstance(getBaseContext()).open();
                                DatabaseHandler.getInstance(getBaseContext()).deleteShape(selectedShapeId);
                                DatabaseHandler.getInstance(getBaseContext()).close();
                                // resetToNormalMode then reloads the list without the deleted row;
                                // selectedIndex is kept, so loadShapes scrolls back to that
                                // position if it still exists.
                                selectedShapeId = -1;
                                resetToNormalMode();
                            }
                        });
                        dialog.setNegativeListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                resetToNormalMode();
                            }
                        });
                        dialog.show();
                    }
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            deleteInProgress = false;
                        }
                    }, 500L);
                }
            }
        });

        selectButton = (SimpleButtonWithIcon) findViewById(R.id.buttonSelect);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!multiSelectActive) {
                    multiSelectActive = true;

                    // A fresh list each time the mode is entered, so picks from an earlier round
                    // do not carry over.
                    selectedIds = new ArrayList<>();

                    // In multi-select mode the confirm button deletes every checked shape instead
                    // of returning a result.
                    confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialogWrapper dialog = new AlertDialogWrapper(PrescriptionMapHandlerActivity.this,
                                    PrescriptionMapHandlerActivity.this.getResources().getString(R.string.dialog_title_confirm_multidelete),
                                    PrescriptionMapHandlerActivity.this.getResources().getString(R.string.mapeditor_confirm_delete),
                                    PrescriptionMapHandlerActivity.this.getResources().getString(R.string.dialog_button_no));
                            dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DatabaseHandler.getInstance(getBaseContext()).open();
                                    // With no rows checked the loop does nothing, and the positive
                                    // answer still returns to normal mode.
                                    for (Long shapeId : selectedIds) {
                                        DatabaseHandler.getInstance(getBaseContext()).deleteShape(shapeId);
                                    }
                                    DatabaseHandler.getInstance(getBaseContext()).close();
                                    selectedShapeId = -1;
                                    selectedIndex = -1;
                                    resetToNormalMode();
                                }
                            });
                            dialog.setNegativeListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    resetToNormalMode();
                                }
                            });
                            dialog.show();
                        }
                    });

                    confirmButton.setText(getString(R.string.mapeditor_delete));

                    // Cancel now only leaves multi-select mode instead of closing the activity.
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resetToNormalMode();
                        }
                    });
                    editButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    selectButton.setVisibility(View.GONE);
                    importButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);

                    // The click handler already runs on the main thread, so runOnUiThread runs the
                    // list swap immediately, before the handler continues.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadMultiSelectList();
                        }
                    });

                    multiSelectActive = false;
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Initial button set for the two modes chosen by the intent extra.
        if (!iconsEnabled) {
            confirmButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            selectButton.setVisibility(View.VISIBLE);
            importButton.setVisibility(View.VISIBLE);
            editButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, also after the editor or importer, so the
        // selection is dropped, the list reread and old map overlays removed.
        selectedShapeId = -1;
        selectedIndex = -1;
        selectedShapeName = "";
        loadShapes();
        if (mapController != null) {
            mapController.clear();
        }
    }

    public final boolean hasSelectedShape() {
        // -1 is the no-selection value; the user gets a dialog instead and the caller stops.
        if (selectedShapeId == -1) {
            AlertDialogWrapper dialog = new AlertDialogWrapper(this,
                    getResources().getString(R.string.mapeditor_select_shape),
                    getResources().getString(R.string.dialog_button_ok),
                    "");
            dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog.show();
            return false;
        }
        return true;
    }

    public final void loadShapes() {
        DatabaseHandler.getInstance(getBaseContext()).open();
        shapes = DatabaseHandler.getInstance(getBaseContext()).getShapes();
        DatabaseHandler.getInstance(getBaseContext()).close();
        List<String> list = new ArrayList<String>();
        int i;
        // Rows are added in the order of shapes, which keeps list position and shapes index equal
        // for the click handlers.
        for (i = 0; i < shapes.toArray(new Annotation2[0]).length; i++) {
            list.add(shapes.toArray(new Annotation2[0])[i].getDescription().toString());
        }
        ArrayAdapter<String> items = new ArrayAdapter<String>(this, R.layout.list_item_single_choice, list);
        if (listView != null) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setAdapter(items);
        }

        // A row click is the only thing that sets the selection and draws a shape in single-choice
        // mode.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                selectedShapeId = shapes.get(selectedIndex).getTimestamp();

                // Matches by timestamp; if two shapes shared a timestamp, the name would end as
                // the last match and showShapeOnMap would run once per match.
                for (
                        Annotation2 shape : shapes) {
                    if (selectedShapeId == shape.getTimestamp()) {
                        selectedShapeName = shape.getText();
                        showShapeOnMap();
                    }
                }
            }
        });

        // Scrolls only when an index survives the reload; after onResume it is -1. For example,
        // deleting row 4 of 5 leaves 4 shapes, 4 is not below 4, so no scroll happens.
        if (selectedIndex >= 0 && shapes.size() > selectedIndex) {
            listView.setSelection(selectedIndex);
        }
    }

    public final void showShapeOnMap() {
        // Each call starts a new task and overwrites loadTask; an earlier task keeps running.
        loadTask = new AsyncTask() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // onPreExecute is already on the main thread, so the progress bar shows before the
                // background work begins.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public Object doInBackground(Object[] params) {
                FileLog.d("TIME", "Open:" + String.valueOf(new Date().getTime()));
                DatabaseHandler.getInstance(getBaseContext()).open();
                // Loads the sections of whichever shape selectedShapeId names when the background
                // work runs.
                final List<FieldSection> pages = DatabaseHandler.getInstance(getBaseContext()).getFieldSections(selectedShapeId);

                DatabaseHandler.getInstance(getBaseContext()).close();

                FileLog.d("TIME", "Close" + String.valueOf(new Date().getTime()));

                MapNavigationFragment mapFragment = (MapNavigationFragment) getSupportFragmentManager().findFragmentById(R.id.MapControlContainer);
                // The fragment's state is reset before the new shape's sections are added as
                // polygons.
                mapFragment.resetState();
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                boolean hasPoints = false;
                for (FieldSection page : pages) {
                    mapFragment.addPolygon(page);

                    LatLng latLng;
                    for (TrackPoint point : page.getItems()) {
                        // X is used as latitude and Y as longitude; a point with x 47.5 and y 19.0
                        // becomes LatLng(47.5, 19.0).
                        latLng = new LatLng(point.getX(), point.getY());
                        builder.include(latLng);
                        hasPoints = true;
                    }

                }


                // The bounds cover every track point of every section. A shape with no points
                // leaves the builder empty, so no bounds are built for it.
                LatLngBounds bounds = hasPoints ? builder.build() : null;

                FileLog.d("TIME", "Build" + String.valueOf(new Date().getTime()));


                mapFragment.setLayerVisibility(false, false, false, false, false);

                FileLog.d("TIME", "Update settings" + String.valueOf(new Date().getTime()));
                // The bounds, or null, reach onPostExecute as the untyped result.
                return bounds;
            }

            @Override
            public void onPostExecute(Object result) {
                super.onPostExecute(result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // onPostExecute runs on the main thread; the fragment's refreshMap is
                        // called once all polygons were added in the background.
                        progressBar.setVisibility(View.GONE);
                        MapNavigationFragment mapFragment = (MapNavigationFragment) getSupportFragmentManager().findFragmentById(R.id.MapControlContainer);
                        mapFragment.refreshMap();
                        FileLog.d("TIME", "Update fragment" + String.valueOf(new Date().getTime()));
                    }
                });
                // With no points the camera stays where it was; otherwise it fits the bounds with
                // 50 px padding, so points at (47.0, 19.0) and (47.1, 19.2) give a box from the
                // first to the second, framed with a 50 px margin.
                if (result != null)
                    mapController.moveCamera(CameraUpdateFactory.newLatLngBounds((LatLngBounds) result, 50));
            }
        };
        loadTask.execute();
    }

    /**
     * Expects mapController to be set, since clear is called without a null check; it is reached
     * only from dialogs and buttons after the map is shown.
     */
    public final void resetToNormalMode() {
        confirmButton.setVisibility(View.GONE);
        // Restores the label that multi-select mode replaced with the delete text.
        confirmButton.setText(getString(R.string.dialog_button_ok));
        cancelButton.setVisibility(View.GONE);
        importButton.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        selectButton.setVisibility(View.VISIBLE);

        // selectedIndex is not reset here, which lets loadShapes scroll back to the old position
        // after a single delete.
        selectedShapeId = -1;
        loadShapes();
        mapController.clear();
    }

    public void refreshMapSettings() {
        if (mapFragment != null && mapController != null) {
            // Called from onMapReady once both the fragment and the map exist; zoom buttons are
            // then shown on the map.
            mapController.getUiSettings().setZoomControlsEnabled(true);
        }
    }

    /**
     * Rebuilds the rows from the shapes already loaded, in the same order, with a multiple-choice
     * row layout.
     */
    public final void loadMultiSelectList() {
        List<String> list = new ArrayList<String>();
        int i;
        for (i = 0; i < shapes.toArray(new Annotation2[0]).length; i++) {
            list.add(shapes.toArray(new Annotation2[0])[i].getDescription().toString());
        }
        ArrayAdapter<String> items = new ArrayAdapter<String>(this, R.layout.list_item_multiple_choice, list);
        if (listView != null) {
            listView.setAdapter(items);
            // Multiple-choice mode lets several rows stay checked at once.
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedIndex = position;
                    // The clicked row also becomes the current shape, so showShapeOnMap draws it.
                    selectedShapeId = shapes.get(selectedIndex).getTimestamp();
                    long clickedShapeId = selectedShapeId;

                    // The primitive long is boxed to Long, so remove(Object) is chosen and the id
                    // is removed by value rather than treated as an index.
                    if (selectedIds.contains(clickedShapeId)) {
                        selectedIds.remove(clickedShapeId);
                        // The checked state is set explicitly to stay in step with selectedIds.
                        listView.setItemChecked(position, false);
                    } else {
                        selectedIds.add(clickedShapeId);
                        listView.setItemChecked(position, true);

                        // megmutatja a kiválasztott görbét is
                        showShapeOnMap();

                    }
                }
            });

        }
    }
}
