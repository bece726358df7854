/*
 * A line segment between two Vertex end points. transform maps both ends through a TextMatrix into
 * a new Segment, and length measures end minus start.
 */
package unnamed;

public class Segment {
    public final Vertex start;
    public final Vertex end;

    public Segment(Vertex start, Vertex end) {
        this.start = start;
        this.end = end;
    }

    public Vertex getEnd() {
        return end;
    }

    public float length() {
        return end.subtract(start).length();
    }

    public Vertex getStart() {
        return start;
    }

    public Segment transform(TextMatrix ctm) {
        Vertex newStart = start.transform(ctm);
        Vertex newEnd = end.transform(ctm);
        return new Segment(newStart, newEnd);
    }
}
