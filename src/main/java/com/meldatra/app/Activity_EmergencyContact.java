/*
 * Shows the emergency contacts for either the session's current card or a card named in a
 * notification intent, and offers an add button that opens the add screen. initUi picks the mode,
 * hides adding when write access is missing, and builds the adapter with the matching permission
 * values. Each onResume starts a background load whose arguments depend on the mode, on whether
 * the card is shared, and on the card type. Afterwards the shared list is refilled, an error toast
 * is shown if needed, and either the list or the empty-state layout becomes visible.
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

import com.meldatra.app.adapter.ListEmergencyContact;
import com.meldatra.app.model.EmergencyData;
import com.meldatra.app.utils.General;
import com.meldatra.app.utils.ParsedResponse;
import com.meldatra.app.utils.Soap;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class Activity_EmergencyContact extends BaseActivity {
    TextView txt_add;
    /**
     * Values read from a notification intent; they stay empty strings when the screen is opened
     * normally.
     */
    String read_and_write = "", createduserId = "", pushTypeId = "", pushUserId = "", pushcardId = "", is_typepush = "";
    ArrayList<EmergencyData> emergencyData = new ArrayList<>();
    private String userId;
    ListView lst_emergencycontct;
    ListEmergencyContact listEmergencyContact;
    LinearLayout llNoData;
    boolean isFromNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__emergency_contact);
        initUi();
        btnlstner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadEmergencyContacts();
    }

    private void btnlstner() {
        txt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Activity_EmergencyContact.this, Add_EmergencyContact.class));
            }
        });
    }

    private void initUi() {

        if (getIntent() != null && getIntent().getExtras() != null) {
            userId = getIntent().getStringExtra(General.userId);
        }
        findViewById(R.id.txt_back).setOnClickListener(this);
        lst_emergencycontct = findViewById(R.id.lst_emergencycontct);
        txt_add = findViewById(R.id.txt_add);
        llNoData = findViewById(R.id.llNoData);

        isFromNotification = getIntent().getBooleanExtra("from_notification", false);
        if (isFromNotification) {
            pushcardId = getIntent().getStringExtra("pushcardId");
            pushTypeId = getIntent().getStringExtra("pushTypeId");
            is_typepush = getIntent().getStringExtra("is_type");
            createduserId = getIntent().getStringExtra("createduserId");
            read_and_write = getIntent().getStringExtra("read_and_write");
            // Notification intents must carry a numeric read_and_write and a createduserId,
            // because both are compared here and read_and_write is parsed below. A value of "0"
            // hides the add button.
            if (read_and_write.equals("0")) {
                txt_add.setVisibility(View.GONE);
            }

            // A notification about the user's own card is given creator "0", the same value the
            // normal path sends for an owned card.
            if (createduserId.equals(mSessionManager.getUserId())) {
                createduserId = "0";
            }

            listEmergencyContact = new ListEmergencyContact(Activity_EmergencyContact.this, emergencyData, mSessionManager.isSharedCard(), 0, Integer.parseInt(read_and_write), isFromNotification);
            lst_emergencycontct.setAdapter(listEmergencyContact);
            listEmergencyContact.setPushNotificationData(createduserId, read_and_write, is_typepush, pushTypeId, pushcardId);
        } else {
            // A shared read_only card hides adding, and the adapter gets the card's read_only and
            // read_and_write flags to limit row actions in the same way.
            if (mSessionManager.isSharedCard() && mSessionManager.getCardData().read_only == 1) {
                txt_add.setVisibility(View.GONE);
            }
            listEmergencyContact = new ListEmergencyContact(Activity_EmergencyContact.this, emergencyData, mSessionManager.isSharedCard(), mSessionManager.getCardData().read_only, mSessionManager.getCardData().read_and_write, isFromNotification);
            lst_emergencycontct.setAdapter(listEmergencyContact);
        }
    }

    public void loadEmergencyContacts() {
        // The serial executor runs the loads started by repeated resumes one after another, so the
        // latest call refills the list last.
        new GetEmergencyContacts().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private class GetEmergencyContacts extends AsyncTask<Void, Void, Void> {

        private boolean error;
        private String msg;
        String email, deviceType, uniqueId;
        private Dialog mProgressDialog;
        private ArrayList<EmergencyData> loaded;

        public GetEmergencyContacts() {
            mProgressDialog = showDialog(Activity_EmergencyContact.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Replaces any userId taken from the intent with the logged-in user.
                userId = mSessionManager.getUserId();
                ParsedResponse parsedResponse = null;
                if (isFromNotification) {
                    // From a notification, pushcardId is sent whatever the card type is.
                    parsedResponse = Soap.apiEmergencyData(Activity_EmergencyContact.this, createduserId, userId, pushcardId);
                } else {
                    if (mSessionManager.isSharedCard()) {
                        // Only type 0 sends the cardid; every other type, pet cards included,
                        // sends personId. The creator is the owner's userId when the card is
                        // shared and "0" otherwise. For example, the user's own type 0 card with
                        // cardid 5 sends ("0", current user, "5").
                        if (mSessionManager.getCardData().is_type == 0) {
                            parsedResponse = Soap.apiEmergencyData(Activity_EmergencyContact.this, String.valueOf(mSessionManager.getCardData().userId), userId, String.valueOf(mSessionManager.getCardData().cardid));
                        } else {
                            parsedResponse = Soap.apiEmergencyData(Activity_EmergencyContact.this, String.valueOf(mSessionManager.getCardData().userId), userId, String.valueOf(mSessionManager.getCardData().personId));
                        }
                    } else {
                        if (mSessionManager.getCardData().is_type == 0) {
                            parsedResponse = Soap.apiEmergencyData(Activity_EmergencyContact.this, "0", userId, String.valueOf(mSessionManager.getCardData().cardid));
                        } else {
                            parsedResponse = Soap.apiEmergencyData(Activity_EmergencyContact.this, "0", userId, String.valueOf(mSessionManager.getCardData().personId));
                        }
                    }
                }

                // A server error gives an empty list plus the server's message, so the old rows
                // are cleared below.
                error = parsedResponse.error;
                if (!error) {
                    loaded = (ArrayList<EmergencyData>) parsedResponse.o;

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
            // loaded stays null only after an exception, which keeps the current rows.
            if (loaded != null) {
                emergencyData.clear();
                emergencyData.addAll(loaded);
            }
            if (error) {
                Toast.makeText(Activity_EmergencyContact.this, msg, Toast.LENGTH_SHORT).show();
            }
            if (emergencyData.size() > 0) {
                llNoData.setVisibility(View.GONE);
                lst_emergencycontct.setVisibility(View.VISIBLE);
            } else {
                llNoData.setVisibility(View.VISIBLE);
                lst_emergencycontct.setVisibility(View.GONE);
            }
            // The adapter is notified after the visibility switch; the list it shows was already
            // refilled above.
            listEmergencyContact.notifyDataSetChanged();
        }
    }
}
