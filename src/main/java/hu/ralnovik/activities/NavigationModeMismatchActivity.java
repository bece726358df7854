/*
 * Shows a dialog that presents two navigation modes side by side. The caller passes each mode as
 * an enum ordinal in the int extras LEFT and RIGHT. onCreate maps each one to a title string and a
 * wizard icon through two parallel switches and fills the matching image and text views.
 * setupContent sets the dialog title and inflates the body layout into the inherited content
 * container. The single button returns RESULT_OK and closes the activity.
 */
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

public class NavigationModeMismatchActivity extends DefaultDialogActivity {
    @Override
    public void onCreate(Bundle bundle) {
        String leftTitle;
        int leftIcon;
        String rightTitle;
        int rightIcon;
        super.onCreate(bundle);
        Intent intent = getIntent();
        // A missing extra defaults to 0, the first constant. An ordinal outside values() throws
        // ArrayIndexOutOfBoundsException.
        NavigationMode leftMode = NavigationMode.values()[intent.getIntExtra("LEFT", 0)];
        NavigationMode rightMode = NavigationMode.values()[intent.getIntExtra("RIGHT", 0)];
        // These ids belong to the layout that setupContent inflates into the content container.
        ImageView leftModeImage = (ImageView) findViewById(R.id.leftModeImage);
        ImageView rightModeImage = (ImageView) findViewById(R.id.rightModeImage);
        TextView leftModeTitle = (TextView) findViewById(R.id.txt_left_mode_title);
        TextView rightModeTitle = (TextView) findViewById(R.id.txt_right_mode_title);
        // Each mode maps to one string and one drawable. AB_CURVE and AB_CURVE_SURROUNDING share
        // the curve-nodes icon and differ only in title. Any constant not listed falls to default,
        // with an empty title and -1 as the icon.
        switch (leftMode) {
            case NAVIGATION_MODE_A_PLUS:
                leftTitle = getBaseContext().getResources().getString(R.string.navModeA);
                leftIcon = R.drawable.ic_wizard_ab_plus;
                break;
            case NAVIGATION_MODE_AB_STRAIGHT:
                leftTitle = getBaseContext().getResources().getString(R.string.navModeStraight);
                leftIcon = R.drawable.ic_wizard_straight_ab;
                break;
            case NAVIGATION_MODE_ADAPTIVE_CURVE:
                leftTitle = getBaseContext().getResources().getString(R.string.navModeACurve);
                leftIcon = R.drawable.ic_wizard_adaptive_curve_nodes;
                break;
            case NAVIGATION_MODE_AB_CURVE:
                leftTitle = getBaseContext().getResources().getString(R.string.navModeCurve);
                leftIcon = R.drawable.ic_wizard_curve_nodes;
                break;
            case NAVIGATION_MODE_AB_CURVE_SURROUNDING:
                leftTitle = getBaseContext().getResources().getString(R.string.navModeCurveSur);
                leftIcon = R.drawable.ic_wizard_curve_nodes;
                break;
            case NAVIGATION_MODE_AB_ROUND:
                leftTitle = getBaseContext().getResources().getString(R.string.navModeRoundAB);
                leftIcon = R.drawable.ic_wizard_round_ab;
                break;
            case NAVIGATION_MODE_FREELINE:
                leftTitle = getBaseContext().getResources().getString(R.string.navModeFreeline);
                leftIcon = R.drawable.ic_wizard_freehand;
                break;
            case NAVIGATION_MODE_AB_WITH_SURROUNDING:
                leftTitle = getBaseContext().getResources().getString(R.string.navModeABSur);
                leftIcon = R.drawable.ic_wizard_straight_ab_elipse_curves;
                break;
            case NAVIGATION_MODE_PIVOT:
                leftTitle = getBaseContext().getResources().getString(R.string.navModePivot);
                leftIcon = R.drawable.ic_wizard_pivot_nodes;
                break;
            case NAVIGATION_MODE_PIVOT3:
                leftTitle = getBaseContext().getResources().getString(R.string.navModePivot3);
                leftIcon = R.drawable.ic_wizard_pivot_3nodes;
                break;
            case NAVIGATION_MODE_A_PLUS_MULTI_SURROUNDING:
                leftTitle = getBaseContext().getResources().getString(R.string.navModeAPlusMultiSur);
                leftIcon = R.drawable.ic_wizard_ab_plus_multisurrounding;
                break;
            case NAVIGATION_MODE_AB_MULTI_SURROUNDING:
                leftTitle = getBaseContext().getResources().getString(R.string.navModeABMultiSur);
                leftIcon = R.drawable.ic_wizard_ab_multisurrounding;
                break;
            case NAVIGATION_MODE_AB_CURVE_MULTI_SURROUNDING:
                leftTitle = getBaseContext().getResources().getString(R.string.navModeCurveMultiSur);
                leftIcon = R.drawable.ic_wizard_curve_multi_surrounding;
                break;
            default:
                leftTitle = "";
                leftIcon = -1;
                break;
        }
        // Mirrors the left switch case for case; a change to one mapping must be copied to the
        // other, or the two sides will show the same mode differently.
        switch (rightMode) {
            case NAVIGATION_MODE_A_PLUS:
                rightTitle = getBaseContext().getResources().getString(R.string.navModeA);
                rightIcon = R.drawable.ic_wizard_ab_plus;
                break;
            case NAVIGATION_MODE_AB_STRAIGHT:
                rightTitle = getBaseContext().getResources().getString(R.string.navModeStraight);
                rightIcon = R.drawable.ic_wizard_straight_ab;
                break;
            case NAVIGATION_MODE_ADAPTIVE_CURVE:
                rightTitle = getBaseContext().getResources().getString(R.string.navModeACurve);
                rightIcon = R.drawable.ic_wizard_adaptive_curve_nodes;
                break;
            case NAVIGATION_MODE_AB_CURVE:
                rightTitle = getBaseContext().getResources().getString(R.string.navModeCurve);
                rightIcon = R.drawable.ic_wizard_curve_nodes;
                break;
            case NAVIGATION_MODE_AB_CURVE_SURROUNDING:
                rightTitle = getBaseContext().getResources().getString(R.string.navModeCurveSur);
                rightIcon = R.drawable.ic_wizard_curve_nodes;
                break;
            case NAVIGATION_MODE_AB_ROUND:
                rightTitle = getBaseContext().getResources().getString(R.string.navModeRoundAB);
                rightIcon = R.drawable.ic_wizard_round_ab;
                break;
            case NAVIGATION_MODE_FREELINE:
                rightTitle = getBaseContext().getResources().getString(R.string.navModeFreeline);
                rightIcon = R.drawable.ic_wizard_freehand;
                break;
            case NAVIGATION_MODE_AB_WITH_SURROUNDING:
                rightTitle = getBaseContext().getResources().getString(R.string.navModeABSur);
                rightIcon = R.drawable.ic_wizard_straight_ab_elipse_curves;
                break;
            case NAVIGATION_MODE_PIVOT:
                rightTitle = getBaseContext().getResources().getString(R.string.navModePivot);
                rightIcon = R.drawable.ic_wizard_pivot_nodes;
                break;
            case NAVIGATION_MODE_PIVOT3:
                rightTitle = getBaseContext().getResources().getString(R.string.navModePivot3);
                rightIcon = R.drawable.ic_wizard_pivot_3nodes;
                break;
            case NAVIGATION_MODE_A_PLUS_MULTI_SURROUNDING:
                rightIcon = R.drawable.ic_wizard_ab_plus_multisurrounding;
                rightTitle = getBaseContext().getResources().getString(R.string.navModeAPlusMultiSur);
                break;
            case NAVIGATION_MODE_AB_MULTI_SURROUNDING:
                rightIcon = R.drawable.ic_wizard_ab_multisurrounding;
                rightTitle = getBaseContext().getResources().getString(R.string.navModeABMultiSur);
                break;
            case NAVIGATION_MODE_AB_CURVE_MULTI_SURROUNDING:
                rightIcon = R.drawable.ic_wizard_curve_multi_surrounding;
                rightTitle = getBaseContext().getResources().getString(R.string.navModeCurveMultiSur);
                break;
            default:
                rightTitle = "";
                rightIcon = -1;
                break;
        }
        // Both sides are filled only after both switches have run, so each of the four values has
        // been assigned on every path.
        leftModeImage.setImageResource(leftIcon);
        rightModeImage.setImageResource(rightIcon);
        leftModeTitle.setText(leftTitle);
        rightModeTitle.setText(rightTitle);
        Button button = (Button) findViewById(R.id.button8);
        // The button gets its font from assets on each creation.
        button.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RESULT_OK is the only result this code sets, so a caller waiting for a result
                // sees it only when this button is pressed.
                NavigationModeMismatchActivity.this.setResult(RESULT_OK);
                NavigationModeMismatchActivity.this.finish();
            }
        });
    }

    @Override
    public void setupContent() {
        this.titleView.setText(getResources().getString(R.string.navModeMismatch));
        this.contentContainer.addView(View.inflate(this, R.layout.activity_navigation_mode_mismatch, null));
    }
}
