/*
 * Feeds a spinner from a list of drawable resource ids. getCount and getItem read the list
 * directly, and getView fills one row for each position, reusing a recycled row when the spinner
 * passes one in. The closed spinner and its drop-down list are built by the same code.
 */
package unnamed;

import hu.ralnovik.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Spinner adapter that shows one drawable per row, each in a row layout with an ImageView of the
 * given size.
 */
public class IconSpinnerAdapter extends BaseAdapter {
    public Context context;
    public List<Integer> icons;
    public int layoutId;
    public int iconWidth;
    public int iconHeight;

    public IconSpinnerAdapter(Context context, List<Integer> icons, int layoutId, int iconWidth, int iconHeight) {
        this.context = context;
        this.icons = icons;
        this.layoutId = layoutId;
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
    }

    @Override
    public int getCount() {
        return icons.size();
    }

    @Override
    public Object getItem(int position) {
        return icons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // With attachToRoot false the spinner adds the row itself; the row layout must contain
            // an ImageView with id spinner_row_icon for the lookup below.
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.spinner_row_icon);
        // The size is set on every call, so a reused row always shows the icon at iconWidth by
        // iconHeight, whatever size its layout declared.
        ViewGroup.LayoutParams params = icon.getLayoutParams();
        params.width = iconWidth;
        params.height = iconHeight;
        icon.setLayoutParams(params);
        icon.setImageResource(icons.get(position));
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }
}
