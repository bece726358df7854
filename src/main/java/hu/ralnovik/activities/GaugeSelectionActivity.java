/*
 * Shows every gauge as a checkable row, ticks those that user settings mark visible, and on
 * confirm writes each row's state back and notifies listeners by a local broadcast. populateGauges
 * fills two parallel lists, labels for display and gauge type IDs, so list position i, label i and
 * ID i all refer to one gauge. A new gauge must be added to both lists at the same point.
 */
package hu.ralnovik.activities;

import hu.ralnovik.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.ralnovik.compoundcontrols.gauge.GaugeType;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.ArrayList;

import unnamed.SourceNameAdapter;

public class GaugeSelectionActivity extends DefaultDialogActivity {
	//Variables
	public ArrayList<String> gaugeLabels;
	/**
	 * Each ID is turned back into a GaugeType through values()[id], so getValue() of every listed
	 * type must equal its declaration position in the enum.
	 */
	public ArrayList<Integer> gaugeTypeIds;
	//Activity Elements
	public ListView gaugeList = null;
	public SourceNameAdapter<String> gaugeAdapter = null;
	
	@Override	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Runs first because the adapter below is built over gaugeLabels and the loop after it
		// reads both lists.
		populateGauges();

		gaugeList = (ListView) findViewById(R.id.gaugeListView);
		gaugeAdapter = new SourceNameAdapter<>(GaugeSelectionActivity.this,R.layout.settings_multichoice_item,gaugeLabels);
		gaugeList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		gaugeList.setAdapter(gaugeAdapter);
		
		Button confirm = (Button) findViewById(R.id.gaugeConfirm);
		confirm.setOnClickListener(confirmListener);
	
		// Rows start checked only for gauges already visible; all others start unchecked.
		for(int i=0;i<gaugeLabels.size(); i++)
		{
			if(UserSettingsSingleton.getInstance().isGaugeVisible(GaugeType.values()[gaugeTypeIds.get(i)]))
			{
				gaugeList.setItemChecked(i,true);
			}		
		}	
	}	
	public final View.OnClickListener confirmListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent messageIntent;
			// The adapter's count equals the label count, so every index is valid in gaugeTypeIds.
			// Unchecked rows are written as hidden rather than left as they were.
			for(int i=0;i<gaugeList.getAdapter().getCount(); i++)//getCount() of ListAdapter!
			{
				UserSettingsSingleton.getInstance().setGaugeVisible(GaugeType.values()[gaugeTypeIds.get(i)],gaugeList.isItemChecked(i));
			}
			// Settings are written before this broadcast, so receivers that react to it read the
			// new visibility.
			messageIntent = IntentFilters.GAUGE_MONITOR_SELECTION_CHANGED_INTENT.createIntent();
		
			// Sent through LocalBroadcastManager, so only receivers registered inside this app see
			// it.
			LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(messageIntent);
			GaugeSelectionActivity.this.finish();
		}
	};

	/**
	 * The order of the pairs here decides the row order on screen.
	 */
	public final void populateGauges()
	{
		gaugeLabels = new ArrayList<>();
		gaugeTypeIds = new ArrayList<>();

		gaugeLabels.add(getResources().getString(R.string.gaugeSpeedGround));
		gaugeTypeIds.add(GaugeType.SPEED.getValue());

		gaugeLabels.add(getResources().getString(R.string.gaugeASP));
		gaugeTypeIds.add(GaugeType.AREA_PERFORMANCE.getValue());

		gaugeLabels.add(getResources().getString(R.string.gaugePathLength));
		gaugeTypeIds.add(GaugeType.PATH_LENGTH.getValue());

		gaugeLabels.add(getResources().getString(R.string.gaugeTotalCultivated));
		gaugeTypeIds.add(GaugeType.TOTAL_CULTIVATED_AREA.getValue());

		gaugeLabels.add(getResources().getString(R.string.gaugeOverlapped));
		gaugeTypeIds.add(GaugeType.OVERLAPPED_CULTIVATED_AREA.getValue());

		gaugeLabels.add(getResources().getString(R.string.gaugeNettoCultivated));
		gaugeTypeIds.add(GaugeType.NETTO_CULTIVATED_AREA.getValue());

		gaugeLabels.add(getResources().getString(R.string.gaugeTimeDuration));
		gaugeTypeIds.add(GaugeType.TIME_DURATION.getValue());

		gaugeLabels.add(getResources().getString(R.string.gaugeSurroundedArea));
		gaugeTypeIds.add(GaugeType.SURROUNDED_AREA.getValue());

		gaugeLabels.add(getResources().getString(R.string.gaugeHeadingAngle));
		gaugeTypeIds.add(GaugeType.HEADING_ANGLE.getValue());

		gaugeLabels.add(getResources().getString(R.string.gaugeTargetApplicationRate));
		gaugeTypeIds.add(GaugeType.TARGET_APPLICATION_RATE.getValue());

		gaugeLabels.add(getResources().getString(R.string.gaugeMeasuredApplicationRate));
		gaugeTypeIds.add(GaugeType.MEASURED_APPLICATION_RATE.getValue());

		gaugeLabels.add(getResources().getString(R.string.gaugeNozzleType));
		gaugeTypeIds.add(GaugeType.NOZZLE_TYPE.getValue());

		gaugeLabels.add(getResources().getString(R.string.gaugePressure));
		gaugeTypeIds.add(GaugeType.PRESSURE.getValue());

		gaugeLabels.add(getResources().getString(R.string.gaugeFlow));
		gaugeTypeIds.add(GaugeType.FLOW.getValue());

		gaugeLabels.add(getResources().getString(R.string.gaugeTankLevel));
		gaugeTypeIds.add(GaugeType.TANK_LEVEL.getValue());

		gaugeLabels.add(getResources().getString(R.string.gaugeRoll));
		gaugeTypeIds.add(GaugeType.ROLL.getValue());

		gaugeLabels.add(getResources().getString(R.string.gaugePitch));
		gaugeTypeIds.add(GaugeType.PITCH.getValue());

		gaugeLabels.add(getResources().getString(R.string.gaugeWheelAngle));
		gaugeTypeIds.add(GaugeType.WHEEL_ANGLE.getValue());

		gaugeLabels.add(getResources().getString(R.string.gaugeAltitude));
		gaugeTypeIds.add(GaugeType.ALTITUDE.getValue());

	}

	@Override
	public void setupContent() {
		titleView.setText(R.string.ConfigMonitor);
		View contentView = View.inflate(this,R.layout.gauge_selection_layout, null);
		contentContainer.addView(contentView);
	}
}
