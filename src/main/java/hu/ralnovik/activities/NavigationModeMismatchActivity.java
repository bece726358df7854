package hu.ralnovik.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import hu.ralnovik.R;
import hu.ralnovik.navigationmode.NavigationMode;

/**
 * Dialog-style activity that shows two navigation modes side by side, each with its title and
 * icon, plus one button that closes it with RESULT_OK.
 */
public class NavigationModeMismatchActivity extends DefaultDialogActivity {
    @Override
    public void onCreate(Bundle bundle) {
        String string;
        int i;
        String string2;
        int i2;
        super.onCreate(bundle);
        Intent intent = getIntent();
        // "LEFT" and "RIGHT" carry NavigationMode ordinals. A missing extra falls back to ordinal
        // 0, and a value outside 0..values().length-1 throws ArrayIndexOutOfBoundsException.
        // Reordering the enum changes which mode a sent number means.
        NavigationMode navigationMode = NavigationMode.values()[intent.getIntExtra("LEFT", 0)];
        NavigationMode navigationMode2 = NavigationMode.values()[intent.getIntExtra("RIGHT", 0)];
        // These lookups need the layout that setupContent inflates into the content container to
        // be in place once super.onCreate returns.
        ImageView imageView = (ImageView) findViewById(R.id.leftModeImage);
        ImageView imageView2 = (ImageView) findViewById(R.id.rightModeImage);
        TextView textView = (TextView) findViewById(R.id.txt_left_mode_title);
        TextView textView2 = (TextView) findViewById(R.id.txt_right_mode_title);
        // Maps the left mode to its title and icon. A mode not listed here gets an empty title and
        // -1 as its drawable id.
        switch (navigationMode) {
            case NAVIGATION_MODE_A_PLUS:
                string = getBaseContext().getResources().getString(R.string.navModeA);
                i = R.drawable.ic_wizard_ab_plus;
                break;
            case NAVIGATION_MODE_AB_STRAIGHT:
                string = getBaseContext().getResources().getString(R.string.navModeStraight);
                i = R.drawable.ic_wizard_straight_ab;
                break;
            case NAVIGATION_MODE_ADAPTIVE_CURVE:
                string = getBaseContext().getResources().getString(R.string.navModeACurve);
                i = R.drawable.ic_wizard_adaptive_curve_nodes;
                break;
            case NAVIGATION_MODE_AB_CURVE:
                string = getBaseContext().getResources().getString(R.string.navModeCurve);
                i = R.drawable.ic_wizard_curve_nodes;
                break;
            // Shares the plain curve icon, so only the title tells these two modes apart.
            case NAVIGATION_MODE_AB_CURVE_SURROUNDING:
                string = getBaseContext().getResources().getString(R.string.navModeCurveSur);
                i = R.drawable.ic_wizard_curve_nodes;
                break;
            case NAVIGATION_MODE_AB_ROUND:
                string = getBaseContext().getResources().getString(R.string.navModeRoundAB);
                i = R.drawable.ic_wizard_round_ab;
                break;
            case NAVIGATION_MODE_FREELINE:
                string = getBaseContext().getResources().getString(R.string.navModeFreeline);
                i = R.drawable.ic_wizard_freehand;
                break;
            case NAVIGATION_MODE_AB_WITH_SURROUNDING:
                string = getBaseContext().getResources().getString(R.string.navModeABSur);
                i = R.drawable.ic_wizard_straight_ab_elipse_curves;
                break;
            case NAVIGATION_MODE_PIVOT:
                string = getBaseContext().getResources().getString(R.string.navModePivot);
                i = R.drawable.ic_wizard_pivot_nodes;
                break;
            case NAVIGATION_MODE_PIVOT3:
                string = getBaseContext().getResources().getString(R.string.navModePivot3);
                i = R.drawable.ic_wizard_pivot_3nodes;
                break;
            case NAVIGATION_MODE_A_PLUS_MULTI_SURROUNDING:
                string = getBaseContext().getResources().getString(R.string.navModeAPlusMultiSur);
                i = R.drawable.ic_wizard_ab_plus_multisurrounding;
                break;
            case NAVIGATION_MODE_AB_MULTI_SURROUNDING:
                string = getBaseContext().getResources().getString(R.string.navModeABMultiSur);
                i = R.drawable.ic_wizard_ab_multisurrounding;
                break;
            case NAVIGATION_MODE_AB_CURVE_MULTI_SURROUNDING:
                string = getBaseContext().getResources().getString(R.string.navModeCurveMultiSur);
                i = R.drawable.ic_wizard_curve_multi_surrounding;
                break;
            default:
                string = "";
                i = -1;
                break;
        }
        // Same mapping for the right mode. A mode added to one switch must also be added to the
        // other, or the two sides will show it differently.
        switch (navigationMode2) {
            case NAVIGATION_MODE_A_PLUS:
                string2 = getBaseContext().getResources().getString(R.string.navModeA);
                i2 = R.drawable.ic_wizard_ab_plus;
                break;
            case NAVIGATION_MODE_AB_STRAIGHT:
                string2 = getBaseContext().getResources().getString(R.string.navModeStraight);
                i2 = R.drawable.ic_wizard_straight_ab;
                break;
            case NAVIGATION_MODE_ADAPTIVE_CURVE:
                string2 = getBaseContext().getResources().getString(R.string.navModeACurve);
                i2 = R.drawable.ic_wizard_adaptive_curve_nodes;
                break;
            case NAVIGATION_MODE_AB_CURVE:
                string2 = getBaseContext().getResources().getString(R.string.navModeCurve);
                i2 = R.drawable.ic_wizard_curve_nodes;
                break;
            case NAVIGATION_MODE_AB_CURVE_SURROUNDING:
                string2 = getBaseContext().getResources().getString(R.string.navModeCurveSur);
                i2 = R.drawable.ic_wizard_curve_nodes;
                break;
            case NAVIGATION_MODE_AB_ROUND:
                string2 = getBaseContext().getResources().getString(R.string.navModeRoundAB);
                i2 = R.drawable.ic_wizard_round_ab;
                break;
            case NAVIGATION_MODE_FREELINE:
                string2 = getBaseContext().getResources().getString(R.string.navModeFreeline);
                i2 = R.drawable.ic_wizard_freehand;
                break;
            case NAVIGATION_MODE_AB_WITH_SURROUNDING:
                string2 = getBaseContext().getResources().getString(R.string.navModeABSur);
                i2 = R.drawable.ic_wizard_straight_ab_elipse_curves;
                break;
            case NAVIGATION_MODE_PIVOT:
                string2 = getBaseContext().getResources().getString(R.string.navModePivot);
                i2 = R.drawable.ic_wizard_pivot_nodes;
                break;
            case NAVIGATION_MODE_PIVOT3:
                string2 = getBaseContext().getResources().getString(R.string.navModePivot3);
                i2 = R.drawable.ic_wizard_pivot_3nodes;
                break;
            case NAVIGATION_MODE_A_PLUS_MULTI_SURROUNDING:
                i2 = R.drawable.ic_wizard_ab_plus_multisurrounding;
                string2 = getBaseContext().getResources().getString(R.string.navModeAPlusMultiSur);
                break;
            case NAVIGATION_MODE_AB_MULTI_SURROUNDING:
                i2 = R.drawable.ic_wizard_ab_multisurrounding;
                string2 = getBaseContext().getResources().getString(R.string.navModeABMultiSur);
                break;
            case NAVIGATION_MODE_AB_CURVE_MULTI_SURROUNDING:
                i2 = R.drawable.ic_wizard_curve_multi_surrounding;
                string2 = getBaseContext().getResources().getString(R.string.navModeCurveMultiSur);
                break;
            default:
                string2 = "";
                i2 = -1;
                break;
        }
        imageView.setImageResource(i);
        imageView2.setImageResource(i2);
        textView.setText(string);
        textView2.setText(string2);
        Button button = (Button) findViewById(R.id.button8);
        button.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 is Activity.RESULT_OK, so the caller receives an OK result.
                NavigationModeMismatchActivity.this.setResult(RESULT_OK);
                NavigationModeMismatchActivity.this.finish();
            }
        });
    }

    @Override
    public void setupContent() {
        // The view ids looked up in onCreate, including button8, belong to
        // activity_navigation_mode_mismatch inflated here.
        this.titleView.setText(getResources().getString(R.string.navModeMismatch));
        this.contentContainer.addView(View.inflate(this, R.layout.activity_navigation_mode_mismatch, null));
    }
}
