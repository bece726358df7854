package unnamed;

import android.content.Context;

import hu.ralnovik.R;

/**
 * Area performance units; the base unit is hectares per hour (index 0).
 */
public class TemperatureUnitList extends UnitList {

    /**
     * Entry indexes match the factors.
     */
    public TemperatureUnitList(Context context) {
        super(context);
        factors = new double[]{1, 2.47105381};
        entries.add(new DistanceUnitEntry(0, context.getResources().getString(R.string.area_performance_unit_ha_h), context.getResources().getString(R.string.area_performance_unit_ha_h_short)));
        entries.add(new DistanceUnitEntry(1, context.getResources().getString(R.string.area_performance_unit_ac_h), context.getResources().getString(R.string.area_performance_unit_ac_h_short)));
    }

    /**
     * From ha/h to the unit at the given index, as convertToUnit.
     */
    public double convertValue(double value, int unit) {
        return convertToUnit(value, unit);
    }
}
