/*
 * Builds the ordered list of navigation mode menu entries and answers lookups between labels,
 * codes, icons and list positions. Each entry pairs a NavigationMode code with a localized label
 * and a drawable icon. A lazily created shared instance is kept in a static field, so the list is
 * built once from the Context and settings present at that first call. List order differs from
 * code order, so callers holding a code use findIndexByValue to get a position and
 * findValueByLabel to go back from a chosen label.
 */
package hu.ralnovik.navigationmode;

import android.content.Context;

import hu.ralnovik.R;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.ArrayList;
import java.util.List;

import unnamed.NavigationModeItem;

public class NavigationModeHandler {
    /**
     * Insertion order is the display order, and position differs from code. For example, AB_ROUND
     * has code 3 but sits at index 4.
     */
    public List<NavigationModeItem> entries;
    public static NavigationModeHandler instance;
    /**
     * Number of leading entries getVisibleLabels returns. With 6 these are straight, with
     * surrounding, curve, curve surrounding, round and freeline.
     */
    public static int visibleCount = 6;

    /**
     * Later calls return the cached instance and ignore their Context argument.
     */
    public static NavigationModeHandler getInstance(Context context) {
        if (instance == null) {
            instance = new NavigationModeHandler(context);
        }
        return instance;
    }

    public NavigationModeHandler(Context context) {

        entries = new ArrayList<NavigationModeItem>();
        entries.add(new NavigationModeItem(NavigationMode.NAVIGATION_MODE_AB_STRAIGHT.getValue(), context.getResources().getString(R.string.NAVIGATION_MODE_AB_STRAIGHT_Legacy), R.drawable.c_remix_ab));
        entries.add(new NavigationModeItem(NavigationMode.NAVIGATION_MODE_AB_WITH_SURROUNDING.getValue(), context.getResources().getString(R.string.NAVIGATION_MODE_AB_WITH_SURROUNDING), R.drawable.d_remix_sab));
        entries.add(new NavigationModeItem(NavigationMode.NAVIGATION_MODE_AB_CURVE.getValue(), context.getResources().getString(R.string.NAVIGATION_MODE_AB_CURVE), R.drawable.b_abcurve));
        entries.add(new NavigationModeItem(NavigationMode.NAVIGATION_MODE_AB_CURVE_SURROUNDING.getValue(), context.getResources().getString(R.string.NAVIGATION_MODE_AB_CURVE_SURROUNDING), R.drawable.e_abcurverec));
        entries.add(new NavigationModeItem(NavigationMode.NAVIGATION_MODE_AB_ROUND.getValue(), context.getResources().getString(R.string.NAVIGATION_MODE_AB_ROUND), R.drawable.d_circular));
        entries.add(new NavigationModeItem(NavigationMode.NAVIGATION_MODE_FREELINE.getValue(), context.getResources().getString(R.string.NAVIGATION_MODE_FREELINE), R.drawable.a_freeline));
        entries.add(new NavigationModeItem(NavigationMode.NAVIGATION_MODE_ADAPTIVE_CURVE.getValue(), context.getResources().getString(R.string.NAVIGATION_MODE_ADAPTIVE_CURVE_Legacy), R.drawable.e_which));
        entries.add(new NavigationModeItem(NavigationMode.NAVIGATION_MODE_PIVOT.getValue(), context.getResources().getString(R.string.NAVIGATION_MODE_PIVOT), R.drawable.f_triangles));
        entries.add(new NavigationModeItem(NavigationMode.NAVIGATION_MODE_PIVOT3.getValue(), context.getResources().getString(R.string.NAVIGATION_MODE_PIVOT3), R.drawable.s_triangles));
        entries.add(new NavigationModeItem(NavigationMode.NAVIGATION_MODE_A_PLUS.getValue(), context.getResources().getString(R.string.NAVIGATION_MODE_A_PLUS), R.drawable.p_shapes));

        entries.add(new NavigationModeItem(NavigationMode.NAVIGATION_MODE_AB_MULTI_SURROUNDING.getValue(), context.getResources().getString(R.string.NAVIGATION_MODE_AB_MULTI_SURROUNDING), R.drawable.t_ab_multi));
        entries.add(new NavigationModeItem(NavigationMode.NAVIGATION_MODE_AB_CURVE_MULTI_SURROUNDING.getValue(), context.getResources().getString(R.string.NAVIGATION_MODE_AB_CURVE_MULTI_SURROUNDING), R.drawable.q_curve_multi));
        entries.add(new NavigationModeItem(NavigationMode.NAVIGATION_MODE_A_PLUS_MULTI_SURROUNDING.getValue(), context.getResources().getString(R.string.NAVIGATION_MODE_A_PLUS_MULTI_SURROUNDING), R.drawable.p_shapes));

        // Checked once at construction. Because the instance is cached, turning the setting on
        // later does not add the test entry until a new handler is built.
        if (UserSettingsSingleton.getInstance().isAutosteeringAdvancedConfigEnabled()) {
            entries.add(new NavigationModeItem(NavigationMode.NAVIGATION_MODE_TEST.getValue(), context.getResources().getString(R.string.NAVIGATION_MODE_TEST_MODE), R.drawable.a_freeline));
        }

    }




    /**
     * Returns the first entry whose label matches by equals. A miss returns 0, the same code as
     * NAVIGATION_MODE_AB_STRAIGHT, so callers cannot tell the two apart.
     */
    public int findValueByLabel(String label) {
        for (NavigationModeItem entry : entries) {
            if (entry.getLabel().equals(label)) {
                return entry.getValue();
            }
        }
        return 0;
    }

    /**
     * Returns -1 when no entry has the code, for example code 13 when the test entry was not
     * added. The two A plus modes share one icon.
     */
    public int findIconByValue(int value) {
        for (NavigationModeItem entry : entries) {
            if (entry.getValue() == value) {
                return entry.getIcon();
            }
        }
        return -1;
    }

    public ArrayList<String> getLabels() {
        ArrayList<String> labels = new ArrayList<>();
        for (int i = 0; i<entries.size(); i++) {
            labels.add(entries.get(i).getLabel());
        }
        return labels;
    }

    /**
     * Takes the first visibleCount entries by position. It relies on the list holding at least
     * that many, which the thirteen unconditional entries satisfy.
     */
    public ArrayList<String> getVisibleLabels() {
        ArrayList<String> labels = new ArrayList<>();
        for (int i = 0; i<visibleCount; i++) {
            labels.add(entries.get(i).getLabel());
        }
        return labels;
    }

    /**
     * Converts a mode code to its list position. For example, 6 (AB curve surrounding) gives 3.
     */
    public int findIndexByValue(int value) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getValue() == value) {
                return i;
            }
        }
        return -1; // Return -1 if the value is not found
    }
}
