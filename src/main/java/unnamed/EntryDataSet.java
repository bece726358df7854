/*
 * A LineData chart container with no behaviour of its own, created empty or from a list of line
 * data sets.
 */
package unnamed;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class EntryDataSet extends LineData {

    public EntryDataSet() {
        super();
    }

    public EntryDataSet(List<ILineDataSet> sets) {

        super(sets);
    }
}
