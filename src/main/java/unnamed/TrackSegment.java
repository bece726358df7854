package unnamed;

/**
 * One drawn run of a map track: its line state, points with their timestamps and section bits,
 * the implement width and the cut length. The three lists are appended together.
 */
public class TrackSegment<S, P, T, W, I, C> {
    public S state;
    public P points;
    public T timestamps;
    public W width;
    public I indices;
    public C cutLength;

    public TrackSegment(S state, P points, T timestamps, W width, I indices, C cutLength) {
        this.state = state;
        this.points = points;
        this.timestamps = timestamps;
        this.width = width;
        this.indices = indices;
        this.cutLength = cutLength;
    }
}
