/*
 * Implements each ViewPropertyAccessor operation by calling the View method of the same name
 * directly, with no fallback or added logic.
 */
package unnamed;

import android.graphics.Matrix;
import android.view.View;

public class ViewPropertyApplier extends ViewPropertyAccessor {
    @Override
    public float getTransitionAlpha(View view) {
        // Transition alpha is kept separately from the view's ordinary alpha property.
        return view.getTransitionAlpha();
    }

    @Override
    public void setAnimationMatrix(View view, Matrix matrix) {
        view.setAnimationMatrix(matrix);
    }

    @Override
    public void setLeftTopRightBottom(View view, int left, int top, int right,
                                      int bottom) {
        // Sets all four bounds in one call rather than through separate setters.
        view.setLeftTopRightBottom(left, top, right, bottom);
    }

    @Override
    public void setTransitionAlpha(View view, float alpha) {
        view.setTransitionAlpha(alpha);
    }

    @Override
    public void setTransitionVisibility(View view, int visibility) {
        view.setTransitionVisibility(visibility);
    }

    @Override
    public void transformMatrixToGlobal(View view, Matrix matrix) {
        // Rewrites the given matrix in place so it maps view-local coordinates to global ones.
        view.transformMatrixToGlobal(matrix);
    }

    @Override
    public void transformMatrixToLocal(View view, Matrix matrix) {
        // The inverse of transformMatrixToGlobal, also modifying the given matrix in place.
        view.transformMatrixToLocal(matrix);
    }
}
