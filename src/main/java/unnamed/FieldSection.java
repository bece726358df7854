/*
 * Section record holding an id, a name, a length and a list of TrackPoint items; name stays null
 * until the field is assigned directly.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class FieldSection {
    public long id;
    public String name;
    public double length;
    public List<TrackPoint> items;

    public FieldSection(long id, double length) {
        this.id = id;
        // getItems returns this same list, and setItems replaces the reference.
        this.items = new ArrayList<>();
        this.length = length;
    }

    public String getName() {
        return name;
    }

    public List<TrackPoint> getItems() {
        return items;
    }

    public double getLength() {
        return length;
    }

    public void setItems(List<TrackPoint> items) {
        this.items = items;
    }
}
