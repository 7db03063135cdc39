/*
 * Lets the signed-in user switch push notifications and vibration, change the password, open the
 * privacy policy page and log out. The push switch, the password change and logout each run as an
 * AsyncTask that calls a Soap endpoint off the UI thread. Each task keeps error and msg in its own
 * fields and acts on them in onPostExecute. Session flags in mSessionManager change only after the
 * server accepts, except vibration, which is stored locally at once. All three tasks build a
 * progress dialog in the constructor, show it before the call and dismiss it after.
 */
package com.meldatra.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import com.meldatra.app.utils.ParsedResponse;
import com.meldatra.app.utils.Soap;

import java.io.IOException;

import org.json.JSONException;

public class Activity_Setting extends BaseActivity {

    private static final String PRIVACY_POLICY_URL = "https://www.meldatra.com/privacy-policy";

    Switch sw_push, sw_vibrate;
    EditText edit_OldPassword, edit_NewPassword, edit_ConfirmPassword;
    Button btnChangePassword, btnLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initUI();
        btnlstner();
    }

    private void initUI() {
        findViewById(R.id.txt_back).setOnClickListener(this);
        sw_push = findViewById(R.id.sw_push);
        sw_vibrate = findViewById(R.id.sw_vibrate);
        edit_OldPassword = findViewById(R.id.edit_OldPassword);
        edit_NewPassword = findViewById(R.id.edit_NewPassword);
        edit_ConfirmPassword = findViewById(R.id.edit_ConfirmPassword);
        btnChangePassword = findViewById(R.id.btnChangePassword);
        btnLogout = findViewById(R.id.btnLogout);

        // The switches start from the locally stored settings, not from the server.
        sw_push.setChecked(mSessionManager.isEnableNotification());
        sw_vibrate.setChecked(mSessionManager.isVibrateWhenNotification());
    }

    private void btnlstner() {
        sw_push.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A Switch has already toggled when its click listener runs, so isChecked is the
                // state being requested.
                new PushNotificationApi(sw_push.isChecked()).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        });

        sw_vibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Vibration is a local preference only; no server call is made.
                mSessionManager.vibrateWhenNotification(sw_vibrate.isChecked());
            }
        });

        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three fields are sent as typed, with no check here; any rejection arrives as
                // the server's message.
                new ChangePasswordApi(edit_OldPassword.getText().toString(), edit_NewPassword.getText().toString(),
                        edit_ConfirmPassword.getText().toString()).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        });

        findViewById(R.id.txt_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.startActivity(Activity_Setting.this, PRIVACY_POLICY_URL, "Privacy Policy");
            }
        });

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LogoutApi().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        });
    }

    /**
     * One-button alert used for every server or network message on this screen.
     */
    private void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Setting.this);
        builder.setTitle("Key of Life");
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private class PushNotificationApi extends AsyncTask<Void, Void, Void> {
        /**
         * The requested state, kept so a failure can put the switch back and a success can store
         * it.
         */
        boolean isOn;
        private boolean error;
        private String msg;
        private Dialog mProgressDialog;

        public PushNotificationApi(boolean isOn) {
            this.isOn = isOn;
            // Created in the constructor, which runs on the UI thread when a listener builds the
            // task, and shown in onPreExecute.
            mProgressDialog = showDialog(Activity_Setting.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                ParsedResponse parsedResponse = Soap.apiPushNotification(mSessionManager.getUserId(), isOn ? "1" : "0",
                        Activity_Setting.this);
                error = parsedResponse.error;
                if (error) {
                    // Only failures carry a message here; success needs none.
                    msg = (String) parsedResponse.o;
                }
            } catch (IOException | JSONException e) {
                error = true;
                // Network and JSON failures take the same error path as a server refusal, showing
                // the exception message.
                msg = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.dismiss();
            if (!error) {
                // The stored flag changes only after the server accepts, so the switch and the
                // session stay in step.
                mSessionManager.enableNotification(isOn);
            } else {
                // Undoes the user's toggle; e.g. a failed turn-on with isOn true leaves the switch
                // off again.
                sw_push.setChecked(!isOn);
                showMessage(msg);
            }
        }
    }

    private class ChangePasswordApi extends AsyncTask<Void, Void, Void> {
        String oldPass, newPass, confPass;
        private boolean error;
        private String msg;
        private Dialog mProgressDialog;

        public ChangePasswordApi(String oldPass, String newPass, String confPass) {
            this.oldPass = oldPass;
            this.newPass = newPass;
            this.confPass = confPass;
            mProgressDialog = showDialog(Activity_Setting.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                ParsedResponse parsedResponse = Soap.apiResetPassword(mSessionManager.getUserId(), oldPass, newPass,
                        confPass, Activity_Setting.this);
                error = parsedResponse.error;
                // Unlike the other tasks, o is read as the message on success and on failure
                // alike, since onPostExecute shows it either way.
                msg = (String) parsedResponse.o;
            } catch (IOException | JSONException e) {
                error = true;
                msg = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.dismiss();
            if (!error) {
                // Fields are cleared only on success, so a failed attempt keeps what was typed.
                edit_OldPassword.setText("");
                edit_NewPassword.setText("");
                edit_ConfirmPassword.setText("");
            }
            showMessage(msg);
        }
    }

    private class LogoutApi extends AsyncTask<Void, Void, Void> {
        private boolean error;
        private String msg;
        private Dialog mProgressDialog;

        public LogoutApi() {
            mProgressDialog = showDialog(Activity_Setting.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                ParsedResponse parsedResponse = Soap.apiLogout(mSessionManager.getUserId(), Activity_Setting.this);
                error = parsedResponse.error;
                if (error) {
                    msg = (String) parsedResponse.o;
                }
            } catch (IOException | JSONException e) {
                error = true;
                msg = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.dismiss();
            if (!error) {
                // The local session is cleared only after the server logout succeeds; on failure
                // the user stays signed in and sees the message.
                mSessionManager.clearSession();
                Intent intent = new Intent(Activity_Setting.this, Home_Activity.class);
                // NEW_TASK with CLEAR_TASK drops every activity of the task, so Back cannot return
                // to screens of the signed-out session.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                showMessage(msg);
            }
        }
    }
}
