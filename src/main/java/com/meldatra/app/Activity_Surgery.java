/*
 * Lists the surgery records for the current card and fetches them again on every resume. initUi
 * takes permissions either from push-notification extras or from the session's card data, hides
 * the add button for read-only access and binds List_SurgeryAdapter to surgeryDatas. GetSurgeries
 * builds its request from an is_type value of 0, 1 or 2, which picks the id sent as the card id.
 * It then refills surgeryDatas in place and switches between the list and the no-data layout.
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

import com.meldatra.app.adapter.List_SurgeryAdapter;
import com.meldatra.app.model.GetProfile;
import com.meldatra.app.model.SurgeryData;
import com.meldatra.app.utils.General;
import com.meldatra.app.utils.ParsedResponse;
import com.meldatra.app.utils.Soap;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class Activity_Surgery extends BaseActivity
{

	List_SurgeryAdapter list_surgeryAdapter;
	ListView lst_surgery;
	TextView txt_add;
	/**
	 * Handed to the adapter and never reassigned; the task replaces its contents with clear and
	 * addAll.
	 */
	ArrayList<SurgeryData> surgeryDatas = new ArrayList<>();
	private String userId;
	LinearLayout llNoData;
	boolean isFromNotification;
	String read_and_write = "";
	String createduserId = "";
	String pushTypeId = "";
	String pushUserId = "";
	String pushcardId = "";

	String is_typepush = "";

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity__surgery);
		initUi();
		btnlstner();
	}

	@Override protected void onResume()
	{
		super.onResume();

		// Fetching in onResume refreshes the list after Add_Surgery or any other screen returns
		// here.
		getSurgeryData();
	}

	private void btnlstner()
	{
		txt_add.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				Intent intent = new Intent(Activity_Surgery.this, Add_Surgery.class);
				startActivity(intent);

			}
		});
	}

	private void initUi()
	{
		// Unlike the other record screens there is no session fallback, so userId stays null when
		// the intent has no extras.
		if (getIntent() != null && getIntent().getExtras() != null) {
			userId = getIntent().getStringExtra(General.userId);
		}

		findViewById(R.id.txt_back).setOnClickListener(this);

		lst_surgery = findViewById(R.id.lst_surgery);
		txt_add = findViewById(R.id.txt_add);
		llNoData = findViewById(R.id.llNoData);
		isFromNotification = getIntent().getBooleanExtra("from_notification", false);
		if (isFromNotification) {
			pushcardId = getIntent().getStringExtra("pushcardId");
			pushTypeId = getIntent().getStringExtra("pushTypeId");
			is_typepush = getIntent().getStringExtra("is_type");
			createduserId = getIntent().getStringExtra("createduserId");
			read_and_write = getIntent().getStringExtra("read_and_write");
			if (read_and_write.equals("0")) {
				txt_add.setVisibility(View.GONE);

			}
			// Replacing the creator id with "0" when it is the current user makes the request look
			// like the user's own card, matching the "0" owner id sent below.
			if (createduserId.equals(mSessionManager.getUserId())) {
				createduserId = "0";

			}
			// Notification launches pass read-only as 0 and parse write permission from the extra,
			// e.g. "0" gives 0, which also hid the add button above.
			list_surgeryAdapter = new List_SurgeryAdapter(this, surgeryDatas, mSessionManager.isSharedCard(), 0, Integer.parseInt(read_and_write), isFromNotification);
			lst_surgery.setAdapter(list_surgeryAdapter);
			list_surgeryAdapter.setPushNotificationData(createduserId, read_and_write, is_typepush, pushTypeId, pushcardId);
		} else {
			list_surgeryAdapter = new List_SurgeryAdapter(this, surgeryDatas, mSessionManager.isSharedCard(), mSessionManager.getCardData().read_only, mSessionManager.getCardData().read_and_write, isFromNotification);
			lst_surgery.setAdapter(list_surgeryAdapter);
			// Only a shared card with read_only equal to 1 loses the add button.
			if (mSessionManager.isSharedCard()) {
				if (mSessionManager.getCardData().read_only == 1) {
					txt_add.setVisibility(View.GONE);
				}
			}
		}

	}

	public void getSurgeryData()
	{

		// The serial executor runs one load at a time, so quick repeated resumes queue up.
		new GetSurgeries().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

	}


	private class GetSurgeries extends AsyncTask<Void, Void, Void>
	{
		private boolean error;
		private String msg;
		private GetProfile getProfile;
		String email, deviceType, uniqueId;
		private Dialog mProgressDialog;
		private ArrayList<SurgeryData> loaded;

		public GetSurgeries()
		{
			// Runs on the calling thread before the load, and the dialog is only created here;
			// onPreExecute shows it.
			list_surgeryAdapter.notifyDataSetChanged();
			mProgressDialog = showDialog(Activity_Surgery.this);
		}

		@Override protected void onPreExecute()
		{
			super.onPreExecute();
			mProgressDialog.show();

		}

		@Override protected Void doInBackground(Void... unused)
		{
			ParsedResponse parsedResponse = null;

			try {

				if (isFromNotification) {
					// is_typepush picks the card id: "0" sends "0", while "1" and "2" send
					// pushcardId, e.g. type "2" with pushcardId "15" gives (createduserId, current
					// user, "2", "15").
					if (is_typepush.equals("0")) {

						parsedResponse = Soap.apiSurgeryData(createduserId, mSessionManager.getUserId(), "0", "0", Activity_Surgery.this);
					} else if (is_typepush.equals("1")) {
						parsedResponse = Soap.apiSurgeryData(createduserId, mSessionManager.getUserId(), "1", pushcardId, Activity_Surgery.this);
					} else if (is_typepush.equals("2")) {
						parsedResponse = Soap.apiSurgeryData(createduserId, mSessionManager.getUserId(), "2", pushcardId, Activity_Surgery.this);
					}
				} else {

					// is_type comes from the session's card: 0 sends card id "0", 1 sends personId
					// and 2 sends petId. A shared card sends the card owner's userId, and the
					// user's own card sends "0".
					int is_type = mSessionManager.getCardData().is_type;

					if (mSessionManager.isSharedCard()) {
						if (is_type == 0) {
							parsedResponse = Soap.apiSurgeryData(mSessionManager.getCardData().userId + "", mSessionManager.getUserId(), is_type + "", "0", Activity_Surgery.this);
						} else if (is_type == 1) {
							parsedResponse = Soap.apiSurgeryData(mSessionManager.getCardData().userId + "", mSessionManager.getUserId(), is_type + "", mSessionManager.getCardData().personId + "", Activity_Surgery.this);
						} else if (is_type == 2) {
							parsedResponse = Soap.apiSurgeryData(mSessionManager.getCardData().userId + "", mSessionManager.getUserId(), is_type + "", mSessionManager.getCardData().petId + "", Activity_Surgery.this);
						}
					} else {
						if (is_type == 0) {
							parsedResponse = Soap.apiSurgeryData("0", mSessionManager.getUserId(), is_type + "", "0", Activity_Surgery.this);
						} else if (is_type == 1) {
							parsedResponse = Soap.apiSurgeryData("0", mSessionManager.getUserId(), is_type + "", mSessionManager.getCardData().personId + "", Activity_Surgery.this);
						} else if (is_type == 2) {
							parsedResponse = Soap.apiSurgeryData("0", mSessionManager.getUserId(), is_type + "", mSessionManager.getCardData().petId + "", Activity_Surgery.this);
						}
					}
				}


				error = parsedResponse.error;
				// A successful response carries the record list; an error response carries a
				// message and loaded becomes empty.
				if (!error) {
					loaded = (ArrayList<SurgeryData>) parsedResponse.o;

				} else {
					msg = (String) parsedResponse.o;
					loaded = new ArrayList<>();
				}

			} catch (IOException | JSONException e) {
				error = true;
				msg = e.getMessage();

			}
			return null;
		}

		@Override protected void onPostExecute(Void unused)
		{
			super.onPostExecute(unused);
			mProgressDialog.dismiss();
			// loaded stays null only when an exception was caught, and then the old rows are kept.
			if (loaded != null) {
				surgeryDatas.clear();
				surgeryDatas.addAll(loaded);
			}
			// The adapter is notified whether or not the load failed, so a server error shows an
			// empty list.
			list_surgeryAdapter.notifyDataSetChanged();
			if (error) {
				Toast.makeText(Activity_Surgery.this, msg, Toast.LENGTH_SHORT).show();
			}

			// Decided after the merge: an empty result shows llNoData and hides the list.
			if (surgeryDatas.size() > 0) {
				llNoData.setVisibility(View.GONE);
				lst_surgery.setVisibility(View.VISIBLE);
			} else {
				llNoData.setVisibility(View.VISIBLE);
				lst_surgery.setVisibility(View.GONE);
			}

		}
	}

}
