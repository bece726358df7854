/*
 * Shows a horizontal row of color items where one selected index decides which item shows its
 * container while the rest show only their button, and scrolls the selected item to the middle of
 * the scroll view. updateSelection has to run after selectedIndex changes, and a GaugeListener
 * held in a field is told when the bar leaves the window.
 */
package hu.ralnovik.compoundcontrols;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.List;

import unnamed.GaugeListener;

public class ColorSelectionBar extends LinearLayout {
    public int selectedIndex;
    public List<ColorItemItemPropertyView> items;
    public GaugeListener disposable;
    public HorizontalScrollView scrollView;
    public SelectionListener listener;

    protected ColorSelectionBar() {
        super(null);
    }

    public class ColorItemItemPropertyView extends LinearLayout {
        public LinearLayout container;
        public Button button;
        public int index;

        protected ColorItemItemPropertyView() {
            super(null);
        }

        public int getIndex() {
            return index;
        }

        /**
         * Hides the container and shows the button; updateSelection uses it for every item that is
         * not selected.
         */
        public final void showContainer() {
            container.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
        }

        /**
         * Shows the container and hides the button; updateSelection uses it for the selected item.
         */
        public final void showButton() {
            container.setVisibility(View.VISIBLE);
            button.setVisibility(View.GONE);
        }

    }

    public final void scrollToCenter(final HorizontalScrollView scrollView, final View newChild) {
        // Posted to run later so left, right and width are read after layout. Example: a child
        // spanning 300..500 in a 400 wide view scrolls to (300 + 500 - 400) / 2 = 200, which puts
        // its middle at the view's middle.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                int left = newChild.getLeft();
                int right = newChild.getRight();

                int screenWidth = scrollView.getWidth();

                int scrollX = (left + right - screenWidth) / 2;

                scrollView.smoothScrollTo(scrollX, 0);
            }
        });

    }

    /**
     * Every item is visited, so a selectedIndex matching no item leaves all of them showing the
     * button, and several items with the same index would all be selected and scrolled to.
     */
    public final void updateSelection() {
        for (ColorItemItemPropertyView view : items) {
            if (view.getIndex() == selectedIndex) {
                view.showButton();
                scrollToCenter(scrollView, view);
            } else {
                view.showContainer();
            }
        }
    }

    public interface SelectionListener {

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Passes the detach on to the stored listener when one is set.
        if (disposable != null) disposable.onDetachedFromWindow();
    }

}
