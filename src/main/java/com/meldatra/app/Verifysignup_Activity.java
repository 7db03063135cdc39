/*
 * Shows the screen that follows sign-up and checks whether the account has been verified. Each
 * time the screen resumes, it sends the email, the device type and the stored device id to the
 * verify call in a background task. On success it saves the returned token and user id in the
 * session and opens the account-verified screen. A resend link asks the server to send the
 * verification link again and reports the outcome in an alert. Both tasks run on AsyncTask's
 * serial executor, so queued calls run one at a time.
 */
package com.meldatra.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.meldatra.app.model.ProfileModel;
import com.meldatra.app.model.VerifyModel;
import com.meldatra.app.utils.General;
import com.meldatra.app.utils.ParsedResponse;
import com.meldatra.app.utils.Soap;

import java.io.IOException;

import org.json.JSONException;

public class Verifysignup_Activity extends BaseActivity {

    TextView txt_NWin, txtResendLink, txtB_You, txtB_We;
    Button btnReturnHome;
    String uniqueId;
    /**
     * The verify call receives a fixed device type of "1".
     */
    String deviceType = "1";
    String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.responsesingup_activity);
        initUI();
        // This has to run before onResume, because onResume builds the verify task from email and
        // uniqueId.
        getvalues();
        btnlsner();
    }

    @Override
    public void onResume() {
        // The verify call runs on every resume, including the first time the screen appears. The
        // task copies the current field values when it is constructed.
        new VerifyApi(email, deviceType, uniqueId).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        super.onResume();

    }

    private void initUI() {
        txt_NWin = findViewById(R.id.txt_NWin);
        txtB_You = findViewById(R.id.txtB_You);
        txtB_We = findViewById(R.id.txtB_We);
        txtResendLink = findViewById(R.id.txtResendLink);
        btnReturnHome = findViewById(R.id.btnReturnHome);
    }


    private void btnlsner() {
        btnReturnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back to sign-up also finishes this screen, so it is removed from the back
                // stack.
                Intent i = new Intent(Verifysignup_Activity.this, Signup_Activity.class);
                startActivity(i);
                finish();
            }
        });

        txtResendLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tap creates a new task with its own progress dialog. Because the executor
                // is serial, repeated taps queue and run one after another.
                new ResendApi(email).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        });
    }


    public void getvalues() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The device id is saved under General.deviceId. If nothing was saved, the call sends an
        // empty string.
        uniqueId = prefs.getString(General.deviceId, "");
        // The email comes from the "email" extra of the launching intent, so that extra must be
        // present.
        email = getIntent().getExtras().getString("email");

    }


    /**
     * The progress dialog is built in the constructor on the UI thread. It is then shown in
     * onPreExecute, before the background call starts.
     */
    private class ResendApi extends AsyncTask<Void, Void, Void> {
        String email;
        private boolean error;
        private String msg;
        private ProfileModel profileModel;
        private Dialog mProgressDialog;

        public ResendApi(String email) {
            this.email = email;
            this.mProgressDialog = showDialog(Verifysignup_Activity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                ParsedResponse parsedResponse = Soap.apiResend(email,
                        Verifysignup_Activity.this);
                // The error flag decides how the response object is cast: ProfileModel on success,
                // or a String message on failure.
                error = parsedResponse.error;

                if (!error) {
                    profileModel = (ProfileModel) parsedResponse.o;
                } else {
                    msg = (String) parsedResponse.o;
                }

            } catch (IOException | JSONException e) {
                // An IO or JSON failure follows the same path as a server error, with the
                // exception message as the text.
                error = true;
                msg = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The progress dialog is dismissed before either alert is shown.
            mProgressDialog.dismiss();
            // Success shows the fixed confirmVerifylink string. Failure shows the server's message
            // or the exception message.
            if (!error) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(Verifysignup_Activity.this);
                builder.setTitle("Key of Life");
                builder.setMessage(getString(R.string.confirmVerifylink));
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.show();

            } else {
                final AlertDialog.Builder builder = new AlertDialog.Builder(Verifysignup_Activity.this);

                builder.setTitle("Key of Life");
                builder.setMessage(msg);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
    }


    /**
     * The fields hold copies of the activity's values as they were when the task was created.
     */
    private class VerifyApi extends AsyncTask<Void, Void, Void> {
        private Dialog mProgressDialog;
        private boolean error;
        String email, deviceType,uniqueId;
        private String msg;
        private VerifyModel verifyModel;

        public VerifyApi(String email, String deviceType, String uniqueId) {
            this.email = email;
            this.uniqueId = uniqueId;
            this.deviceType = deviceType;
            this.mProgressDialog = showDialog(Verifysignup_Activity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                ParsedResponse parsedResponse = Soap.apiVerify(email,deviceType,uniqueId,
                        Verifysignup_Activity.this);
                error = parsedResponse.error;
                if (!error) {
                    verifyModel = (VerifyModel) parsedResponse.o;
                } else {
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
                // The token and user id are saved before the next screen starts, so that screen
                // can read them from the session.
                mSessionManager.saveToken(verifyModel.token);
                mSessionManager.saveUserId(verifyModel.userId);
                startActivity(new Intent(Verifysignup_Activity.this, AccountVerify_Activity.class));
                finish();
            } else {

            }
        }
    }
}
