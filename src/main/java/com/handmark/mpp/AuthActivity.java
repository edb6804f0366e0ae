/*
 * Lets the user sign in, start a trial, or open the subscribe and lost-password pages, and returns
 * RESULT_OK or RESULT_CANCELED to the caller. Pressing done with both fields filled starts an
 * MppAuth request on a new thread and shows a progress dialog. onFinishedProgress then either
 * stores the credentials and token in AppSettings or clears the token, and shows a success or
 * error dialog on the UI thread. Closing the success dialog sets RESULT_OK, may start a background
 * RSS refresh, and finishes. The error text and whether the error dialog is up are saved across
 * recreation so the dialog comes back.
 */
package com.handmark.mpp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.handmark.mpp.common.ISupportProgress;
import com.handmark.mpp.common.ISupportSupercall;
import com.handmark.mpp.data.AppSettings;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.dev.R;
import com.handmark.mpp.server.MppAuth;
import com.handmark.mpp.server.MppRSS;
import com.handmark.mpp.server.MppServerBase;

public class AuthActivity extends Activity implements ISupportProgress {
    private ProgressDialog mProgressDialog;

    /**
     * Last server response string: it is the error dialog's message on failure and is stored as
     * the auth token on success, and it is saved in the instance state.
     */
    private String mResponse = "";
    /**
     * True while the error dialog is displayed: onCreateDialog and onPrepareDialog set it, the
     * dialog's OK button clears it, and onStart reads it to reopen the dialog after recreation.
     */
    private boolean mDialogShown = false;
    /**
     * Dialog id chosen by the last login result; it starts at -1, which matches neither dialog id.
     */
    private int mResult = -1;
    
    private final static String EXTRA_ERRORRESPONSE = "ERRORRESPONSE";
    private final static String EXTRA_DIALOGSHOWN = "DIALOGSHOWN";
    
    private final static int DIALOG_ERROR = 0;
    private final static int DIALOG_OK = 1;
    
