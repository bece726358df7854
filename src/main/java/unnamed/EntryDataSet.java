package unnamed;

import java.util.List;

public class EntryDataSet extends BaseDataSet<ChartDataSet> {

    public EntryDataSet() {
        super();
    }

    public EntryDataSet(List<ChartDataSet> sets) {

        super(sets);
    }
}
