/*
 * Lists a card's medical visits and reloads them on every onResume, so visits added through
 * Add_MedicalVisit appear once that screen closes. The from_notification extra picks the mode:
 * notification mode reads the owner, card id, type and access level from string extras, and normal
 * mode reads the session's current card data. initUi sets the add button and the adapter for that
 * mode, and GetMedicalVisits sends one request shape whose owner and card id depend on that mode
 * and whether the card is shared, then refills the medicaldata list that the adapter shows.
 */
package com.meldatra.app;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldatra.app.adapter.List_MedicalAdapter;
import com.meldatra.app.model.GetProfile;
import com.meldatra.app.model.MedicalData;
import com.meldatra.app.utils.General;
import com.meldatra.app.utils.ParsedResponse;
import com.meldatra.app.utils.Soap;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class MedicalVisit_Activity extends BaseActivity {

    List_MedicalAdapter list_medicalAdapter;
    ListView lst_medical_result;
    private LinearLayout llNoData;
    /**
     * Handed once to the adapter and refilled in place by the task, so the adapter always sees the
     * current rows.
     */
    ArrayList<MedicalData> medicaldata = new ArrayList<>();

    private String userId;
    TextView txt_add;

    String read_and_write = "", createduserId = "", pushTypeId = "", pushUserId = "",
            pushcardId = "", is_typepush = "";

    boolean isFromNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_visit_);

        initUi();

        btnlstner();

    }


    @Override
    protected void onResume() {
        super.onResume();
        getMedicalVisitData();

    }

    private void btnlstner() {

        // start initialization listeners

        txt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MedicalVisit_Activity.this, Add_MedicalVisit.class);
                startActivity(intent);
            }
        });


        // end initialization listeners
    }


    private void initUi() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Not used for requests; the task sends the session's user id instead.
            userId = getIntent().getStringExtra(General.userId);
        }
        findViewById(R.id.txt_back).setOnClickListener(this);
        llNoData = findViewById(R.id.llNoData);
        lst_medical_result = findViewById(R.id.lst_medical_result);
        txt_add = findViewById(R.id.txt_add);


        isFromNotification = getIntent().getBooleanExtra("from_notification", false);

        if (isFromNotification) {

            pushcardId = getIntent().getStringExtra("pushcardId");
            pushTypeId = getIntent().getStringExtra("pushTypeId");
            is_typepush = getIntent().getStringExtra("is_type");
            createduserId = getIntent().getStringExtra("createduserId");
            read_and_write = getIntent().getStringExtra("read_and_write");

            // Access "0" hides the add action for cards opened from a notification.
            if (read_and_write.equals("0")) {
                txt_add.setVisibility(View.GONE);
            }

            // When the notifying owner is the session user, the owner is sent as "0", the same
            // value an own card sends in normal mode. For example, creator "15" with session user
            // "15" becomes "0". The adapter also receives this replaced value.
            if (createduserId.equals(mSessionManager.getUserId())) {

                createduserId = "0";
            }


            // Read-only is passed as 0; the read_and_write extra must be a decimal string, since
            // Integer.parseInt throws NumberFormatException otherwise.
            list_medicalAdapter = new List_MedicalAdapter(this, medicaldata, mSessionManager.isSharedCard(), 0, Integer.parseInt(read_and_write), isFromNotification);
            lst_medical_result.setAdapter(list_medicalAdapter);
            list_medicalAdapter.setPushNotificationData(createduserId, read_and_write, is_typepush, pushTypeId, pushcardId);


        } else {

            // Only a shared card marked read_only 1 hides the add action.
            if (mSessionManager.isSharedCard()) {
                if (mSessionManager.getCardData().read_only == 1) {
                    txt_add.setVisibility(View.GONE);
                }
            }
            list_medicalAdapter = new List_MedicalAdapter(this, medicaldata, mSessionManager.isSharedCard(), mSessionManager.getCardData().read_only, mSessionManager.getCardData().read_and_write, isFromNotification);
            lst_medical_result.setAdapter(list_medicalAdapter);
        }


    }


    public void getMedicalVisitData() {


        new GetMedicalVisits().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);


    }


    private class GetMedicalVisits extends AsyncTask<Void, Void, Void> {

        String email;
        String deviceType;
        String uniqueId;
        private boolean error;
        private String msg;
        private GetProfile getProfile;
        private Dialog mProgressDialog;
        private ArrayList<MedicalData> loaded;

        public GetMedicalVisits() {
            mProgressDialog = showDialog(MedicalVisit_Activity.this);


        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {


            try {
                ParsedResponse parsedResponse = null;
                // Notification mode does not look at the type extra here; it always sends
                // pushcardId as the card id.
                if (isFromNotification) {
                    parsedResponse = Soap.apiMedicalData(MedicalVisit_Activity.this, createduserId, mSessionManager.getUserId(), pushcardId);
                } else {
                    // A shared card always sends its owner id and personId, whatever its type.
                    if (mSessionManager.isSharedCard()) {
                        parsedResponse = Soap.apiMedicalData(MedicalVisit_Activity.this, String.valueOf(mSessionManager.getCardData().userId), mSessionManager.getUserId(), String.valueOf(mSessionManager.getCardData().personId));
                    } else {
                        // An own card sends owner "0"; type 0 sends card id "0" and any other type
                        // sends personId.
                        if (mSessionManager.getCardData().is_type == 0) {
                            parsedResponse = Soap.apiMedicalData(MedicalVisit_Activity.this, "0", mSessionManager.getUserId(), "0");
                        } else {
                            parsedResponse = Soap.apiMedicalData(MedicalVisit_Activity.this, "0", mSessionManager.getUserId(), String.valueOf(mSessionManager.getCardData().personId));
                        }
                    }
                }


                // On success the response object is the visit list; on error it is the message
                // string.
                error = parsedResponse.error;
                if (!error) {
                    loaded = (ArrayList<MedicalData>) parsedResponse.o;


                } else {
                    // An empty list here makes onPostExecute clear stale rows after a server
                    // error.
                    loaded = new ArrayList<>();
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
            mProgressDialog.dismiss();
            if (loaded != null) {
                medicaldata.clear();
                medicaldata.addAll(loaded);
            }


            if (!error) {
                list_medicalAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(MedicalVisit_Activity.this, msg, Toast.LENGTH_SHORT).show();
            }


            // The no-data view and the list are shown in turn, based on whatever the list now
            // holds.
            if (medicaldata.size() > 0) {
                llNoData.setVisibility(View.GONE);
                lst_medical_result.setVisibility(View.VISIBLE);
            } else {
                llNoData.setVisibility(View.VISIBLE);
                lst_medical_result.setVisibility(View.GONE);
            }

        }
    }
}
