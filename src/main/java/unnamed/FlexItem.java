/*
 * Declares getters for an item's size, size limits, order, grow and shrink factors, self
 * alignment, wrapping, margin and basis percent; implementations must also be Parcelable.
 */
package unnamed;

import android.os.Parcelable;

public interface FlexItem extends Parcelable {

    int getWidth();

    int getHeight();

    int getOrder();

    float getFlexGrow();

    float getFlexShrink();

    int getAlignSelf();

    int getMinWidth();

    int getMinHeight();

    int getMaxWidth();

    int getMaxHeight();

    int getWrapOrder();

    int getFlexDirection();

    int getFlexWrap();

    int getMargin();

    boolean isWrapBefore();

    float getFlexBasisPercent();
}
