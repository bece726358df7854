/*
 * Separates RecyclerView rows with a divider drawable. getItemOffsets reserves the divider's
 * intrinsic height above every item whose adapter position is not 0. onDraw paints the divider
 * just below each laid-out child except the last, so the line fills the gap reserved above the
 * next row.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Class to separate list items
 * with a line
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    public Drawable divider;

    public DividerDecoration(Drawable divider) {
        super();
        this.divider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildAdapterPosition(view);
        if (pos == 0) {
            // avoid drawing the line above the first element in the list
            return;
        }
        int dividerHeight = divider.getIntrinsicHeight();
        outRect.top = dividerHeight;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent,
                               RecyclerView.State state) {
        int parentLeft = parent.getPaddingLeft();
        int parentRight = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();

        // Stopping at childCount - 1 draws no line under the last visible child, and draws nothing
        // at all with zero or one children.
        for (int i = 0; i < childCount - 1; ++i) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The line starts below the child's bottom margin and spans from the left padding to
            // the width minus the right padding.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(parentLeft, top, parentRight, bottom);
            divider.draw(canvas);
        }
    }
}
