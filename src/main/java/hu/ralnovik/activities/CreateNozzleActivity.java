/*
 * A form for creating or editing one nozzle record: a name, a colour picked from a spinner of
 * twenty fixed colours, and a list of rows that each hold two numbers.
 * DefaultDialogActivity.onCreate calls setupContent first, which reads the "isoNozzleId" extra and
 * decides editMode; the rest of onCreate then either loads the stored record into the form or
 * seeds the rows from nozzleSizes. Save turns the rows into a double[][] via buildNozzlePoints and
 * hands a ShapeRecord to IsoNozzleHandler to update or add; delete asks for confirmation and
 * removes the record by nozzleId. pointRows and pointsContainer have to change together, since
 * each row is added to and removed from both.
 */
package hu.ralnovik.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import hu.ralnovik.R;
import hu.ralnovik.machinespecific.sprayer.nozzle.IsoNozzleHandler;

import java.util.ArrayList;
import java.util.List;

import unnamed.AlertDialogWrapper;
import unnamed.ColorEntry;
import unnamed.ColoredArrayAdapter;
import unnamed.FormInputView;
import unnamed.ShapeRecord;

public class CreateNozzleActivity extends DefaultDialogActivity {

    public Button saveButton;
    public Button cancelButton;
    public Button deleteButton;

    public EditText nameInput;

    /**
     * In create mode each of these eight values seeds one row's first field, so a new form starts
     * with eight rows; for example 1.5 is shown as "1.5".
     */
    public static final double[] nozzleSizes = {1, 1.5, 2, 3, 4, 5, 6, 7};

    /**
     * Rows in the order they were added; row i becomes coords[i] in buildNozzlePoints, so this
     * list decides the saved point order.
     */
    public ArrayList<FormInputView> pointRows;
    public LinearLayout pointsContainer;

    /**
     * Set from colorList by the spinner's item-selected listener and read by saveListener to build
     * the colour string.
     */
    public ColorEntry selectedColor = null;

    public boolean editMode = false;

    /**
     * -2 means no intent was read. setupContent replaces it with the "isoNozzleId" extra, or with
     * -1 when that extra is absent (create mode).
     */
    public int nozzleId = -2;

    /**
     * Index i matches spinner position i, because onItemSelected uses pos directly as an index
     * into this list.
     */
    public List<ColorEntry> colorList = new ArrayList<ColorEntry>();

