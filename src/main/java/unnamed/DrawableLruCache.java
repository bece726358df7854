/*
 * BaseLruCache of Object keys to Drawables, constructed with the value 10.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public final class DrawableLruCache extends BaseLruCache<Object, Drawable> {
    public DrawableLruCache() {
        super(10);
    }
}
