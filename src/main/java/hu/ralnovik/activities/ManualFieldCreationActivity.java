/*
 * Lets the user outline a field boundary on a hybrid Google map and save it. Long presses append
 * points to a Shape that is created on first use. Dragging a marker moves its point while map
 * scroll and zoom are paused. Each change rewrites the length and area labels through the unit
 * handler. The save button checks the shape and the name, packs the outline and the label figures
 * into a GpsFix, hands it to BoundarySaverTask and closes the activity. Once the map is ready, the
 * camera centres on the last known device location or on the first stored boundary.
 */
package hu.ralnovik.activities;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import hu.ralnovik.R;
import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.database.BoundarySaverTask;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.map.polygon.Data;
import hu.ralnovik.map.polygon.Drawing;
import hu.ralnovik.map.polygon.Shape;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.unithandler.UnitHandlerSingleton;

import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import unnamed.AlertDialogWrapper;
import unnamed.GpsFix;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;

public class ManualFieldCreationActivity extends FragmentActivity implements GoogleMap.OnMarkerClickListener,
		GoogleMap.OnMapClickListener, GoogleMap.OnMarkerDragListener, OnMapReadyCallback,
		GoogleMap.OnMapLongClickListener {

	public static final String logTag = MainActivity.class.getName();

	/**
	 * Null until onMapReady runs. The listeners are registered there too, so they only fire once
	 * this is set.
	 */
	public GoogleMap mapManager;

	public TextView lengthView;
	public TextView areaView;

	public EditText nameField;
	public EditText descriptionField;

	public Button saveButton;

	public Button cancelButton;

	/**
	 * Created by getShape on first use. updateLabels and the save button read this field directly,
	 * and the save button treats null as no field drawn.
	 */
	public Shape shape;

	// Offset between the touch position and the stored point of the dragged marker
	public LatLng dragOffset;

	/**
	 * Set once onMarkerDragStart has removed a point, so a repeated start call does not remove
	 * another. onMarkerDragEnd clears it.
	 */
	public boolean isDragging = false;


	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning true consumes the click, so the map shows no info window and does not recentre
		// on the marker.
		return true;
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
		// Applies the drag offset one last time, as onMarkerDrag does, so the marker rests on the
		// moved point.
		marker.setPosition(new LatLng(marker.getPosition().latitude + dragOffset.latitude, marker.getPosition().longitude + dragOffset.longitude));

		if (getShape().getPoints().size() > 1) {

			if (getShape().getMarkers().size() == 3) {
				getShape().insertMidpointBefore(getShape().getPreviousMarker(marker));
			}

			if (getShape().getPoints().size() > 2) {
				getShape().handleMarkerTap(marker);
			}

			// Retags the dropped marker as a regular point, so a later drag start handles it under
			// the MARKER rules.
			marker.setTag("MARKER");
		}

		// Undoes the selection and gesture lock set in onMarkerDragStart and re-arms point removal
		// for the next drag.
		Drawing.deselectMarker();
		mapManager.getUiSettings().setScrollGesturesEnabled(true);
		mapManager.getUiSettings().setZoomGesturesEnabled(true);
		isDragging = false;
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
		// Relies on the marker list and the point list sharing indices.
		int i = getShape().getMarkers().indexOf(marker);
		LatLng p = getShape().getPoints().get(i);

		// Example: a stored latitude of 47.5000 and a drag position of 47.5010 give an offset of
		// -0.0010. onMarkerDrag adds this to every reported position, so the point keeps its
		// distance from the touch.
		dragOffset = new LatLng(p.latitude - marker.getPosition().latitude, p.longitude - marker.getPosition().longitude);
		marker.setPosition(p);
		Drawing.selectMarker(marker);

		if (!isDragging) {
			// Only markers tagged MARKER trigger removal. With more than three points,
			// removeMarker is called. With exactly three, removePreviousPoint is called when the
			// previous marker is tagged MARKER_MID, and removeNextPoint otherwise.
			if (marker.getTag().equals("MARKER") && getShape().getPoints().size() > 3) {
				getShape().removeMarker(marker);
				isDragging = true;
			} else if (marker.getTag().equals("MARKER") && getShape().getPoints().size() > 2) {
				Marker previous = getShape().getPreviousMarker(marker);
				if (previous.getTag().equals("MARKER_MID")) {
					getShape().removePreviousPoint(marker);
				} else {
					getShape().removeNextPoint(marker);
				}
				isDragging = true;
			}
		}
		// Scroll and zoom stay off while dragging so the map holds still under the finger.
		// onMarkerDragEnd turns them back on.
		mapManager.getUiSettings().setScrollGesturesEnabled(false);
		mapManager.getUiSettings().setZoomGesturesEnabled(false);
	}

	@Override
	public void onMapReady(GoogleMap mapController) {
		mapManager = mapController;

		// Type 4 is GoogleMap.MAP_TYPE_HYBRID, satellite imagery with labels.
		mapController.setMapType(4);
		mapManager.setOnMarkerClickListener(this);
		mapManager.setOnMarkerDragListener(this);
		mapManager.setOnMapClickListener(this);
		mapManager.setOnMapLongClickListener(this);

		// mapManager must be assigned before moveCameraToLastLocation, which calls moveCamera on
		// it.
		Data.getInstance().setMap(mapManager);

		moveCameraToLastLocation();
	}

	@Override
	public void onMarkerDrag(Marker marker) {
		int i = getShape().getMarkers().indexOf(marker);

		marker.setPosition(new LatLng(marker.getPosition().latitude + dragOffset.latitude, marker.getPosition().longitude + dragOffset.longitude));
		// Stores the corrected position at the marker's index, then recomputes the labels on every
		// drag event.
		getShape().setPoint(i, marker.getPosition(), true);
		updateLabels();
	}

	/**
	 * Plain taps are ignored; points are added only by long press.
	 */
	@Override
	public void onMapClick(LatLng latLng) {
	}

	@Override
	public void onMapLongClick(LatLng latLng) {
		getShape().addPoint(latLng);
		updateLabels();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manual_field_creation);

		// All map setup waits for onMapReady.
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapfield);
		mapFragment.getMapAsync(this);

		nameField = findViewById(R.id.etFieldName);
		nameField.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf"));

		descriptionField = findViewById(R.id.etNote);
		descriptionField.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf"));

		lengthView = findViewById(R.id.tvFieldLength);
		lengthView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf"));

		areaView = findViewById(R.id.tvFieldSquare);
		areaView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf"));

		TextView note = findViewById(R.id.tvNote);
		note.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf"));

		saveButton = findViewById(R.id.btnSaveSync);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Requires more than three locations, so no shape, or one with three or fewer
				// points, is rejected with an alert.
				if (shape == null || shape.getLocations().size() <= 3) {
					showAlert(getResources().getString(R.string.map_no_field_defined));
				} else if (TextUtils.isEmpty(nameField.getText().toString())) {
					showAlert(getResources().getString(R.string.map_no_name_defined));
				} else {
					String measuredBoundaryName = UUID.randomUUID().toString();

					GpsFix gpsFix = new GpsFix(nameField.getText().toString(), 0d, 0d, shape.getLocations().get(0).getLatitude(),
							shape
									.getLocations().get(0).getLongitude(), descriptionField.getText().toString(), false);
					gpsFix.setLocations(shape.getLocations());
					gpsFix.setTime(Calendar.getInstance().getTimeInMillis());
					// The typed name reaches the constructor, but this replaces it with the random
					// UUID string.
					gpsFix.setName(measuredBoundaryName);

					// The label figures are read back from their text. lengthView was filled with
					// convertPressureToUnit and is converted back with convertPressureFromUnit.
					// areaView came from convertDistanceToUnit and is converted back with
					// convertDistanceFromUnit.
					gpsFix.setLatitude(UnitHandlerSingleton.getInstance(getBaseContext()).
							convertPressureFromUnit(parseCoordinate(lengthView.getText().toString())));

					gpsFix.setAccuracy(UnitHandlerSingleton.getInstance(getBaseContext()).
							convertDistanceFromUnit(parseCoordinate(areaView.getText().toString())));

					BoundarySaverTask.getTask(gpsFix, DatabaseHandler.getInstance(getBaseContext()));

					// The activity closes right after BoundarySaverTask.getTask returns.
					ManualFieldCreationActivity.this.finish();
				}
			}
		});

		cancelButton = findViewById(R.id.btnCancelSync);

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ManualFieldCreationActivity.this.finish();
			}
		});
	}

	public final void showAlert(String msg) {
		final AlertDialogWrapper dialog = new AlertDialogWrapper(this, msg, getResources().getString(R.string.ok));
		// The OK button only dismisses the dialog; the activity stays open so the input can be
		// corrected.
		dialog.setPositiveListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog1, int which) {
				dialog.dismissDialog();
			}
		});
		dialog.show();
	}

	public final void moveCameraToLastLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Criteria criteria = new Criteria();

		double currentLatitude;
		double currentLongitude;
		LatLng latLng;

		// Either fine or coarse permission is enough. Without both, the device location is skipped
		// and the stored boundary is tried.
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {

			// Passing false lets getBestProvider choose a provider even if it is disabled. A null
			// last known location falls through to the database.
			Location locationMgr = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria,
					false));

			if (locationMgr != null) {
				currentLatitude = locationMgr.getLatitude();
				currentLongitude = locationMgr.getLongitude();

				latLng = new LatLng(currentLatitude, currentLongitude);

				mapManager.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
				FileLog.d(logTag, "Map animated to LocationManager's position.");
				return;
			}

		}

		// Fall back to the first point of the first stored boundary
		DatabaseHandler db = DatabaseHandler.getInstance(BaseApplication.getAppContext());
		// After this open, both exits of the fallback path release the database.
		db.openDatabase();

		List<GpsFix> tempList = db.getBoundaries(false);
		List<Location> locs;

		if (tempList != null && tempList.size() > 0) {
			// Only the first boundary returned by getBoundaries(false) and its first location are
			// considered.
			locs = db.getBoundaryLocations(tempList.get(0).getId());

			if (locs.size() > 0) {
				Location loc = locs.get(0);

				currentLatitude = loc.getLatitude();
				currentLongitude = loc.getLongitude();

				latLng = new LatLng(currentLatitude, currentLongitude);

				db.releaseDatabase();
				mapManager.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
				FileLog.d(logTag, "Map animated to LocationManager's position.");
				return;
			}
		}

		db.releaseDatabase();

		// Reached when neither a device location nor a stored boundary point is found; the camera
		// keeps its default position.
		FileLog.d(logTag, "Map kept untouched.");
	}

	/**
	 * Reads the leading number of a label such as "12,50 ha". The first comma becomes a dot and
	 * the text from the first space is dropped, giving 12.5. Any parse failure is logged and 0 is
	 * returned.
	 */
	public final double parseCoordinate(String coordinate) {
		double result = 0d;
		if (coordinate != null || !coordinate.equals("")) {
			try {
				if (coordinate != null && coordinate.contains(",")) {
					// String.format in updateLabels uses the default locale, which may write a
					// decimal comma.
					coordinate = coordinate.replaceFirst(",", ".");
				}
				coordinate = coordinate.split(" ")[0];
				result = Double.parseDouble(coordinate);
			} catch (Exception e) {
				FileLog.e(logTag, "String-Double cast exception. String was: " + coordinate);
				e.printStackTrace();
			}
		}
		return result;
	}

	public Shape getShape() {
		if (shape == null) {
			shape = new Shape();
			Random random = new Random();
			// The random timestamp is set only once, when the shape is created.
			shape.setTimestamp(random.nextLong());
		}
		return shape;
	}

	/**
	 * Each label is the converted value with two decimals, a space and the unit name, the format
	 * parseCoordinate expects.
	 */
	public final void updateLabels() {
		double unitLength = UnitHandlerSingleton.getInstance(getBaseContext()).convertDistanceToUnit(shape.getLength
				());
		// areaView receives the converted length and lengthView the converted area; the save
		// button reads them back in that same pairing.
		areaView.setText(String.format("%.2f", unitLength) + " " + UnitHandlerSingleton.getInstance
				(getBaseContext()).getDistanceUnit());

		double unitArea = UnitHandlerSingleton.getInstance(getBaseContext()).convertPressureToUnit(shape.getArea());
		lengthView.setText(String.format("%.2f", unitArea) + " " + UnitHandlerSingleton.getInstance
				(getBaseContext()).getPressureUnit());
	}
}
