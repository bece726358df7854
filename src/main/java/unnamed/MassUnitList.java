package unnamed;

import android.content.Context;

import hu.ralnovik.R;

/**
 * Liquid volume units; the base unit is the liter (index 0).
 */
public class MassUnitList extends UnitList {

    /**
     * Entry indexes match the factors.
     */
    public MassUnitList(Context context) {
        super(context);
        factors = new double[]{1, 0.264172052};
        entries.add(new DistanceUnitEntry(0, context.getResources().getString(R.string.volume_unit_liter), context.getResources().getString(R.string.volume_unit_liter_short)));
        entries.add(new DistanceUnitEntry(1, context.getResources().getString(R.string.volume_unit_gallon), context.getResources().getString(R.string.volume_unit_gallon_short)));
    }
}
