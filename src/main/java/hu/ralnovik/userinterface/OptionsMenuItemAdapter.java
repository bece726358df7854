package hu.ralnovik.userinterface;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import hu.ralnovik.R;
import hu.ralnovik.compoundcontrols.OptionsMenuButtonWithIcon;

import java.util.ArrayList;

/**
 * Generate the options grid view item adapter
 */
public class OptionsMenuItemAdapter extends BaseAdapter {

    public View.OnClickListener itemClickListener;
    public Context context;
    //  id   drawable id    title id
    public ArrayList<int[]> items;

    /**
     * Class constructor
     * @param iContext
     * @param iItems
     */
    public OptionsMenuItemAdapter(Context iContext, ArrayList<int[]> iItems){
        context = iContext;
        items = iItems;
    }

    /**
     * Sets the listener for the clicks
     * @param iLst
     */
    public void setItemClickListener(View.OnClickListener iLst){
        itemClickListener = iLst;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Callers must use getItemId; no item object is exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return items.get(position)[0];
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View button;
        OptionsMenuButtonWithIcon obwi;

        if (convertView == null) {
            // if it's not recycled, initialize some attributes
            obwi = new OptionsMenuButtonWithIcon(context, items.get(position)[1], items.get(position)[2]);
            button = obwi;

            // Width and height use the same dimension, so every button is square.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(0, 0);
            params.height = context.getResources().getDimensionPixelSize(R.dimen.options_menu_button_htwh);
            params.width = context.getResources().getDimensionPixelSize(R.dimen.options_menu_button_htwh);
            button.setLayoutParams(params);
        } else {
            // a recycled button shows the label and icon of its new position
            button = convertView;
            obwi = (OptionsMenuButtonWithIcon) convertView;
            obwi.setLabel(context.getResources().getString(items.get(position)[1]));
            obwi.setIcon(context.getResources().getDrawable(items.get(position)[2]));
        }
        button.setId(items.get(position)[0]);
        button.setTag(items.get(position)[0]);

        // Captured for this position. The tag is reset to this id before forwarding, so the
        // listener can read the id from view.getTag().
        final int itemId = items.get(position)[0];
        obwi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(itemClickListener != null) {
                    view.setTag(itemId);
                    itemClickListener.onClick(view);
                }
            }
        });
        return button;
    }

}
