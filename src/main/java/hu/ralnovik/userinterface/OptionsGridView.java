package hu.ralnovik.userinterface;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class OptionsGridView extends GridView {

    /**
     * Class constructor
     * @param context
     * @param attrs
     */
    public OptionsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This must run first: it computes the column values and the measured height read below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int numCols = getNumColumns();
        int horizontalSpacing = getHorizontalSpacing();
        int columnWidth = getColumnWidth();
        int listPaddingLeft = getListPaddingLeft();
        int listPaddingRight = getListPaddingRight();

        //Calculate the width of the gridview to accomodate max items with the given column width
        int maxAllowedWidth = (numCols * columnWidth) + ((numCols - 1) * horizontalSpacing) + listPaddingLeft + listPaddingRight;
        // Shrinks the width to fit the columns exactly and keeps the height. For example, 3
        // columns of 100 with spacing 10 and padding 8+8 give 300+20+16 = 336.
        this.setMeasuredDimension(maxAllowedWidth, this.getMeasuredHeight());
    }

}
