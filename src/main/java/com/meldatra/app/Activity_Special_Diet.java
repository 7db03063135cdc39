/*
 * Shows the special-diet entries for the current card and fetches them again from the server each
 * time the screen resumes. initUi reads the launching intent and takes permissions either from
 * push-notification extras or from the session's card data. It then binds ListSpecialDietAdapter
 * to specialDiets, and GetSpecialDiets later refills that same list in place. The add button opens
 * Add_Special_Diet_Activity and is hidden when those permission values mark the card as read-only.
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

import com.meldatra.app.adapter.ListSpecialDietAdapter;
import com.meldatra.app.model.GetProfile;
import com.meldatra.app.model.SpecialDiet;
import com.meldatra.app.utils.General;
import com.meldatra.app.utils.ParsedResponse;
import com.meldatra.app.utils.Soap;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class Activity_Special_Diet extends BaseActivity
{

	private ListView lst_special_diets;
	private TextView txt_add;
	private String userId;
	private ImageView ivNoMedication;
	/**
	 * Handed to the adapter in initUi and never reassigned, so the task refills it with clear and
	 * addAll before notifying the adapter.
	 */
	private ArrayList<SpecialDiet> specialDiets = new ArrayList<>();

	private LinearLayout llNoData;
	/**
	 * Read from the "from_notification" extra; when true, the push fields below come from the
	 * intent and decide both the adapter's permissions and the request ids.
	 */
	boolean isFromNotification;
	String read_and_write = "";
	String createduserId = "";
	String pushTypeId = "";
	String pushUserId = "";
	String pushcardId = "";
	String is_typepush = "";
	private ListSpecialDietAdapter listSpecialDietAdapter;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_diet);
		initUi();
		btnlstner();
	}

	@Override protected void onResume()
	{
		super.onResume();
		// Loading here instead of in onCreate means the list is fetched again after returning from
		// the add screen.
		loadSpecialDiets();
	}

	private void btnlstner()
	{
		txt_add.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				Intent intent = new Intent(Activity_Special_Diet.this, Add_Special_Diet_Activity.class);
				startActivity(intent);

			}
		});
	}

	private void initUi()
	{
		if (getIntent() != null && getIntent().getExtras() != null) {
			userId = getIntent().getStringExtra(General.userId);
		} else {
			userId = mSessionManager.getUserId();
		}

		llNoData = findViewById(R.id.llNoData);
		findViewById(R.id.txt_back).setOnClickListener(this);

		lst_special_diets = findViewById(R.id.lst_special_diet);
		txt_add = findViewById(R.id.txt_add);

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
			// A push created by the current user is treated as the user's own card: the creator id
			// becomes "0", the same owner id sent for non-shared cards.
			if (createduserId.equals(mSessionManager.getUserId())) {
				createduserId = "0";
			}
			// In the notification path read-only is passed as 0 and write permission is parsed
			// from the extra, e.g. "1" gives 1.
			listSpecialDietAdapter = new ListSpecialDietAdapter(this, specialDiets, mSessionManager.isSharedCard(), 0, Integer.parseInt(read_and_write), isFromNotification);
			lst_special_diets.setAdapter(listSpecialDietAdapter);
			listSpecialDietAdapter.setPushNotificationData(createduserId, read_and_write, is_typepush, pushTypeId, pushcardId);
		} else {
			listSpecialDietAdapter = new ListSpecialDietAdapter(this, specialDiets, mSessionManager.isSharedCard(), mSessionManager.getCardData().read_only, mSessionManager.getCardData().read_and_write, isFromNotification);
			lst_special_diets.setAdapter(listSpecialDietAdapter);
			// Only shared cards can be read-only here; an own card always keeps the add button.
			if (mSessionManager.isSharedCard()) {
				if (mSessionManager.getCardData().read_only == 1) {
					txt_add.setVisibility(View.GONE);
				}
			}
		}

	}

	public void loadSpecialDiets()
	{
		// SERIAL_EXECUTOR runs these tasks one after another, so repeated resumes queue loads
		// instead of running them at once.
		new GetSpecialDiets().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

	}


	private class GetSpecialDiets extends AsyncTask<Void, Void, Void>
	{

		private boolean error;
		private String msg;
		private GetProfile getProfile;
		String email, deviceType, uniqueId;
		private Dialog mProgressDialog = showDialog(Activity_Special_Diet.this);
		private ArrayList<SpecialDiet> loaded;

		public GetSpecialDiets()
		{
			// The dialog is shown from the constructor on the calling thread, and not while the
			// activity is finishing.
			if (!isFinishing())
				mProgressDialog.show();
		}

		@Override protected void onPreExecute()
		{
			super.onPreExecute();

		}

		@Override protected Void doInBackground(Void... unused)
		{
			ParsedResponse parsedResponse = null;

			try {

				// The request takes an owner id, the viewer's id and a card id: push data when
				// opened from a notification, the card owner and petId for a shared card, or "0"
				// as owner for the user's own card.
				if (isFromNotification) {
					parsedResponse = Soap.apiSpecialDiet(Activity_Special_Diet.this, createduserId, mSessionManager.getUserId(), pushcardId);
				} else {

					if (mSessionManager.isSharedCard()) {
						parsedResponse = Soap.apiSpecialDiet(Activity_Special_Diet.this, mSessionManager.getCardData().userId + "", mSessionManager.getUserId(), mSessionManager.getCardData().petId + "");
					} else {

						parsedResponse = Soap.apiSpecialDiet(Activity_Special_Diet.this, "0", mSessionManager.getUserId(), mSessionManager.getCardData().petId + "");
					}
				}

				error = parsedResponse.error;
				// On a server error the payload is the message string and loaded becomes empty, so
				// the list is cleared; an exception leaves loaded null.
				if (!error) {
					loaded = (ArrayList<SpecialDiet>) parsedResponse.o;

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
			// loaded is null only after an IOException or JSONException, and then the previous
			// rows are kept.
			if (loaded != null) {
				specialDiets.clear();
				specialDiets.addAll(loaded);
			}

			// The empty-state layout and the list are toggled by the merged list's size, whatever
			// the outcome.
			if (specialDiets.size() > 0) {
				llNoData.setVisibility(View.GONE);
				lst_special_diets.setVisibility(View.VISIBLE);
			} else {
				llNoData.setVisibility(View.VISIBLE);
				lst_special_diets.setVisibility(View.GONE);
			}
			if (!error) {
				listSpecialDietAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(Activity_Special_Diet.this, msg, Toast.LENGTH_SHORT).show();
			}

		}
	}

}
