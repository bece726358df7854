/*
 * Presents general settings as three collapsible sections. Tapping a title shows or hides its
 * content and swaps the header colour: DARK_GREENERGRAY when open, DARK_GREY when closed. The
 * units and extra sections create their fragment on first opening and keep it. The done button
 * saves only the fragments that exist and then closes, and the locale button opens the system
 * language settings.
 */
package hu.ralnovik.activities;

import hu.ralnovik.R;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.SettingsFragment;
import androidx.fragment.app.FragmentTransaction;

public class GeneralSettingsActivity extends DefaultDialogActivity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Button doneButton = (Button) findViewById(R.id.configOk);
		doneButton.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/TrebuchetMS/trebuc.ttf"));
		doneButton.setOnClickListener(doneListener);
		
		localeButton = (Button) findViewById(R.id.localeButton);
		localeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The language is chosen on the system screen; this activity stores nothing for
				// it.
				Intent intent = new Intent(Settings.ACTION_LOCALE_SETTINGS);
            	  startActivity(intent);
        	}
		});
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
	}
	@Override
	public void setupContent() {
		titleView.setText(R.string.ConfigGeneralSettings);
		View contentView = View.inflate(this,R.layout.profile_config_layout, null);
		contentContainer.addView(contentView);
		/*******************************************************FRAMGMENTS GOES HERE***********************************************************************************************************************/
		//Section 1: General Settings
		section1Title = (TextView) findViewById(R.id.section1Title);
		section1Content = (FrameLayout) findViewById(R.id.section1Content);
		// All three sections start collapsed.
		section1Content.setVisibility(View.GONE);
		section1Header = (LinearLayout) findViewById(R.id.section1Header);
		section1Title.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(section1Content.getVisibility() == View.GONE)
				{
					section1Content.setVisibility(View.VISIBLE);
					section1Header.setBackgroundColor((getResources().getColor(R.color.DARK_GREENERGRAY)));
				}
				else
				{
					section1Content.setVisibility(View.GONE);
					section1Header.setBackgroundColor((getResources().getColor(R.color.DARK_GREY)));
				}
			}
		});
		//Section 2: Units
		unitsTitle = (TextView) findViewById(R.id.unitTitle);
		unitsContent = (FrameLayout) findViewById(R.id.unitContent);
		unitsContent.setVisibility(View.GONE);
		unitsHeader = (LinearLayout) findViewById(R.id.unitHeader);
		unitsTitle.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if(unitsContent.getVisibility() == View.GONE)
				{
					unitsContent.setVisibility(View.VISIBLE);
					unitsHeader.setBackgroundColor((getResources().getColor(R.color.DARK_GREENERGRAY)));
					// Created once, on the first expand. Collapsing hides the container but keeps
					// the fragment, so its edits survive a later reopen and can still be saved.
					if(unitsFragment==null)
					{
						unitsFragment = new UnitsSelectionFragment();
						FragmentTransaction t = getSupportFragmentManager().beginTransaction();
						t.setReorderingAllowed(true);
						// Puts the fragment into the container inside the units section.
						t.replace(R.id.fragContainerUnits,unitsFragment,null);
						t.commit();
					}
				}
				else
				{
					unitsContent.setVisibility(View.GONE);
					unitsHeader.setBackgroundColor((getResources().getColor(R.color.DARK_GREY)));
				}
			}
		});
		//Section 3: Extra Settings
		extraHeader = (LinearLayout) findViewById(R.id.extraHeader);
		extraTitle = (TextView) findViewById(R.id.extraTitle);
		extraContent = (FrameLayout) findViewById(R.id.extraContent);
		extraContent.setVisibility(View.GONE);
		extraTitle.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				if(extraContent.getVisibility() == View.GONE)
				{
					extraContent.setVisibility(View.VISIBLE);
					extraHeader.setBackgroundColor((getResources().getColor(R.color.DARK_GREENERGRAY)));
					// Same lazy pattern as the units section, placed in the extra section's
					// container.
					if(extraFragment==null)
					{
						extraFragment = new SettingsFragment();
						FragmentTransaction t = getSupportFragmentManager().beginTransaction();
						t.setReorderingAllowed(true);
						t.replace(R.id.fragContainerExtra,extraFragment,null);
						t.commit();	
					}
				}
				else
				{
					extraContent.setVisibility(View.GONE);
					extraHeader.setBackgroundColor((getResources().getColor(R.color.DARK_GREY)));
				}
			}
		});
	}

	//Activity Elements
	public LinearLayout section1Header;
	public TextView section1Title;
	public FrameLayout section1Content;
	public LinearLayout unitsHeader;
	public TextView unitsTitle;
	public FrameLayout unitsContent;
	public LinearLayout extraHeader;
	public TextView extraTitle;
	public FrameLayout extraContent;
	//Fragments
	public SettingsFragment extraFragment;
	public UnitsSelectionFragment unitsFragment = null;
	public Button localeButton;
	/**
	 * A section never opened has no fragment, so nothing is saved for it and its settings stay as
	 * they were.
	 */
	public View.OnClickListener doneListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			//Save Settings from fragments
			if(unitsFragment != null)
				unitsFragment.saveSelections();
			if(extraFragment != null)
				extraFragment.saveSettings();
		
			// Called only after both saves, so each fragment that exists has written its settings
			// before the activity closes.
			finish();
		}
	};








}
