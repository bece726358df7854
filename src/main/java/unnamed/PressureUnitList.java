package unnamed;

import android.content.Context;

import hu.ralnovik.R;

/**
 * Surface area units; the base unit is the hectare (index 0).
 */
public class PressureUnitList extends UnitList {

    /**
     * Entry indexes match the conversion cases.
     */
    public PressureUnitList(Context context) {
        super(context);
        entries.add(new DistanceUnitEntry(0, context.getResources().getString(R.string.area_unit_hectare), context.getResources().getString(R.string.area_unit_hectare_short)));
        entries.add(new DistanceUnitEntry(1, context.getResources().getString(R.string.area_unit_square_mile), context.getResources().getString(R.string.area_unit_square_mile_short)));
        entries.add(new DistanceUnitEntry(2, context.getResources().getString(R.string.area_unit_acre), context.getResources().getString(R.string.area_unit_acre_short)));
    }

    /**
     * From hectares to the unit at the given index. For a value of 100, index 1 gives
     * 0.386102159 and index 2 gives 247.105381. Any other index returns -1.
     */
    public double convertToUnit(double value, int unit) {
        switch (unit) {
            case 0:
                return value;
            case 1:
                return value * 0.00386102159;
            case 2:
                return value * 2.47105381;
            default:
                return -1;
        }
    }

    /**
     * From the unit at the given index back to hectares. Any other index returns -1.
     */
    public double convertFromUnit(double value, int unit) {
        switch (unit) {
            case 0:
                return value;
            case 1:
                return value / 0.00386102159;
            case 2:
                return value / 2.47105381;
            default:
                return -1;
        }
    }
}
