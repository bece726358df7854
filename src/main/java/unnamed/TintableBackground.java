package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/**
 * Interface for objects whose background tint list and tint mode can be set.
 */
public interface TintableBackground
{
    void setBackgroundTintList(ColorStateList tint);

    ColorStateList getBackgroundTintList();

    void setBackgroundTintMode(PorterDuff.Mode tintMode);

    PorterDuff.Mode getBackgroundTintMode();
}
