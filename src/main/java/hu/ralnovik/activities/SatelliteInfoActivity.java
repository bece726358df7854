/*
 * A satellite info screen that shows only a close button, hiding the extra button, status text and
 * progress bar, and gives the validity and update hooks empty bodies.
 */
package hu.ralnovik.activities;

import android.os.Bundle;
import android.view.View;

public class SatelliteInfoActivity extends AbstractSatelliteInfoActivity
{
	@Override
    public void onCreate(Bundle objBundle)
	{
        super.onCreate(objBundle);
    }

	@Override
	public void setupSource()
	{
		extraButton.setVisibility(View.GONE);
		statusView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		closeButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void setValidity(boolean isValid)
	{
	}
	
	@Override
	public void stopUpdates()
	{
	}
	
	@Override
	public void startUpdates()
	{
	}
}
