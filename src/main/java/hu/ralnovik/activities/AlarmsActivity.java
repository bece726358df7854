/*
 * Builds and runs an alarm settings dialog with ten alarms, each with an enable checkbox, a label
 * that toggles it, a sound spinner and a test button; six alarms also have a threshold edit box
 * shown in the user's display units. setupContent inflates the layout and wires four collapsible
 * sections, and onCreate fills the widgets from UserSettingsSingleton and
 * BSCConfigurationSingleton. onCreate must call initAlarmOptions first, because the spinner
 * adapters and the selection loop read optionNames and alarmOptions. Spinner listeners keep the
 * chosen sound ids in int fields. saveClickListener converts the edits back, writes every setting,
 * sends a local broadcast and closes the dialog.
 */
package hu.ralnovik.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.ralnovik.R;
import hu.ralnovik.alarm.Alarm;
import hu.ralnovik.compoundcontrols.sectioncontrol.BSCConfigurationSingleton;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.unithandler.UnitHandlerSingleton;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.CheckedArrayAdapter;
import unnamed.Pair2;

/**
 * The titleView and contentContainer that setupContent fills come from DefaultDialogActivity.
 * Every view field below is public and stays null until the layout has been inflated and looked
 * up.
 */
public class AlarmsActivity  extends DefaultDialogActivity {

	/**
	 * Widgets come in one group per alarm: checkbox, clickable label, optional threshold edit,
	 * sound spinner and test button. The save listener reads the checkbox and edit state only when
	 * the save button is clicked.
	 */
	public CheckBox fieldLeavingCheckBox;
	public TextView fieldLeavingLabel;
	public EditText fieldLeavingEdit;
	public Spinner fieldLeavingSpinner;
	public ImageButton fieldLeavingSoundButton;
	public CheckBox stallDetectCheckBox;
	public TextView stallDetectLabel;
	public Spinner stallDetectSpinner;
	public ImageButton stallDetectSoundButton;
	public CheckBox navigationDeviationCheckBox;
	public TextView navigationDeviationLabel;
	public EditText navigationDeviationEdit;
	public Spinner navigationDeviationSpinner;
	public ImageButton navigationDeviationSoundButton;
	public CheckBox rtkConnectionLossCheckBox;
	public TextView rtkConnectionLossLabel;
	public Spinner rtkConnectionLossSpinner;
	public ImageButton rtkConnectionLossSoundButton;
	public CheckBox obstacleDetectCheckBox;
	public TextView obstacleDetectLabel;
	public Spinner obstacleDetectSpinner;
	public ImageButton obstacleDetectSoundButton;
	public CheckBox bscPressureOverloadCheckBox;
	public TextView bscPressureOverloadLabel;
	public EditText bscPressureOverloadEdit;
	public Spinner bscPressureOverloadSpinner;
	public ImageButton bscPressureOverloadSoundButton;
	public CheckBox bscPressureDeviationCheckBox;
	public TextView bscPressureDeviationLabel;
	public EditText bscPressureDeviationEdit;
	public Spinner bscPressureDeviationSpinner;
	public ImageButton bscPressureDeviationSoundButton;
	public CheckBox bscLowTankLevelCheckBox;
	public TextView bscLowTankLevelLabel;
	public EditText bscLowTankLevelEdit;
	public Spinner bscLowTankLevelSpinner;
	public ImageButton bscLowTankLevelSoundButton;
	public CheckBox lowSpeedCheckBox;
	public TextView lowSpeedLabel;
	public EditText lowSpeedEdit;
	public Spinner lowSpeedSpinner;
	public ImageButton lowSpeedSoundButton;
	public CheckBox reverseMovementDetectionCheckBox;
	public TextView reverseMovementDetectionLabel;
	public Spinner reverseMovementDetectionSpinner;
	public ImageButton reverseMovementDetectionSoundButton;
	/**
	 * These fields hold the currently chosen sound id for each alarm. Each starts at -1, which
	 * matches none of the ids in alarmOptions. onCreate loads the stored id, and the spinner
	 * listener overwrites it on each selection. Save and the test buttons read whatever value the
	 * field holds at click time.
	 */
	public int lowSpeedSound = -1;
	public int reverseMovementDetectionSound = -1;
	public int obstacleDetectSound = -1;
	public int bscPressureOverloadSound = -1;
	public int bscPressureDeviationSound = -1;
	public int bscLowTankLevelSound = -1;
	public int rtkConnectionLossSound = -1;
	public int stallDetectSound = -1;
	public int navigationDeviationSound = -1;
	public int fieldLeavingSound = -1;
	public Button saveButton;
	/**
	 * Display names for the spinners, index-aligned with alarmOptions, so spinner position i shows
	 * optionNames[i] and maps to alarmOptions.get(i).second.
	 */
	public String optionNames[];
	/**
	 * Pairs of option name and sound id. The spinner position is used directly as an index into
	 * this list, so its order must match optionNames.
	 */
	public List<Pair2<String, Integer>> alarmOptions;

