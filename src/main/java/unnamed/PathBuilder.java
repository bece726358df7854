package unnamed;

import org.openawt.geom.Path2D;

/**
 * <p>A path builder for successively adding points of the path.</p>
 */
public final class PathBuilder extends Path2D.a {
	// ===============================================================
	// Constructors
	
    /**
     * Constructs a new empty PathBuilder object using the
     * non-zero winding rule.
     */
    public PathBuilder() {
        super(1, 20);
    }

    /**
     * rule is passed through as given; the no-argument constructor passes 1.
     */
    public PathBuilder(int rule) {
        super(rule, 20);
    }
    
    /**
     * Constructs a new PathBuilder object from an arbitrary shape.
     */
    public PathBuilder(PathShape s) {
        // The second argument is always null here.
        super(s, null);
    }
}
