package hu.ralnovik.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.ralnovik.R;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.statemachine.AppStates;
import hu.ralnovik.statemachine.GlobalStateMachine;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.unithandler.UnitHandlerSingleton;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import unnamed.AlertDialogWrapper;

/**
 * This activity is for the allignment of the antenna:
 * it edits the antenna offsets stored in the user settings.
 *
 */
public class AntennaAlignmentActivity extends DefaultDialogActivity implements View.OnClickListener {
    
	/**
	 * leftValue holds the horizontal offset and rigthValue holds the vertical offset. Both are
	 * shown in the user's distance unit, and saveValue picks the setting by view id.
	 */
	public EditText leftValue = null;
	public EditText rigthValue = null;
	public TextView leftLabel = null;
	public TextView rightLabel = null;
	
	@Override
    public void setupContent() {
		//set content and title
		titleView.setText(R.string.antenna_offsets_title);
    	contentContainer.addView(View.inflate(this, R.layout.antenna_alignment_content, null));
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
             
        super.onCreate(savedInstanceState);
             
        TextView leftMax = (TextView)findViewById(R.id.textViewLeftOffsetMax);
        // The max hints stay hidden until validateInputs finds a value over its limit.
        leftMax.setVisibility(View.GONE);
        TextView rightMax = (TextView)findViewById(R.id.textViewRightOffsetMax);
        rightMax.setVisibility(View.GONE);
        
        // The limits 1.5 and 10 are the same bounds validateInputs applies to parsed values. They
        // are converted here only for display.
        double max = 1.5;
        double leftConverted = UnitHandlerSingleton.getInstance(this).convertDistanceToUnit(max);
        max = 10;
        double rightConverted = UnitHandlerSingleton.getInstance(this).convertDistanceToUnit(max);
        
        //Localize the labels
        String txtLeft = "max. " + String.format("%.2f", leftConverted) + " " + UnitHandlerSingleton.getInstance(this).getDistanceUnit();
        // "%.2f" formats with the default locale, so the decimal separator may be a comma.
        // parseValue accepts that.
        String txtRight = "max. " + String.format("%.2f", rightConverted) + " " + UnitHandlerSingleton.getInstance(this).getDistanceUnit();
        
        leftMax.setText(txtLeft);
        rightMax.setText(txtRight);
        
        leftLabel = (TextView)findViewById(R.id.labelDistanceLeft);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf");
        leftLabel.setTypeface(tf);
        rightLabel = (TextView)findViewById(R.id.labelDistanceRight);
        tf = Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf");
        rightLabel.setTypeface(tf);
        
        updateLabels();
         
        //fill antenna alignment data from the saved settings
        UserSettingsSingleton userSettings = UserSettingsSingleton.getInstance();
        
        //init fields from the saved values 
		double leftInit = userSettings.getAntennaHorisontalOffset();
		//convert to the user's current distance unit
		leftInit = UnitHandlerSingleton.getInstance(this).convertDistanceToUnit(leftInit);
		
		leftValue = (EditText) findViewById(R.id.editTextLeftValue);
		tf = Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf");
		leftValue.setTypeface(tf);
		// The value is shown with two decimals. A stored value with finer precision is rounded if
		// the field is saved back unchanged, e.g. 1.234 is saved as 1.23.
		leftValue.setText(String.format("%.2f", leftInit));
		// Signed decimal input lets the user type negative offsets.
		leftValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		
		//init fields from the saved values 
		double rightInit = userSettings.getAntennaVerticalOffset();
		//convert to the user's current distance unit 
		rightInit = UnitHandlerSingleton.getInstance(this).convertDistanceToUnit(rightInit);
		
		rigthValue = (EditText) findViewById(R.id.editTextRightValue);
		tf = Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf");
		rigthValue.setTypeface(tf);
		rigthValue.setText(String.format("%.2f", rightInit));
		rigthValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

		//done button set behavior
		Button done = (Button) findViewById(R.id.doneButton);
		
		tf = Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf");
		done.setTypeface(tf);
		
		//check navigation
		GlobalStateMachine gsm = GlobalStateMachine.getInstance();
		// During navigation the done button is hidden and has no listener, so the offsets cannot
		// be saved. The dialog only tells the user.
		if (gsm.getState() != AppStates.APP_STATE_NAVIGATION_ACTIVITY_STARTED){
			done.setOnClickListener(this);
		} else {
			  done.setOnClickListener(null);  
			  done.setVisibility(View.INVISIBLE);
			 
			  //alert dialog
			  AlertDialogWrapper dialog = new AlertDialogWrapper(this, getResources().getString(R.string.antenna_offsets_locked_while_navigating), getResources().getString(R.string.action_ok), "");
			  
			  dialog.setPositiveListener(new DialogInterface.OnClickListener() {
				   @Override
				   public void onClick(DialogInterface  arg0 , int arg1 ) {
					   arg0.cancel();
				   }
			   });	 
			  
			  dialog.show();
		}

		
	}
	
	
	/**
	 * OnClick handler of the done button. Saves the values and
	 * broadcasts an intent about the changed configuration.
	 */
	@Override
	public void onClick(View v) {
		
		// validateInputs returns true for invalid input, so saving happens only on false. On
		// failure the activity stays open and the offending field is reset to 0.0.
		if (!validateInputs()) {
			saveValue(leftValue);
			saveValue(rigthValue);
			
			//send/broadcast intent
			Intent intent = IntentFilters.CONFIGURATION_CHANGED_INTENT.createIntent();
			// The broadcast is sent only after both offsets are stored.
			LocalBroadcastManager mLBM = LocalBroadcastManager.getInstance(getBaseContext());
			mLBM.sendBroadcast(intent);
			
			//close the activity
			finish();
		}
	}
	
	
	
