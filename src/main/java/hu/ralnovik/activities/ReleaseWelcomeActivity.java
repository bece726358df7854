/*
 * Shows release notes from a string resource, rendered as HTML with clickable links, under a
 * visible header. The OK button closes the dialog. If the checkbox is ticked first, it also
 * records that the popup should not show again.
 */
package hu.ralnovik.activities;

import hu.ralnovik.R;

import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import hu.ralnovik.usersettings.UserSettingsSingleton;

public class ReleaseWelcomeActivity extends DefaultDialogActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);

        final TextView contentView = (TextView) findViewById(R.id.release_welcome_content);
        TextView headerView = (TextView) findViewById(R.id.release_welcome_header);
        UserSettingsSingleton.getInstance().getVersion();
        int releaseWelcomeResource = R.string.release_welcome_main;

        String releaseNotes = getString(releaseWelcomeResource);
		headerView.setVisibility(View.VISIBLE);
		Spanned html = Html.fromHtml(releaseNotes);
		// The HTML anchors are captured first because Linkify.addLinks drops existing URLSpans.
		// They are re-applied afterwards, so both the HTML links and the auto-detected links stay
		// clickable.
		URLSpan[] htmlLinks = html.getSpans(0, html.length(), URLSpan.class);
		contentView.setText(html, TextView.BufferType.SPANNABLE);
		Linkify.addLinks(contentView, Linkify.ALL);
		// The cast holds because the text was set with BufferType.SPANNABLE.
		Spannable linked = (Spannable) contentView.getText();
		for (URLSpan link : htmlLinks)
		{
			linked.setSpan(link, html.getSpanStart(link), html.getSpanEnd(link), html.getSpanFlags(link));
		}
		// Without LinkMovementMethod, taps on the link spans would not open them.
		contentView.setMovementMethod(LinkMovementMethod.getInstance());
		contentView.setVisibility(View.VISIBLE);
        
        final CheckBox dontShowCheckBox = (CheckBox) findViewById(R.id.release_welcome_checkbox);
        Button okButton = (Button) findViewById(R.id.release_welcome_ok_button);
        okButton.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// When the box is unticked, the setting is left unchanged and the dialog only
				// closes.
				if(dontShowCheckBox.isChecked())
				{
					UserSettingsSingleton.getInstance().setNewVersionPopupShown("2.4.5", false);
				}
				
				finish();
			}
		});
	}

	@Override
	public void setupContent() {
        titleView.setText(getResources().getString(R.string.updates_release_welcome_title));
        View content = View.inflate(this, R.layout.activity_release_welcome_content, null);
        contentContainer.addView(content);
	}
}
