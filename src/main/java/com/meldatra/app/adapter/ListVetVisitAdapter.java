/*
 * Turns a list of VetVisitData records into list rows showing visit date, physician, reason and
 * visit type. Each row is inflated once and recycled through a ViewHolder. The edit control is
 * hidden according to the access flags from the constructor. Tapping edit opens
 * Add_Vet_Visit_Activity for that visit, passing the visit id and the serialized record. When the
 * list was opened from a notification, it also passes the push values stored by
 * setPushNotificationData.
 */
package com.meldatra.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldatra.app.Add_Vet_Visit_Activity;
import com.meldatra.app.R;
import com.meldatra.app.model.VetVisitData;

import java.util.ArrayList;

public class ListVetVisitAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<VetVisitData> vetVisitDatas;
	private boolean isfromVetVisit = true;
	private boolean isUser;
	/**
	 * Unboxed from the constructor's Integer arguments, so null throws NullPointerException;
	 * compared only against 0 and 1.
	 */
	private int read_only,readwrite;
	boolean isFromNotification;

	/**
	 * Empty defaults mean no push extra is sent unless setPushNotificationData supplies a
	 * non-empty value.
	 */
	String createduserId = "";
	String read_and_write = "";
	String is_typepush = "";
	String pushTypeId = "";
	String pushcardId = "";

	public ListVetVisitAdapter(final Context mContext,
			ArrayList<VetVisitData> vetVisitDatas, boolean isUser, Integer read_only, Integer readwrite, boolean isFromNotification) {
		super();
		this.vetVisitDatas = vetVisitDatas;
		this.mContext = mContext;
		this.isUser = isUser;
		this.read_only = read_only;
		this.readwrite = readwrite;
		this.isFromNotification = isFromNotification;
	}
	
	/**
	 * The stored values are read when edit is clicked, so calling this any time before the click
	 * is enough; null counts as empty and is skipped.
	 */
	public void setPushNotificationData(String createduserId,
			String read_and_write, String is_typepush, String pushTypeId,
			String pushcardId) {
		this.createduserId = createduserId;
		this.read_and_write = read_and_write;
		this.is_typepush = is_typepush;
		this.pushTypeId = pushTypeId;
		this.pushcardId = pushcardId;
	}

	@Override
	public int getCount() { 
		return vetVisitDatas.size();
	}

	@Override
	public Object getItem(int i) {
		return vetVisitDatas.get(i);
	}

	@Override
	public long getItemId(int i) {
		// All rows report id 0; the edit handler finds the visit by position.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once per inflated row and kept in the tag for reuse.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_vetvisitdata, null);
			holder = new ViewHolder();

			holder.txtDate = convertView.findViewById(R.id.txtDate);
			holder.txtPhysician = convertView.findViewById(R.id.txtPhysician);
			holder.txtReason = convertView.findViewById(R.id.txtReason);
			holder.txtVisitType = convertView.findViewById(R.id.txtVisitType);
			holder.llimggetphoto = convertView.findViewById(R.id.llimggetphoto);
			holder.txt_edit = convertView.findViewById(R.id.txt_edit);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (vetVisitDatas != null && vetVisitDatas.size() > 0) {
			// Edit is hidden for user or notification views when both flags are 0 or read_only is
			// 1; read_only 0 with readwrite 1 leaves it unchanged.
			if(isUser || isFromNotification){
				if(read_only == 0 && readwrite == 0){
					holder.txt_edit.setVisibility(View.GONE);
				}else if(read_only == 1){
					holder.txt_edit.setVisibility(View.GONE);
				}
			}
			if (!TextUtils.isEmpty(vetVisitDatas.get(position).visit_date)) {
				String dates = "";
				// Hyphens become slashes, so a value shaped like dd-MM-yyyy shows as dd/MM/yyyy; a
				// value without "-" is shown unchanged.
				if (vetVisitDatas.get(position).visit_date.contains("-")) {
					dates = vetVisitDatas.get(position).visit_date
							.replaceAll("-", "/");
				} else {
					dates = vetVisitDatas.get(position).visit_date;
				}
				holder.txtDate.setText(dates);
			} else {
				holder.txtDate.setText("");
			}
			// Empty or null fields are set to "" so a recycled row does not show the previous
			// visit's text.
			if (!TextUtils.isEmpty(vetVisitDatas.get(position).visit_physician)) {
				holder.txtPhysician.setText(vetVisitDatas.get(position).visit_physician);
			} else {
				holder.txtPhysician.setText("");
			}
			if (!TextUtils.isEmpty(vetVisitDatas.get(position).visit_type)) {
				holder.txtVisitType.setText(vetVisitDatas.get(position).visit_type);
			} else {
				holder.txtVisitType.setText("");
			}
			if (!TextUtils.isEmpty(vetVisitDatas.get(position).visit_reason)) {
				holder.txtReason.setText(vetVisitDatas.get(position).visit_reason);
			} else {
				holder.txtReason.setText("");
			}

			// The listener is rebound on every call and captures the final position, so a click
			// opens the visit now shown in this row.
			holder.txt_edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String recordId=String.valueOf(vetVisitDatas.get(position).vet_visit_id);
					Intent intent = new Intent(mContext,Add_Vet_Visit_Activity.class);
					Bundle bundle =new Bundle();
					bundle.putString("vetVisitId", recordId);
					bundle.putSerializable("VetVisitData", vetVisitDatas.get(position));
					// The extras key is "ifFromVetVisitEdit" exactly, and the activity must read
					// that key.
					intent.putExtra("ifFromVetVisitEdit", true);
					intent.putExtra("from_notification", isFromNotification);

					// Push extras go out only for notification views and only when non-empty;
					// is_typepush is sent under the key "is_type".
					if(isFromNotification){
						if(!TextUtils.isEmpty(pushcardId)){
							intent.putExtra("pushcardId", pushcardId);
						}
						if(!TextUtils.isEmpty(pushTypeId)){
							intent.putExtra("pushTypeId", pushTypeId);
						}
						if(!TextUtils.isEmpty(is_typepush)){
							intent.putExtra("is_type", is_typepush);
						}
						if(!TextUtils.isEmpty(createduserId)){
							intent.putExtra("createduserId", createduserId);
						}
						if(!TextUtils.isEmpty(read_and_write)){
							intent.putExtra("read_and_write", read_and_write);
						}
					}
					// The bundle with the id string and the serialized visit is merged into the
					// intent's existing extras before the activity starts.
					intent.putExtras(bundle);
					mContext.startActivity(intent);
			}
			});
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView txtDate, txtPhysician, txtReason, txtVisitType,txt_edit;
		LinearLayout llimggetphoto;
	}
}
