/*
 * Presents a dialog of display settings (vehicle model, ground texture, line and overlap colors,
 * camera indexing mode, view scale and two checkboxes), seeded from UserSettingsSingleton in
 * onCreate. The spinner and checkbox listeners only record choices in the index and boolean
 * fields. Nothing is written until the save button is pressed: its listener copies each index that
 * is not still -1 into the settings singleton, sends local broadcasts so other components pick up
 * the change, and finishes. The texture is chosen in a separate activity started for result with
 * request code 200, and a returned texture is accepted only when the licensed feature checked in
 * onCreate is unlocked.
 */
package hu.ralnovik.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privotor.display.S3GlobalDefinitions;

import hu.licencing.api.featureLicense.SecureSharedPreferences;
import hu.ralnovik.R;
import hu.ralnovik.colorindex.ColorHandler;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.userinterface.GroundTextures;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import unnamed.AlertDialogWrapper;
import unnamed.CheckedArrayAdapter;
import unnamed.ColoredArrayAdapter;

/**
 * onCreate looks views up right after super.onCreate, so the form that setupContent inflates must
 * already be in contentContainer by then.
 */
public class DisplayOptionsActivity extends DefaultDialogActivity {

    /**
     * Pending selections are held as spinner positions, and -1 means the choice has not been
     * reported yet. The save listener skips any field still at -1, so the stored setting for it
     * stays as it was.
     */
    public int modelIndex = -1;
    public int patternIndex = -1;
    public int unitIndex = -1;
    public int gridIndex = -1;
    public int colorIndex = -1;
    public int indexingIndex = -1;
    public int scaleIndex = -1;
    /**
     * Unlike the spinner indices, onCreate preloads this from the stored texture, so save writes
     * it back even when no new texture was picked.
     */
    public int textureIndex = -1;

    public CheckBox linesVisibleBox = null;
    public CheckBox hiddenSettingBox = null;
    /**
     * These mirror the checkbox states. They are seeded from settings in onCreate and written on
     * every save, with no unset sentinel.
     */
    public boolean linesVisible = false;
    /**
     * Set once in onCreate from the secure preferences. It decides which texture image the button
     * shows and whether a texture returned from the picker is accepted.
     */
    public boolean featureUnlocked = false;
    public boolean lineIndexingEnabled = false;

    @Override
    public void setupContent(){
        titleView.setText(R.string.params_option_settings);
        View view = View.inflate(this, R.layout.form_display_options, null);
        contentContainer.addView(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 200) {
            if(data != null) {
                int value = data.getIntExtra("TextureResource", -1);
                if (value != -1 && featureUnlocked) {
                    textureIndex = value;
                    ImageView img = (ImageView) findViewById(R.id.button_texture);
                    img.setImageResource(GroundTextures.getImagesList().get(textureIndex));
                }
            }
        }
    }

    /**
     * Returns seven model string resource ids as Integers, so callers can map a model position to
     * a resource id without resolving any text.
     */
    public static Integer[] getModelIds(){
        return new Integer[]{R.string.JD_8345R, R.string.JD_8420, R.string.JD_8430, R.string.JD_8530, R.string.tractor_model_5, R.string.JD_8730,R.string.JD_9530};
    }

    /**
     * Resolves the seven labels shown by the model spinner; a position in this array is the value
     * saved through setModelId.
     */
    public final String[] getModelNames(){
        String arr[] = new String[]{
                getResources().getString(R.string.JD_8345R),
                getResources().getString(R.string.JD_8420),
                getResources().getString(R.string.JD_8430),
                getResources().getString(R.string.JD_8530),
                getResources().getString(R.string.JD_8630),
                getResources().getString(R.string.JD_8730),
                getResources().getString(R.string.JD_9530)
        };
        return arr;
    }

    /**
     * Two indexing choices, and the chosen position (0 or 1) is stored via setCameraFixedToMachine
     * on save.
     */
    public final String[] getIndexingOptions(){
        String arr[] = new String[]{getResources().getString(R.string.indexing_location_relative),getResources().getString(R.string.indexing_location_gps)};
        return arr;
    }

    /**
     * Three scale modes, and the chosen position is stored as the navigation view mode value.
     */
    public final String[] getScaleOptions(){
        String arr[] = new String[]{
                getResources().getString(R.string.display_mode_adaptive_screen_zoom),
                getResources().getString(R.string.display_mode_fixed_screen_zoom),
                getResources().getString(R.string.display_mode_fixed_scale)
        };
        return arr;
    }

