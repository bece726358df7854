/*
 * Shows a login form for a cloud sync account or, when the stored settings say the user is logged
 * in, a sync screen instead; refreshAccountState picks between the two from UserSettingsSingleton.
 * Login and sync calls to the shared CloudSyncClient run on plain background threads. These
 * threads write sessionToken and the settings, then make their UI changes through showProgress,
 * showLoginError and refreshAccountState, each of which posts its work to the UI thread.
 * initProgressDialog builds one progress dialog in onCreate and every message reuses it. The
 * client's progress listener is pointed at that dialog in onCreate and cleared in onDestroy.
 */
package hu.ralnovik.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import hu.ralnovik.R;
import hu.ralnovik.sync.CloudSyncClient;
import hu.ralnovik.sync.CloudSyncException;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AlertDialogWrapper;

/**
 * Logs in to the cloud sync service and starts a synchronization.
 *
 */
public class SyncActivity extends DefaultDialogActivity {

    /**
     * Server synchronization communication object.
     */
    public CloudSyncClient cloudClient;

    /**
     * Progress dialog to indicate ongoing remote server operation
     */
    public ProgressDialog progressDialog;

    /**
     * Server side session identifier for the current login session
     */
    public String sessionToken = "";

    // UI elements
    public TextView accountEmailView;
    public TextView titleView3;
    public TextView emailLabel;
    public TextView infoLinkView;
    public TextView accountStatusView;
    public Button registerButton;
    public TextView errorView;
    public EditText passwordField;
    public EditText emailField;
    public Button syncButton;
    public Button loginButton;
    public Button logoutButton;
    public TableLayout loginForm;

