/*
 * Shows the autosteering help screen: a title in an asset font, a text view whose links respond to
 * taps, and a back button that simply finishes the activity.
 */
package hu.ralnovik.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import hu.ralnovik.R;

public class AutoSteeringHelpActivity extends AppCompatActivity {

    /*
    Title text view
     */
    public TextView descriptionTextView;

    /*
    Text view with clickable links
     */
    public TextView linkTextView;

    /*
    Back to the previous activity when clicked
     */
    public Button backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autosteering_help);

        backButton = findViewById(R.id.buttonBackToConfig);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        linkTextView = findViewById(R.id.textViewLink);
        // Link spans in this text react to taps only with this movement method; without it they
        // would render but do nothing.
        linkTextView.setMovementMethod(LinkMovementMethod.getInstance());

        descriptionTextView = findViewById(R.id.AutosteeringHelpTitle);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf");
        descriptionTextView.setTypeface(tf);
    }
}
