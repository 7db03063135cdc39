/*
 * Shows the signed-in user's profile summary: name, birth date, blood type, height, weight,
 * physician, allergies and a round profile image. onCreate binds the views, reads the session user
 * id and starts ProfileGetApi. That task shows a loading dialog, fetches the profile through
 * Soap.apigetProfile in the background, then either fills the views through updateUi or shows the
 * error as a toast. A settings icon opens Activity_Setting, and a double tap on the main layout
 * opens Dashboard_back_Activity; both finish this screen.
 */
package com.meldatra.app;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldatra.app.model.GetProfile;
import com.meldatra.app.utils.CircleTransform;
import com.meldatra.app.utils.ParsedResponse;
import com.meldatra.app.utils.Soap;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

public class DashBoard_Activity extends BaseActivity {

    TextView TxtDashBoard, txtname;
    TextView txtDob, txtBlood, txtPhysician, txtHeight, txtweight, txt_allergy;
    LinearLayout llmain;
    ImageView imgProfile, txt_setting;
    String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dash_board_activity);
        initUI();
        // userId must be set before apiCalling, because doInBackground reads this field.
        userId = mSessionManager.getUserId();
        apiCalling();
        btnlstner();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void btnlstner() {
        txt_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DashBoard_Activity.this, Activity_Setting.class);
                startActivity(intent);
                // finish() removes the dashboard from the back stack once settings opens.
                finish();
            }
        });

        llmain.setOnTouchListener(new View.OnTouchListener() {
            // The detector lives in the listener, so one instance sees the whole touch sequence
            // across calls.
            private GestureDetector gestureDetector = new GestureDetector(DashBoard_Activity.this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    Log.d("TEST", "onButtonClicked");
                    Intent intent = new Intent(DashBoard_Activity.this, Dashboard_back_Activity.class);
                    startActivity(intent);
                    finish();
                    // Called right after finish() so the middle-flip animation pair replaces the
                    // default transition.
                    overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
                    return super.onDoubleTap(e);
                }
            });

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.d("TEST", "Raw event: " + motionEvent.getAction() + ", (" + motionEvent.getRawX() + ", " + motionEvent.getRawY() + ")");
                gestureDetector.onTouchEvent(motionEvent);
                // Returning true consumes every event, including ACTION_DOWN, which the detector
                // needs in order to recognise a double tap.
                return true;
            }
        });
    }

    private void apiCalling() {
        new ProfileGetApi().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private void initUI() {

        TxtDashBoard = findViewById(R.id.TxtDashBoard);
        txtDob = findViewById(R.id.txtDob);
        txtBlood = findViewById(R.id.txtBlood);
        txtweight = findViewById(R.id.txtweight);
        txtHeight = findViewById(R.id.txtHeight);
        txtPhysician = findViewById(R.id.txtPhysician);
        txtname = findViewById(R.id.txtname);
        llmain = findViewById(R.id.llmain);
        imgProfile = findViewById(R.id.imgProfile);
        txt_allergy = findViewById(R.id.txtAllergy);
        txt_setting = findViewById(R.id.txt_setting);
    }

    /**
     * getProfile, error and msg are written on the background thread and read in onPostExecute;
     * the dialog is built in the constructor and shown in onPreExecute.
     */
    private class ProfileGetApi extends AsyncTask<Void, Void, Void> {
        private Dialog mProgressDialog;
        private GetProfile getProfile;
        private String msg;
        private boolean error;
        String uniqueId;
        String deviceType;
        String email;

        public ProfileGetApi() {

            mProgressDialog = showDialog(DashBoard_Activity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Only userId is non-empty here; the other two arguments are passed as empty
                // strings.
                ParsedResponse parsedResponse = Soap.apigetProfile(DashBoard_Activity.this, "", userId,"");
                error = parsedResponse.error;
                if (!error) {
                    getProfile = (GetProfile) parsedResponse.o;
                } else {
                    // On a server error the payload is the message text; on success it is the
                    // GetProfile object.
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
            // updateUi runs only when no error was set, because getProfile stays null after a
            // failed call.
            if (!error) {
                updateUi(getProfile);
            } else {
                Toast.makeText(DashBoard_Activity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }

    }

    private void updateUi(GetProfile getProfile) {

        String name, fname, lname, image, dob, blood, weight, height;
        fname = getProfile.firstName;
        lname = getProfile.lastName;
        dob = getProfile.dob;
        blood = getProfile.blood;
        image = getProfile.image;
        weight = getProfile.weight;
        txtweight.setText(weight);
        height = getProfile.height;
        txtHeight.setText(height);
        // Example: first name "Max" and last name "Hill" become "Max Hill".
        name = fname.concat(" ").concat(lname);
        txtname.setText(name);
        // Each pass overwrites the text, so the last physician in the list is the one that stays
        // shown; an empty list leaves the view as it was.
        for (int i = 0; i < getProfile.physician.size(); i++) {
            txtPhysician.setText(getProfile.physician.get(i));
        }

        // Allergies are joined with a bare comma, so ["dust","pollen"] shows as "dust,pollen".
        txt_allergy.setText(TextUtils.join(",", getProfile.allergies));

        // A yyyy-MM-dd string is shown as the abbreviated month, two-digit day, a comma and the
        // year, with month names taken from the device's default locale.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat outputFormat = new SimpleDateFormat("MMM dd,yyyy");
        Date date = null;
        try {
            date = inputFormat.parse(dob);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // If dob does not parse, date stays null and the birth-date view keeps its previous text.
        if (date != null) {
            txtDob.setText(outputFormat.format(date));
        }
        txtBlood.setText(blood);
        // The image URL is loaded asynchronously and cropped to a circle before it is set; an
        // empty value leaves the image view untouched.
        if (!TextUtils.isEmpty(getProfile.image)) {
            Picasso.with(this).load(image).transform(new CircleTransform()).into(imgProfile);
        }
    }

    /**
     * Builds, but does not show, a loading dialog with a transparent window background that
     * neither the back key nor an outside touch can dismiss.
     */
    public Dialog showDialog(final Context context) {
        Dialog mProgressDialog = new Dialog(context);
        mProgressDialog.setContentView(R.layout.dialog_loading);
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        return mProgressDialog;
    }
}
