/*
 * Fills the inherited entries list with two distance unit choices, codes 0 and 1, each labelled
 * with a short string and a name string read from the context's resources.
 */
package unnamed;

import android.content.Context;

import hu.ralnovik.R;

public class LocalizedOptionList extends UnitList {
    public LocalizedOptionList(Context context) {
        super(context);

        entries.add(new DistanceUnitEntry(0,
                context.getResources().getString(R.string.distance_unit_m),
                context.getResources().getString(R.string.distance_unit_m_name)));
        entries.add(new DistanceUnitEntry(1,
                context.getResources().getString(R.string.distance_unit_imperial),
                context.getResources().getString(R.string.distance_unit_imperial_name)));
    }
}
