package unnamed;

import com.google.android.material.shape.ShapePath;

public class EdgePathBuilder {
    /**
     * Adds the path of this edge to the given shape path.
     */
    public void applyEdge(float length, float offset, float fraction, ShapePath shapePath) {
        // Overridable base version; calls shapePath.l with length and zero only.
        shapePath.l(length, 0.0F);
    }
}
