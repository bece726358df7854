/*
 * Groups a revision number with lists of segments to add, remove and update.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ChangeSet {
    public int revision;
    public List<CurveSegment2> pendingAdds;
    public List<CurveSegment2> pendingRemoves;
    public List<CurveSegment2> pendingUpdates;

    public ChangeSet()
    {
        // A new set starts at revision 0 with three empty mutable lists.
        revision = 0;
        pendingAdds = new ArrayList<CurveSegment2>();
        pendingRemoves = new ArrayList<CurveSegment2>();
        pendingUpdates = new ArrayList<CurveSegment2>();
    }

    /**
     * Stores the caller's list references as given, so changes made through either side are seen
     * by both, and a null list stays null.
     */
    public ChangeSet(int rev,
                     List<CurveSegment2> adds,
                     List<CurveSegment2> removes,
                     List<CurveSegment2> updates) {
        revision = rev;
        pendingAdds = adds;
        pendingRemoves = removes;
        pendingUpdates = updates;
    }
}