    public static boolean isEmailValid(String email) {
        Pattern pattern = Pattern.compile("[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();

    }

    /**
     * Sets the dialog title and inflates the sync layout into the container from
     * DefaultDialogActivity; the views looked up in onCreate come from this layout.
     */
    @Override
    public void setupContent() {
        titleView.setText(R.string.titleSynchronization);
        contentContainer.addView(View.inflate(this, R.layout.activity_sync, null));
    }

    /**
     * Runs after the base class builds the dialog frame. It loads the stored settings first,
     * because refreshAccountState at the end and the sync thread read the email, password and
     * logged-in flag from UserSettingsSingleton.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserSettingsSingleton.getInstance().loadSettings();

        // With no connected or connecting network, an alert is shown whose OK button closes the
        // activity; the rest of onCreate still runs behind it.
        if(!isNetworkAvailable()) {
            AlertDialogWrapper networkFailAlert = new AlertDialogWrapper(this, this.getString(R.string.alertTitleNetworkConnection), this.getString(R.string.alertOk), "");
            networkFailAlert.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    finish();
                }
            });
            networkFailAlert.show();
        }

        accountEmailView = (TextView)findViewById(R.id.accountEmailView);
        accountEmailView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        titleView3 = (TextView)findViewById(R.id.titleView3);
        titleView3.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        emailLabel = (TextView)findViewById(R.id.emailLabel);
        emailLabel.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        // Setup hyperlink
        infoLinkView = (TextView)findViewById(R.id.infoLinkView);
        infoLinkView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        // The string resource is rendered as HTML, Linkify adds links of every kind it recognises,
        // and LinkMovementMethod makes those links respond to taps.
        infoLinkView.setText(Html.fromHtml(getString(R.string.infoLinkText)));
        Linkify.addLinks(infoLinkView, Linkify.ALL);
        infoLinkView.setMovementMethod(LinkMovementMethod.getInstance());

        infoLinkView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        accountStatusView = (TextView)findViewById(R.id.accountStatusView);
        accountStatusView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        passwordField = (EditText)findViewById(R.id.passwordField);
        passwordField.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        emailField = (EditText)findViewById(R.id.emailField);
        emailField.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        // The listener returns false, so the key event is not consumed and typing into the field
        // proceeds normally.
        emailField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                String txt = emailField.getText().toString();
                txt.trim();
                txt.replace(" ","");

                return false;
            }
        });

        syncButton = (Button)findViewById(R.id.syncButton);
        syncButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        syncButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The progress dialog is shown before the worker thread starts, and the finally
                // block below hides it again.
                showProgress(getResources().getString(R.string.statusSynchronizing));
                (new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // Logs in again with the credentials saved in settings rather than the
                            // form fields, which are hidden on this screen. An empty token skips
                            // the sync but still refreshes the screen.
                            sessionToken = cloudClient.login(
                                    UserSettingsSingleton.getInstance().getSyncEmail(),
                                    UserSettingsSingleton.getInstance().getSyncPassword()
                            );
                            if (!sessionToken.isEmpty()) {
                                cloudClient.sync(sessionToken);
                                // The last sync time is stored only after sync returns without
                                // throwing; refreshAccountState then shows it in the status text.
                                UserSettingsSingleton.getInstance().setSyncLastTime(cloudClient.getSyncTime());
                            }

                            refreshAccountState();

                        } catch (CloudSyncException e) {
                            // Any CloudSyncException from either login or sync ends up here, so a
                            // failed sync also shows the login error dialog, and the message and
                            // error body are written to the file log.
                            showLoginError();
                            FileLog.i("SyncActivity", "Sync exception (Cloud Sync Exception):");
                            FileLog.i("SyncActivity", e.getMessage());
                            FileLog.i("SyncActivity", e.getErrorBody());
                            e.printStackTrace();
                        }
                        finally {
                            // Runs on both success and failure, so the non-cancelable dialog
                            // cannot stay on screen after the thread ends.
                            showProgress(null);
                        }
                    }
                })).start();
            }
        });

        loginButton = (Button)findViewById(R.id.loginButton);
        loginButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // cloudClient is assigned further down in onCreate; until then a click does
                // nothing.
                if(cloudClient == null) {
                    return;
                }

                // Validation runs on the UI thread inside the click handler, which is why
                // showMessageDialog can be called directly here.
                if(passwordField.getText().toString().equals("") || passwordField.getText().toString().equals("")) {
                    showMessageDialog(getBaseContext().getResources().getString(R.string.canNotLoginPasswordMissing));
                    return;
                }

                // Rejects an empty email or one failing isEmailValid, such as "name@host" without
                // a dot in the domain.
                if(emailField.getText().toString().equals("") || !isEmailValid(emailField.getText().toString())) {
                    showMessageDialog(getBaseContext().getResources().getString(R.string.canNotLoginEmailMissing));
                    return;
                }

                // Credentials are saved before the login attempt. They therefore persist even if
                // login fails, and refreshAccountState refills the form fields with them.
                UserSettingsSingleton.getInstance().setSyncEmail(emailField.getText().toString());
                UserSettingsSingleton.getInstance().setSyncPassword(passwordField.getText().toString());

                showProgress("Logging in...");
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            sessionToken = cloudClient.login(
                                    emailField.getText().toString(),
                                    passwordField.getText().toString()
                            );
                        } catch (CloudSyncException e) {
                            // A failed login leaves the token empty, so the logged-in flag set
                            // below becomes false and the login form stays visible.
                            sessionToken = "";
                            showLoginError();
                            FileLog.i("SyncActivity", "Login exception (Cloud Sync Exception):");
                            FileLog.i("SyncActivity", e.getErrorBody());
                            e.printStackTrace();
                        }

                        // The stored flag, not sessionToken, is what refreshAccountState reads. A
                        // non-empty token therefore switches the screen to the sync view and keeps
                        // it there across restarts.
                        UserSettingsSingleton.getInstance().setSyncLoggedIn(!sessionToken.isEmpty());
                        showProgress(null);

                        refreshAccountState();
                    }
                })).start();
            }
        });

        logoutButton = (Button)findViewById(R.id.logoutButton);
        logoutButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        logoutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logout only clears the stored flag; refreshAccountState then shows the login
                // form again, prefilled with the saved email and password.
                UserSettingsSingleton.getInstance().setSyncLoggedIn(false);
                refreshAccountState();
            }
        });

        errorView = (TextView) findViewById(R.id.hiddenLabel);
        errorView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        // The error label starts hidden and red; refreshAccountState also hides it on the
        // logged-in side.
        errorView.setVisibility(View.GONE);
        errorView.setTextColor(Color.RED);

        // Must run before the client listener is set, because the listener's onProgress goes
        // through showProgress, which uses progressDialog.
        initProgressDialog();

        cloudClient = CloudSyncClient.getInstance();
        // Progress text from the client is forwarded to the dialog. Since showProgress posts to
        // the UI thread, it does not matter which thread calls onProgress.
        cloudClient.setListener(new CloudSyncClient.CloudSyncEventListener() {
            @Override
            public void onProgress(String message) {
                showProgress(message);
            }
        });

        loginForm = (TableLayout)findViewById(R.id.loginForm);

        registerButton = (Button)findViewById(R.id.registerButton);
        registerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The register button only shows an informational alert whose OK closes it.
                AlertDialogWrapper alert = new AlertDialogWrapper(SyncActivity.this, SyncActivity.this.getString(R.string.registration), SyncActivity.this.getString(R.string.alertOk), "");
                alert.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                alert.show();
            }
        });

        // Sets the initial screen from the settings loaded at the top of onCreate.
        refreshAccountState();
    }

    @Override
    public void onDestroy() {
        // The client is a shared instance, so its listener is cleared to stop progress messages
        // from reaching this activity's dialog after destruction.
        if (cloudClient != null) {
            cloudClient.setListener(null);
        }
        super.onDestroy();
    }

    /**
     * Creates (but does not display) the progress dialog used while communicating with the server.
     */
    public final void initProgressDialog() {

        this.progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_DARK);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // With cancel disabled, neither back nor an outside touch dismisses it; only
        // showProgress(null) hides it.
        this.progressDialog.setCancelable(false);

    }

