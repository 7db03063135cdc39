/*
 * Lists the vaccinations for the current card and reloads them on every resume, reusing the
 * special-diet layout with its header retitled. The activity is also the OnButtonClicked callback
 * given to ListVaccinationAdapter: a row action opens Add_Vaccinations_Activity in edit mode with
 * the chosen record. For notification launches that action also forwards the push extras. The push
 * fields set in initUi are read both by GetVaccinations to build the request and by
 * onButtonClicked to build the edit intent.
 */
package com.meldatra.app;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldatra.app.adapter.ListVaccinationAdapter;
import com.meldatra.app.interfaces.OnButtonClicked;
import com.meldatra.app.model.GetProfile;
import com.meldatra.app.model.VaccinationData;
import com.meldatra.app.utils.General;
import com.meldatra.app.utils.ParsedResponse;
import com.meldatra.app.utils.Soap;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class Activity_Vaccinations extends BaseActivity implements OnButtonClicked
{

	private TextView tvHeader;
	private ListView lst_vaccinations;
	private ListVaccinationAdapter listVaccinationAdapter;
	private TextView txt_add;
	private String userId;
	private ImageView ivNoMedication;
	/**
	 * Shared with the adapter and indexed by position in onButtonClicked, so it is refilled in
	 * place rather than replaced.
	 */
	private ArrayList<VaccinationData> vaccinations = new ArrayList<>();

	private LinearLayout llNoData;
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
		// The special-diet layout is reused; the views are looked up by its ids, and the header
		// text is replaced below.
		setContentView(R.layout.activity_special_diet);
		initUi();
		btnlstner();
	}

	@Override protected void onResume()
	{
		super.onResume();
		loadVaccinations();
	}

	private void btnlstner()
	{
		txt_add.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				Intent intent = new Intent(Activity_Vaccinations.this, Add_Vaccinations_Activity.class);
				startActivity(intent);

			}
		});
	}

	private void initUi()
	{
		// This userId, from the extra or else the session, is sent as the viewer id in every
		// request below.
		if (getIntent() != null && getIntent().getExtras() != null) {
			userId = getIntent().getStringExtra(General.userId);
		} else {
			userId = mSessionManager.getUserId();
		}

		llNoData = findViewById(R.id.llNoData);

		findViewById(R.id.txt_back).setOnClickListener(this);

		lst_vaccinations = findViewById(R.id.lst_special_diet);
		txt_add = findViewById(R.id.txt_add);
		tvHeader = findViewById(R.id.tvHeader);

		tvHeader.setText(getString(R.string.vaccinations));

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
			// When the push creator is the current user, "0" is sent as owner id instead.
			if (createduserId.equals(mSessionManager.getUserId())) {
				createduserId = "0";

			}
			// this is passed twice: once as the context and once as the OnButtonClicked listener
			// that receives row actions.
			listVaccinationAdapter = new ListVaccinationAdapter(this, this, vaccinations, mSessionManager.isSharedCard(), 0, Integer.parseInt(read_and_write),
					isFromNotification);
			lst_vaccinations.setAdapter(listVaccinationAdapter);
			listVaccinationAdapter.setPushNotificationData(createduserId, read_and_write, is_typepush, pushTypeId, pushcardId);

		} else {
			// Only a shared card whose read_only is 1 loses the add button; own cards always keep
			// it.
			if (mSessionManager.isSharedCard()) {
				if (mSessionManager.getCardData().read_only == 1) {
					txt_add.setVisibility(View.GONE);
				}
			}
			listVaccinationAdapter = new ListVaccinationAdapter(this, this, vaccinations, mSessionManager.isSharedCard(), mSessionManager.getCardData().read_only, mSessionManager.getCardData().read_and_write,
					isFromNotification);
			lst_vaccinations.setAdapter(listVaccinationAdapter);

		}

	}
	public void loadVaccinations()
	{
		// Loads run one at a time on the serial executor, so repeated resumes queue rather than
		// overlap.
		new GetVaccinations().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

	}

	/**
	 * position indexes vaccinations directly, so it must match the rows the adapter currently
	 * shows.
	 */
	@Override public void onButtonClicked(int position, String diseaseStatus)
	{

		String vaccinationID = vaccinations.get(position).vaccination_id + "";
		Intent intent = new Intent(this, Add_Vaccinations_Activity.class);
		Bundle bundle = new Bundle();
		bundle.putString("vaccinationId", vaccinationID);
		// The full record is passed as Serializable along with its id converted to text.
		bundle.putSerializable("VaccinationData", vaccinations.get(position));
		// The edit screen receives the key spelled "ifFromVactinationEdit", and the receiving side
		// has to read that same spelling.
		intent.putExtra("ifFromVactinationEdit", true);
		intent.putExtra("from_notification", isFromNotification);
		// Only non-empty push values are forwarded, so absent ones stay absent instead of arriving
		// as empty strings.
		if (isFromNotification) {

			if (!TextUtils.isEmpty(pushcardId)) {
				intent.putExtra("pushcardId", pushcardId);
			}
			if (!TextUtils.isEmpty(pushTypeId)) {
				intent.putExtra("pushTypeId", pushTypeId);
			}
			if (!TextUtils.isEmpty(is_typepush)) {
				intent.putExtra("is_type", is_typepush);
			}
			if (!TextUtils.isEmpty(createduserId)) {
				intent.putExtra("createduserId", createduserId);
			}
			if (!TextUtils.isEmpty(read_and_write)) {
				intent.putExtra("read_and_write", read_and_write);
			}
		}
		// The bundle is merged into the intent's extras after the flags are put on the intent.
		intent.putExtras(bundle);
		startActivity(intent);
	}


	private class GetVaccinations extends AsyncTask<Void, Void, Void>
	{

		private boolean error;
		private String msg;
		private GetProfile getProfile;
		String email, deviceType, uniqueId;

		private Dialog mProgressDialog = showDialog(Activity_Vaccinations.this);
		private ArrayList<VaccinationData> loaded;

		public GetVaccinations()
		{
			// Shown from the constructor on the calling thread, and skipped when the activity is
			// finishing.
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

				// A notification launch sends createduserId and pushcardId. Otherwise both
				// branches send the session card's userId and petId, with userId as viewer.
				if (isFromNotification) {
					parsedResponse = Soap.apiGetVaccinationAll(Activity_Vaccinations.this, createduserId, userId, pushcardId);
				} else {

					if (mSessionManager.isSharedCard()) {
						parsedResponse = Soap.apiGetVaccinationAll(Activity_Vaccinations.this, mSessionManager.getCardData().userId + "", userId, mSessionManager.getCardData().petId + "");
					} else {

						parsedResponse = Soap.apiGetVaccinationAll(Activity_Vaccinations.this, mSessionManager.getCardData().userId + "", userId, mSessionManager.getCardData().petId + "");
					}
				}

				error = parsedResponse.error;
				if (!error) {
					loaded = (ArrayList<VaccinationData>) parsedResponse.o;
				} else {
					msg = (String) parsedResponse.o;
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
			// loaded is null after any failure, so vaccinations changes only on success.
			if (loaded != null) {
				vaccinations.clear();
				vaccinations.addAll(loaded);
			}
			if (!error) {
				listVaccinationAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(Activity_Vaccinations.this, msg, Toast.LENGTH_SHORT).show();
			}
			// Visibility depends on the list as it stands after the merge, so a failed first load
			// shows the no-data layout.
			if (vaccinations.size() > 0) {
				llNoData.setVisibility(View.GONE);
				lst_vaccinations.setVisibility(View.VISIBLE);
			} else {
				llNoData.setVisibility(View.VISIBLE);
				lst_vaccinations.setVisibility(View.GONE);
			}

		}
	}
}
