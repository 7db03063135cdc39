/*
 * Shows the allergy list for either the session's current card or a card named in a notification
 * intent, and offers an add button that opens the add screen. initUi picks the mode, hides the add
 * button when write access is missing, and builds the adapter with the matching permission values.
 * Each onResume starts a background load that chooses the request arguments from the mode and the
 * card type. After the load, the shared list is refilled, the adapter is notified, and either the
 * list or the empty-state layout is shown.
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

import com.meldatra.app.adapter.List_AlergyAdapter;
import com.meldatra.app.model.AlergyData;
import com.meldatra.app.model.GetProfile;
import com.meldatra.app.utils.General;
import com.meldatra.app.utils.ParsedResponse;
import com.meldatra.app.utils.Soap;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class Activity_Alergy extends BaseActivity {
    TextView txt_add;
    /**
     * Values read from a notification intent; they stay empty strings when the screen is opened
     * normally.
     */
    String read_and_write = "", createduserId = "", pushTypeId = "", pushUserId = "", pushcardId = "", is_typepush = "";
    ArrayList<AlergyData> alergyDatas = new ArrayList<>();
    private String userId;
    ListView lst_alergy_result;
    List_AlergyAdapter list_alergyAdapter;
    LinearLayout llNoData;
    boolean isFromNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__alergy);
        initUi();
        btnlstner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the list refreshes after returning from the add screen.
        loadAllergies();
    }

    private void btnlstner() {
        txt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Activity_Alergy.this, Add_Alergy.class));
            }
        });
    }

    private void initUi() {

        if (getIntent() != null && getIntent().getExtras() != null) {
            userId = getIntent().getStringExtra(General.userId);
        }
        findViewById(R.id.txt_back).setOnClickListener(this);
        lst_alergy_result = findViewById(R.id.lst_alergy_result);
        txt_add = findViewById(R.id.txt_add);
        llNoData = findViewById(R.id.llNoData);

        isFromNotification = getIntent().getBooleanExtra("from_notification", false);
        if (isFromNotification) {
            pushcardId = getIntent().getStringExtra("pushcardId");
            pushTypeId = getIntent().getStringExtra("pushTypeId");
            is_typepush = getIntent().getStringExtra("is_type");
            createduserId = getIntent().getStringExtra("createduserId");
            read_and_write = getIntent().getStringExtra("read_and_write");

            // When the notification's creator is the current user, the creator becomes "0", which
            // is the same value the normal path sends for the user's own card.
            if (createduserId.equals(mSessionManager.getUserId())) {
                createduserId = "0";
            }
            // Notification intents must carry createduserId and a numeric read_and_write, because
            // both are compared here and read_and_write is parsed below. A value of "0" means no
            // write access, so the add button is hidden.
            if (read_and_write.equals("0")) {
                txt_add.setVisibility(View.GONE);
            }
            list_alergyAdapter = new List_AlergyAdapter(Activity_Alergy.this, alergyDatas, mSessionManager.isSharedCard(), 0, Integer.parseInt(read_and_write), isFromNotification);
            lst_alergy_result.setAdapter(list_alergyAdapter);
            list_alergyAdapter.setPushNotificationData(createduserId, read_and_write, is_typepush, pushTypeId, pushcardId);
        } else {
            // For a shared card marked read_only, adding is hidden. The adapter receives the
            // card's read_only and read_and_write flags so it can apply the same limits to each
            // row.
            if (mSessionManager.isSharedCard() && mSessionManager.getCardData().read_only == 1) {
                txt_add.setVisibility(View.GONE);
            }
            list_alergyAdapter = new List_AlergyAdapter(Activity_Alergy.this, alergyDatas, mSessionManager.isSharedCard(), mSessionManager.getCardData().read_only, mSessionManager.getCardData().read_and_write, isFromNotification);
            lst_alergy_result.setAdapter(list_alergyAdapter);
        }

    }

    public void loadAllergies() {
        // The serial executor makes loads started by repeated resumes run one after another, so
        // the list is replaced in call order.
        new GetAllergies().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private class GetAllergies extends AsyncTask<Void, Void, Void> {

        private boolean error;
        private String msg;
        String email, deviceType, uniqueId;
        private GetProfile getProfile;
        private Dialog mProgressDialog;
        private ArrayList<AlergyData> loaded;

        public GetAllergies() {
            mProgressDialog = showDialog(Activity_Alergy.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Replaces any userId taken from the intent with the logged-in user before it is
                // sent.
                userId = mSessionManager.getUserId();
                ParsedResponse parsedResponse = null;
                if (isFromNotification) {
                    if (is_typepush.equals("0")) {
                        parsedResponse = Soap.apiAlergyData(Activity_Alergy.this, createduserId, userId, "0", "0");
                    } else if (is_typepush.equals("1")) {
                        parsedResponse = Soap.apiAlergyData(Activity_Alergy.this, createduserId, userId, "1", pushcardId);
                    } else if (is_typepush.equals("2")) {
                        parsedResponse = Soap.apiAlergyData(Activity_Alergy.this, createduserId, userId, "2", pushcardId);
                    }
                } else {
                    // The last argument depends on card type: type 0 sends "0", type 1 the
                    // personId, and type 2 the petId. The creator argument is the owner's userId
                    // for a shared card and "0" for the user's own card. For example, a shared
                    // type 1 card owned by user 7 with personId 12 sends ("7", current user, "1",
                    // "12").
                    int is_type = mSessionManager.getCardData().is_type;

                    if (mSessionManager.isSharedCard()) {
                        if (is_type == 0) {
                            parsedResponse = Soap.apiAlergyData(Activity_Alergy.this, String.valueOf(mSessionManager.getCardData().userId), userId, String.valueOf(is_type), "0");
                        } else if (is_type == 1) {
                            parsedResponse = Soap.apiAlergyData(Activity_Alergy.this, String.valueOf(mSessionManager.getCardData().userId), userId, String.valueOf(is_type), String.valueOf(mSessionManager.getCardData().personId));
                        } else if (is_type == 2) {
                            parsedResponse = Soap.apiAlergyData(Activity_Alergy.this, String.valueOf(mSessionManager.getCardData().userId), userId, String.valueOf(is_type), String.valueOf(mSessionManager.getCardData().petId));
                        }
                    } else {
                        if (is_type == 0) {
                            parsedResponse = Soap.apiAlergyData(Activity_Alergy.this, "0", userId, String.valueOf(is_type), "0");
                        } else if (is_type == 1) {
                            parsedResponse = Soap.apiAlergyData(Activity_Alergy.this, "0", userId, String.valueOf(is_type), String.valueOf(mSessionManager.getCardData().personId));
                        } else if (is_type == 2) {
                            parsedResponse = Soap.apiAlergyData(Activity_Alergy.this, "0", userId, String.valueOf(is_type), String.valueOf(mSessionManager.getCardData().petId));
                        }
                    }
                }
                // Any type other than 0, 1 or 2 leaves the response null, and that is reported as
                // a loading error.
                if (parsedResponse == null) {
                    error = true;
                    msg = getString(R.string.err_prblm_loading_data);
                    return null;
                }
                error = parsedResponse.error;
                if (!error) {
                    loaded = (ArrayList<AlergyData>) parsedResponse.o;

                } else {
                    // A server error produces an empty list, so the old rows are cleared below,
                    // while an exception leaves loaded null.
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
            // loaded is null only after an exception or an unknown type; in that case the current
            // rows stay on screen.
            if (loaded != null) {
                alergyDatas.clear();
                alergyDatas.addAll(loaded);
            }
            list_alergyAdapter.notifyDataSetChanged();
            if (error) {
                Toast.makeText(Activity_Alergy.this, msg, Toast.LENGTH_SHORT).show();
            }

            // The empty-state layout replaces the list whenever no rows remain, including after a
            // server error has cleared them.
            if (alergyDatas.size() > 0) {
                llNoData.setVisibility(View.GONE);
                lst_alergy_result.setVisibility(View.VISIBLE);
            } else {
                llNoData.setVisibility(View.VISIBLE);
                lst_alergy_result.setVisibility(View.GONE);
            }
        }
    }
}
