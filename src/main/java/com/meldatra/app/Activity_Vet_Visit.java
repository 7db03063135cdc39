/*
 * Shows the vet visits of one pet card in a list, with an add button that opens
 * Add_Vet_Visit_Activity. initUi picks the viewer's rights and request ids, either from
 * notification extras or from the session's card data, and builds the adapter around the vetVisits
 * list. Each onResume starts a GetVetVisits task. Its background call fetches the list through
 * Soap.apiGetVetVisitAll. Its onPostExecute then refills vetVisits in place, notifies the adapter
 * and switches between the list and the no-data layout.
 */
package com.meldatra.app;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldatra.app.adapter.ListVetVisitAdapter;
import com.meldatra.app.model.GetProfile;
import com.meldatra.app.model.VetVisitData;
import com.meldatra.app.utils.General;
import com.meldatra.app.utils.ParsedResponse;
import com.meldatra.app.utils.Soap;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class Activity_Vet_Visit extends BaseActivity {
    private ListView lst_vet_visits;
    private TextView txt_add,tvHeader;
    /**
     * The task only clears and refills this list, so the adapter built in initUi keeps seeing the
     * same list object.
     */
    private ArrayList<VetVisitData> vetVisits = new ArrayList<VetVisitData>();
    private ListVetVisitAdapter listVetVisitAdapter;
    private LinearLayout llNoData;
    private ImageView ivNoMedication;
    /**
     * These strings and the push fields are filled only when the screen is opened from a
     * notification; they then drive both the request and the adapter's rights.
     */
    String read_and_write = "";
    String createduserId = "";
    String pushTypeId = "";
    String pushUserId = "";
    String pushcardId = "";
    String is_typepush = "";
    boolean isFromNotification;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_diet);

        initUi();
        btnlstner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume also refreshes the list after returning from the add screen.
        loadVetVisits();
    }


    private void btnlstner() {

        txt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Activity_Vet_Visit.this, Add_Vet_Visit_Activity.class);
                startActivity(intent);
            }
        });
    }

    private void initUi() {

        // With no extras the session user is used; with any extras the userId extra is read
        // instead.
        if (getIntent()==null||getIntent().getExtras()==null){
            userId = mSessionManager.getUserId();
        } else {
            userId = getIntent().getStringExtra(General.userId);
        }

        llNoData = findViewById(R.id.llNoData);
        findViewById(R.id.txt_back).setOnClickListener(this);
        lst_vet_visits = findViewById(R.id.lst_special_diet);
        txt_add = findViewById(R.id.txt_add);
        tvHeader = findViewById(R.id.tvHeader);
        tvHeader.setText(getString(R.string.vet_visits));
        isFromNotification = getIntent().getBooleanExtra("from_notification",false);

        if(isFromNotification){
            pushcardId = getIntent().getStringExtra("pushcardId");
            pushTypeId = getIntent().getStringExtra("pushTypeId");
            is_typepush = getIntent().getStringExtra("is_type");
            createduserId = getIntent().getStringExtra("createduserId");
            read_and_write = getIntent().getStringExtra("read_and_write");
            userId = getIntent().getStringExtra(General.userId);
            // A value of "0" hides the add button; the same text is parsed to an int for the
            // adapter.
            if(read_and_write.equals("0")){
                txt_add.setVisibility(View.GONE);
            }
            // Mapping the viewer's own id to "0" makes this request match the own-card path in
            // doInBackground, which also sends "0" as the owner id.
            if(createduserId.equals(mSessionManager.getUserId())){
                createduserId = "0";
            }
            listVetVisitAdapter = new ListVetVisitAdapter(Activity_Vet_Visit.this, vetVisits,mSessionManager.isSharedCard(), 0, Integer.parseInt(read_and_write), isFromNotification);
            lst_vet_visits.setAdapter(listVetVisitAdapter);
            listVetVisitAdapter.setPushNotificationData(createduserId,read_and_write,is_typepush,pushTypeId,pushcardId);
        } else {
            // Only shared cards with read_only equal to 1 hide the add button here.
            if(mSessionManager.isSharedCard() && mSessionManager.getCardData().read_only == 1){
                txt_add.setVisibility(View.GONE);
            }
            listVetVisitAdapter = new ListVetVisitAdapter(Activity_Vet_Visit.this, vetVisits,mSessionManager.isSharedCard(),
                    mSessionManager.getCardData().read_only,
                    mSessionManager.getCardData().read_and_write,
                    isFromNotification);
            lst_vet_visits.setAdapter(listVetVisitAdapter);
        }
    }

    public void loadVetVisits() {
        // SERIAL_EXECUTOR runs queued tasks one after another, so loads from repeated resumes do
        // not overlap.
        new GetVetVisits().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private class GetVetVisits extends AsyncTask<Void, Void, Void> {
        private Dialog mProgressDialog;
        private GetProfile getProfile;
        private String msg;
        private boolean error;
        String uniqueId;
        String deviceType;
        String email;
        private ArrayList<VetVisitData> loaded;

        public GetVetVisits() {
            // The dialog is shown when the task is constructed on the main thread, unless the
            // activity is already finishing; onPostExecute dismisses it.
            mProgressDialog = showDialog(Activity_Vet_Visit.this);
            if (!Activity_Vet_Visit.this.isFinishing()) {
                mProgressDialog.show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                ParsedResponse parsedResponse;

                // Three request shapes: from a notification, owner createduserId and card
                // pushcardId; for a shared card, the card's owner userId and petId; for an own
                // card, owner "0" and the card's petId. The session user id is always the second
                // argument.
                if (isFromNotification){
                    parsedResponse = Soap.apiGetVetVisitAll(Activity_Vet_Visit.this,createduserId,mSessionManager.getUserId(),pushcardId);
                } else  if (mSessionManager.isSharedCard()) {
                    parsedResponse = Soap.apiGetVetVisitAll(Activity_Vet_Visit.this,
                            String.valueOf(mSessionManager.getCardData().userId),
                            mSessionManager.getUserId(),
                            String.valueOf(mSessionManager.getCardData().petId));
                } else {
                    parsedResponse = Soap.apiGetVetVisitAll(Activity_Vet_Visit.this,"0",mSessionManager.getUserId(),String.valueOf(mSessionManager.getCardData().petId));
                }
                error = parsedResponse.error;
                if (!error) {
                    // On success the payload is cast to the visit list; on a server error it is
                    // read as the message text and loaded becomes empty.
                    loaded = (ArrayList<VetVisitData>) parsedResponse.o;
                } else {
                    msg = (String)parsedResponse.o;
                    loaded = new ArrayList<>();
                }
            } catch (IOException | JSONException e) {
                // After an IO or JSON failure loaded stays null.
                error = true;
                msg = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.dismiss();
            // Example: a server error gives an empty loaded, so the list is cleared and the
            // no-data view appears; an exception leaves loaded null, so the old rows stay while
            // the toast shows the message.
            if (loaded != null) {
                vetVisits.clear();
                vetVisits.addAll(loaded);
            }
            listVetVisitAdapter.notifyDataSetChanged();
            if (error) {
                Toast.makeText(Activity_Vet_Visit.this, msg, Toast.LENGTH_SHORT).show();
            }
            if(vetVisits.size() > 0){
                llNoData.setVisibility(View.GONE);
                lst_vet_visits.setVisibility(View.VISIBLE);

            } else {
                llNoData.setVisibility(View.VISIBLE);
                lst_vet_visits.setVisibility(View.GONE);
            }
        }
    }

}
