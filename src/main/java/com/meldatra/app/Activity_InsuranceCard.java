/*
 * Loads the insurance card data for the active card each time the screen resumes and shows it as a
 * list, or an empty-state layout when nothing comes back. GetInsuranceCard picks the owner id: the
 * shared card's userId, or "0" for the user's own card. It picks the subject id by the card's
 * is_type: "0" for type 0, personId for type 1, petId for type 2. A successful response carries
 * one InsuranceCard_Data, which is wrapped in a one-element list and copied into the list the
 * adapter reads. The add button opens Add_Insurance_Card, and back finishes the activity.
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

import com.meldatra.app.adapter.ListInsuranceCardAdapter;
import com.meldatra.app.model.GetProfile;
import com.meldatra.app.model.InsuranceCard_Data;
import com.meldatra.app.utils.General;
import com.meldatra.app.utils.ParsedResponse;
import com.meldatra.app.utils.Soap;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class Activity_InsuranceCard extends BaseActivity {

    /**
     * The adapter holds this list by reference, so loads clear and refill it instead of replacing
     * it.
     */
    private ArrayList<InsuranceCard_Data> insuranceCards = new ArrayList<>();
    private ListInsuranceCardAdapter listInsuranceCardAdapter;
    private ListView lst_insurance_card;
    private LinearLayout llNoData;
    private String userId;
    private TextView txt_back, txt_add;
    private ImageView ivNoMedication;

    String read_and_write = "";

    String createduserId = "";
    String pushTypeId = "";
    String pushUserId = "";
    String pushcardId = "";
    String is_typepush = "";
    boolean isFromNotification;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_card);
        initUi();
        btnlstner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadInsuranceCard();
    }

    private void btnlstner() {
        txt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Activity_InsuranceCard.this, Add_Insurance_Card.class));
            }
        });
        txt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initUi() {
        txt_add = findViewById(R.id.txt_add);
        txt_back = findViewById(R.id.txt_back);
        llNoData = findViewById(R.id.llNoData);
        // Hides the add button for a read-only shared card; this check does not depend on the
        // userId resolved below.
        if (mSessionManager.isSharedCard() && mSessionManager.getCardData().read_only == 1)
            txt_add.setVisibility(View.GONE);

        // userId matters only for the adapter flag below; without extras it falls back to the
        // session user.
        if (getIntent() != null && getIntent().getExtras() != null) {
            userId = getIntent().getStringExtra(General.userId);
        } else {
            userId = mSessionManager.getUserId();
        }


        // btnlstner runs after initUi and sets a finish() listener on the same view, which
        // replaces this one.
        findViewById(R.id.txt_back).setOnClickListener(this);
        lst_insurance_card = findViewById(R.id.lst_special_diet);
        // The flag is true when the shown data is the logged-in user's own, e.g. no extras gives
        // userId equal to the session id and so true; extras without a userId give null and so
        // false.
        listInsuranceCardAdapter = new ListInsuranceCardAdapter(this, insuranceCards, mSessionManager.getUserId().equals(userId));
        lst_insurance_card.setAdapter(listInsuranceCardAdapter);

    }

    public void loadInsuranceCard() {
        // The task's constructor shows the progress dialog at this point, on the calling thread,
        // before the task is queued on the serial executor.
        new Activity_InsuranceCard.GetInsuranceCard().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private class GetInsuranceCard extends AsyncTask<Void, Void, Void> {
        String uniqueId, deviceType, email;
        private boolean error;
        private String msg;
        private Dialog mProgressDialog = showDialog(Activity_InsuranceCard.this);
        private GetProfile getProfile;
        private ArrayList<InsuranceCard_Data> loaded;

        /**
         * The dialog is shown here rather than in onPreExecute, and only if the activity is not
         * already finishing.
         */
        public GetInsuranceCard() {
            if (!isFinishing()) {
                mProgressDialog.show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // is_type is read once, and it selects both the subject id and the type string
                // sent with the request.
                int is_type = mSessionManager.getCardData().is_type;
                ParsedResponse parsedResponse = null;
                // Shared cards send the owner's userId; own cards send "0" as owner, with the
                // session user as requester in both cases.
                if (mSessionManager.isSharedCard()) {
                    if (is_type == 0) {
                        parsedResponse = Soap.apiGetInsuranceCard(
                                String.valueOf(mSessionManager.getCardData().userId), mSessionManager.getUserId(), "0",
                                String.valueOf(is_type), Activity_InsuranceCard.this);
                    } else if (is_type == 1) {
                        parsedResponse = Soap.apiGetInsuranceCard(
                                String.valueOf(mSessionManager.getCardData().userId), mSessionManager.getUserId(), String.valueOf(mSessionManager.getCardData().personId),
                                String.valueOf(is_type), Activity_InsuranceCard.this);
                    } else if (is_type == 2) {
                        parsedResponse = Soap.apiGetInsuranceCard(
                                String.valueOf(mSessionManager.getCardData().userId), mSessionManager.getUserId(), String.valueOf(mSessionManager.getCardData().petId),
                                String.valueOf(is_type), Activity_InsuranceCard.this);
                    }
                } else {
                    if (is_type == 0) {
                        parsedResponse = Soap.apiGetInsuranceCard("0", mSessionManager.getUserId(), String.valueOf(0),
                                String.valueOf(is_type), Activity_InsuranceCard.this);
                    } else if (is_type == 1) {
                        parsedResponse = Soap.apiGetInsuranceCard("0", mSessionManager.getUserId(), String.valueOf(mSessionManager.getCardData().personId),
                                String.valueOf(is_type), Activity_InsuranceCard.this);
                    } else if (is_type == 2) {
                        parsedResponse = Soap.apiGetInsuranceCard("0", mSessionManager.getUserId(), String.valueOf(mSessionManager.getCardData().petId),
                                String.valueOf(is_type), Activity_InsuranceCard.this);
                    }
                }

                error = parsedResponse.error;
                if (!error) {
                    // A successful response holds a single card object, so it is wrapped to fit
                    // the list adapter.
                    loaded = new ArrayList<>();
                    loaded.add((InsuranceCard_Data) parsedResponse.o);
                } else {
                    // On this path loaded stays null, so onPostExecute leaves the current list
                    // contents in place.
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
                insuranceCards.clear();
                insuranceCards.addAll(loaded);
            }
            // The adapter is notified only on success; on failure the shared list was not touched.
            if (!error) {
                listInsuranceCardAdapter.notifyDataSetChanged();
            }
            // Chosen from the shared list, so earlier data stays visible after a failed reload.
            if (insuranceCards.size() > 0) {
                llNoData.setVisibility(View.GONE);
                lst_insurance_card.setVisibility(View.VISIBLE);
            } else {
                llNoData.setVisibility(View.VISIBLE);
                lst_insurance_card.setVisibility(View.GONE);
            }
        }
    }
}
