/*
 * Creates an account. The create button copies the trimmed email and the raw password into fields
 * and validates them, then runs Soap.apiSingUp on a background task behind a progress dialog. On
 * success it opens Verifysignup_Activity with the email in the "email" extra and closes itself.
 * Validation, server and network failures are all reported through the same alert helper.
 */
package com.meldatra.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.meldatra.app.utils.ParsedResponse;
import com.meldatra.app.utils.Soap;
import com.meldatra.app.utils.Utils;

import java.io.IOException;

import org.json.JSONException;

public class Signup_Activity extends BaseActivity {

    Typeface Font_txtSignup;
    TextView txtSignup;
    EditText edit_Email, edit_Password;
    Button btnCreAcc;
    /**
     * These are refreshed from the inputs on every tap before isValidInput reads them, so
     * validation always sees the values that were just typed.
     */
    String email, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_activity);

        initUI();

        btnCreAcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                email = edit_Email.getText().toString().trim();
                password = edit_Password.getText().toString();
                if (isValidInput()) {
                    new SignupApiTask(email, password).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                }
            }
        });
    }

    private void initUI() {
        findViewById(R.id.txt_back).setOnClickListener(this);
        txtSignup = findViewById(R.id.txtSignup);
        edit_Email = findViewById(R.id.edit_Email);
        edit_Password = findViewById(R.id.edit_Password);
        btnCreAcc = findViewById(R.id.btnCreAcc);

        Font_txtSignup = Typeface.createFromAsset(getAssets(), "Light.otf");
        txtSignup.setTypeface(Font_txtSignup);
    }

    /**
     * Checks run in order and only the first failure is shown. An empty email gives val_email,
     * "abc" gives val_valid_email, and a valid email with an empty password gives val_password.
     * The password is checked only for being empty.
     */
    private boolean isValidInput() {
        String message = null;
        if (TextUtils.isEmpty(email)) {
            message = getString(R.string.val_email);
        } else if (!Utils.isValidEmail(email)) {
            message = getString(R.string.val_valid_email);
        } else if (TextUtils.isEmpty(password)) {
            message = getString(R.string.val_password);
        }
        if (message != null) {
            showMessage(message);
            return false;
        }
        return true;
    }

    /**
     * Shows a one-button alert titled "Key of Life" with the given text; OK only closes it.
     */
    private void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Signup_Activity.this);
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

    /**
     * Runs one signup call off the main thread. error and msg are set in doInBackground and read
     * in onPostExecute on the main thread.
     */
    private class SignupApiTask extends AsyncTask<Void, Void, Void> {

        String email, password;
        private boolean error;
        private String msg;
        private Dialog mProgressDialog;

        public SignupApiTask(String email, String password) {
            this.email = email;
            this.password = password;
            // The dialog is built on the main thread at tap time and shown in onPreExecute.
            mProgressDialog = showDialog(Signup_Activity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // On success the response object is not used; only the error flag decides the next
                // step.
                ParsedResponse parsedResponse = Soap.apiSingUp(email, password, Signup_Activity.this);
                error = parsedResponse.error;
                if (error) {
                    msg = (String) parsedResponse.o;
                }
            } catch (IOException | JSONException e) {
                // Network and parsing exceptions are reported like server errors, through their
                // message.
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
                Intent intent = new Intent(Signup_Activity.this, Verifysignup_Activity.class);
                Bundle extras = new Bundle();
                // The task's own copy of the email is handed to the verification screen.
                extras.putString("email", email);
                intent.putExtras(extras);
                startActivity(intent);
                // Finishing means Back from the verification screen does not return to this form.
                finish();
            } else {
                showMessage(msg);
            }
        }
    }
}
