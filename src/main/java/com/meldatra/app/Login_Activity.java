/*
 * Signs a user in by sending the trimmed email, the password as typed, the session's device token
 * and a fixed device type to Soap.apiLogin on a background task, with a progress dialog showing
 * meanwhile. On success the returned LoginModel is saved in the session manager, and its
 * isProfileBuild value decides whether ActivityCardAll or AccountVerify_Activity comes next. On
 * failure the server's text or the exception message is shown in an alert. The activity keeps the
 * latest task's dialog in a field so that onDestroy can close it.
 */
package com.meldatra.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.meldatra.app.model.LoginModel;
import com.meldatra.app.utils.ParsedResponse;
import com.meldatra.app.utils.Soap;

import java.io.IOException;

import org.json.JSONException;

public class Login_Activity extends BaseActivity {

    Typeface Font_txtLogin;
    TextView txtLogin, txtForgotPwd;
    EditText edit_Email, edit_Password;
    Button btnLogin;
    /**
     * Sent as the device type with every login call and never changed in this class.
     */
    String deviceType = "1";
    /**
     * Holds the progress dialog of the most recently created LoginApiTask; each new task
     * overwrites it, so onDestroy can only dismiss the latest one.
     */
    private Dialog loginDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        initUI();

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the email is trimmed, so spaces around the password are part of it. The
                // serial executor runs tasks one after another, so repeated taps queue further
                // logins, each with its own dialog.
                new LoginApiTask(edit_Email.getText().toString().trim(), edit_Password.getText().toString())
                        .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        });

        txtForgotPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Login_Activity.this, ForgetPassword_Activity.class));
            }
        });
    }

    private void initUI() {
        // The activity itself is registered as the click listener for the back view.
        findViewById(R.id.txt_back).setOnClickListener(this);
        txtLogin = findViewById(R.id.txtLogin);
        txtForgotPwd = findViewById(R.id.txtForgotPwd);
        edit_Email = findViewById(R.id.edit_Email);
        edit_Password = findViewById(R.id.edit_Password);
        btnLogin = findViewById(R.id.btnLogin);

        // The font is loaded from the app's assets and applied only to the title text.
        Font_txtLogin = Typeface.createFromAsset(getAssets(), "Light.otf");
        txtLogin.setTypeface(Font_txtLogin);
    }

    @Override
    protected void onDestroy() {
        // a login still running must not leave its loading dialog on the gone screen
        if (loginDialog != null) {
            loginDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Runs one login call off the main thread. error, msg and loginModel are written in
     * doInBackground and read in onPostExecute, which AsyncTask runs on the main thread after the
     * background work has finished.
     */
    private class LoginApiTask extends AsyncTask<Void, Void, Void> {

        String email, password;
        private boolean error;
        private String msg;
        private LoginModel loginModel;
        private Dialog mProgressDialog;

        public LoginApiTask(String email, String password) {
            this.email = email;
            this.password = password;
            // The constructor runs on the main thread at tap time, so the dialog is built here and
            // also recorded on the activity for onDestroy.
            mProgressDialog = showDialog(Login_Activity.this);
            loginDialog = mProgressDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A ParsedResponse carries an error flag plus an object o, which is cast to a
                // LoginModel on success and to a String message on failure.
                ParsedResponse parsedResponse = Soap.apiLogin(email, password, mSessionManager.getDeviceToken(),
                        deviceType, Login_Activity.this);
                error = parsedResponse.error;
                if (!error) {
                    loginModel = (LoginModel) parsedResponse.o;
                } else {
                    msg = (String) parsedResponse.o;
                }
            } catch (IOException | JSONException e) {
                // A network or parsing failure is handled exactly like a server error, with the
                // exception's message becoming the alert text.
                error = true;
                msg = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            if (!error) {
                // The whole model is saved first, then the user id and the token are also stored
                // separately.
                mSessionManager.saveLoginData(loginModel);
                mSessionManager.saveUserId(loginModel.userId);
                mSessionManager.saveToken(loginModel.token);
                // The value "1" opens ActivityCardAll and leaves this screen on the stack. Any
                // other value opens account verification and finishes this screen, so Back does
                // not return to the login form.
                if (loginModel.isProfileBuild.equals("1")) {
                    ActivityCardAll.startActivity(Login_Activity.this);
                } else {
                    startActivity(new Intent(Login_Activity.this, AccountVerify_Activity.class));
                    finish();
                }
            } else if (!isDestroyed()) { // the screen may be gone (rotated or closed) while the login ran
                AlertDialog.Builder builder = new AlertDialog.Builder(Login_Activity.this);
                builder.setTitle("Key of Life");
                builder.setMessage(msg);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
    }
}
