package unnamed;

import android.content.Context;

// DistanceUnitList specializes ListModel for a set of units and converts a value
// given in the first unit into the unit at a given index.
public class DistanceUnitList extends ListModel {

    public DistanceUnitList(Context context) {

        super(context);
        // With a null context no entries are added and the list stays empty. convertValue does not
        // read the entries, so it still works.
        if (context != null) {
            // Adding units to model.
            items.add(new DistanceUnitEntry(0, context.getResources().getString(R.string.distance_units_metric_title),
                    context.getResources().getString(R.string.distance_units_metric_caption)));
            items.add(new DistanceUnitEntry(1, context.getResources().getString(R.string.distance_units_metric_small_title),
                    context.getResources().getString(R.string.distance_units_metric_small_caption)));
            items.add(new DistanceUnitEntry(2, context.getResources().getString(R.string.distance_units_imperial_title),
                    context.getResources().getString(R.string.distance_units_imperial_caption)));
        }
    }

    // Converts a value in the first unit to the unit at the given index.
    // Returns the converted value, or -1 if the index isn't valid.
    public double convertValue(double value, int index) {

        // Indices 0 to 2 match the ids of the entries added above. For a value of 100, index 1
        // gives 0.386102159 and index 2 gives 247.105381.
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
