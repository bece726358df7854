/*
 * Holder of a depth and three CurveSegment2 links named previous, next and head; the no-argument
 * constructor sets depth 0 and all links null, and the other copies its four arguments unchanged.
 */
package unnamed;

public class TreeNodeLinks {

    public int depth;
    public CurveSegment2 previousNode;
    public CurveSegment2 nextNode;
    public CurveSegment2 headNode;

    public TreeNodeLinks() {
        this.depth = 0;
        this.previousNode = null;
        this.nextNode = null;
        this.headNode = null;
    }

    public TreeNodeLinks(int depth, CurveSegment2 previousNode, CurveSegment2 nextNode, CurveSegment2 headNode) {
        this.depth = depth;
        this.previousNode = previousNode;
        this.nextNode = nextNode;
        this.headNode = headNode;
    }
}
