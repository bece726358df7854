package unnamed;

import android.content.Context;

import hu.ralnovik.R;

// DistanceUnitList specializes UnitList for a set of distance units and converts a value
// between meters and the unit at a given index.
public class DistanceUnitList extends UnitList {

    public DistanceUnitList(Context context) {

        super(context);
        // With a null context no entries are added and the list stays empty. The conversions do
        // not read the entries, so they still work.
        if (context != null) {
            // Adding units to model, in index order 0 to 3, matching the conversion cases.
            entries.add(new DistanceUnitEntry(0, context.getResources().getString(R.string.distance_unit_meters), context.getResources().getString(R.string.distance_unit_meters_short)));
            entries.add(new DistanceUnitEntry(1, context.getResources().getString(R.string.distance_unit_feet), context.getResources().getString(R.string.distance_unit_feet_short)));
            entries.add(new DistanceUnitEntry(2, context.getResources().getString(R.string.distance_unit_inches), context.getResources().getString(R.string.distance_unit_inches_short)));
            entries.add(new DistanceUnitEntry(3, context.getResources().getString(R.string.distance_unit_yards), context.getResources().getString(R.string.distance_unit_yards_short)));
        }
    }

    /**
     * Multiplies by the factor for the unit, so 10 with unit 1 gives 32.808399. Any other index
     * returns -1, which is also a genuine result for -1 in unit 0.
     */
    public double convertFromMeters(double value, int inUnit) {
        double result = -1;
        switch(inUnit) {
            case 0:
                result = value;
                break;
            case 1:
                result = value * 3.2808399;
                break;
            case 2:
                result = value * 39.3707;
                break;
            case 3:
                result = value * 1.094;
                break;
        }
        return result;
    }

    /**
     * Divides by the same factors as convertFromMeters, so a round trip returns the input up to
     * floating-point error. An unknown index returns -1.
     */
    public double convertToMeters(double value, int inUnit) {
        double result = -1;
        switch(inUnit) {
            case 0:
                result = value;
                break;
            case 1:
                result = value / 3.2808399;
                break;
            case 2:
                result = value / 39.3707;
                break;
            case 3:
                result = value / 1.094;
                break;
        }
        return result;
    }

    // Converts a value in the first unit to the unit at the given index.
    // Returns the converted value, or -1 if the index isn't valid.
    public double convertValue(double value, int index) {

        // For a value of 100, index 1 gives 0.386102159 and index 2 gives 247.105381.
        double result = -1;
        switch (index) {
            case 0:
                // First unit: value unchanged.
                result = value;
                break;
            case 1:
                result = value * 0.00386102159;
                break;
            case 2:
                result = value * 2.47105381;
                break;
            default:
                break;
        }
        return result;
    }

}