    private EditText mUserName;
    private EditText mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.auth_layout);
        // On recreation the error text and the shown flag are restored here, before onStart reads
        // the flag.
        if (savedInstanceState != null) {
            mResponse = savedInstanceState.getString(EXTRA_ERRORRESPONSE);
            mDialogShown = savedInstanceState.getBoolean(EXTRA_DIALOGSHOWN);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        mUserName = (EditText)findViewById(R.id.username);
        mPassword = (EditText)findViewById(R.id.password);
        
        findViewById(R.id.subscribe_layout).setOnClickListener(subscribeListener);
        findViewById(R.id.btn_cancel).setOnClickListener(cancelListener);
        findViewById(R.id.btn_done).setOnClickListener(loginListener);
        
        // A saved "trial" user, as set by the try-first button, is not copied into the fields.
        if (!AppSettings.getInstance().getAuthUser().equals("trial")) {
        	mUserName.setText(AppSettings.getInstance().getAuthUser());
        	mPassword.setText(AppSettings.getInstance().getAuthPassword());
        }
        
        View ll = findViewById(R.id.password_layout);
        if (Configuration.userRegistrationEnableLostPassword()) {
            ll.setVisibility(View.VISIBLE);
            ll.setOnClickListener(forgotPasswordListener);
        } else {
        	ll.setVisibility(View.GONE);
        }

        ll = findViewById(R.id.try_layout);
        if (Configuration.userRegistrationEnableTrials()) {
            ll.setVisibility(View.VISIBLE);
            ll.setOnClickListener(tryFirstListener);
        } else {
            ll.setVisibility(View.GONE);        	
        }
            
        // This runs on every start, so after a recreation the error dialog reappears with the
        // restored mResponse.
        if (mDialogShown) {
            showDialog(DIALOG_ERROR);       
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The error dialog is dismissed before the state is saved, but the flag is still saved as
        // true so that onStart shows the dialog again.
        if (mDialogShown) {
            dismissDialog(DIALOG_ERROR);       
        }
        outState.putString(EXTRA_ERRORRESPONSE, mResponse);
        outState.putBoolean(EXTRA_DIALOGSHOWN, mDialogShown);
    }

    public ProgressDialog showProgressDialog() {
        // The dialog is built once and reused; it cannot be cancelled by the user, so only
        // dismissProgressDialog closes it.
        if (mProgressDialog == null) {
            ProgressDialog progress = new ProgressDialog(this);
            progress.setTitle(R.string.auth_login_title);
            progress.setMessage(getResources().getString(R.string.auth_login_msg));
            progress.setIndeterminate(true);
            progress.setCancelable(false);
            mProgressDialog = progress;                
        } 
        mProgressDialog.show();
        return mProgressDialog;
    }

    private void dismissProgressDialog() {
        // dismiss can throw IllegalArgumentException when the dialog's window is no longer
        // attached; it is swallowed so the result dialog still gets shown.
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * showDialog calls this only the first time each id is shown; later shows reuse the cached
     * dialog through onPrepareDialog. Any other id yields null.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        
        switch (id) {
        case DIALOG_ERROR:
            mDialogShown = true;
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.auth_login_fail_title)
                    .setMessage(mResponse)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mDialogShown = false;
                            dialog.dismiss();
                        }
                    })
                    .create();
            break;
        
        case DIALOG_OK:
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.auth_login_success_title)
                    .setMessage(getResources().getString(R.string.auth_login_success))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            // The RSS refresh starts only when AppSettings holds a non-empty user,
                            // and the activity finishes without waiting for that thread.
                            if (AppSettings.getInstance().getUser().length() > 0) {
                                // Re-fetch the RSS feeds in the background
                                MppRSS obj = new MppRSS(null, true);
                                Thread thread = new Thread(obj);
                                thread.start();
                            }
                            finish();
                        }
                    })
                    .create();
            break;
       
        }

        return dialog;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Because the error dialog is cached after its first creation, its message is refreshed
        // here from mResponse on each show.
        if (id == DIALOG_ERROR) {
            mDialogShown = true;
            ((AlertDialog)dialog).setMessage(mResponse);
        }
    }

    @Override
    public void onStartProgress(MppServerBase obj) {
    }
    
    @Override
    public void onFinishedProgress(MppServerBase obj, int errorCode) {
        // Only the login call id updates the response and the result; other ids leave mResult as
        // it was.
        int cmd = obj.getCallId();
        switch (cmd) {
        case 322: // login call
            dismissProgressDialog();
            mResponse = obj.getResponeString();
            if (obj.isResponeError()) {
                // Error
                AppSettings.getInstance().setAuthToken("");
                // A failed login clears the stored token and sets AuthWL to "0"; a success sets it
                // to "1".
                AppSettings.getInstance().setAuthWL("0");
                mResult = DIALOG_ERROR;
            } else {
                // Success: store credentials and token
                AppSettings.getInstance().setAuthUser(mUserName.getText().toString());
                // The stored credentials are those in the fields when the response arrives, not
                // when done was pressed.
                AppSettings.getInstance().setAuthPassword(mPassword.getText().toString());
                AppSettings.getInstance().setAuthToken(mResponse);
                AppSettings.getInstance().setAuthWL("1");
                mResult = DIALOG_OK;
            }
            break;
        default:
            break;
        }
        
        // showDialog is posted with runOnUiThread so the dialog is created on the UI thread,
        // whichever thread delivers this callback.
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                showDialog(mResult);
            }
        });
    }
    
    @Override
    public void onCommandCompleted(ISupportSupercall cmd) {
    }

    @Override
    public void onCommandError(ISupportSupercall cmd) {
    }

    @Override
    public void onAccountError(MppServerBase obj) {
    }

    View.OnClickListener loginListener = new View.OnClickListener() {
        public void onClick(View v) {
            String user = mUserName.getText().toString();
            String password = mPassword.getText().toString();
            // An empty user name or password does nothing and shows no message. Otherwise the
            // request runs on its own thread, and the non-cancelable progress dialog blocks input
            // until onFinishedProgress dismisses it.
            if (user.length() > 0 && password.length() > 0) {
                MppAuth mf = new MppAuth(AuthActivity.this, user, password);
                Thread thread = new Thread(mf);
                thread.start();
                showProgressDialog();
            }
        }
    };

    View.OnClickListener cancelListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    };

    View.OnClickListener forgotPasswordListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens the configured lost-password URL in whatever app handles ACTION_VIEW for it.
            intent.setData(Uri.parse(Configuration.userRegistrationLostPasswordURL()));
            startActivity(intent);
        }
    };

    View.OnClickListener tryFirstListener = new View.OnClickListener() {
        public void onClick(View v) {
        	// Trial mode stores the user "trial" with an empty password and returns RESULT_OK
        	// without contacting the server.
        	AppSettings.getInstance().setAuthUser("trial");
        	AppSettings.getInstance().setAuthPassword("");
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    View.OnClickListener subscribeListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(Configuration.userRegistrationSubscribeURL());
            intent.setData(uri);
            startActivity(intent);
        }
    };
}
