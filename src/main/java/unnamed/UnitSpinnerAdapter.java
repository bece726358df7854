package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter over a plain list of labels (units, variants, counts).
 */
public class UnitSpinnerAdapter extends ArrayAdapter<String> {

    public UnitSpinnerAdapter(Context context, int layout, String[] items) {
        super(context, layout, items);
    }
}
