/*
 * Pairs a ShapeHeader with a list of IndexRecord items and scores the group from the items'
 * weights.
 */
package unnamed;

import java.util.List;

public class WeightedSegmentGroup {

    public ShapeHeader segment;
    public List<IndexRecord> items;

    public WeightedSegmentGroup() {

    }

    public WeightedSegmentGroup(ShapeHeader segment, List<IndexRecord> items) {
        this.segment = segment;
        this.items = items;
    }

    /**
     * Score is (100 + sum of getWeight values) / 2 with integer division: weights 3 and 4 give 107
     * / 2 = 53, and an empty list gives 50. The no-argument constructor leaves items null, so
     * setItems must be called before this.
     */
    public int computeScore() {
        int weight = 100;
        for (IndexRecord item : items) {
            weight += item.getWeight();
        }
        return weight / 2;
    }

    public void setSegment(ShapeHeader segment) {
        this.segment = segment;
    }

    public void setItems(List<IndexRecord> items) {
        this.items = items;
    }
}
