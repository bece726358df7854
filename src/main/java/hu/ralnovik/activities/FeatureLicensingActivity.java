/*
 * Lists the licensable features with their activation state and codes, next to the device id and
 * the stored activation code, and lets the user submit a code for a feature. A submitted code goes
 * to FeatureLicenseChecker.activateFeature with licenseCallback while a spinner dialog is shown.
 * The JSON reply is handled on the UI thread, where the dialog is dismissed and a result message
 * appears. On success the checker reloads the license and calls refreshHandlerCallback, which
 * rebuilds the feature list in place and notifies the adapter.
 */
package hu.ralnovik.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import hu.licencing.api.featureLicense.FeatureIds;
import hu.licencing.api.featureLicense.FeatureLicenseChecker;
import hu.licencing.api.featureLicense.SecureSharedPreferences;
import hu.ralnovik.R;
import hu.ralnovik.sync.FileLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AlertDialogWrapper;
import unnamed.IHttpsCallback;
import unnamed.InputItemAdapter;
import unnamed.Quadruple;

/**
 * Implements OnTextSubmitListener so the list adapter can pass each row's typed code and feature
 * id back here.
 */
public class FeatureLicensingActivity extends DefaultDialogActivity implements InputItemAdapter.OnTextSubmitListener {

    public Button closeButton = null;
    public ListView featureList;
    /**
     * One entry per available feature: its label, whether it is valid, its stored code and its
     * Integer id. The adapter holds this same list object, so refreshFeatures changes it in place
     * instead of replacing it.
     */
    public ArrayList<Quadruple<String,Boolean,String,Integer>> features;
    public InputItemAdapter featureAdapter;
    public TextView deviceIdText;
    public TextView licenseKeyText;

    public SecureSharedPreferences preferences;
    public FeatureLicenseChecker licenseChecker;
    /**
     * Created anew for each submission in onTextSubmitted and dismissed by the response handler.
     */
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        closeButton = (Button)findViewById(R.id.close_button);
        closeButton.setOnClickListener(closeClickListener);

        deviceIdText = (TextView)findViewById(R.id.device_id_text);
        licenseKeyText = (TextView)findViewById(R.id.license_key_text);
        featureList = (ListView)findViewById(R.id.feature_list);

        preferences = SecureSharedPreferences.getInstance();
        licenseChecker = new FeatureLicenseChecker(getBaseContext(), preferences);

        // Shows the ANDROID_ID value from Settings.Secure for this device.
        String deviceId = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceIdText.setText(deviceId);

        String key = preferences.getActivationCode();
        licenseKeyText.setText(key);
        
        features = new ArrayList<Quadruple<String,Boolean,String,Integer>>();

        // Each raw Pair from FeatureIds has the label as first and the Integer feature id as
        // second; the id is used for both preference lookups. refreshFeatures repeats this same
        // loop.
        for(Pair feature: FeatureIds.getAvailableFeatures()){
            features.add(new Quadruple(feature.first, preferences.hasValidFeature((Integer)feature.second), preferences.getFeatureCode((Integer)feature.second), feature.second));
        }

        featureAdapter = new InputItemAdapter(this, features, this);
        featureList.setAdapter(featureAdapter);
    }

    @Override
    public void onTextSubmitted(String text, Integer id) {
        // Each submission creates a new progress dialog and overwrites the field, so only the
        // latest dialog is the one the callback can dismiss.
        licenseChecker.activateFeature(text, id, licenseCallback);

        progressDialog = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        String message = getResources().getString(R.string.feature_verify_server);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public IHttpsCallback licenseCallback = new IHttpsCallback() {
        @Override
        public void onResponse(final String response) {
            FileLog.d("FeatureLicensingActivity", "IHttpsCallback callback");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Skips dismissal once the activity is destroyed or when no dialog is showing.
                    if(!isDestroyed() && progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }

                    try {
                        // Expects a JSON object with a boolean success and an int responseCode.
                        // Non-JSON text or a missing key throws JSONException, which is only
                        // printed, so no message dialog appears.
                        JSONObject obj = new JSONObject(response);

                        boolean success = obj.getBoolean("success");
                        int responseCode = obj.getInt("responseCode");

                        String message="";

                        // Code 0 shows the success text and 2 the already-active text; 1 or any
                        // other value shows the generic server error text.
                        switch(responseCode){
                            case 0:
                                message = getResources().getString(R.string.feature_ok);
                                break;
                            case 1:
                                message = getResources().getString(R.string.feature_server_error);
                                break;
                            case 2:
                                message = getResources().getString(R.string.feature_already_active);
                                break;
                            default:
                                message = getResources().getString(R.string.feature_server_error);
                        }

                        final AlertDialogWrapper alertDialog = new AlertDialogWrapper(FeatureLicensingActivity.this, message, "OK");
                        alertDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismissDialog();
                            }
                        });
                        alertDialog.show();

                        // success drives the refresh independently of responseCode. For example, a
                        // reply with success true and code 2 still reloads the license.
                        if(success){
                            //Refresh the license-info based on the new feature
                            licenseChecker.loadLicenseAndNotify(refreshHandlerCallback);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Passed to loadLicenseAndNotify. Returning false tells the Handler that the message was not
     * consumed here.
     */
    public Handler.Callback refreshHandlerCallback = (new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //Assume that loading is finished when the callback gets called
                    refreshFeatures();
                }
            });
            return false;
        }
    });

    /**
     * Rebuilds the shared features list in place from the current preferences and then notifies
     * the adapter. Because this updates the list view, the callback invokes it through
     * runOnUiThread.
     */
    public final void refreshFeatures(){
        features.clear();
        for(Pair feature: FeatureIds.getAvailableFeatures()){
            features.add(new Quadruple(feature.first, preferences.hasValidFeature((Integer)feature.second), preferences.getFeatureCode((Integer)feature.second), feature.second));
        }

        featureAdapter.notifyDataSetChanged();
    }

    @Override
    public void setupContent(){
        titleView.setText(R.string.feature_licensing);
        View view = View.inflate(this, R.layout.form_feature_list, null);
        contentContainer.addView(view);
    }

    public View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FeatureLicensingActivity.this.finish();
        }
    };
}
