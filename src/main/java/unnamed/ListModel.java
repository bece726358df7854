/*
 * Abstract list of distance unit entries that turns them into display labels.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class ListModel {

    public List<DistanceUnitEntry> items = new ArrayList<DistanceUnitEntry>();

    public ListModel(Context ctx) {
    }

    /**
     * Returns the short name for a list element
     *
     * @param id The element index
     * @return The element label
     */

    public String getItemName(int id) {
        // Ids at or past the end give an empty string; negative ids throw from the list.
        if (items != null && items.size() > id) {
            return items.get(id).getShortName();
        }
        return "";
    }

    public String[] getItemNames() {
        String[] result = new String[items.size()];
        for (int i = 0; i < result.length; i++) {
            // Slot i takes the entry whose getIndex() is i, or the last such entry if several
            // match, and slots with no match stay null. Entries with indexes 1 and 0 give labels
            // in the order 0, 1.
            for (DistanceUnitEntry entry : items) {
                if (entry.getIndex() == i)
                    result[i] = entry.getName() + " (" + entry.getShortName() + ")";
            }
        }
        return result;
    }


}
