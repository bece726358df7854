/*
 * Shows the TITLE and INFO extras of the starting intent as title and text in a dialog, with an OK
 * button that finishes the activity.
 */
package hu.ralnovik.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import hu.ralnovik.R;

/**
 * Displays a title and an information text in a dialog
 */
public class InformationActivity extends DefaultDialogActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The intent must carry extras, since the bundle is used without a check.
		Bundle bundle = getIntent().getExtras();
		String title = bundle.getString("TITLE");
		String information = bundle.getString("INFO");
		
		titleView.setText(title);
		TextView infoText = (TextView) findViewById(R.id.info_text);
		infoText.setText(information);
		infoText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf")); 
		
		Button okButton = (Button) findViewById(R.id.ok_button);
		okButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf")); 
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void setupContent() {
		// Adds the information layout to the content container.
		contentContainer.addView(View.inflate(this, R.layout.information_popup, null));
	}

}
