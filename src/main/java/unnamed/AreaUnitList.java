package unnamed;

import android.content.Context;

import hu.ralnovik.R;

/**
 * Application rate units; the base unit is liters per hectare (index 0).
 */
public class AreaUnitList extends UnitList {

    /**
     * Entry indexes match the factors.
     */
    public AreaUnitList(Context context) {
        super(context);
        factors = new double[]{1, 0.106906637};
        entries.add(new DistanceUnitEntry(0, context.getResources().getString(R.string.application_rate_unit_l_ha), context.getResources().getString(R.string.application_rate_unit_l_ha_short)));
        entries.add(new DistanceUnitEntry(1, context.getResources().getString(R.string.application_rate_unit_gal_ac), context.getResources().getString(R.string.application_rate_unit_gal_ac_short)));
    }
}
