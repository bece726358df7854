/*
 * LinearLayoutManager whose X1 override builds a LinearSmoothScroller with a density-based speed
 * and passes the target position and the scroller on through p and Y1.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SmoothScrollLinearLayoutManager extends LinearLayoutManager {
    public SmoothScrollLinearLayoutManager(Context context,
            int orientation,
            boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void X1(RecyclerView recyclerView, RecyclerView.y state, final int position) {
        RecyclerView.x smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            // Scroll speed derived from the screen density.
            @Override
            public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // This value is milliseconds per pixel. At 160 dpi it is 0.625, so one inch of 160
                // pixels takes 100 ms, and at 480 dpi it is about 0.21, which keeps an inch near
                // 100 ms on every screen.
                return 100f / displayMetrics.densityDpi;
            }
        };
        smoothScroller.p(position);
        Y1(smoothScroller);
    }
}
