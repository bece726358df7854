/*
 * Dash entry of a map line pattern whose length never goes below zero.
 */
package unnamed;

import com.google.android.gms.maps.model.PatternItem;

public final class DashPatternItem extends PatternItem {

    public final float length;

    @Override
    public String toString() {
        float f = this.length;
        StringBuilder sb = new StringBuilder(30);
        sb.append("[Dash: length=");
        sb.append(f);
        sb.append("]");
        return sb.toString();
    }

    public DashPatternItem(float f) {
        // Math.max clamps negatives: -2.5 becomes 0.0, and toString then gives [Dash: length=0.0].
        super(0, Math.max(f, 0.0f));
        this.length = Math.max(f, 0.0f);
    }
}
