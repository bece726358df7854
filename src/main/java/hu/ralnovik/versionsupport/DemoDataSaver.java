package hu.ralnovik.versionsupport;

import android.content.Context;

/**
 * Saves the demo data set into the database. The data set itself is not part of this checkout,
 * so saveDemoData throws; AutosteeringSyncHelper.loadDemoDataOnce then leaves its flag unset.
 */
public class DemoDataSaver {
    public Context context;

    public DemoDataSaver(Context context) {
        this.context = context;
    }

    public void saveDemoData() {
        throw new UnsupportedOperationException("The demo data set is not part of this checkout");
    }
}
