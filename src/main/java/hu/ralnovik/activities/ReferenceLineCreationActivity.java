/*
 * Collects a new reference line from a dialog: a name, one of five navigation modes, point A,
 * either point B or a heading, and an optional link to a stored boundary. onCreate wires the
 * buttons and fills the mode spinner from initModeEntries. It fills the boundary spinner from the
 * database, with a blank first entry, and binds the input fields. Selecting a mode sets
 * headingMode and swaps the B-point and heading input groups. saveReferenceLine reads that flag,
 * validates the coordinates, derives B from the heading when needed and inserts the line. Confirm
 * closes with RESULT_OK only when the save returns true.
 */
package hu.ralnovik.activities;

import hu.ralnovik.R;

import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import hu.ralnovik.coordinategenerator.MeterCoordinateSystemCalculator;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.navigation.NavigationPointType;
import hu.ralnovik.navigationmode.NavigationMode;
import hu.ralnovik.sync.FileLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import math.geom2d.AffineTransform2D;
import math.geom2d.Point2D;
import math.geom2d.Vector2D;

import unnamed.AlertDialogWrapper;
import unnamed.CheckedArrayAdapter;
import unnamed.Pair2;
import unnamed.ReferenceLineContainer;
import unnamed.ReferencePoint;

public class ReferenceLineCreationActivity extends DefaultDialogActivity
{
	public final static String TAG = ReferenceLineCreationActivity.class.getSimpleName();
	
	public Button confirmButton;
	public Button cancelButton;

	public Spinner lineTypeSpinner;
	public Spinner referenceLineSpinner;
	public EditText latitudeAEdit;
	public EditText longitudeAEdit;
	public EditText latitudeBEdit;
	public EditText longitudeBEdit;
	public EditText headingEdit;
	public LinearLayout headingLayout;
	public LinearLayout pointBLayout;
	public EditText nameEdit;

