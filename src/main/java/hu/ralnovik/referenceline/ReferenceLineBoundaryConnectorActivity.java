/*
 * Dialog screen for linking stored boundaries to one reference line, whose id comes in the
 * "LINE_ID" intent extra. It loads the line and every boundary, shows the boundaries in a
 * multi-choice list, and records each checkbox toggle in a selected list and a deselected list.
 * Save passes both lists to the database in one update and closes the screen. Back closes it and
 * discards the toggles. Each database call is wrapped in its own openDatabase/releaseDatabase
 * pair.
 */
package hu.ralnovik.referenceline;

import hu.ralnovik.R;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import hu.ralnovik.activities.DefaultDialogActivity;
import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.userinterface.ListMultiChoiceArrayAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.GpsFix;
import unnamed.ReferenceLineContainer;

public class ReferenceLineBoundaryConnectorActivity extends DefaultDialogActivity {

    public ListView listView;
    public TextView selectedLineTitleView; // Kiválasztott referencia vonal
    public List<GpsFix> availableBoundaries;
    /**
     * selectedIds and deselectedIds are kept disjoint. Checking an id moves it into selectedIds
     * and unchecking moves it into deselectedIds. Repeating the same toggle changes nothing.
     */
    public List<Long> selectedIds;
    public List<Long> deselectedIds;
    public ReferenceLineContainer referenceLine;
    /**
     * Stays -1 when the intent carries no extras, because the NullPointerException is thrown
     * before the assignment.
     */
    public long lineId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseApplication application = (BaseApplication) getApplication();

        selectedLineTitleView = (TextView) findViewById(R.id.reference_line_title_3);
        selectedLineTitleView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        try {
            // Bundle.getLong returns 0 when the key is missing. getExtras() returning null throws,
            // and the catch below handles it.
            lineId = getIntent().getExtras().getLong("LINE_ID");
            DatabaseHandler.getInstance(getBaseContext()).openDatabase();
            referenceLine = DatabaseHandler.getInstance(getBaseContext()).getReferenceLine(lineId, false);
            DatabaseHandler.getInstance(getBaseContext()).releaseDatabase();
            // The line's active id is read as epoch milliseconds to build the date shown in the
            // title.
            Date date = new Date(referenceLine.getActiveId());
            DateFormat dateFormat = DateFormat.getDateTimeInstance();
            // An empty name gives just the formatted date, for example "date". Otherwise the title
            // is "date - name".
            String title = referenceLine.getName().isEmpty() ?
                    dateFormat.format(date) :
                    dateFormat.format(date) + " - " + referenceLine.getName();
            selectedLineTitleView.setText(title);
        } catch (NullPointerException e) {
            FileLog.e("ReferenceLineBoundaryConnectorActivity", e.getMessage());
        }
        if (referenceLine == null) {
            // The return is required, because the code below dereferences referenceLine.
            finish();
            return;
        }

        DatabaseHandler.getInstance(getBaseContext()).openDatabase();
        availableBoundaries = DatabaseHandler.getInstance(getBaseContext()).getBoundaries(false);
        DatabaseHandler.getInstance(getBaseContext()).releaseDatabase();
        selectedIds = new ArrayList<>();
        deselectedIds = new ArrayList<>();

        listView = (ListView) findViewById(R.id.reference_line_boundary_listview);
        // The adapter takes an array, so the list is copied into one in the same order.
        GpsFix[] itemNames = new GpsFix[availableBoundaries.size()];
        for (int i = 0; i < availableBoundaries.size(); i++) {
            itemNames[i] = availableBoundaries.get(i);
        }
        // The reference line's ids are passed to the adapter together with the boundaries.
        ListMultiChoiceArrayAdapter adapter = new ListMultiChoiceArrayAdapter(this, itemNames, referenceLine.getLineIds());
        adapter.setOnItemCheckedListener(new ListMultiChoiceArrayAdapter.OnItemCheckedListener() {
            @Override
            public void onItemChecked(long id, boolean checked) {
                FileLog.i("ReferenceLineBoundaryConnectorActivity", "selected id: " + id);
                // Trace: check id 5 gives selected [5], deselected []. Unchecking it then gives
                // selected [], deselected [5]. remove(id) boxes the long to a Long, so it removes
                // by value, not by position.
                if (checked) {
                    if (selectedIds.contains(id)) return;
                    selectedIds.add(id);
                    if (deselectedIds.contains(id)) deselectedIds.remove(id);
                } else {
                    if (deselectedIds.contains(id)) return;
                    deselectedIds.add(id);
                    if (selectedIds.contains(id)) selectedIds.remove(id);
                }
            }
        });
        listView.setAdapter(adapter);

        // Save -> mentés
        Button saveButton = (Button) findViewById(R.id.reference_line_save_1);
        saveButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        // The listener is a field initializer, so it is already assigned when onCreate runs.
        saveButton.setOnClickListener(saveClickListener);

        Button backButton = (Button) findViewById(R.id.reference_line_cancel_3);
        backButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is written here, so any toggles made so far are lost.
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setupContent() {
        // The inflated page holds the title, list and buttons that onCreate looks up by id.
        titleView.setText(R.string.label_set_boundaries);

        View contentView = View.inflate(this, R.layout.reference_line_boundary_connector_page, null);
        contentContainer.addView(contentView);
    }

    /**
     * Referencia vonal mentése
     */
    public View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DatabaseHandler.getInstance(getBaseContext()).openDatabase();
            // Both lists go in together so the database can add and remove links in one call.
            // Either list may be empty if the user toggled nothing in that direction.
            DatabaseHandler.getInstance(getBaseContext()).updateReferenceLineBoundaries(referenceLine, selectedIds, deselectedIds);
            DatabaseHandler.getInstance(getBaseContext()).releaseDatabase();
            finish();
        }
    };

}
