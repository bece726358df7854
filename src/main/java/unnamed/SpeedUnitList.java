package unnamed;

import android.content.Context;

import hu.ralnovik.R;

/**
 * Speed units; the base unit is km/h (index 0).
 */
public class SpeedUnitList extends UnitList {

    /**
     * Entry indexes match the factors.
     */
    public SpeedUnitList(Context context) {
        super(context);
        factors = new double[]{1, 0.621371192};
        entries.add(new DistanceUnitEntry(0, context.getResources().getString(R.string.speed_unit_kmh), context.getResources().getString(R.string.speed_unit_kmh_short)));
        entries.add(new DistanceUnitEntry(1, context.getResources().getString(R.string.speed_unit_mph), context.getResources().getString(R.string.speed_unit_mph_short)));
    }
}
