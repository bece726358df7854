package unnamed;

import android.content.Context;

import hu.ralnovik.R;

/**
 * Application rate units; the base unit is liters per hectare (index 0).
 */
public class AreaUnitList extends UnitList {

    /**
     * Entry indexes match the conversion cases.
     */
    public AreaUnitList(Context context) {
        super(context);
        entries.add(new DistanceUnitEntry(0, context.getResources().getString(R.string.application_rate_unit_l_ha), context.getResources().getString(R.string.application_rate_unit_l_ha_short)));
        entries.add(new DistanceUnitEntry(1, context.getResources().getString(R.string.application_rate_unit_gal_ac), context.getResources().getString(R.string.application_rate_unit_gal_ac_short)));
    }

    /**
     * From l/ha to the unit at the given index; index 1 is US gallons per acre. Any other
     * index returns -1.
     */
    public double convertToUnit(double value, int unit) {
        switch (unit) {
            case 0:
                return value;
            case 1:
                return value * 0.106906637;
            default:
                return -1;
        }
    }

    /**
     * From the unit at the given index back to l/ha. Any other index returns -1.
     */
    public double convertFromUnit(double value, int unit) {
        switch (unit) {
            case 0:
                return value;
            case 1:
                return value / 0.106906637;
            default:
                return -1;
        }
    }
}
