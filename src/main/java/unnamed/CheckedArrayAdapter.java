package unnamed;

import hu.ralnovik.R;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

/**
 * Array adapter for spinners whose items are shown in checked text views
 * with highlight colours.
 *
 */
public class CheckedArrayAdapter<T> extends ArrayAdapter<T> {
    /** The parent context */
    public Context context;

    /** The View of the selected item **/
    public CheckedTextView selectedView = null;

    public float textSize = 16;

    /**
     * textSize only applies while this flag is set; the four-argument constructor stores a size
     * but does not set the flag.
     */
    public boolean textSizeEnabled = false;

    /**
     * When set, every dropdown row gets the highlight colours, not only the selected one.
     */
    public boolean highlightSelected = false;

    /** The underlying item array */
    public T[] items;

    /**
     * @param context The <code>Context/code> that this component is a part of.
     * @param textViewResourceId The resource id of the <code>TextView/code>
     *                           to use. Generally should be
     *                           <code>android.R.id.*</code>.
     * @param objects The objects the adapter will use.
     */
    public CheckedArrayAdapter(Context context, int textViewResourceId,
                               T[] objects) {
        super(context, textViewResourceId, objects);

        this.context = context;
        this.items = objects;
    }

    public CheckedArrayAdapter(Context context, int textViewResourceId,
                               T[] objects, float textSize) {
        super(context, textViewResourceId, objects);

        this.context = context;
        this.items = objects;
        this.textSize = textSize;
    }

    public void setSelectedTextColor (int color)
    {
         // Requires getView to have run at least once, because selectedView is null until then.
         selectedView.setTextColor(color);
    }

    /**
     * This method is responsible for highlighting the items.
     */
    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        View view;

        CheckedTextView text;
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = li.inflate(R.layout.checkable_spinner_background,
                    parent, false);

            view.setBackgroundColor(context.getResources().getColor(R.color.lightgray));

        } else {
            view = convertView;
        }
        // Colours are set again on every call because a recycled convertView may still carry the
        // other style.
        text = (CheckedTextView)view.findViewById(android.R.id.text1);
        if(text != null){
            if (highlightSelected)
            {
                view.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                text.setTextColor(Color.WHITE);
            }
            else
            {
                view.setBackgroundColor(context.getResources().getColor(R.color.lightgray));
                text.setTextColor(Color.BLACK);
            }
            // Items must be CharSequence; any other T fails this cast.
            text.setText((CharSequence) items[position]);


        }

        // This runs even when text1 was not found, so enabling the text size requires a text1 view
        // in the dropdown layout.
        if (textSizeEnabled)
            text.setTextSize(textSize);

        return view;
    }

    /**
     * This method is responsible adding a background to the selected item.
     */
    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        View view = super.getView(position, convertView, parent);



        // The layout given to the constructor must contain a CheckedTextView with id text1.
        CheckedTextView text = (CheckedTextView)view.findViewById(android.R.id.text1);
        text.setText((CharSequence) items[position]);


        // The closed spinner always shows the checked, highlighted style; selectedView holds the
        // last view built here.
        text.setChecked(true);
        text.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
        text.setTextColor(Color.WHITE);
        selectedView = text;

        if (textSizeEnabled)
            text.setTextSize(textSize);

        return text;
    }
}
