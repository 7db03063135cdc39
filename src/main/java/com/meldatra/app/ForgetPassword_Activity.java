/*
 * Collects an email address, checks it on the device, and asks the server to start password
 * recovery for it. A tap on the submit view trims the input into the email field and runs
 * isValidEmail; only when that passes does it queue a ForgetApiTask. The task shows a progress
 * dialog, calls the SOAP helper off the main thread, then on the main thread either opens
 * ResponseScreen_Activity with the email as an extra or shows the returned or exception message in
 * an alert. Back, from the arrow image or the system key, just finishes the activity.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.meldatra.app.utils.ParsedResponse;
import com.meldatra.app.utils.Soap;
import com.meldatra.app.utils.Utils;

import java.io.IOException;

import org.json.JSONException;

public class ForgetPassword_Activity extends BaseActivity {


    Typeface Font_txtForgetPwd,Font_txtF_Email;

    TextView txtForgetPwd,txtF_Email;
    EditText edit_Email;
    LinearLayout btnforgetPWD;
    ImageView imgback;

    /**
     * Holds the trimmed input captured at tap time; each task keeps its own reference, so editing
     * the field later does not change a request already queued.
     */
    String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgetpwd_activity);

        initUI();

        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });


        btnforgetPWD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isValidEmail reads the EditText again on its own rather than using this value.
                email = edit_Email.getText().toString().trim();
                if(isValidEmail()){
                    // The serial executor runs queued tasks one at a time in submission order, so
                    // repeated taps send one request after another rather than in parallel.
                    new ForgetApiTask(email).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

                }

            }
        });



    }



    private void initUI() {


        txtForgetPwd=findViewById(R.id.txtForgetPwd);
        txtF_Email=findViewById(R.id.txtF_Email);

        edit_Email=findViewById(R.id.edit_Email);

        btnforgetPWD=findViewById(R.id.btnforgetPWD);

        imgback=findViewById(R.id.imgBack);




        // Both faces are loaded from the assets folder on each creation: the light one for the
        // header text and the bold one for the email label.
        Font_txtForgetPwd  = Typeface.createFromAsset(getAssets(), "Light.otf");
        Font_txtF_Email  = Typeface.createFromAsset(getAssets(), "Bold.otf");


        txtForgetPwd.setTypeface(Font_txtForgetPwd);
        txtF_Email.setTypeface(Font_txtF_Email);



    }


    /**
     * Returns true only for input that is not blank after trimming and that Utils.isValidEmail
     * accepts. Each failure shows a dismiss-only alert with a message from string resources and
     * returns false, so no request is sent. Input such as "   " trims to empty and takes the first
     * branch.
     */
    private boolean isValidEmail() {




        if (TextUtils.isEmpty(edit_Email.getText().toString().trim())) {


            AlertDialog.Builder builder = new AlertDialog.Builder(ForgetPassword_Activity.this);
            builder.setTitle("Key of Life");
            builder.setMessage(getString(R.string.val_email));
            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }

                    });

            builder.show();

            return false;
        } else {

            if (!Utils.isValidEmail(edit_Email.getText().toString())) {

                AlertDialog.Builder builder = new AlertDialog.Builder(ForgetPassword_Activity.this);
                builder.setTitle("Key of Life");
                builder.setMessage(getString(R.string.val_valid_email));
                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }

                        });

                builder.show();
                return false;
            }


        }
        return true;

    }


    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The fields error and msg are written in doInBackground and read in onPostExecute, which
     * AsyncTask runs on the main thread after the background step completes.
     */
    private class ForgetApiTask extends AsyncTask<Void, Void, Void> {

        String email;
        private boolean error;
        private String  msg;
        private Dialog mProgressDialog;

        public ForgetApiTask(String email) {
            this.email = email;
            // The constructor runs on the main thread from the click handler, so the dialog is
            // built there and only shown in onPreExecute.
            mProgressDialog = showDialog(ForgetPassword_Activity.this);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // For this call the response object is cast to String in both branches: the
                // server's message on success or on error.
                ParsedResponse parsedResponse = Soap.apiForgetPWD(email, ForgetPassword_Activity.this);
                error = parsedResponse.error;
                if (!error) {
                    msg = (String) parsedResponse.o;
                }else {
                    msg = (String) parsedResponse.o;
                }


            } catch (IOException | JSONException e) {
                error = true;
                msg = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {


            super.onPostExecute(result);

            // On success the next screen is opened on top and this one is not finished, so back
            // returns to the form.
            if (!error) {
                Intent intent = new Intent(ForgetPassword_Activity.this, ResponseScreen_Activity.class);
                Bundle extras = new Bundle();
                extras.putString("email", email);
                intent.putExtras(extras);
                startActivity(intent);


            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ForgetPassword_Activity.this);
                builder.setTitle("Key of Life");
                builder.setMessage(msg);
                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }

                        });

                builder.show();
            }
            // The progress dialog is dismissed after either branch.
            mProgressDialog.dismiss();


        }
    }
}
