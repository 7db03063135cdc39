/*
 * Shows the medications of one card, loaded from the server again each time the screen resumes.
 * The card is either the session's current card or the one named in a push notification's extras.
 * initUi reads those extras once and builds the adapter with the matching read and write flags.
 * GetListData then calls getList on a background thread and hands the rows to setList and the
 * adapter on the UI thread. The adapter holds medicationDatas itself, so setList changes that list
 * in place instead of replacing it.
 */
package com.meldatra.app;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldatra.app.adapter.ListMedicationAdapter;
import com.meldatra.app.model.MedicationData;
import com.meldatra.app.model.Your_Cards;
import com.meldatra.app.utils.ParsedResponse;
import com.meldatra.app.utils.Soap;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * The medications of the open card (or of the card a push notification names). Activity_MedicalCondition
 * lists the medical conditions the same way, through the hooks layout(), addScreen(), newAdapter(),
 * getList() and setList().
 */
public class Activity_Medication extends BaseActivity {
    TextView txt_add;
    /**
     * Push extras, filled only when the screen is opened from a notification; createduserId
     * becomes "0" when the card's creator is the signed-in user.
     */
    String read_and_write = "", createduserId = "", pushTypeId = "", pushcardId = "", is_typepush = "";
    /**
     * Set on the background thread just before each getList call, which reads it.
     */
    String userId;
    ListView lst_result;
    LinearLayout llNoData;
    boolean isFromNotification;
    BaseAdapter listAdapter;
    /**
     * Shared with the adapter built in newAdapter; it must be cleared and refilled in place, as
     * setList does, for notifyDataSetChanged to show new rows.
     */
    ArrayList<MedicationData> medicationDatas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        initUi();
        txt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Activity_Medication.this, addScreen()));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the add or edit screen reloads the list; the
        // serial executor queues a reload behind any load still running.
        new GetListData().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    int layout() {
        return R.layout.activity_medication;
    }

    Class<?> addScreen() {
        return Add_Medication.class;
    }

    BaseAdapter newAdapter(int read_only, int readwrite) {
        ListMedicationAdapter adapter = new ListMedicationAdapter(this, medicationDatas, mSessionManager.isSharedCard(), read_only, readwrite, isFromNotification);
        adapter.setPushNotificationData(createduserId, read_and_write, is_typepush, pushTypeId, pushcardId);
        return adapter;
    }

    ParsedResponse getList(String ownerUserId, String is_type, String cardId) throws IOException, JSONException {
        return Soap.apiMedicationData(this, ownerUserId, userId, is_type, cardId);
    }

    @SuppressWarnings("unchecked")
    void setList(ArrayList<?> list) {
        medicationDatas.clear();
        medicationDatas.addAll((ArrayList<MedicationData>) list);
    }

    private void initUi() {
        findViewById(R.id.txt_back).setOnClickListener(this);
        lst_result = findViewById(R.id.lst_result);
        txt_add = findViewById(R.id.txt_add);
        llNoData = findViewById(R.id.llNoData);

        // With from_notification true, every push extra read below must be present: createduserId
        // is compared and read_and_write is parsed as an int.
        isFromNotification = getIntent().getBooleanExtra("from_notification", false);
        if (isFromNotification) {
            pushcardId = getIntent().getStringExtra("pushcardId");
            pushTypeId = getIntent().getStringExtra("pushTypeId");
            is_typepush = getIntent().getStringExtra("is_type");
            createduserId = getIntent().getStringExtra("createduserId");
            read_and_write = getIntent().getStringExtra("read_and_write");

            // "0" stands for the user's own cards, as ownerUserId does in GetListData for a card
            // that is not shared.
            if (createduserId.equals(mSessionManager.getUserId())) {
                createduserId = "0";
            }
            if (read_and_write.equals("0")) {
                txt_add.setVisibility(View.GONE);
            }
            // From a notification, read_only is always 0 and the write flag is the parsed
            // read_and_write, so "0" both hides Add and reaches the adapter as no write access.
            listAdapter = newAdapter(0, Integer.parseInt(read_and_write));
        } else {
            // Add is hidden only for a shared card with read_only 1; the user's own cards always
            // keep it.
            if (mSessionManager.isSharedCard() && mSessionManager.getCardData().read_only == 1) {
                txt_add.setVisibility(View.GONE);
            }
            listAdapter = newAdapter(mSessionManager.getCardData().read_only, mSessionManager.getCardData().read_and_write);
        }
        lst_result.setAdapter(listAdapter);
    }

    private class GetListData extends AsyncTask<Void, Void, Void> {
        private boolean error;
        private String msg;
        private ArrayList<?> list;
        private Dialog mProgressDialog;

        public GetListData() {
            mProgressDialog = showDialog(Activity_Medication.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                userId = mSessionManager.getUserId();
                ParsedResponse parsedResponse;
                if (isFromNotification) {
                    // A push with is_type "0" asks for card "0"; any other type passes pushcardId
                    // through.
                    parsedResponse = getList(createduserId, is_typepush, is_typepush.equals("0") ? "0" : pushcardId);
                } else {
                    Your_Cards card = mSessionManager.getCardData();
                    // A shared card is fetched under its owner's userId; the user's own card sends
                    // "0".
                    String ownerUserId = mSessionManager.isSharedCard() ? String.valueOf(card.userId) : "0";
                    // Type 1 sends personId, type 2 petId and any other type "0"; e.g. a pet card
                    // with petId 7 becomes getList(owner, "2", "7").
                    String cardId = card.is_type == 1 ? String.valueOf(card.personId) : card.is_type == 2 ? String.valueOf(card.petId) : "0";
                    parsedResponse = getList(ownerUserId, String.valueOf(card.is_type), cardId);
                }
                error = parsedResponse.error;
                if (!error) {
                    // On success o holds the row list, on failure the server's message.
                    list = (ArrayList<?>) parsedResponse.o;
                } else {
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
            // An error empties the list so rows from the previous load do not stay on screen; the
            // toast then shows the message.
            setList(error ? new ArrayList<>() : list);
            listAdapter.notifyDataSetChanged();
            if (error) {
                Toast.makeText(Activity_Medication.this, msg, Toast.LENGTH_SHORT).show();
            }

            if (listAdapter.getCount() > 0) {
                llNoData.setVisibility(View.GONE);
                lst_result.setVisibility(View.VISIBLE);
            } else {
                llNoData.setVisibility(View.VISIBLE);
                lst_result.setVisibility(View.GONE);
            }
        }
    }
}
