/*
 * Lists a card's lab or radiology results and reloads them on every onResume, so entries added
 * through Add_labResult appear once that screen closes. The from_notification extra picks the
 * mode: notification mode takes the card owner, card id, card type and access level as string
 * extras, while normal mode reads them from the session's current card data. iniUI sets the
 * header, the add button and the adapter for that mode. GetLabResults then chooses matching
 * request arguments, fetches in the background and refills the labdata list that the adapter
 * shows.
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

import com.meldatra.app.adapter.List_LabResultAdapter;
import com.meldatra.app.model.GetProfile;
import com.meldatra.app.model.LabAllData;
import com.meldatra.app.utils.General;
import com.meldatra.app.utils.ParsedResponse;
import com.meldatra.app.utils.Soap;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class Lab_results_Activity extends BaseActivity {

    List_LabResultAdapter list_labResultAdapter;
    ListView lst_lab_result;
    TextView txt_add, tvHeader;
    private String userId;
    private LinearLayout llNoData;
    /**
     * This one list instance is handed to the adapter; the task refills it in place with clear and
     * addAll, so the adapter keeps displaying the same object.
     */
    ArrayList<LabAllData> labdata = new ArrayList<>();
    /**
     * These stay empty strings unless the screen was opened from a notification.
     */
    String read_and_write = "", createduserId = "", pushTypeId = "", pushUserId = "",
            pushcardId = "", is_typepush = "";

    boolean isFromNotification;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lab_results_activity);

        iniUI();

        btnlstner();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first resume after onCreate and again on each return, e.g. after
        // Add_labResult closes.
        getLabResultData();


    }

    private void btnlstner() {


        txt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Lab_results_Activity.this, Add_labResult.class);
                startActivity(intent);
            }
        });


    }


    private void iniUI() {

        // doInBackground replaces this with the session's user id before every request.
        if (getIntent() != null && getIntent().getExtras() != null) {
            userId = getIntent().getStringExtra(General.userId);
        }
        findViewById(R.id.txt_back).setOnClickListener(this);

        txt_add = findViewById(R.id.txt_add);
        lst_lab_result = findViewById(R.id.lst_lab_result);
        tvHeader = findViewById(R.id.tvHeader);
        llNoData = findViewById(R.id.llNoData);


        isFromNotification = getIntent().getBooleanExtra("from_notification", false);

        if(isFromNotification){
            pushcardId = getIntent().getStringExtra("pushcardId");
            pushTypeId = getIntent().getStringExtra("pushTypeId");
            is_typepush = getIntent().getStringExtra("is_type");
            createduserId = getIntent().getStringExtra("createduserId");
            read_and_write = getIntent().getStringExtra("read_and_write");

                // Read-only is passed as 0 and access comes from the read_and_write extra, which
                // must be a decimal string such as "1", since Integer.parseInt throws
                // NumberFormatException otherwise.
                list_labResultAdapter = new List_LabResultAdapter(this, labdata, mSessionManager.isSharedCard(), 0, Integer.parseInt(read_and_write),isFromNotification);
                lst_lab_result.setAdapter(list_labResultAdapter);
                list_labResultAdapter.setPushNotificationData(createduserId, read_and_write, is_typepush, pushTypeId, pushcardId);


                // Type "2" selects the radiology header and any other value selects the lab
                // header; equals is called on the extra, so it must be present.
                if (is_typepush.equals("2")) {
                    tvHeader.setText(R.string.labs_radiology);
                } else {
                    tvHeader.setText("LAB RESULTS");
                }

                // Access "0" hides the add action for cards opened from a notification.
                if (read_and_write.equals("0")) {
                    txt_add.setVisibility(View.GONE);
                }

        } else {
            // Normal mode passes the card's own read_only and read_and_write values to the
            // adapter.
            list_labResultAdapter = new List_LabResultAdapter(this, labdata, mSessionManager.isSharedCard(), mSessionManager.getCardData().read_only, mSessionManager.getCardData().read_and_write,isFromNotification);
            lst_lab_result.setAdapter(list_labResultAdapter);

            if (mSessionManager.getCardData().is_type == 2) {
                tvHeader.setText(R.string.labs_radiology);
            } else {
                tvHeader.setText("LAB RESULTS");
            }
            // Only a shared card marked read_only 1 hides the add action; an own card always keeps
            // it.
            if (mSessionManager.isSharedCard()) {
                if(mSessionManager.getCardData().read_only==1) {
                    txt_add.setVisibility(View.GONE);
                }
            }
        }



    }


    public void getLabResultData() {


        new GetLabResults().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);


    }


    private class GetLabResults extends AsyncTask<Void, Void, Void> {

        String email;
        String deviceType;
        String uniqueId;
        private boolean error;
        private String msg;
        private GetProfile getProfile;
        private Dialog mProgressDialog;
        private ArrayList<LabAllData> loaded;

        public GetLabResults() {


            // Built on the main thread, since the task is constructed from onResume, and shown in
            // onPreExecute.
            mProgressDialog = showDialog(Lab_results_Activity.this);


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
                // The session user is always the second request argument, whatever the intent
                // carried.
                userId = mSessionManager.getUserId();
                // In notification mode the type extra picks the arguments: "0" sends card id "0",
                // while "1" and "2" send pushcardId.
                if (isFromNotification) {
                    if (is_typepush.equals("0")) {
                        parsedResponse = Soap.apigetlabresult(Lab_results_Activity.this, createduserId, userId, "0", "0");
                    } else if (is_typepush.equals("1")) {
                        parsedResponse = Soap.apigetlabresult(Lab_results_Activity.this, createduserId, userId, "1", pushcardId);
                    } else if (is_typepush.equals("2")) {
                        parsedResponse = Soap.apigetlabresult(Lab_results_Activity.this, createduserId, userId, "2", pushcardId);
                    }
                }else {
                    int is_type = mSessionManager.getCardData().is_type;
                    // A shared card sends its owner's id as the first id; an own card sends "0".
                    // Type 0 uses card id "0", type 1 uses personId, type 2 uses petId. For
                    // example, a shared type 1 card with owner 42 and personId 7 sends "42", the
                    // session id, "1" and "7".
                    if (mSessionManager.isSharedCard()) {
                        if(is_type==0){
                            parsedResponse = Soap.apigetlabresult(Lab_results_Activity.this, String.valueOf(mSessionManager.getCardData().userId), userId, "0", "0");
                        }else if(is_type==1){
                            parsedResponse = Soap.apigetlabresult(Lab_results_Activity.this, String.valueOf(mSessionManager.getCardData().userId), userId, "1", String.valueOf(mSessionManager.getCardData().personId));
                        }else if(is_type==2){
                            parsedResponse = Soap.apigetlabresult(Lab_results_Activity.this, String.valueOf(mSessionManager.getCardData().userId), userId, "2", String.valueOf(mSessionManager.getCardData().petId));
                        }



                    }else {
                        if(is_type==0){
                            parsedResponse = Soap.apigetlabresult(Lab_results_Activity.this, "0", userId, "0", "0");
                        }else if(is_type==1){
                            parsedResponse = Soap.apigetlabresult(Lab_results_Activity.this, "0", userId, "1", String.valueOf(mSessionManager.getCardData().personId));
                        }else if(is_type==2){
                            parsedResponse = Soap.apigetlabresult(Lab_results_Activity.this, "0", userId, "2", String.valueOf(mSessionManager.getCardData().petId));
                        }

                    }
                }


                // On success the response object is the result list; on error it is the message
                // string.
                error = parsedResponse.error;
                if (!error) {
                    loaded = (ArrayList<LabAllData>) parsedResponse.o;


                } else {
                    // On a server error the list is set to empty, so onPostExecute clears the rows
                    // shown before.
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
            // loaded is null only after an exception.
            if (loaded != null) {
                labdata.clear();
                labdata.addAll(loaded);
            }
            list_labResultAdapter.notifyDataSetChanged();




                if (!error) {
                    list_labResultAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(Lab_results_Activity.this, msg, Toast.LENGTH_SHORT).show();
                }


                // The no-data view and the list are shown in turn, based on the refilled list,
                // even after an error.
                if (labdata.size() > 0) {
                    llNoData.setVisibility(View.GONE);
                    lst_lab_result.setVisibility(View.VISIBLE);
                } else {
                    llNoData.setVisibility(View.VISIBLE);
                    lst_lab_result.setVisibility(View.GONE);
                }


        }
    }
}
