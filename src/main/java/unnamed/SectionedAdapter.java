/*
 * RecyclerView adapter that shows one header row followed by the items of a SectionedData. It
 * shifts positions by one and delegates view types, holder creation and binding to a
 * ViewHolderFactory.
 */
package unnamed;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class SectionedAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ViewHolderFactory<T> factory;
    /**
     * Null until setData, and while null the list shows no rows at all.
     */
    public SectionedData<T> sectionedData;

    public SectionedAdapter(ViewHolderFactory<T> factory) {
        sectionedData = null;
        this.factory = factory;
    }

    public void setData(SectionedData<T> data) {
        sectionedData = data;
        // Rebinds every row, since no finer change information is known.
        notifyDataSetChanged();
    }

    // the first row is the header, the rest are the data items
    @Override
    public int getItemCount() {
        if (sectionedData == null) {
            return 0;
        }
        // For example, 5 items give 6 rows: the header plus 5.
        return sectionedData.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The header always reports view type 0; item types come from the factory.
        if (position == 0) {
            return 0;
        }
        int i = position - 1;
        return factory.getViewType(i, sectionedData.get(i));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            // The holder for row 0 must be a HeaderHolder, or this cast fails.
            factory.bindHeader((SectionedViewHolders.HeaderHolder) holder);
        } else {
            int i = position - 1;
            factory.bindItem((SectionedViewHolders.ItemHolder) holder, i, sectionedData.get(i));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return factory.createViewHolder(parent, position);
    }
}
