/*
 * Spinner adapter that colors each row by its position. The closed view reuses the base adapter's
 * row, while dropdown rows are inflated from a colored layout. Both show the label at that
 * position on the item's color, with white text on exact black and black text otherwise.
 */
package unnamed;

import hu.ralnovik.R;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

public class ColoredArrayAdapter < T > extends ArrayAdapter<T> {

    public Activity activity;
    public T[] labels;
    /**
     * Indexed by the same position as labels, so it must hold at least as many entries as the
     * adapter shows, or get(position) throws.
     */
    public List< ColorEntry > items;

    public ColoredArrayAdapter(Activity context, int textViewResourceId,
                     T[] labels, List< ColorEntry >  items) {

        super(context, textViewResourceId, labels);

        activity = context;
        this.labels = labels;
        this.items  = items;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; only a null convertView inflates the colored
        // dropdown layout.
        if (convertView == null) {
            final LayoutInflater inflater = activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.spinner_dropdown_item_colored, parent, false);
        }
        CheckedTextView textView = (CheckedTextView) convertView.findViewById(android.R.id.text1);
        // A dropdown layout without text1 is returned with no label or color.
        if (textView != null) {
            if (labels != null) {
                textView.setText((CharSequence) labels[position]);
            }

            textView.setBackgroundColor(items.get(position).getColor());

            // Only exact Color.BLACK switches the text to white; a near-black value such as
            // 0xFF010101 still gets black text.
            if (items.get(position).getColor() == Color.BLACK)
                textView.setTextColor(Color.WHITE);
            else
                textView.setTextColor(Color.BLACK);
        }
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        // There is no null check here, so the row layout given to the constructor must contain
        // text1.
        CheckedTextView textView = (CheckedTextView) view.findViewById(android.R.id.text1);

        if (labels != null) {
            textView.setText((CharSequence) labels[position]);
        }
        textView.setChecked(true);
        textView.setBackgroundColor(items.get(position).getColor());

        if (items.get(position).getColor() == Color.BLACK)
            textView.setTextColor(Color.WHITE);
        else
            textView.setTextColor(Color.BLACK);
        return textView;
    }

}
