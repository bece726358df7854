package unnamed;

import android.content.Context;

import hu.ralnovik.R;

/**
 * Liquid volume units; the base unit is the liter (index 0).
 */
public class MassUnitList extends UnitList {

    /**
     * Entry indexes match the conversion cases.
     */
    public MassUnitList(Context context) {
        super(context);
        entries.add(new DistanceUnitEntry(0, context.getResources().getString(R.string.volume_unit_liter), context.getResources().getString(R.string.volume_unit_liter_short)));
        entries.add(new DistanceUnitEntry(1, context.getResources().getString(R.string.volume_unit_gallon), context.getResources().getString(R.string.volume_unit_gallon_short)));
    }

    /**
     * From liters to the unit at the given index; index 1 is US gallons. Any other index
     * returns -1.
     */
    public double convertToUnit(double value, int unit) {
        switch (unit) {
            case 0:
                return value;
            case 1:
                return value * 0.264172052;
            default:
                return -1;
        }
    }

    /**
     * From the unit at the given index back to liters. Any other index returns -1.
     */
    public double convertFromUnit(double value, int unit) {
        switch (unit) {
            case 0:
                return value;
            case 1:
                return value / 0.264172052;
            default:
                return -1;
        }
    }
}
