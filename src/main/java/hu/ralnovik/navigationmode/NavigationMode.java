/*
 * Lists the navigation modes, each with an integer code that matches its declaration position from
 * 0 to 13, and offers two static helpers over them. getName turns a mode into its display string
 * from the app's Android resources, and areModesCompatible groups modes into families so a mode
 * from a task can be checked against the active one. NavigationModeHandler stores these codes, not
 * the constants, in its menu entries.
 */
package hu.ralnovik.navigationmode;

import android.content.Context;

import hu.ralnovik.R;

public enum NavigationMode {
    NAVIGATION_MODE_AB_STRAIGHT (0),
    NAVIGATION_MODE_AB_WITH_SURROUNDING(1),
    NAVIGATION_MODE_AB_CURVE(2),
    NAVIGATION_MODE_AB_ROUND(3),
    NAVIGATION_MODE_FREELINE(4),
    NAVIGATION_MODE_ADAPTIVE_CURVE(5),
    NAVIGATION_MODE_AB_CURVE_SURROUNDING(6),
    NAVIGATION_MODE_PIVOT(7),
    NAVIGATION_MODE_A_PLUS(8),
    NAVIGATION_MODE_PIVOT3(9),
    NAVIGATION_MODE_AB_MULTI_SURROUNDING(10),
    NAVIGATION_MODE_AB_CURVE_MULTI_SURROUNDING(11),
    NAVIGATION_MODE_A_PLUS_MULTI_SURROUNDING(12),
    NAVIGATION_MODE_TEST(13);

    /**
     * Public and mutable. Each constant is a single shared instance, so a setValue call or a
     * direct write changes the code everywhere in the process. That would break lookups such as
     * NavigationModeHandler.findIconByValue, which match on this code.
     */
    public int value = 0;

    private NavigationMode(int value) {
        setValue(value);
    }

    /**
     * Some modes map to strings whose resource names end in Legacy. The Context is only used to
     * reach its resources.
     */
    public static String getName (NavigationMode mode, Context context) {

        switch(mode) {
            case NAVIGATION_MODE_AB_STRAIGHT:
                return context.getResources().getString(R.string.NAVIGATION_MODE_AB_STRAIGHT_Legacy);
            case NAVIGATION_MODE_AB_WITH_SURROUNDING:
                return context.getResources().getString(R.string.NAVIGATION_MODE_AB_WITH_SURROUNDING);
            case NAVIGATION_MODE_AB_CURVE:
                return context.getResources().getString(R.string.NAVIGATION_MODE_AB_CURVE);
            case NAVIGATION_MODE_AB_ROUND:
                return context.getResources().getString(R.string.NAVIGATION_MODE_AB_ROUND);
            case NAVIGATION_MODE_FREELINE:
                return context.getResources().getString(R.string.NAVIGATION_MODE_FREELINE);
            case NAVIGATION_MODE_ADAPTIVE_CURVE:
                return context.getResources().getString(R.string.NAVIGATION_MODE_ADAPTIVE_CURVE_Legacy);
            case NAVIGATION_MODE_PIVOT:
                return context.getResources().getString(R.string.NAVIGATION_MODE_PIVOT);
            case NAVIGATION_MODE_PIVOT3:
                return context.getResources().getString(R.string.NAVIGATION_MODE_PIVOT3);
            case NAVIGATION_MODE_AB_CURVE_SURROUNDING:
                return context.getResources().getString(R.string.NAVIGATION_MODE_AB_CURVE_SURROUNDING);
            case NAVIGATION_MODE_A_PLUS:
                return context.getResources().getString(R.string.NAVIGATION_MODE_A_PLUS);

            case NAVIGATION_MODE_AB_MULTI_SURROUNDING:
                return context.getResources().getString(R.string.NAVIGATION_MODE_AB_MULTI_SURROUNDING);
            case NAVIGATION_MODE_AB_CURVE_MULTI_SURROUNDING:
                return context.getResources().getString(R.string.NAVIGATION_MODE_AB_CURVE_MULTI_SURROUNDING);
            case NAVIGATION_MODE_A_PLUS_MULTI_SURROUNDING:
                return context.getResources().getString(R.string.NAVIGATION_MODE_A_PLUS_MULTI_SURROUNDING);
            // Reached only by NAVIGATION_MODE_TEST, the one constant without a case, so it shows
            // as a dash. A null mode throws before any case is picked.
            default:
                return "-";
        }
    }

    /**
     * Equal modes always match. Otherwise there are two families. The three AB curve modes match
     * each other. AB_STRAIGHT, AB_WITH_SURROUNDING and AB_MULTI_SURROUNDING match each other and
     * both A plus modes. For example, AB_STRAIGHT against A_PLUS gives true. PIVOT against PIVOT3
     * gives false, because the pivot, round, freeline, adaptive curve and test modes only match
     * themselves.
     */
    public static boolean areModesCompatible (NavigationMode currentMode, NavigationMode navigationModeFromTask){
        if (currentMode == navigationModeFromTask ) return true;

        if (currentMode == NAVIGATION_MODE_AB_CURVE || currentMode == NAVIGATION_MODE_AB_CURVE_SURROUNDING || currentMode == NAVIGATION_MODE_AB_CURVE_MULTI_SURROUNDING)
            return (navigationModeFromTask == NAVIGATION_MODE_AB_CURVE || navigationModeFromTask == NAVIGATION_MODE_AB_CURVE_SURROUNDING || navigationModeFromTask == NAVIGATION_MODE_AB_CURVE_MULTI_SURROUNDING);

        if (currentMode == NAVIGATION_MODE_AB_STRAIGHT || currentMode == NAVIGATION_MODE_AB_WITH_SURROUNDING || currentMode == NAVIGATION_MODE_AB_MULTI_SURROUNDING || NAVIGATION_MODE_A_PLUS == currentMode || NAVIGATION_MODE_A_PLUS_MULTI_SURROUNDING ==currentMode)
            return (navigationModeFromTask == NAVIGATION_MODE_AB_STRAIGHT || navigationModeFromTask == NAVIGATION_MODE_AB_WITH_SURROUNDING || navigationModeFromTask == NAVIGATION_MODE_AB_MULTI_SURROUNDING || NAVIGATION_MODE_A_PLUS == navigationModeFromTask || NAVIGATION_MODE_A_PLUS_MULTI_SURROUNDING ==navigationModeFromTask);

        return false;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
