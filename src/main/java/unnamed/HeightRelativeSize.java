/*
 * Resolves a size as a fraction of a rectangle's height. For example, a fraction of 0.5 with
 * bounds 200 high gives 100.
 */
package unnamed;

import android.graphics.RectF;

import java.util.Arrays;

public final class HeightRelativeSize implements SizeStrategy {
    public final float fraction;

    public HeightRelativeSize(float fraction) {
        this.fraction = fraction;
    }

    @Override
    public float resolve(RectF bounds) {
        return fraction * bounds.height();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HeightRelativeSize)) {
            return false;
        }

        HeightRelativeSize other = (HeightRelativeSize) obj;
        // Floats are compared with ==, so a NaN fraction equals no other instance, only itself
        // through the identity check.
        return fraction == other.fraction;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{fraction});
    }
}
