/*
 * Provides three surface area units with the hectare as base. Each factor gives how many of that
 * unit make one hectare, so convertToUnit(10, 2) returns 24.71 acres.
 */
package unnamed;

import android.content.Context;

import hu.ralnovik.R;

/**
 * Surface area units; the base unit is the hectare (index 0).
 */
public class PressureUnitList extends UnitList {

    /**
     * Entry indexes match the factors.
     */
    public PressureUnitList(Context context) {
        super(context);
        factors = new double[]{1, 0.00386102159, 2.47105381};
        // The index passed to each entry must equal its position in factors, because getNames
        // places labels by that index.
        entries.add(new DistanceUnitEntry(0, context.getResources().getString(R.string.area_unit_hectare), context.getResources().getString(R.string.area_unit_hectare_short)));
        entries.add(new DistanceUnitEntry(1, context.getResources().getString(R.string.area_unit_square_mile), context.getResources().getString(R.string.area_unit_square_mile_short)));
        entries.add(new DistanceUnitEntry(2, context.getResources().getString(R.string.area_unit_acre), context.getResources().getString(R.string.area_unit_acre_short)));
    }
}
