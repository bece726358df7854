/*
 * Base class for dialog-styled activities. onCreate sets the shared layout, finds the title,
 * subtitle and content container, applies the Impact font to the title, and then calls the
 * subclass's setupContent, which fills contentContainer. A subclass that overrides onCreate has to
 * call super first so that these views and setupContent's work are ready. onPause hides the frame
 * and content, and onResume shows them again.
 */
package hu.ralnovik.activities;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import hu.ralnovik.R;
import hu.ralnovik.application.BaseApplication;

public abstract class DefaultDialogActivity extends AppCompatActivity {


    public TextView subtitleView;
    public TextView titleView;
    public LinearLayout contentContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Landscape is forced on every API level except exactly O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        }
        BaseApplication app = (BaseApplication) getApplication();
        setContentView(R.layout.activity_default_dialog);
        titleView = (TextView) findViewById(R.id.dialog_title);
        contentContainer = (LinearLayout) findViewById(R.id.dialog_content);
        subtitleView = (TextView) findViewById(R.id.dialog_subtitle);
        Typeface tf =
                Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf");
        titleView.setTypeface(tf);
        // Called last so titleView and contentContainer are already assigned when the subclass
        // uses them.
        setupContent();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both views are made invisible while paused; onResume reverses this with the same two
        // lookups.
        ConstraintLayout cl = (ConstraintLayout) findViewById(R.id.constraintLayout_container);
        LinearLayout jl = (LinearLayout) findViewById(R.id.dialog_content);
        jl.setVisibility(View.INVISIBLE);
        cl.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        ConstraintLayout cl = (ConstraintLayout) findViewById(R.id.constraintLayout_container);
        LinearLayout jl = (LinearLayout) findViewById(R.id.dialog_content);
        jl.setVisibility(View.VISIBLE);
        cl.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Called once from onCreate; implementations set the title and add their content to
     * contentContainer.
     */
    public abstract void setupContent();

}
