package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the unit lists: the supported units, each with its index, name and short name.
 */
public abstract class UnitList {

    public List<DistanceUnitEntry> entries = new ArrayList<DistanceUnitEntry>();
    /**
     * How many of each unit make one base unit, by entry index; the base unit's factor is 1.
     */
    public double[] factors = new double[0];

    public UnitList(Context context) {
    }

    /**
     * Returns the short name for a list element
     *
     * @param id The element index
     * @return The element label
     */
    public String getName(int id) {
        // Returns an empty string when id is past the end of the list.
        if (entries != null && entries.size() > id) {
            return entries.get(id).getShortName();
        }
        return "";
    }

    public String[] getNames() {
        // Slots follow each entry's own index, not list order; a slot with no matching entry stays
        // null and out-of-range indexes are ignored.
        String[] result = new String[entries.size()];
        for (int i = 0; i < result.length; i++) {
            for (DistanceUnitEntry entry : entries) {
                if (entry.getIndex() == i)
                    result[i] = entry.getName() + " (" + entry.getShortName() + ")";
            }
        }
        return result;
    }

    /**
     * From the base unit to the unit at the given index. Any other index returns -1.
     */
    public double convertToUnit(double value, int unit) {
        return unit >= 0 && unit < factors.length ? value * factors[unit] : -1;
    }

    /**
     * From the unit at the given index back to the base unit. Any other index returns -1.
     */
    public double convertFromUnit(double value, int unit) {
        return unit >= 0 && unit < factors.length ? value / factors[unit] : -1;
    }
}
