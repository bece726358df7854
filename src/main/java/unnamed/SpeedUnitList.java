package unnamed;

import android.content.Context;

import hu.ralnovik.R;

/**
 * Speed units; the base unit is km/h (index 0).
 */
public class SpeedUnitList extends UnitList {

    /**
     * Entry indexes match the conversion cases.
     */
    public SpeedUnitList(Context context) {
        super(context);
        entries.add(new DistanceUnitEntry(0, context.getResources().getString(R.string.speed_unit_kmh), context.getResources().getString(R.string.speed_unit_kmh_short)));
        entries.add(new DistanceUnitEntry(1, context.getResources().getString(R.string.speed_unit_mph), context.getResources().getString(R.string.speed_unit_mph_short)));
    }

    /**
     * From km/h to the unit at the given index, e.g. 100 with unit 1 gives 62.1371192. Any
     * other index returns -1.
     */
    public double convertToUnit(double value, int unit) {
        switch (unit) {
            case 0:
                return value;
            case 1:
                return value * 0.621371192;
            default:
                return -1;
        }
    }

    /**
     * From the unit at the given index back to km/h. Any other index returns -1.
     */
    public double convertFromUnit(double value, int unit) {
        switch (unit) {
            case 0:
                return value;
            case 1:
                return value / 0.621371192;
            default:
                return -1;
        }
    }
}
