/*
 * Turns a list of VaccinationData records into list rows showing name, type and address, plus a
 * thumbnail for every attached document. In getView, rows are recycled through a ViewHolder, and
 * the edit control is hidden according to the access flags passed in. An edit tap does not start a
 * screen itself: it reports the row position to the OnButtonClicked callback given at
 * construction. Tapping a thumbnail opens a full-view dialog of that record's documents at the
 * tapped index.
 */
package com.meldatra.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldatra.app.R;
import com.meldatra.app.interfaces.OnButtonClicked;
import com.meldatra.app.model.VaccinationData;
import com.meldatra.app.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ListVaccinationAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<VaccinationData> vaccinationDatas;
	private OnButtonClicked onButtonClicked;
	private boolean isfromVaccination = true;
	private boolean isUser;
	/**
	 * Both are unboxed from Integer in the constructor, so null arguments throw
	 * NullPointerException; getView tests them only against 0 and 1.
	 */
	private int read_only,readwrite;
	boolean isFromNotification;

	/**
	 * These start empty and are replaced only through setPushNotificationData.
	 */
	String createduserId = "";
	String read_and_write = "";
	String is_typepush = "";
	String pushTypeId = "";
	String pushcardId = "";

	/**
	 * The callback must be non-null if edit can be shown, since the click handler calls it
	 * directly.
	 */
	public ListVaccinationAdapter(final OnButtonClicked mclick,
			final Context mContext, ArrayList<VaccinationData> vaccinationDatas,
			boolean isUser, Integer read_only, Integer readwrite, boolean isFromNotification) {
		super();
		this.vaccinationDatas = vaccinationDatas;
		this.mContext = mContext;
		this.onButtonClicked = mclick;
		this.isUser = isUser;
		this.read_only = read_only;
		this.readwrite = readwrite;
		this.isFromNotification = isFromNotification;
	}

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
		return vaccinationDatas.size();
	}

	@Override
	public Object getItem(int i) {
		return vaccinationDatas.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Each row reports id 0; the callback and the thumbnail tags identify records by position.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The layout reuses the view ids txt_time, txt_food and txt_portion for name, type and
		// address, so each holder field is bound by those ids.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_vaccination, null);
			holder = new ViewHolder();
			holder.txt_name = convertView.findViewById(R.id.txt_time);
			holder.txt_type = convertView.findViewById(R.id.txt_food);
			holder.txt_address = convertView.findViewById(R.id.txt_portion);
			holder.txt_notes = convertView.findViewById(R.id.txt_notes);
			holder.llimggetphoto = convertView.findViewById(R.id.llimggetphoto);
			holder.txt_edit = convertView.findViewById(R.id.txt_edit);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (vaccinationDatas != null && vaccinationDatas.size() > 0) {
			if(isFromNotification || isUser){
				// Edit is hidden for notification or user views when both flags are 0 or read_only
				// is 1; for example, read_only 0 with readwrite 1 leaves it as it was.
				if(read_only == 0 && readwrite == 0){
					holder.txt_edit.setVisibility(View.GONE);
				}else if(read_only == 1){
					holder.txt_edit.setVisibility(View.GONE);
				}
			}
			// Missing values are set to "" so a recycled row does not show the previous record's
			// text.
			if (!TextUtils.isEmpty(vaccinationDatas.get(position).name)) {
				holder.txt_name.setText(vaccinationDatas.get(position).name);
			} else {
				holder.txt_name.setText("");
			}
			if (!TextUtils.isEmpty(vaccinationDatas.get(position).type)) {
				holder.txt_type.setText(vaccinationDatas.get(position).type);
			} else {
				holder.txt_type.setText("");
			}
			if (!TextUtils.isEmpty(vaccinationDatas.get(position).address)) {
				holder.txt_address.setText(vaccinationDatas.get(position).address);
			} else {
				holder.txt_address.setText("");
			}

			holder.txt_edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only the row position and an empty string reach the caller, which must look
					// up the record in its own list.
					onButtonClicked.onButtonClicked(position, "");
			}
			});

			// Old thumbnails are removed before this record's documents are added, so a recycled
			// row shows only its own images.
			holder.llimggetphoto.removeAllViews();
			if (vaccinationDatas.get(position).documents != null) {
				for (int p = 0; p < vaccinationDatas.get(position).documents
						.size(); p++) {
					final View myView;
					LayoutInflater inflater = LayoutInflater.from(mContext);
					myView = inflater.inflate(R.layout.allimg, null, false);
					final ImageView img_all = myView
							.findViewById(R.id.img_all);

					holder.llimggetphoto.addView(myView);

					Picasso.with(mContext)
							.load(vaccinationDatas.get(position).documents
									.get(p).documentURL).into(img_all);

					// tag holds "itemPosition,documentIndex"
					img_all.setTag(position + "," + p);
					img_all.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {

							String tag = (String) view
									.getTag();

							// A tag of "2,0" yields parentpos 2 from the text before the comma and
							// childpos 0 from the text after it.
							int parentpos = Integer.parseInt(tag.substring(0,
									tag.indexOf(",")));

							int childpos = Integer.parseInt(tag.substring(
									tag.indexOf(",") + 1,
									tag.length()));

							// The full list of the record's documents is passed so the dialog can
							// start at childpos.
							Utils.showFullViewImageDialog(mContext,
									vaccinationDatas.get(parentpos).documents, childpos);
						}
					});
				}
			}
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView txt_name, txt_type, txt_address, txt_notes,txt_edit;
		LinearLayout llimggetphoto;
	}

}
