/*
 * Shows the immunization records for the active card, reloading them from the server every time
 * the screen resumes. initUi checks once whether a push notification opened the screen, and stores
 * that notification's extras. GetImmunizations later uses those extras, or else the session's card
 * data, to pick the arguments for Soap.apiImmunizationData. The background task fills a private
 * list, and onPostExecute copies it into the list the adapter reads before switching between the
 * list and the empty-state layout. The add button opens Add_Immunazation, and coming back from it
 * passes through onResume, so a new record appears without extra wiring.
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

import com.meldatra.app.adapter.List_ImmunzationAdapter;
import com.meldatra.app.model.ImmunazationData;
import com.meldatra.app.utils.General;
import com.meldatra.app.utils.ParsedResponse;
import com.meldatra.app.utils.Soap;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class Activity_Immunization extends BaseActivity {
    ListView lst_immunazation;
    List_ImmunzationAdapter list_immunzationAdapter;
    /**
     * The adapter holds this exact list, so it is only cleared and refilled in onPostExecute,
     * never replaced.
     */
    ArrayList<ImmunazationData> immunazationDatas = new ArrayList<>();
    private String userId;
    private LinearLayout llNoData;
    TextView txt_add;
    String read_and_write = "";

    /**
     * These push fields are set from the notification extras in initUi only; they stay empty
     * strings when the screen is opened normally.
     */
    String createduserId = "";
    String pushTypeId = "";
    String pushUserId = "";
    String pushcardId = "";
    String is_typepush = "";
    /**
     * Set when the launching intent carries from_notification=true; it selects both the adapter
     * setup in initUi and the request branch in doInBackground.
     */
    boolean isFromNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__immunization);
        initUi();
        btnlstner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again on every return to the screen, which is how records added
        // elsewhere show up.
        loadImmunizations();
    }

    private void btnlstner() {
        txt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Activity_Immunization.this, Add_Immunazation.class));
            }
        });
    }

    private void initUi() {
        // A userId read here is overwritten in doInBackground by the session user id, so only the
        // session value reaches the request.
        if (getIntent() != null && getIntent().getExtras() != null) {
            userId = getIntent().getStringExtra(General.userId);

        }

        findViewById(R.id.txt_back).setOnClickListener(this);
        llNoData = findViewById(R.id.llNoData);
        lst_immunazation = findViewById(R.id.lst_immunazation);
        llNoData = findViewById(R.id.llNoData);
        txt_add = findViewById(R.id.txt_add);
        isFromNotification = getIntent().getBooleanExtra("from_notification", false);
        if (isFromNotification) {
            pushcardId = getIntent().getStringExtra("pushcardId");
            pushTypeId = getIntent().getStringExtra("pushTypeId");
            is_typepush = getIntent().getStringExtra("is_type");
            createduserId = getIntent().getStringExtra("createduserId");
            read_and_write = getIntent().getStringExtra("read_and_write");

            // A read_and_write value of "0" hides the add button; the same string is parsed to an
            // int for the adapter, e.g. "1" becomes 1.
            if (read_and_write.equals("0")) {
                txt_add.setVisibility(View.GONE);
            }

            // When the logged-in user created the notified card, the owner id becomes "0", the
            // value the own-card branch of doInBackground also sends.
            if (createduserId.equals(mSessionManager.getUserId())) {
                createduserId = "0";
            }

            // In the notification case the adapter gets a read-only value of 0 and the access
            // level from the extras, not from the session card data.
            list_immunzationAdapter = new List_ImmunzationAdapter(this, immunazationDatas, mSessionManager.isSharedCard(), 0, Integer.parseInt(read_and_write), isFromNotification);
            lst_immunazation.setAdapter(list_immunzationAdapter);
            list_immunzationAdapter.setPushNotificationData(createduserId, read_and_write, is_typepush, pushTypeId, pushcardId);
        } else {
            // Only a shared card with read_only == 1 hides the add button here; the user's own
            // cards keep it.
            if (mSessionManager.isSharedCard() && mSessionManager.getCardData().read_only == 1) {
                txt_add.setVisibility(View.GONE);
            }

            list_immunzationAdapter = new List_ImmunzationAdapter(this, immunazationDatas, mSessionManager.isSharedCard(), mSessionManager.getCardData().read_only, mSessionManager.getCardData().read_and_write, isFromNotification);
            lst_immunazation.setAdapter(list_immunzationAdapter);
        }

    }

    public void loadImmunizations() {
        // SERIAL_EXECUTOR queues the tasks, so loads from quick repeated resumes run one after
        // another rather than at the same time.
        new Activity_Immunization.GetImmunizations().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private class GetImmunizations extends AsyncTask<Void, Void, Void> {
        private boolean error;
        private String msg;
        String uniqueId, deviceType, email;
        /**
         * The dialog is built when the task object is constructed, on the thread that calls
         * loadImmunizations.
         */
        private Dialog mProgressDialog = showDialog(Activity_Immunization.this);
        private ArrayList<ImmunazationData> loaded;

        public GetImmunizations() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                ParsedResponse parsedResponse;
                userId = mSessionManager.getUserId();
                // The owner id comes from the notification's creator, from the shared card's
                // userId, or is "0" for an own card; in each case is_type "0"/0 sends an empty
                // subject id, and any other type sends the push card id or the card's personId.
                if (isFromNotification) {

                    if (is_typepush.equals("0")) {

                        parsedResponse = Soap.apiImmunizationData(Activity_Immunization.this, createduserId, userId, "");

                    } else {

                        parsedResponse = Soap.apiImmunizationData(Activity_Immunization.this, createduserId, userId, pushcardId);
                    }

                } else if (mSessionManager.isSharedCard()) {
                    if (mSessionManager.getCardData().is_type == 0) {

                        parsedResponse = Soap.apiImmunizationData(Activity_Immunization.this, String.valueOf(mSessionManager.getCardData().userId), userId, "");
                    } else {

                        parsedResponse = Soap.apiImmunizationData(Activity_Immunization.this, String.valueOf(mSessionManager.getCardData().userId), userId, String.valueOf(mSessionManager.getCardData().personId));
                    }
                } else {
                    if (mSessionManager.getCardData().is_type == 0) {
                        parsedResponse = Soap.apiImmunizationData(Activity_Immunization.this, "0", userId, "");
                    } else {
                        parsedResponse = Soap.apiImmunizationData(Activity_Immunization.this, "0", userId, String.valueOf(mSessionManager.getCardData().personId));

                    }
                }

                error = parsedResponse.error;
                if (!error) {
                    // On success the response object is cast to the record list; on error the same
                    // field holds the message text.
                    loaded = (ArrayList<ImmunazationData>) parsedResponse.o;
                } else {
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
                immunazationDatas.clear();
                immunazationDatas.addAll(loaded);
            }
            list_immunzationAdapter.notifyDataSetChanged();
            if (error) {
                Toast.makeText(Activity_Immunization.this, msg, Toast.LENGTH_SHORT).show();
            }
            // Decided from the shared list after the copy, so a failed load over earlier data
            // still shows those rows.
            if (immunazationDatas.size() > 0) {
                llNoData.setVisibility(View.GONE);
                lst_immunazation.setVisibility(View.VISIBLE);
            } else {
                llNoData.setVisibility(View.VISIBLE);
                lst_immunazation.setVisibility(View.GONE);
            }
        }
    }
}