	/**
	 * Each of the four collapsible sections has a title that is tapped, a table that is shown or
	 * hidden, and a container whose background marks the open state.
	 */
	public LinearLayout firstSectionContainer;
	public TextView firstSectionTitle;
	public TableLayout firstSectionTable;
	public LinearLayout secondSectionContainer;
	public TextView secondSectionTitle;
	public TableLayout secondSectionTable;
	public LinearLayout thirdSectionContainer;
	public TextView thirdSectionTitle;
	public TableLayout thirdSectionTable;
	public LinearLayout fourthSectionContainer;
	public TextView fourthSectionTitle;
	public TableLayout fourthSectionTable;
	
	/**
	 * Tells the shared listener built in setupAlarmSpinner which sound field a given spinner
	 * writes to.
	 */
	public enum AlarmType
	{
		FieldLeaving,
		StallDetect,
		RtkConnectionLoss,
		ObstacleDetect,
		BSCPressureOverload,
		BSCPressureDeviation,
		BSCLowTankLevel,
		LowSpeed,
		ReverseMovementDetection,
		NavigationDeviation
	}

	/**
	 * Loads each alarm's stored state into its widgets, wires label toggles and test buttons, and
	 * then aligns the spinners with the stored sound ids. Every findViewById here expects the
	 * layout inflated by setupContent to be in place already.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before any setupAlarmSpinner call, because the adapter needs optionNames and
		// the listener needs alarmOptions. The selection loop at the end also iterates
		// alarmOptions.
		initAlarmOptions();
		
		// The save button is wired before any field is filled, but its listener only reads widgets
		// and fields when clicked.
		saveButton = (Button)findViewById(R.id.button_save1);
		saveButton.setOnClickListener(saveClickListener);
				
		// Field leaving
		boolean fieldLeaveEnabled = UserSettingsSingleton.getInstance().isAlarmFieldLeaveEnabled();
		// The stored distance is in the internal unit and is converted to the display unit before
		// it is shown. Save reverses this conversion.
		double fieldLeaveValue = UserSettingsSingleton.getInstance().getAlarmFieldLeaveDistance();
		double fieldLeaveText = UnitHandlerSingleton.getInstance(this).convertDistanceToUnit(fieldLeaveValue);
		fieldLeavingSound = UserSettingsSingleton.getInstance().getAlarmFieldLeaveSoundId();
		fieldLeavingCheckBox = (CheckBox)findViewById(R.id.checkBox_field_leaving_alarm_enabled);
		fieldLeavingCheckBox.setChecked(fieldLeaveEnabled);
		
		fieldLeavingLabel = (TextView)findViewById(R.id.label_field_leaving_alarm);		
		fieldLeavingLabel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Tapping the label flips the checkbox, so the whole label acts as part of the
				// checkbox's tap target.
				fieldLeavingCheckBox.setChecked(!fieldLeavingCheckBox.isChecked());				
			}
		});
		
		fieldLeavingEdit = (EditText)findViewById(R.id.editText_field_leaving_alarm);
		// Locale.US always writes a dot as the decimal separator, so Float.parseFloat in the save
		// listener can read the text back. One decimal place is kept: a converted 12.345 shows as
		// "12.3", and saving without an edit stores the rounded value.
		fieldLeavingEdit.setText(String.format(Locale.US, "%.1f", fieldLeaveText));
		
		((TextView)findViewById(R.id.distance_unit)).setText(UnitHandlerSingleton.getInstance(this).getDistanceUnit());
		
		fieldLeavingSpinner = (Spinner)findViewById(R.id.spinner_field_leaving);
		// Binds the shared option list and a listener that writes fieldLeavingSound. The spinner's
		// position is set later by the loop at the end of onCreate.
		setupAlarmSpinner(fieldLeavingSpinner, AlarmType.FieldLeaving);

		fieldLeavingSoundButton = (ImageButton)findViewById(R.id.imageButton_field_leaving_test);		
		fieldLeavingSoundButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Plays the currently held id, so a sound picked in the spinner can be heard
				// before it is saved.
				playAlarmSound(fieldLeavingSound);				
			}
		});
		
		// Stall detect
		boolean stallDetectEnabled = UserSettingsSingleton.getInstance().isAlarmStallDetectEnabled();
		stallDetectSound = UserSettingsSingleton.getInstance().getAlarmStallDetectSoundId();
		stallDetectCheckBox = (CheckBox)findViewById(R.id.checkBox_stall_detect_alarm_enabled);
		stallDetectCheckBox.setChecked(stallDetectEnabled);
		
		stallDetectLabel = (TextView)findViewById(R.id.label_stall_detect_alarm);		
		stallDetectLabel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				stallDetectCheckBox.setChecked(!stallDetectCheckBox.isChecked());				
			}
		});
		
		stallDetectSpinner = (Spinner)findViewById(R.id.spinner_stall_detect);
		setupAlarmSpinner(stallDetectSpinner, AlarmType.StallDetect);

		stallDetectSoundButton = (ImageButton)findViewById(R.id.imageButton_stall_detect_test);		
		stallDetectSoundButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				playAlarmSound(stallDetectSound);				
			}
		});
		
		// Navigation deviation
		boolean navigationDeviationEnabled = UserSettingsSingleton.getInstance().isAlarmAutosteerDeviationDetectEnabled();
		// Same distance conversion and one-decimal formatting as the field-leaving value, saved
		// through the same reverse division.
		double navigationDeviationValue = UserSettingsSingleton.getInstance().getAlarmAutosteerDeviationValue();
		double navigationDeviationText = UnitHandlerSingleton.getInstance(this).convertDistanceToUnit(navigationDeviationValue);
		navigationDeviationSound = UserSettingsSingleton.getInstance().getAlarmAutosteerDeviationDetectSoundId();
		navigationDeviationCheckBox = (CheckBox)findViewById(R.id.checkBox_navigation_deviation_enabled);
		navigationDeviationCheckBox.setChecked(navigationDeviationEnabled);
		
		navigationDeviationLabel = (TextView)findViewById(R.id.label_navigation_deviation);
		navigationDeviationLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigationDeviationCheckBox.setChecked(!navigationDeviationCheckBox.isChecked());
			}
		});
		
		navigationDeviationEdit = (EditText)findViewById(R.id.editText_navigation_deviation);
		navigationDeviationEdit.setText(String.format(Locale.US, "%.1f", navigationDeviationText));
				
		TextView navigationDeviationUnits = (TextView)findViewById(R.id.unit_navigation_deviation);
		navigationDeviationUnits.setText(UnitHandlerSingleton.getInstance(this).getDistanceUnit());
		
		navigationDeviationSpinner = (Spinner)findViewById(R.id.spinner_navigation_deviation);
		setupAlarmSpinner(navigationDeviationSpinner, AlarmType.NavigationDeviation);

		navigationDeviationSoundButton = (ImageButton)findViewById(R.id.imageButton_navigation_deviation);
		navigationDeviationSoundButton.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				playAlarmSound(navigationDeviationSound);				
			}
		});
		
		// RTK connection loss
		boolean rtkConnectionLossEnabled = UserSettingsSingleton.getInstance().isAlarmRtkConnectionLossEnabled();
		// RTK connection loss has no threshold, only enable state and sound.
		rtkConnectionLossSound = UserSettingsSingleton.getInstance().getAlarmRtkConnectionLossSoundId();
		rtkConnectionLossCheckBox = (CheckBox)findViewById(R.id.checkBox_rtk_connection_loss_enabled);
		rtkConnectionLossCheckBox.setChecked(rtkConnectionLossEnabled);
		
		rtkConnectionLossLabel = (TextView)findViewById(R.id.label_rtk_connection_loss);		
		rtkConnectionLossLabel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				rtkConnectionLossCheckBox.setChecked(!rtkConnectionLossCheckBox.isChecked());				
			}
		});
		
		rtkConnectionLossSpinner = (Spinner)findViewById(R.id.spinner_rtk_connection_loss);
		setupAlarmSpinner(rtkConnectionLossSpinner, AlarmType.RtkConnectionLoss);

		rtkConnectionLossSoundButton = (ImageButton)findViewById(R.id.imageButton_rtk_connection_loss);		
		rtkConnectionLossSoundButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				playAlarmSound(rtkConnectionLossSound);				
			}
		});
		
		// Obstacle detect
		boolean obstacleDetectEnabled = UserSettingsSingleton.getInstance().isAlarmObstacleEnabled();
		obstacleDetectSound = UserSettingsSingleton.getInstance().getAlarmObstacleSoundId();
		obstacleDetectCheckBox = (CheckBox)findViewById(R.id.checkBox_obstacle_detect_enabled);
		obstacleDetectCheckBox.setChecked(obstacleDetectEnabled);
		
		obstacleDetectLabel = (TextView)findViewById(R.id.label_obstacle_detect);		
		obstacleDetectLabel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				obstacleDetectCheckBox.setChecked(!obstacleDetectCheckBox.isChecked());				
			}
		});
		
		obstacleDetectSpinner = (Spinner)findViewById(R.id.spinner_obstacle_detect);
		setupAlarmSpinner(obstacleDetectSpinner, AlarmType.ObstacleDetect);

		obstacleDetectSoundButton = (ImageButton)findViewById(R.id.imageButton_obstacle_detect_test);		
		obstacleDetectSoundButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				playAlarmSound(obstacleDetectSound);				
			}
		});
		
		// BSC pressure overload
		boolean bscPressureOverloadEnabled = UserSettingsSingleton.getInstance().isAlarmBscPressureOverloadDetectEnabled();
		// This threshold is read from BSCConfigurationSingleton's width scale and shown as a power
		// value. Save converts it back with convertPowerFromUnit and writes it to the same width
		// scale.
		double bscPressureOverloadValue = BSCConfigurationSingleton.getInstance().getWidthScale();
		double bscPressureOverloadText = UnitHandlerSingleton.getInstance(this).convertPowerToUnit(bscPressureOverloadValue);
		bscPressureOverloadSound = UserSettingsSingleton.getInstance().getAlarmBscPressureOverloadSoundId();
		bscPressureOverloadCheckBox = (CheckBox)findViewById(R.id.checkBox_bsc_pressure_overload_enabled);
		bscPressureOverloadCheckBox.setChecked(bscPressureOverloadEnabled);
		
		bscPressureOverloadLabel = (TextView)findViewById(R.id.label_bsc_pressure_overload);
		bscPressureOverloadLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bscPressureOverloadCheckBox.setChecked(!bscPressureOverloadCheckBox.isChecked());
			}
		});
		
		bscPressureOverloadEdit = (EditText)findViewById(R.id.editText_bsc_pressure_overload);
		// Formatted with a dot separator at one decimal, like the distance fields. Save reads it
		// through parseFieldValue, which also accepts a comma.
		bscPressureOverloadEdit.setText(String.format(Locale.US, "%.1f", bscPressureOverloadText));
				
		TextView bscPressureOverloadUnits = (TextView)findViewById(R.id.unit_bsc_pressure_overload);
		bscPressureOverloadUnits.setText(UnitHandlerSingleton.getInstance(this).getPowerUnit());
		
		bscPressureOverloadSpinner = (Spinner)findViewById(R.id.spinner_bsc_pressure_overload);
		setupAlarmSpinner(bscPressureOverloadSpinner, AlarmType.BSCPressureOverload);

		bscPressureOverloadSoundButton = (ImageButton)findViewById(R.id.imageButton_bsc_pressure_overload);
		bscPressureOverloadSoundButton.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				playAlarmSound(bscPressureOverloadSound);				
			}
		});

		// BSC pressure deviation
		boolean bscPressureDeviationEnabled = UserSettingsSingleton.getInstance().isAlarmBscPressureDeviationDetectEnabled();
		// An integer percentage with no unit conversion, shown with %d. Save parses it with
		// Integer.parseInt, so an entry such as "10.5" fails and aborts the whole save.
		int bscPressureDeviationValue = UserSettingsSingleton.getInstance().getAlarmMaxBscPressureDeviationPercentage();
		bscPressureDeviationSound = UserSettingsSingleton.getInstance().getAlarmBscPressureDeviationSoundId();
		bscPressureDeviationCheckBox = (CheckBox)findViewById(R.id.checkBox_bsc_pressure_deviation_enabled);
		bscPressureDeviationCheckBox.setChecked(bscPressureDeviationEnabled);
		
		bscPressureDeviationLabel = (TextView)findViewById(R.id.label_bsc_pressure_deviation);
		bscPressureDeviationLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bscPressureDeviationCheckBox.setChecked(!bscPressureDeviationCheckBox.isChecked());
			}
		});
		
		bscPressureDeviationEdit = (EditText)findViewById(R.id.editText_bsc_pressure_deviation);
		bscPressureDeviationEdit.setText(String.format(Locale.US, "%d", bscPressureDeviationValue));
		
		bscPressureDeviationSpinner = (Spinner)findViewById(R.id.spinner_bsc_pressure_deviation);
		setupAlarmSpinner(bscPressureDeviationSpinner, AlarmType.BSCPressureDeviation);

		bscPressureDeviationSoundButton = (ImageButton)findViewById(R.id.imageButton_bsc_pressure_deviation);
		bscPressureDeviationSoundButton.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				playAlarmSound(bscPressureDeviationSound);				
			}
		});

		// BSC low tank level
		boolean bscLowTankLevelEnabled = UserSettingsSingleton.getInstance().isAlarmBscLowTankLevelDetectEnabled();
		double bscLowTankLevelValue = UserSettingsSingleton.getInstance().getAlarmLowTankLevelValue();
		// Converted to the display mass unit for editing. Save converts it back with
		// convertMassFromUnit.
		double bscLowTankLevelText = UnitHandlerSingleton.getInstance(this).convertMassToUnit(bscLowTankLevelValue); 
		bscLowTankLevelSound = UserSettingsSingleton.getInstance().getAlarmBscLowTankLevelSoundId();
		bscLowTankLevelCheckBox = (CheckBox)findViewById(R.id.checkBox_bsc_low_tank_level_enabled);
		bscLowTankLevelCheckBox.setChecked(bscLowTankLevelEnabled);
		
		bscLowTankLevelLabel = (TextView)findViewById(R.id.label_bsc_low_tank_level);
		bscLowTankLevelLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bscLowTankLevelCheckBox.setChecked(!bscLowTankLevelCheckBox.isChecked());
			}
		});
		
		bscLowTankLevelEdit = (EditText)findViewById(R.id.editText_bsc_low_tank_level);
		bscLowTankLevelEdit.setText(String.format(Locale.US, "%.1f", bscLowTankLevelText));

		TextView bscLowTankLevelUnits = (TextView)findViewById(R.id.unit_bsc_low_tank_level);
		bscLowTankLevelUnits.setText(UnitHandlerSingleton.getInstance(this).getMassUnit());
		
		bscLowTankLevelSpinner = (Spinner)findViewById(R.id.spinner_bsc_low_tank_level);
		setupAlarmSpinner(bscLowTankLevelSpinner, AlarmType.BSCLowTankLevel);

		bscLowTankLevelSoundButton = (ImageButton)findViewById(R.id.imageButton_bsc_low_tank_level);
		bscLowTankLevelSoundButton.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				playAlarmSound(bscLowTankLevelSound);				
			}
		});
		
		// Low speed
		boolean lowSpeedEnabled = UserSettingsSingleton.getInstance().isAlarmLowSpeedDetectEnabled();
		// Read from BSCConfigurationSingleton's smoothing value and shown as a speed. Save writes
		// the converted-back entry to the same smoothing value.
		double lowSpeedValue = BSCConfigurationSingleton.getInstance().getSmoothing();
		double lowSpeedText = UnitHandlerSingleton.getInstance(this).convertSpeedToUnit(lowSpeedValue);
		lowSpeedSound = UserSettingsSingleton.getInstance().getAlarmLowSpeedSoundId();
		lowSpeedCheckBox = (CheckBox)findViewById(R.id.checkBox_low_speed_enabled);
		lowSpeedCheckBox.setChecked(lowSpeedEnabled);
		
		lowSpeedLabel = (TextView)findViewById(R.id.label_low_speed);
		lowSpeedLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lowSpeedCheckBox.setChecked(!lowSpeedCheckBox.isChecked());
			}
		});
		
		lowSpeedEdit = (EditText)findViewById(R.id.editText_low_speed);
		lowSpeedEdit.setText(String.format(Locale.US, "%.1f", lowSpeedText));
				
		TextView lowSpeedUnits = (TextView)findViewById(R.id.unit_low_speed);
		lowSpeedUnits.setText(UnitHandlerSingleton.getInstance(this).getSpeedUnit());
		
		lowSpeedSpinner = (Spinner)findViewById(R.id.spinner_low_speed);
		setupAlarmSpinner(lowSpeedSpinner, AlarmType.LowSpeed);

		lowSpeedSoundButton = (ImageButton)findViewById(R.id.imageButton_low_speed);
		lowSpeedSoundButton.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				playAlarmSound(lowSpeedSound);				
			}
		});
		
		// Reverse movement detection
		boolean reverseDetectionEnabled = UserSettingsSingleton.getInstance().isReverseMovementEnabled();
		// Enable state comes from isReverseMovementEnabled, and save writes it back with
		// setReverseMovementEnabled.
		reverseMovementDetectionSound = UserSettingsSingleton.getInstance().getAlarmReverseMovementDetectionSoundId();
		reverseMovementDetectionCheckBox = (CheckBox)findViewById(R.id.checkBox_reverse_detection_enabled);
		reverseMovementDetectionCheckBox.setChecked(reverseDetectionEnabled);
		
		reverseMovementDetectionLabel = (TextView)findViewById(R.id.label_reverse_detection);
		reverseMovementDetectionLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reverseMovementDetectionCheckBox.setChecked(!reverseMovementDetectionCheckBox.isChecked());
			}
		});		
		
		reverseMovementDetectionSpinner = (Spinner)findViewById(R.id.spinner_reverse_detection);
		setupAlarmSpinner(reverseMovementDetectionSpinner, AlarmType.ReverseMovementDetection);

		reverseMovementDetectionSoundButton = (ImageButton)findViewById(R.id.imageButton_reverse_detection);
		reverseMovementDetectionSoundButton.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				playAlarmSound(reverseMovementDetectionSound);				
			}
		});

		// Update spinner selections
		for (int index = 0; index < alarmOptions.size(); ++index) {
			
			// Positions each spinner at the option whose id equals that alarm's stored sound id.
			// If two options shared an id, the later index would win because the loop runs
			// forward. A stored id that matches no option leaves the spinner at its default
			// position, and any selection event the spinner reports then replaces the field with
			// that position's id.
			Pair2<String, Integer> alarmOption = alarmOptions.get(index);
			
			if (alarmOption.second == fieldLeavingSound)
				fieldLeavingSpinner.setSelection(index);

			if (alarmOption.second == stallDetectSound)
				stallDetectSpinner.setSelection(index);

			if (alarmOption.second == navigationDeviationSound)
				navigationDeviationSpinner.setSelection(index);
			
			if (alarmOption.second == rtkConnectionLossSound)
				rtkConnectionLossSpinner.setSelection(index);
			
			if (alarmOption.second == obstacleDetectSound)
				obstacleDetectSpinner.setSelection(index);

			if (alarmOption.second == bscPressureOverloadSound)
				bscPressureOverloadSpinner.setSelection(index);

			if (alarmOption.second == bscPressureDeviationSound)
				bscPressureDeviationSpinner.setSelection(index);

			if (alarmOption.second == bscLowTankLevelSound)
				bscLowTankLevelSpinner.setSelection(index);
			
			if (alarmOption.second == lowSpeedSound)
				lowSpeedSpinner.setSelection(index);
			
			if (alarmOption.second == reverseMovementDetectionSound)
				reverseMovementDetectionSpinner.setSelection(index);
		}
	}
	
	/**
	 * Inflates the alarm layout into the dialog's content container and makes its four sections
	 * collapsible. The views onCreate looks up live in this layout.
	 */
	@Override
	public void setupContent() {
		titleView.setText(R.string.alarm_settings_title);
		// Inflated with a null parent and then added to contentContainer, which gives the dialog
		// its body.
		contentContainer.addView(View.inflate(this, R.layout.activity_alarmsettings, null));
		
		// Collapsible sections: tapping a title shows or hides its table
		firstSectionTitle = (TextView)findViewById(R.id.ID_STORAGE_SECTION_STORAGE_NOTES_MAIN_TITLE);
		firstSectionTable = (TableLayout)findViewById(R.id.ID_STORAGE_NOTES_TABLE_GRID);
		firstSectionContainer = (LinearLayout)findViewById(R.id.ID_STORAGE_NOTES_TABLE_GRID_CONTAINER);
		// Each section starts collapsed. A tap on its title toggles the table and switches the
		// container background between silver for open and main_background for closed.
		firstSectionTable.setVisibility(View.GONE);
		firstSectionTitle.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (firstSectionTable.getVisibility() == View.GONE) {
					firstSectionTable.setVisibility(View.VISIBLE);
					firstSectionContainer.setBackgroundColor(getResources().getColor(R.color.silver));
				} else {
					firstSectionTable.setVisibility(View.GONE);
					firstSectionContainer.setBackgroundColor(getResources().getColor(R.color.main_background));
				}				
			}
		});

		secondSectionTitle = (TextView)findViewById(R.id.ID_BUTTONS_SECTION_STORAGE_NOTES_MAIN_TITLE);
		secondSectionTable = (TableLayout)findViewById(R.id.ID_BUTTONS_STORAGE_NOTES_TABLE_GRID);
		secondSectionContainer = (LinearLayout)findViewById(R.id.ID_BUTTONS_STORAGE_NOTES_TABLE_GRID_CONTAINER);
		secondSectionTable.setVisibility(View.GONE);
		secondSectionTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (secondSectionTable.getVisibility() == View.GONE) {
					secondSectionTable.setVisibility(View.VISIBLE);
					secondSectionContainer.setBackgroundColor(getResources().getColor(R.color.silver));
				} else {
					secondSectionTable.setVisibility(View.GONE);
					secondSectionContainer.setBackgroundColor(getResources().getColor(R.color.main_background));
				}
			}
		});

		thirdSectionTitle = (TextView)findViewById(R.id.ID_CALIBRATION_SECTION_STORAGE_NOTES_MAIN_TITLE);
		thirdSectionTable = (TableLayout)findViewById(R.id.ID_CALIBRATION_STORAGE_NOTES_TABLE_GRID);
		thirdSectionContainer = (LinearLayout)findViewById(R.id.ID_CALIBRATION_STORAGE_NOTES_TABLE_GRID_CONTAINER);
		thirdSectionTable.setVisibility(View.GONE);
		thirdSectionTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (thirdSectionTable.getVisibility() == View.GONE) {
					thirdSectionTable.setVisibility(View.VISIBLE);
					thirdSectionContainer.setBackgroundColor(getResources().getColor(R.color.silver));
				} else {
					thirdSectionTable.setVisibility(View.GONE);
					thirdSectionContainer.setBackgroundColor(getResources().getColor(R.color.main_background));
				}				
			}
		});

		fourthSectionTitle = (TextView)findViewById(R.id.ID_MODELS_SECTION_STORAGE_NOTES_MAIN_TITLE);
		fourthSectionTable = (TableLayout)findViewById(R.id.ID_MODELS_STORAGE_NOTES_TABLE_GRID);
		fourthSectionContainer = (LinearLayout)findViewById(R.id.ID_MODELS_STORAGE_NOTES_TABLE_GRID_CONTAINER);
		fourthSectionTable.setVisibility(View.GONE);
		fourthSectionTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fourthSectionTable.getVisibility() == View.GONE) {
					fourthSectionTable.setVisibility(View.VISIBLE);
					fourthSectionContainer.setBackgroundColor(getResources().getColor(R.color.silver));
				} else {
					fourthSectionTable.setVisibility(View.GONE);
					fourthSectionContainer.setBackgroundColor(getResources().getColor(R.color.main_background));
				}
			}
		});
	}

	/**
	 * Validates and saves every alarm setting, then closes the dialog. Only the field-leaving,
	 * pressure-deviation and navigation-deviation texts are parsed directly, so a bad entry in any
	 * of them raises NumberFormatException before any setter runs and nothing is stored.
	 */
	public View.OnClickListener saveClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// All three texts are read up front so that every parse happens before the first
			// write.
			String fieldLeave = fieldLeavingEdit.getText().toString();
			String pressureDeviation = bscPressureDeviationEdit.getText().toString();
			String navigationDeviation = navigationDeviationEdit.getText().toString();
			
			try {
				
				// Divides the typed value by the display value of 1.0 internal unit to return to
				// the internal unit, which assumes the conversion is a plain scale factor. For
				// example, if convertDistanceToUnit(1.0) returns 2.0, an entry of 5.0 stores 2.5.
				// Float.parseFloat rejects a comma, so "1,5" fails here.
				float fieldLeaveFloat = (float)(Float.parseFloat(fieldLeave) / UnitHandlerSingleton.getInstance(getBaseContext()).convertDistanceToUnit(1.0));
				// Only a whole number is accepted. Leading or trailing spaces or a decimal part
				// throw and abort the save.
				int pressureDeviationInt = Integer.parseInt(pressureDeviation);
				float navigationDeviationFloat = (float)(Float.parseFloat(navigationDeviation) / UnitHandlerSingleton.getInstance(getBaseContext()).convertDistanceToUnit(1.0));
				
	         	// Reached only after all three parses have succeeded. From here on, each alarm's
	         	// enable flag, threshold and held sound id are written in turn.
	         	UserSettingsSingleton.getInstance().setAlarmFieldLeaveEnabled(fieldLeavingCheckBox.isChecked());
	        	UserSettingsSingleton.getInstance().setAlarmFieldLeaveDistance(fieldLeaveFloat);	        	
	        	UserSettingsSingleton.getInstance().setAlarmFieldLeaveSoundId(fieldLeavingSound);
	        	
	        	UserSettingsSingleton.getInstance().setAlarmStallDetectEnabled(stallDetectCheckBox.isChecked());
	        	UserSettingsSingleton.getInstance().setAlarmStallDetectSoundId(stallDetectSound);
	        	
	        	UserSettingsSingleton.getInstance().setAlarmAutosteerDeviationDetectEnabled(navigationDeviationCheckBox.isChecked());
	        	UserSettingsSingleton.getInstance().setAlarmAutosteerDeviationValue(navigationDeviationFloat);
	        	UserSettingsSingleton.getInstance().setAlarmAutosteerDeviationDetectSoundId(navigationDeviationSound);
	        	
	        	UserSettingsSingleton.getInstance().setAlarmRtkConnectionLossEnabled(rtkConnectionLossCheckBox.isChecked());
	        	UserSettingsSingleton.getInstance().setAlarmRtkConnectionLossSoundId(rtkConnectionLossSound);
	        	
	        	UserSettingsSingleton.getInstance().setReverseMovementEnabled(reverseMovementDetectionCheckBox.isChecked());
	        	UserSettingsSingleton.getInstance().setAlarmReverseMovementDetectionSoundId(reverseMovementDetectionSound);
	        	
	        	UserSettingsSingleton.getInstance().setAlarmObstacleEnabled(obstacleDetectCheckBox.isChecked());
	        	UserSettingsSingleton.getInstance().setAlarmObstacleSoundId(obstacleDetectSound);
	        	
	        	UserSettingsSingleton.getInstance().setAlarmBscPressureOverloadDetectEnabled(bscPressureOverloadCheckBox.isChecked());
	        	// parseFieldValue never throws, so invalid text in the overload, tank or speed box
	        	// falls back to 0. That 0 is converted from the display unit and stored instead of
	        	// blocking the save.
	        	BSCConfigurationSingleton.getInstance().setWidthScale((float)UnitHandlerSingleton.getInstance(getBaseContext()).convertPowerFromUnit(parseFieldValue(bscPressureOverloadEdit)));	        	
	        	UserSettingsSingleton.getInstance().setAlarmBscPressureOverloadSoundId(bscPressureOverloadSound);
	        	
	        	UserSettingsSingleton.getInstance().setAlarmBscPressureDeviationDetectEnabled(bscPressureDeviationCheckBox.isChecked());
	        	UserSettingsSingleton.getInstance().setAlarmMaxBscPressureDeviationPercentage(pressureDeviationInt);	        	
	        	UserSettingsSingleton.getInstance().setAlarmBscPressureDeviationSoundId(bscPressureDeviationSound);
	        	
	        	UserSettingsSingleton.getInstance().setAlarmBscLowTankLevelDetectEnabled(bscLowTankLevelCheckBox.isChecked());
	        	UserSettingsSingleton.getInstance().setAlarmLowTankLevelValue((float)UnitHandlerSingleton.getInstance(getBaseContext()).convertMassFromUnit(parseFieldValue(bscLowTankLevelEdit)));	        	
	        	UserSettingsSingleton.getInstance().setAlarmBscLowTankLevelSoundId(bscLowTankLevelSound);
	        	
	        	UserSettingsSingleton.getInstance().setAlarmLowSpeedDetectEnabled(lowSpeedCheckBox.isChecked());
	        	BSCConfigurationSingleton.getInstance().setSmoothing((float)UnitHandlerSingleton.getInstance(getBaseContext()).convertSpeedFromUnit(parseFieldValue(lowSpeedEdit)));	        	
	        	UserSettingsSingleton.getInstance().setAlarmLowSpeedSoundId(lowSpeedSound);
	        	
				// Sent through LocalBroadcastManager, so only receivers registered inside this app
				// process get it. It goes out after every setter above has run.
				Intent intent = IntentFilters.MODEL_SELECTION_CHANGED_INTENT.createIntent();		               
	        	LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
	        	
	        	// Passes the configuration singleton, whose width scale and smoothing were just
	        	// updated, to the user settings for saving.
	        	UserSettingsSingleton.getInstance().saveSectionControlConfig(BSCConfigurationSingleton.getInstance());
	        	
	        	// Closes the dialog only on the success path. On a parse failure the dialog stays
	        	// open with the user's text intact.
	        	finish();
	        	
			} catch (NumberFormatException e) {
				
				// Shows the exception message to the user and leaves all settings as they were
				// before the click.
				Toast.makeText(AlarmsActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Reads an EditText as a double, accepting either a dot or a comma as the decimal separator.
	 * Any text that fails to parse is logged and yields 0, so callers cannot tell bad input from a
	 * real 0.
	 */
	public final double parseFieldValue(View editText) {
		double value = 0;
        if (((EditText)editText).getText() != null || !((EditText)editText).getText().equals("")) {       	
        	String valueString;
        	try {
        		valueString = ((EditText)editText).getText().toString();
        		// Only the first comma is replaced, so "1,5" becomes "1.5", while "1,000,5"
        		// becomes "1.000,5" and then fails to parse.
        		if (valueString != null && valueString.contains(","))
        			valueString = valueString.replaceFirst(",", ".");

        		// Parsed as a float and widened to double, so the result carries float precision.
        		value = (double) (Float.parseFloat(valueString));
        	} catch(NumberFormatException nfe) {
        		// On failure, value keeps its initial 0 and that is what is returned.
        		FileLog.e("SizeAndAlignment", "String-Double cast exception. String was: "+ ((EditText)editText).getText());
        		nfe.printStackTrace();
        	}
        }
        
        return value;
    }
	
	/**
	 * Gives the spinner the shared option names and a listener that maps the selected position to
	 * a sound id. The alarmType argument decides which of the ten sound fields receives that id.
	 * Requires initAlarmOptions to have run.
	 */
	public final void setupAlarmSpinner(Spinner spinner, final AlarmType alarmType)
	{
		// Every spinner gets its own adapter instance over the same optionNames array.
		spinner.setAdapter(new CheckedArrayAdapter(this, R.layout.spinner_row_item, optionNames));
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				// position indexes alarmOptions directly, which holds only while optionNames and
				// alarmOptions keep the same order and length. For example, position 5 stores the
				// id paired with the sixth name.
				if (alarmType == AlarmType.FieldLeaving)
					fieldLeavingSound = alarmOptions.get(position).second;
				else if (alarmType == AlarmType.StallDetect)
					stallDetectSound = alarmOptions.get(position).second;
				else if (alarmType == AlarmType.RtkConnectionLoss)
					rtkConnectionLossSound = alarmOptions.get(position).second;
				else if (alarmType == AlarmType.ObstacleDetect)
					obstacleDetectSound = alarmOptions.get(position).second;
				else if (alarmType == AlarmType.BSCPressureOverload)
					bscPressureOverloadSound = alarmOptions.get(position).second;
				else if (alarmType == AlarmType.BSCPressureDeviation)
					bscPressureDeviationSound = alarmOptions.get(position).second;
				else if (alarmType == AlarmType.BSCLowTankLevel)
					bscLowTankLevelSound = alarmOptions.get(position).second;
				else if (alarmType == AlarmType.LowSpeed)
					lowSpeedSound = alarmOptions.get(position).second;
				else if (alarmType == AlarmType.NavigationDeviation)
					navigationDeviationSound = alarmOptions.get(position).second;
				else if (alarmType == AlarmType.ReverseMovementDetection)
					reverseMovementDetectionSound = alarmOptions.get(position).second;
			}

			// Deliberately empty, so the last chosen sound id is kept when nothing is selected.
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}			
		});
	}
	
	/**
	 * Rebuilds both option lists from scratch. The names and ids are listed twice, once in the
	 * pairs and once as plain strings, and both lists must stay in the same order for spinner
	 * positions to map correctly.
	 */
	public final void initAlarmOptions()
	{
		alarmOptions = new ArrayList<Pair2<String, Integer>>();
		
		// The numbers are the sound ids that the spinner listener stores, playAlarmSound passes to
		// Alarm.playSoundOnly, and the save listener writes to the settings.
		alarmOptions.add(new Pair2<String, Integer>("Alert", 97));
		alarmOptions.add(new Pair2<String, Integer>("Guard", 93));
		alarmOptions.add(new Pair2<String, Integer>("High", 53));
		alarmOptions.add(new Pair2<String, Integer>("Low", 55));
		alarmOptions.add(new Pair2<String, Integer>("Emergency", 92));
		alarmOptions.add(new Pair2<String, Integer>("Beep", 24));
		alarmOptions.add(new Pair2<String, Integer>("No. 3", 3));
		
		// The same names as the pairs above, copied into a String array because the adapter takes
		// an array.
		List<String> sList = new ArrayList<String>();
		
		sList.add("Alert");
		sList.add("Guard");
		sList.add("High");
		sList.add("Low");
		sList.add("Emergency");
		sList.add("Beep");
		sList.add("No. 3");
		
		// The array is sized exactly to the list, so toArray fills it in place rather than
		// allocating a new one.
		optionNames = new String[sList.size()];
		sList.toArray(optionNames);		
	}
	
	/**
	 * Passes the id straight to Alarm.playSoundOnly. This is how the test buttons preview the
	 * selection currently held in each sound field.
	 */
	public final void playAlarmSound(int soundId)
	{
		Alarm.playSoundOnly(soundId);
	}
}