    /**
     * Records the indexing spinner position. onNothingSelected keeps the last value, so a cleared
     * selection does not reset the field to -1.
     */
    public AdapterView.OnItemSelectedListener indexingListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            indexingIndex = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Records the scale mode position, which save writes through setNavigationViewModeValue.
     */
    public AdapterView.OnItemSelectedListener scaleListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            scaleIndex = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Records the model position, which save writes through setModelId.
     */
    public AdapterView.OnItemSelectedListener modelListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            modelIndex = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Attached to the line color spinner, and the position it records is saved through
     * setLineColor.
     */
    public AdapterView.OnItemSelectedListener unitListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            unitIndex = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Attached to the overlap color spinner, and the position it records is saved through
     * setOverlapColor.
     */
    public AdapterView.OnItemSelectedListener colorListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            colorIndex = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * When the feature is locked, this shows an unlock prompt whose positive button still opens
     * the picker with code 200; when unlocked, it opens the picker directly. In both cases the
     * result arrives in onActivityResult, which applies it only while the feature is unlocked.
     */
    public View.OnClickListener textureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(!featureUnlocked){
                String message = getResources().getString(R.string.need_feature_unlock);
                String title = getResources().getString(R.string.feature_unlock_title);
                AlertDialogWrapper unlock_confirm = new AlertDialogWrapper(DisplayOptionsActivity.this, message, title, "");
                unlock_confirm.setPositiveListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivityForResult(new Intent(DisplayOptionsActivity.this, TextureSelectionActivity.class), 200);
                        dialog.cancel();
                    }
                });
                unlock_confirm.show();
            }else {
                startActivityForResult(new Intent(DisplayOptionsActivity.this, TextureSelectionActivity.class), 200);
            }

        }
    };

    /**
     * Commits pending choices in a fixed order: the guarded spinner indices first, then one model
     * change broadcast, then the texture and both checkbox states, then the line indexing
     * broadcast, and finally the activity closes.
     */
    public View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(modelIndex != -1) {
                UserSettingsSingleton.getInstance().setModelId(modelIndex);
            }

            if(patternIndex != -1) {
                UserSettingsSingleton.getInstance().setVehicleColor(patternIndex);
            }

            if(unitIndex != -1) {
                UserSettingsSingleton.getInstance().setLineColor(unitIndex);
            }

            if(gridIndex != -1) {
                UserSettingsSingleton.getInstance().setGroundColor(gridIndex);
            }

            if(colorIndex != -1) {
                UserSettingsSingleton.getInstance().setOverlapColor(colorIndex);
            }

            if(indexingIndex != -1){
                UserSettingsSingleton.getInstance().setCameraFixedToMachine(indexingIndex);
            }

            if(scaleIndex != -1){
                UserSettingsSingleton.getInstance().setNavigationViewModeValue(scaleIndex);
            }

            // The broadcast goes out only when at least one of the seven spinner-related indices
            // was set, so a save with none reported skips it. The texture is not part of this
            // check.
            if(modelIndex != -1 || patternIndex != -1 || unitIndex != -1 || gridIndex != -1 || colorIndex != -1 || indexingIndex != -1 || scaleIndex != -1){
                //Send notification to all listeners about the nav setting change
                Intent intent = IntentFilters.MODEL_SELECTION_CHANGED_INTENT.createIntent();
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
            }

            if(textureIndex != -1) {
                UserSettingsSingleton.getInstance().setSelectedTexture(textureIndex);
            }

            // Both flags are written on every save, even if unchanged, because the booleans have
            // no unset state.
            UserSettingsSingleton.getInstance().setNavigationSupportArrowEnabled(linesVisible);
            UserSettingsSingleton.getInstance().setNavigationLineIndexingEnabled(lineIndexingEnabled);

            // Receivers read the new flag from the DISPLAY_LINE_INDEXING_ENABLED_STATE extra. This
            // broadcast is sent on every save, even when the checkbox was not toggled.
            final Intent lineIndexingIntent = IntentFilters.DISPLAY_LINE_INDEXING_ENABLED_CHANGED.createIntent();
            lineIndexingIntent.putExtra("DISPLAY_LINE_INDEXING_ENABLED_STATE", lineIndexingEnabled);
            LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(lineIndexingIntent);

            DisplayOptionsActivity.this.finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SecureSharedPreferences sharedPreferences =  SecureSharedPreferences.getInstance();
        // The license state is read once per creation, so an unlock made while this dialog is open
        // is not seen here until the activity is recreated.
        featureUnlocked = sharedPreferences.hasValidFeature(6);

        //Model Type Spinner
        Spinner modelSpinner = (Spinner)findViewById(R.id.model_option_spinner);
        // Adapter positions follow getModelNames, so the stored model id can be used directly as a
        // selection in the restore block at the end of onCreate.
        modelSpinner.setAdapter(new CheckedArrayAdapter(this,R.layout.spinner_row_custom,getModelNames()));
        modelSpinner.setOnItemSelectedListener(modelListener);

        //Navigation lines checkbox
        UserSettingsSingleton userSettings = UserSettingsSingleton.getInstance();
        int iValue = userSettings.getNavigationSupportArrowState();
        // Only the VISIBLE constant counts as checked; any other stored state is shown unchecked.
        if( iValue == S3GlobalDefinitions.VISIBLE ) {
            linesVisible = true;
        }else{
            linesVisible = false;
        }

        linesVisibleBox = (CheckBox) findViewById(R.id.support_line_visible_setting);
        linesVisibleBox.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        // The initial state is applied before the listener is attached. After that, the listener
        // copies every toggle into linesVisible.
        linesVisibleBox.setChecked(linesVisible);
        linesVisibleBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                linesVisible = isChecked;
            }
        });

        hiddenSettingBox = (CheckBox)findViewById(R.id.unit_hidden_setting);
        // This checkbox from the shared layout is hidden in this dialog.
        hiddenSettingBox.setVisibility(View.GONE);

        //Model Texture Picker Button
        ImageView texButton = (ImageView)findViewById(R.id.button_texture);
        // Example: with a stored texture of 3 and the feature locked, textureIndex stays 3 and is
        // saved back unchanged, but the button shows image 0 from GroundTextures.
        textureIndex = UserSettingsSingleton.getInstance().getSelectedTexture();
        if(featureUnlocked)
            texButton.setImageResource(GroundTextures.getImagesList().get(textureIndex));
        else
            texButton.setImageResource(GroundTextures.getImagesList().get(0));
        texButton.setOnClickListener(textureClickListener);

        //Line Color Picker Spinner
        Spinner lineColorSpinner = (Spinner)findViewById(R.id.line_color_option_spinner);
        // Both color spinners use the same name and entry lists from ColorHandler, so a given
        // position means the same color in either spinner.
        lineColorSpinner.setAdapter(new ColoredArrayAdapter(this,R.layout.spinner_row_custom, ColorHandler.getInstance(getBaseContext()).getNames(),ColorHandler.getInstance(getBaseContext()).getEntries()));
        lineColorSpinner.setOnItemSelectedListener(unitListener);

        //Color Overlap Spinner
        Spinner colorOverlapSpinner = (Spinner)findViewById(R.id.color_overlap_option_spinner);
        colorOverlapSpinner.setAdapter(new ColoredArrayAdapter(this,R.layout.spinner_row_custom, ColorHandler.getInstance(getBaseContext()).getNames(),ColorHandler.getInstance(getBaseContext()).getEntries()));
        colorOverlapSpinner.setOnItemSelectedListener(colorListener);

        //Indexing Spinner
        Spinner navIndexingSpinner = (Spinner)findViewById(R.id.nav_indexing_option);
        navIndexingSpinner.setAdapter(new CheckedArrayAdapter(this,R.layout.spinner_row_custom,getIndexingOptions()));
        navIndexingSpinner.setOnItemSelectedListener(indexingListener);

        //Scale Type Spinner
        Spinner viewScaleSpinner = (Spinner)findViewById(R.id.view_scale_option);
        viewScaleSpinner.setAdapter(new CheckedArrayAdapter(DisplayOptionsActivity.this, R.layout.spinner_row_custom, getScaleOptions()));
        viewScaleSpinner.setOnItemSelectedListener(scaleListener);

        //Lines indexing checkbox
        lineIndexingEnabled = UserSettingsSingleton.getInstance().isNavigationLineIndexingEnabled();

        final CheckBox cb_lineIndexingBox = (CheckBox)findViewById(R.id.line_indexing_enabled);
        cb_lineIndexingBox.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        cb_lineIndexingBox.setChecked(lineIndexingEnabled);
        cb_lineIndexingBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                lineIndexingEnabled = isChecked;
            }
        });

        //Set title-texts font to impact
        TextView textView = (TextView)findViewById(R.id.model_label);
        // Each label loads the font asset again through createFromAsset rather than sharing one
        // Typeface.
        textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf"));

        textView = (TextView)findViewById(R.id.texture_label);
        textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf"));

        textView = (TextView)findViewById(R.id.line_color_label);
        textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf"));

        textView = (TextView)findViewById(R.id.color_overlap_label);
        textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf"));

        textView = (TextView)findViewById(R.id.nav_indexing_label);
        textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf"));

        textView = (TextView)findViewById(R.id.view_scale_label);
        textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf"));

        textView = (TextView)findViewById(R.id.nav_support_lines_label);
        textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf"));

        //Save Button
        Button saveBtn = (Button)findViewById(R.id.button_save_options);
        saveBtn.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        saveBtn.setOnClickListener(saveClickListener);

        //Set default values based on usersettings
        modelSpinner.setSelection(UserSettingsSingleton.getInstance().getModelId());
        lineColorSpinner.setSelection(UserSettingsSingleton.getInstance().getLineColor(),true);
        colorOverlapSpinner.setSelection(UserSettingsSingleton.getInstance().getOverlapColor(),true);
        navIndexingSpinner.setSelection(UserSettingsSingleton.getInstance().getCameraFixedToMachine(),true);
        viewScaleSpinner.setSelection(UserSettingsSingleton.getInstance().getNavigationViewMode(),true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