	/**
	 * Validates user inputs and display message if necessary
	 * @return true if user input is invalid, otherwise false
	 */
	public final boolean validateInputs() {
		// Both fields are always checked, so each max hint is shown or hidden on every call.
		boolean retVal = false;
		
		// parseValue converts from the user's unit before this comparison. Only values above a
		// limit are rejected, so negative values pass.
		double leftOffset = parseValue(leftValue);
		TextView leftMax = (TextView)findViewById(R.id.textViewLeftOffsetMax);
		double maxVOffset = 1.5;
		//validate fields
		if (leftOffset > maxVOffset) {
			leftMax.setVisibility(View.VISIBLE);
			// After this reset, a second press of done saves 0 for this field.
			leftValue.setText("0.0"); //RESET the CONTROL to zero
			retVal = true;
			}
		else {
			leftMax.setVisibility(View.GONE);
			}
		
		double rightOffset = parseValue(rigthValue);
		TextView rightMax = (TextView)findViewById(R.id.textViewRightOffsetMax);
		double maxHOffset = 10; //10 meters 
		
		if (rightOffset > maxHOffset) {
			rightMax.setVisibility(View.VISIBLE);
			rigthValue.setText("0.0"); //RESET the CONTORL to zero
			retVal = true;
			}
		else {
			rightMax.setVisibility(View.GONE);
			}
		
		return retVal;
		}
	
	
	
	/**
	 * Parse value from String to Double, and converts it
	 * to metric unit
	 * @param et text view holding the value
	 * @return the value in metric unit, 0 if it can not be parsed
	 */
	public final double parseValue(TextView et) {
		
		// This stays 0 when the text cannot be parsed, e.g. "abc" or "", before unit conversion.
		double retVal = 0;
		
		if (et.getText() != null || !et.getText().equals("")) {
		
			try {
				String temp = et.getText().toString();
				// Only the first comma is replaced. "1,25" becomes 1.25, while "1,234,5" still
				// fails and yields 0.
				if (temp != null && temp.contains(",")) {
					temp = temp.replaceFirst(",", ".");
				}
				
				retVal = Double.parseDouble(temp);
				
			} catch (NumberFormatException e) {
				FileLog.e("SizeAndAlignment", "String-Double cast exception. String was: " + et.getText());
				e.printStackTrace();
			}
		}
		
		//convert from the user's current distance unit 
		return UnitHandlerSingleton.getInstance(this).convertDistanceFromUnit(retVal);
	}
	
	
	/**
	 * Saves an input from a uiControl, can handle only input values
	 * @param uiControl the input control to save
	 */
	public final void saveValue(TextView uiControl) {
		double value = parseValue(uiControl);	
		
		// Ids other than these three are ignored and nothing is stored.
		switch (uiControl.getId()) {
			case R.id.editTextLeftValue : 
				UserSettingsSingleton.getInstance().setAntennaHorisontalOffset(value);
				break;
			case R.id.editTextRightValue: 
				UserSettingsSingleton.getInstance().setAntennaVerticalOffset(value);
				break;
			case R.id.editTextHeightValue: 
				UserSettingsSingleton.getInstance().setAntennaHeightOffset(value);
				break;
		}
	}
	
	
	
	/**
	 * Refreshes unit labels
	 */
	public final void updateLabels() {
		leftLabel.setText(UnitHandlerSingleton.getInstance(this).getDistanceUnit());
		rightLabel.setText(UnitHandlerSingleton.getInstance(this).getDistanceUnit());
	}
}
