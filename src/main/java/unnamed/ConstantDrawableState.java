/*
 * Drawable constant state that reports no changing configurations and creates each new drawable
 * through zag.zaa(). The source passed to the constructor is not kept.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.google.android.gms.internal.base.zag;

public final class ConstantDrawableState extends Drawable.ConstantState {

    public ConstantDrawableState(DrawableSource source) {
        super();
    }

    @Override
    public final int getChangingConfigurations() {
        return 0;
    }

    @Override
    public final Drawable newDrawable() {
        return zag.zaa();
    }

}
