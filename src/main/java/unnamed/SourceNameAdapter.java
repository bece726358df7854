package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * List adapter for the name rows of the selection screens (gauges, guidance modes, GPS sources).
 * The row layout is a checkable text view, so the list's choice mode shows the checked rows.
 */
public class SourceNameAdapter<T> extends ArrayAdapter<T> {

    public SourceNameAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }
}