	/**
	 * Holds the NavigationMode value of the chosen entry, not the spinner position; it stays 0
	 * until the spinner reports a selection.
	 */
	public int selectedModeId = 0;
	public List<Pair2<String, Integer>> modeEntries;
	public String[] modeNames;
	/**
	 * True for the two A-plus modes; saveReferenceLine then ignores the B fields and builds B from
	 * the heading instead.
	 */
	public boolean headingMode = false;
	/**
	 * Spinner position p > 0 maps to referenceLineIds.get(p - 1), because position 0 is the blank
	 * entry.
	 */
	public List<Long> referenceLineIds;
	/**
	 * -1 before any selection callback, and 0 for the blank entry; both mean no boundary link is
	 * stored.
	 */
	public int selectedReferenceIndex = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		confirmButton = (Button) findViewById(R.id.dialog_default_confirm_button);
		confirmButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// On failure the dialog stays open, and saveReferenceLine has already shown the
				// invalid-data alert.
				if(saveReferenceLine())
				{
					setResult(RESULT_OK);
					finish();
				}
			}
		});
		
		cancelButton = (Button) findViewById(R.id.dialog_default_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		// Must run before the adapter is built, because it fills modeNames.
		initModeEntries();

		CheckedArrayAdapter<String> modesArrayAdapter = new CheckedArrayAdapter<String>(this, R.layout.expanded_list_dialog_item_layout, modeNames);
		lineTypeSpinner = (Spinner) findViewById(R.id.reference_line_creation_mode_spinner);
		modesArrayAdapter.highlightSelected = true;
		lineTypeSpinner.setAdapter(modesArrayAdapter);
		lineTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// modeEntries and modeNames share one order, so the spinner position indexes both.
				selectedModeId = modeEntries.get(arg2).second;
				
				// The A-plus modes take a heading instead of a second point, so only the heading
				// group is shown.
				if(selectedModeId == NavigationMode.NAVIGATION_MODE_A_PLUS.getValue() || selectedModeId == NavigationMode.NAVIGATION_MODE_A_PLUS_MULTI_SURROUNDING.getValue())
				{
					headingLayout.setVisibility(View.VISIBLE);
					pointBLayout.setVisibility(View.GONE);
					headingMode = true;
				}
				else
				{
					headingLayout.setVisibility(View.GONE);
					pointBLayout.setVisibility(View.VISIBLE);
					headingMode = false;
				}
            }
			
			@Override
            public void onNothingSelected(AdapterView<?> arg0)
			{
            }
		});

		DatabaseHandler.getInstance(this).openDatabase();
		Map<Long, String> referenceLineMap = DatabaseHandler.getInstance(this).getBoundaryAddressMap();
		DatabaseHandler.getInstance(this).releaseDatabase();
		// One extra slot keeps index 0 blank; a map of 3 boundaries gives 4 entries.
		String[] references = new String[referenceLineMap.size()+1];
		// The ids come from keySet and the names from entrySet of the same map, so position
		// alignment relies on both iterating in the same order.
		referenceLineIds = new ArrayList<Long>(referenceLineMap.keySet());
		int i=0;
		references[i] = "";
		i++;
		for(Map.Entry<Long, String> entry : referenceLineMap.entrySet())
		{
			references[i] = entry.getValue().toString();
			i++;
		}
		
		CheckedArrayAdapter<String> referencesArrayAdapter = new CheckedArrayAdapter<String>(this, R.layout.expanded_list_dialog_item_layout, references);
		referenceLineSpinner = (Spinner) findViewById(R.id.reference_line_creation_reference_spinner);
		referencesArrayAdapter.highlightSelected = true;
		referenceLineSpinner.setAdapter(referencesArrayAdapter);
		referenceLineSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id)
			{
				selectedReferenceIndex = position;
            }
			
			@Override
            public void onNothingSelected(AdapterView<?> arg0)
			{
            }
		});
		
		nameEdit = (EditText) findViewById(R.id.reference_line_creation_name_edit);
		latitudeAEdit = (EditText) findViewById(R.id.reference_line_creation_latitude_a_edit);
		longitudeAEdit = (EditText) findViewById(R.id.reference_line_creation_longitude_a_edit);
		latitudeBEdit = (EditText) findViewById(R.id.reference_line_creation_latitude_b_edit);
		longitudeBEdit = (EditText) findViewById(R.id.reference_line_creation_longitude_b_edit);
		headingEdit = (EditText) findViewById(R.id.reference_line_creation_heading_edit);
		headingLayout = (LinearLayout) findViewById(R.id.reference_line_creation_heading_layout);
		pointBLayout = (LinearLayout) findViewById(R.id.reference_line_creation_point_b_layout);
		
		// Starts hidden to match the first mode entry, which is not an A-plus mode.
		headingLayout.setVisibility(View.GONE);
	}

	/**
	 * Supplies the dialog title and inflates the layout that holds the spinners and fields looked
	 * up in onCreate.
	 */
	@Override
    public void setupContent()
	{
		titleView.setText(R.string.reference_line_creation_title);
		View content = View.inflate(this, R.layout.activity_reference_line_creator_content, null);
		contentContainer.addView(content);
    }
	
	/**
	 * Returns dflt for null, empty or unparsable text. The first comma becomes a dot, so "47,5"
	 * gives 47.5. "1,2,3" becomes "1.2,3", which throws and returns dflt.
	 */
	public final Float parseFloatOrDefault(EditText edit, float dflt)
	{
		final Float parsed;
		if(edit.getText() != null && edit.getText().toString().isEmpty() == false)
		{
			try
			{
				String parsingString = edit.getText().toString();
				if(!parsingString.isEmpty() && parsingString.contains(","))
				{
					parsingString = parsingString.replaceFirst(",", ".");
				}
				parsed = Float.parseFloat(parsingString);
			}
			catch (NumberFormatException e)
			{
				FileLog.e(TAG, "String-Double cast exception. String was: " + edit.getText());
				e.printStackTrace();
				return dflt;
			}
		}
		else
		{
			parsed = dflt;
		}
		return parsed;
	}

	/**
	 * Builds (display name, mode value) pairs and a parallel name array for the adapter; the order
	 * here is the spinner order.
	 */
	public final void initModeEntries()
	{
		modeEntries = new ArrayList<Pair2<String,Integer>>();
		modeEntries.add(new Pair2<String, Integer>(NavigationMode.getName(NavigationMode.NAVIGATION_MODE_AB_STRAIGHT, this), NavigationMode.NAVIGATION_MODE_AB_STRAIGHT.getValue()));
		modeEntries.add(new Pair2<String, Integer>(NavigationMode.getName(NavigationMode.NAVIGATION_MODE_AB_WITH_SURROUNDING, this), NavigationMode.NAVIGATION_MODE_AB_WITH_SURROUNDING.getValue()));
		modeEntries.add(new Pair2<String, Integer>(NavigationMode.getName(NavigationMode.NAVIGATION_MODE_AB_MULTI_SURROUNDING, this), NavigationMode.NAVIGATION_MODE_AB_MULTI_SURROUNDING.getValue()));
		modeEntries.add(new Pair2<String, Integer>(NavigationMode.getName(NavigationMode.NAVIGATION_MODE_A_PLUS, this), NavigationMode.NAVIGATION_MODE_A_PLUS.getValue()));
		modeEntries.add(new Pair2<String, Integer>(NavigationMode.getName(NavigationMode.NAVIGATION_MODE_A_PLUS_MULTI_SURROUNDING, this), NavigationMode.NAVIGATION_MODE_A_PLUS_MULTI_SURROUNDING.getValue()));
		
		List<String> modeNamesList = new ArrayList<String>();
		modeNamesList.add(modeEntries.get(0).first);
		modeNamesList.add(modeEntries.get(1).first);
		modeNamesList.add(modeEntries.get(2).first);
		modeNamesList.add(modeEntries.get(3).first);
		modeNamesList.add(modeEntries.get(4).first);
		modeNames = new String[modeNamesList.size()];
		modeNamesList.toArray(modeNames);
	}
	
	public final boolean saveReferenceLine()
	{
		// 181 lies outside both the latitude and longitude ranges, so a blank or unparsable field
		// fails validation below.
		float latitudeA = parseFloatOrDefault(latitudeAEdit, 181f);
		float longitudeA = parseFloatOrDefault(longitudeAEdit, 181f);
		float latitudeB = parseFloatOrDefault(latitudeBEdit, 181f);
		float longitudeB = parseFloatOrDefault(longitudeBEdit, 181f);
		
		boolean isValidLatLongB = true;
		if(!(latitudeB >= -90 && latitudeB <= 90 && longitudeB >= -180 && longitudeB <= 180))
		{
			isValidLatLongB = false;
		}
		
		boolean isValidLatLongA = true;
		if(!(latitudeA >= -90 && latitudeA <= 90 && longitudeA >= -180 && longitudeA <= 180))
		{
			isValidLatLongA = false;
		}
		
		// B is checked only outside heading mode; in an A-plus mode, blank B fields (181) do not
		// block saving.
		if(!isValidLatLongA || (!headingMode && !isValidLatLongB))
		{
			final AlertDialogWrapper dialog = new AlertDialogWrapper(this, getResources().getString(R.string.invalid_data_title), getResources().getString(R.string.invalid_data_message));
			dialog.setPositiveListener(new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialogInterface, int which)
				{
					dialog.dismissDialog();
				}
			});
			dialog.show();
			return false;
		}

		ReferencePoint a = new ReferencePoint();
		a.location = new Location("");
		a.location.setLatitude(latitudeA);
		a.location.setLongitude(longitudeA);
		a.type = NavigationPointType.NAVIGATION_REF_A_POINT;

		Double heading = null;
		ReferencePoint b = null;
		if(headingMode)
		{
			// A blank or unparsable heading becomes -1. The value passes through Float's string
			// form, so 12.5f gives "12.5" and then 12.5.
			heading = Double.parseDouble(parseFloatOrDefault(headingEdit, -1f).toString());
		}
		else
		{
			b = new ReferencePoint();
			b.location = new Location("");
			b.location.setLatitude(latitudeB);
			b.location.setLongitude(longitudeB);
			b.type = NavigationPointType.NAVIGATION_REF_B_POINT;
		}
		
		ReferenceLineContainer referenceLine = new ReferenceLineContainer();
		referenceLine.setName(nameEdit.getText().toString());
		referenceLine.setNavigationModeIndex(selectedModeId);
		referenceLine.points = new ArrayList<ReferencePoint>();
		referenceLine.points.add(a);
		
		// Synthesizes B 20 units from A along the heading in the calculator's planar coordinates.
		// The unit vector (1,0) is rotated by the heading in degrees; for example, 90 turns it
		// into about (0,1), so B = A + (0, 20) converted back to a Location.
		if(heading != null)
		{
			referenceLine.setHeading(heading);
			
			Point2D p1 = new Point2D(0, 0);
			Point2D p2 = new Point2D(1, 0);
			Vector2D base = new Vector2D(p1, p2);
			
			// Seeds the calculator from A when it has no origin yet, so the conversion below has a
			// reference.
			if(MeterCoordinateSystemCalculator.getInstance().getOriginLocation() == null)
			{
				MeterCoordinateSystemCalculator.getInstance().updateFromLocation(a.location);
			}
			Point2D originPoint = MeterCoordinateSystemCalculator.getInstance().locationToMeterPoint(a.location.getLatitude(), a.location.getLongitude());
			AffineTransform2D rotation = AffineTransform2D.createRotation(Math.toRadians(heading));
			Vector2D vector = base.transform(rotation).normalize().times(20);
			Point2D targetPoint = originPoint.translate(vector.x(), vector.y());
			b = new ReferencePoint();
			b.location = MeterCoordinateSystemCalculator.getInstance().pointToLocation(targetPoint);
			b.type = NavigationPointType.NAVIGATION_REF_B_POINT;
		}
		
		// Only a real boundary entry (position > 0) stores a link; subtracting 1 skips the blank
		// entry.
		if(selectedReferenceIndex > 0)
		{
			referenceLine.setLineIds(new ArrayList<Long>(Arrays.asList(referenceLineIds.get(selectedReferenceIndex - 1))));
		}
		// Both branches leave b set, so points ends as [A, B].
		referenceLine.points.add(b);
		DatabaseHandler.getInstance(this).openDatabase();
		// Stores the line with the chosen mode and the current time in milliseconds, between open
		// and release calls on the shared handler.
		DatabaseHandler.getInstance(this).insertReferenceLineWithMode(null, referenceLine, selectedModeId, System.currentTimeMillis());
		DatabaseHandler.getInstance(this).releaseDatabase();
		return true;
	}
}
