/*
 * Groups a segment group, a route plan and a tagged map list into one holder with public fields,
 * all set by the constructor.
 */
package unnamed;

public class TripleHolder {
    public RoutePlan secondPart;
    public WeightedSegmentGroup firstPart;
    public TaggedMapList thirdPart;

    public TripleHolder (WeightedSegmentGroup firstPart, RoutePlan secondPart, TaggedMapList thirdPart){
        this.firstPart=firstPart;
        this.secondPart=secondPart;
        this.thirdPart=thirdPart;
    }
}
