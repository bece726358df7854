/*
 * Holds a float value, an optional tag object and an optional drawable for subclasses to build on;
 * value is 0 unless the float constructor supplies one. Only value and tag have setters, so
 * drawable is set through its public field.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public abstract class AnimatedValue {
    public float value = 0;
    public Object tag = null;
    public Drawable drawable = null;

    public AnimatedValue() {

    }

    public AnimatedValue(float value) {
        this.value = value;
    }

    public Object getTag() {
        return tag;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public float getValue() {
        return value;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