    public View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String editResult = nameInput.getText().toString();
            // The ARGB int is written as hex after "#"; for example 0xfff79528 becomes
            // "#fff79528", which Color.parseColor reads back when the form is edited.
            String color =  "#" + Integer.toHexString(selectedColor.getColor());
            // A field that holds text that is not a number, an empty second field included, shows
            // an error and nothing is saved.
            double[][] coords;
            try {
                coords = buildNozzlePoints();
            } catch (NumberFormatException e) {
                new AlertDialogWrapper(CreateNozzleActivity.this, getResources().getString(R.string.invalid_data_message), getResources().getString(R.string.ok)).show();
                return;
            }
            // Edit mode keeps the existing nozzleId so the stored record is replaced; create mode
            // passes -1 as the id.
            if (editMode) {
                ShapeRecord p = new ShapeRecord(nozzleId,editResult,color,coords);
                IsoNozzleHandler.getInstance(CreateNozzleActivity.this).updateNozzle(p);
            }
            else  {
                ShapeRecord p = new ShapeRecord(-1,editResult,color,coords);
                IsoNozzleHandler.getInstance(CreateNozzleActivity.this).addNozzle(p);
            }
            finish();
        }
    };

    public View.OnClickListener removeRowListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked button's grandparent is taken to be the row view; it is removed from the
            // layout and from pointRows, so buildNozzlePoints no longer reads it.
            pointsContainer.removeView((View) v.getParent().getParent());
            pointRows.remove(v.getParent().getParent());
        }
    };

    public View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Pressing yes deletes the record for nozzleId and closes the activity; pressing no
            // only dismisses the dialog.
            AlertDialogWrapper confirmDialog = new AlertDialogWrapper(
                    CreateNozzleActivity.this,
                    getResources().getString(R.string.delete_nozzle_question),
                    getResources().getString(R.string.action_yes),
                    getResources().getString(R.string.action_no));
            DialogInterface.OnClickListener pl =
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            IsoNozzleHandler.getInstance(
                                    CreateNozzleActivity.this )
                                    .deleteNozzle(nozzleId);
                            finish();
                        }
                    };

            confirmDialog.setPositiveListener(pl);
            DialogInterface.OnClickListener nl = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
            confirmDialog.setNegativeListener(nl);
            confirmDialog.show();
        }
    };

    public View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs setupContent, so nozzleId, editMode and the inflated content views
        // exist before anything below uses them.
        super.onCreate(savedInstanceState);
        // Twenty colour entries with ids 0 to 19; their order fixes the spinner positions and the
        // default choice at index 0.
        colorList.add(new ColorEntry(0,"",0xfff79528,-1,-1,-1,-1));
        colorList.add(new ColorEntry(1,"",0xff338000,-1,-1,-1,-1));
        colorList.add(new ColorEntry(2,"",0xfffddf12,-1,-1,-1,-1));
        colorList.add(new ColorEntry(3,"",0xffa17ab4,-1,-1,-1,-1));
        colorList.add(new ColorEntry(4,"",0xff1064a7,-1,-1,-1,-1));
        colorList.add(new ColorEntry(5,"",0xffd8123c,-1,-1,-1,-1));
        colorList.add(new ColorEntry(6,"",0xff80430e,-1,-1,-1,-1));
        colorList.add(new ColorEntry(7,"",0xff9c9a9b,-1,-1,-1,-1));
        colorList.add(new ColorEntry(8,"",Color.WHITE,-1,-1,-1,-1));
        colorList.add(new ColorEntry(9,"",0xff75baff,-1,-1,-1,-1));
        colorList.add(new ColorEntry(10,"",0xff17ae65,-1,-1,-1,-1));
        colorList.add(new ColorEntry(11,"",Color.BLACK,-1,-1,-1,-1));
        colorList.add(new ColorEntry(12,"",Color.GRAY,-1,-1,-1,-1));
        colorList.add(new ColorEntry(13,"",Color.GREEN,-1,-1,-1,-1));
        colorList.add(new ColorEntry(14,"",Color.BLUE,-1,-1,-1,-1));
        colorList.add(new ColorEntry(15,"",Color.RED,-1,-1,-1,-1));
        colorList.add(new ColorEntry(16,"",0xffffaaaa,-1,-1,-1,-1));
        colorList.add(new ColorEntry(17,"",Color.YELLOW,-1,-1,-1,-1));
        colorList.add(new ColorEntry(18,"",0xffff6600,-1,-1,-1,-1));
        colorList.add(new ColorEntry(19,"",0xff64004e,-1,-1,-1,-1));

        saveButton = (Button) findViewById(R.id.button_save);
        saveButton.setOnClickListener(saveListener);

        deleteButton = (Button) findViewById(R.id.button_delete);
        deleteButton.setOnClickListener(deleteListener);

        cancelButton = (Button) findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(cancelListener);

        nameInput = findViewById(R.id.editText_name);

        Spinner cs = findViewById(R.id.spinner_color);

        // One empty label per colour, so the adapter has the same number of items as colorList;
        // the two must grow together.
        String[] colorStringsArray = {"","","","","","","","","","","","","","","","","","","",""};


        ColoredArrayAdapter adapter = new ColoredArrayAdapter(
                this,R.layout.checked_text_row, colorStringsArray, colorList);

        cs.setAdapter(adapter);
        cs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                selectedColor = colorList.get(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });



        pointRows = new ArrayList<>();

        Button plusButton = (Button) findViewById(R.id.button_addNewRow);
        // pointsContainer is assigned further down, but this listener only runs on a click after
        // onCreate has returned.
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FormInputView niv = new FormInputView(CreateNozzleActivity.this,
                        removeRowListener);
                pointsContainer.addView(niv);
                pointRows.add(niv);
            }
        });

        pointsContainer = (LinearLayout) findViewById(R.id.map_coordinates_container);

        // Only in edit mode is the delete button shown and the stored record loaded into the form.
        if (editMode && nozzleId != -1) {
            deleteButton.setVisibility(View.VISIBLE);
            ShapeRecord p = IsoNozzleHandler.getInstance(this).getNozzle(nozzleId);
            // The name is read back with getCode and the colour string with getName, matching the
            // constructor arguments used in saveListener.
            nameInput.setText(p.getCode());
            for (double[] row: p.getPoints()) {
                FormInputView niv = new FormInputView(CreateNozzleActivity.this, removeRowListener);
                // String.valueOf gives text that Double.valueOf parses back on save; for example
                // 2.0 becomes "2.0".
                niv.setFirstText(String.valueOf(row[0]));
                niv.setSecondText(String.valueOf(row[1]));
                pointRows.add(niv);
                pointsContainer.addView(niv);
            }
            // Shift opaque colours by 0x01000000 before comparing them
            int remappedColor = Color.parseColor(p.getName());
            // -16777216 is 0xff000000, so opaque colours are moved by wraparound: "#fff79528"
            // parses to 0xfff79528, becomes 0x00f79528, and the list entry 0 gets the same shift
            // and matches.
            if (remappedColor >= -16777216) remappedColor += 0x01000000;
            for (int i = 0; i<colorList.size(); i++) {
                int checkedColor = colorList.get(i).getColor();
                if (checkedColor >= -16777216) checkedColor += 0x01000000;
                // The loop does not stop at a match, so if several entries matched, the last one
                // would be selected; with no match setSelection is never called.
                if (remappedColor == checkedColor) cs.setSelection(i);
            }
        }
        else {
            // Create mode starts with the first colour and seeds one row per value in nozzleSizes,
            // with only the first field filled.
            cs.setSelection(0);
            for (double s: nozzleSizes) {
                FormInputView niv = new FormInputView(CreateNozzleActivity.this, removeRowListener);
                niv.setFirstText(String.valueOf(s));
                pointRows.add(niv);
                pointsContainer.addView(niv);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setupContent() {
        Intent intent = getIntent();
        if (intent != null) {
            // getIntExtra gives -1 when the extra is absent; if there is no intent at all,
            // nozzleId stays -2.
            nozzleId = intent.getIntExtra("isoNozzleId", -1);
        }
        // Only a nozzle id from the intent turns on editMode; without one (-1) a new nozzle is
        // created.
        if (nozzleId > -1) editMode = true;
        // The title and the inflated content both depend on editMode, so it has to be decided
        // before this point.
        titleView.setText(editMode ? R.string.edit_nozzle : R.string.new_nozzle);
        View content = View.inflate(this, R.layout.create_nozzle_content, null);
        contentContainer.addView(content);
    }

    /**
     * Parses every row with Double.valueOf into a rows-by-two array; for example rows ("1.5",
     * "0.4") and ("2", "0.8") give {{1.5, 0.4}, {2.0, 0.8}}. Text that is not a number throws
     * NumberFormatException, which saveListener catches. With no rows the result is an empty
     * array.
     */
    public final double[][] buildNozzlePoints() {
        double[][] coords = new double[pointRows.size()][2];
        for (int i = 0; i < pointRows.size(); i++) {
            coords[i][0] = Double.valueOf(pointRows.get(i).getFirstText());
            coords[i][1] = Double.valueOf(pointRows.get(i).getSecondText());
        }
        return coords;
    }
}