    /**
     * Returns true only when an active network exists and is connected or connecting; a null
     * NetworkInfo means there is no active network.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Displays a progress dialog or hides it if message is null.
     * @param message text to show, or null to hide the dialog
     */
    public final void showProgress(final String message) {
        // Posting to the UI thread lets the worker threads and the client listener call this
        // directly. Calling it again while the dialog is showing just replaces the message.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (message == null) {
                    progressDialog.dismiss();
                }
                else {
                    progressDialog.setMessage(message);
                    progressDialog.show();
                }
            }
        });
    }

    /**
     * Displays a message dialog. Function assumes that you are already in UI thread so it does not check it.
     * @param message text of the dialog
     */
    public final void showMessageDialog(String message) {
        AlertDialogWrapper alert = new AlertDialogWrapper(SyncActivity.this, message, getString(R.string.alertOk), "");
        alert.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alert.show();
    }

    /**
     * Displays the login error dialog on the UI thread.
     */
    public final void showLoginError() {
        // Called from the catch blocks of the worker threads, so the dialog is built and shown
        // through runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialogWrapper alert = new AlertDialogWrapper(SyncActivity.this, SyncActivity.this.getString(R.string.error), SyncActivity.this.getString(R.string.errorLoginTitle), SyncActivity.this.getString(R.string.alertOk), null);
                alert.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                alert.show();
            }
        });
    }

    /**
     * Updates the screen based on the current synchronization settings.
     */
    public final void refreshAccountState() {
        // Posted to the UI thread because the login and sync threads call it after they finish.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The decision comes from the stored flag, which only the login thread sets to
                // true; sessionToken is not consulted.
                if (UserSettingsSingleton.getInstance().isSyncLoggedIn()) {

                    // If we are probably already logged in:

                    loginForm.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);

                    registerButton.setVisibility(View.GONE);
                    loginButton.setVisibility(View.GONE);

                    syncButton.setVisibility(View.VISIBLE);
                    logoutButton.setVisibility(View.VISIBLE);

                    // The last sync time is appended directly after the label text, with no
                    // separator added here.
                    accountStatusView.setText(getResources().getString(R.string.accountStatusMessageSubscriptionState) + UserSettingsSingleton.getInstance().getSyncLastTime());
                    accountStatusView.setVisibility(View.VISIBLE);
                    accountEmailView.setText(getResources().getString(R.string.accountStatusMessageEmail) + "\n" + UserSettingsSingleton.getInstance().getSyncEmail());
                    accountEmailView.setVisibility(View.VISIBLE);
                }
                else {

                    // If we are probably not logged in:

                    accountEmailView.setVisibility(View.GONE);
                    accountStatusView.setVisibility(View.GONE);
                    syncButton.setVisibility(View.GONE);
                    logoutButton.setVisibility(View.GONE);

                    loginForm.setVisibility(View.VISIBLE);
                    registerButton.setVisibility(View.VISIBLE);
                    loginButton.setVisibility(View.VISIBLE);

                    // The form is refilled from settings, so after a logout or a failed login it
                    // shows the credentials saved by the login button.
                    emailField.setText(UserSettingsSingleton.getInstance().getSyncEmail());
                    passwordField.setText(UserSettingsSingleton.getInstance().getSyncPassword());
                }
            }
        });
    }
}
