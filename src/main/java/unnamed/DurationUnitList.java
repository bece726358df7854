/*
 * Builds a list of four duration units and converts values between each unit and a base unit,
 * which is unit index 1 because it passes through both conversions unchanged. The constructor adds
 * the entries in index order, so each entry's index matches the case number used in toBaseUnits
 * and fromBaseUnits.
 */
package unnamed;

import android.content.Context;

import hu.ralnovik.R;

public class DurationUnitList extends UnitList
{
    public DurationUnitList(Context context)
    {
        super(context);
        entries.add(new DistanceUnitEntry(0, context.getResources().getString(R.string.measureKilometers), context.getResources().getString(R.string.measureKilometersShort)));
        entries.add(new DistanceUnitEntry(1, context.getResources().getString(R.string.measureMinutes), context.getResources().getString(R.string.measureMinutesShort)));
        entries.add(new DistanceUnitEntry(2, context.getResources().getString(R.string.measureSeconds), context.getResources().getString(R.string.measureSecondsShort)));
        entries.add(new DistanceUnitEntry(3, context.getResources().getString(R.string.measureHours), context.getResources().getString(R.string.measureHoursShort)));
    }

    /**
     * Converts a value in unit i to the base unit: seconds are divided by 60 and hours multiplied
     * by 60, so toBaseUnits(90, 2) gives 1.5 and toBaseUnits(2, 3) gives 120. Any index outside 0
     * to 3 returns -1.
     */
    public double toBaseUnits(double d, int i)
    {
        switch(i)
        {
            case 0:
                return d * 1000D;

            case 1:
                return d;

            case 2:
                return d / 60D;

            case 3:
                return d * 60D;
        }
        // Unknown unit index
        return -1D;
    }

    /**
     * Inverse of toBaseUnits: fromBaseUnits(120, 3) gives 2. Any other index returns -1.
     */
    public double fromBaseUnits(double d, int i)
    {
        switch(i)
        {
            case 0:
                return d / 1000D;

            case 1:
                return d;

            case 2:
                return d * 60D;

            case 3:
                return d / 60D;
        }
        // Unknown unit index
        return -1D;
    }
}
