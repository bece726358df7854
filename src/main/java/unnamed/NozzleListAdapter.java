/*
 * Backs a list view with ShapeRecord items. Each row shows the record's code in white on a
 * background coloured from its name, plus a details icon that opens CreateNozzleActivity. The row
 * position is stored as the icon's tag, and the single shared click listener uses it to find the
 * record and pass its shape type as the isoNozzleId extra.
 */
package unnamed;

import hu.ralnovik.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.ralnovik.activities.CreateNozzleActivity;

import java.util.List;

public class NozzleListAdapter extends BaseAdapter {
    public Context context;
    public List<ShapeRecord> items;
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final Intent intent = new Intent(context, CreateNozzleActivity.class);
            // The tag set in getView is an Integer position, so the list must still hold that
            // index when the click arrives.
            intent.putExtra("isoNozzleId", items.get((int) v.getTag()).getShapeType());
            // Without FLAG_ACTIVITY_NEW_TASK, startActivity fails when the context is not an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    };
    public LayoutInflater inflater;

    public NozzleListAdapter(Context context, List<ShapeRecord> items) {
        super();
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are shape types, so two records with the same shape type share an id.
        return items.get(position).getShapeType();
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // A new row is inflated on every call, and the recycled view passed in is ignored.
        v = inflater.inflate(R.layout.nozzle_list_item, null);
        final TextView textView = (TextView) v.findViewById(R.id.tv_nozzleVolume);
        textView.setText(items.get(position).getCode());
        final RelativeLayout circleLayout = (RelativeLayout) v.findViewById(R.id.nozzle_image);
        // The name must be a colour string that Color.parseColor accepts, such as "#RRGGBB"; any
        // other string makes it throw.
        circleLayout.setBackgroundColor(Color.parseColor(items.get(position).getName()));
        textView.setTextColor(Color.WHITE);
        final ImageView detailsButton = (ImageView) v.findViewById(R.id.nozzle_details_icon);
        detailsButton.setTag(position);
        detailsButton.setOnClickListener(clickListener);
        return v;
    }
}
