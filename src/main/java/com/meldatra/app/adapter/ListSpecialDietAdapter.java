/*
 * Turns a list of SpecialDiet records into list rows, each showing time, food, portion and notes,
 * plus a thumbnail for every attached document. In getView, a row is inflated once and then
 * recycled through a ViewHolder. The edit control is hidden according to the access flags given to
 * the constructor. Tapping edit opens Add_Special_Diet_Activity for that record and, when the list
 * came from a notification, passes on the push values stored by setPushNotificationData. Tapping a
 * thumbnail opens a full-view dialog of that record's documents, starting at the tapped image.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldatra.app.Add_Special_Diet_Activity;
import com.meldatra.app.R;
import com.meldatra.app.model.SpecialDiet;
import com.meldatra.app.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ListSpecialDietAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<SpecialDiet> specialDiets;
	private boolean isfromSpecialDiet = true;
	private boolean isUser;
	/**
	 * Both are unboxed from Integer in the constructor, so passing null throws
	 * NullPointerException; getView compares them only against 0 and 1.
	 */
	int read_only,readwrite;
	boolean isFromNotification;

	/**
	 * These default to empty so that, if setPushNotificationData is never called, the isEmpty
	 * checks in the edit handler skip every push extra.
	 */
	String createduserId = "";
	String read_and_write = "";
	String is_typepush = "";
	String pushTypeId = "";
	String pushcardId = "";

	public ListSpecialDietAdapter(final Context mContext,
			ArrayList<SpecialDiet> specialDiets, boolean isUser,
			Integer read_only, Integer readwrite, boolean isFromNotification) {
		super();
		this.specialDiets = specialDiets;
		this.mContext = mContext;
		this.isUser = isUser;
		this.read_only = read_only;
		this.readwrite = readwrite;
		this.isFromNotification = isFromNotification;
	}

	/**
	 * The values are read only when edit is clicked, so this may be called at any point before
	 * that click; null is skipped like empty, because TextUtils.isEmpty treats null as empty.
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
		return specialDiets.size();
	}

	@Override
	public Object getItem(int i) {
		return specialDiets.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0; the click handlers find records by position instead.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its child views are looked up once, then kept as the row's
		// tag; recycled rows take the holder back from the tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_special_diet, null);
			holder = new ViewHolder();
			holder.txt_time = convertView.findViewById(R.id.txt_time);
			holder.txt_food = convertView.findViewById(R.id.txt_food);
			holder.txt_portion = convertView.findViewById(R.id.txt_portion);
			holder.txt_notes = convertView.findViewById(R.id.txt_notes);
			holder.llimggetphoto = convertView.findViewById(R.id.llimggetphoto);
			holder.txt_edit = convertView.findViewById(R.id.txt_edit);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (specialDiets != null && specialDiets.size() > 0) {
			// Edit is hidden only for notification or user views, and then only when both flags
			// are 0 or read_only is 1; for example, read_only 0 with readwrite 1 leaves its
			// visibility unchanged.
			if(isFromNotification ||isUser){
				if(read_only == 0 && readwrite == 0){
					holder.txt_edit.setVisibility(View.GONE);
				}else if(read_only == 1){
					holder.txt_edit.setVisibility(View.GONE);
				}
			}
			// Empty or null fields are set to "" rather than skipped, so a recycled row never
			// keeps text from the item it showed before.
			if (!TextUtils.isEmpty(specialDiets.get(position).time))
				holder.txt_time.setText(specialDiets.get(position).time);
			else
				holder.txt_time.setText("");
			if (!TextUtils.isEmpty(specialDiets.get(position).food))
				holder.txt_food.setText(specialDiets.get(position).food);
			else
				holder.txt_food.setText("");
			if (!TextUtils.isEmpty(specialDiets.get(position).portion))
				holder.txt_portion.setText(specialDiets.get(position).portion);
			else
				holder.txt_portion.setText("");
			if (!TextUtils.isEmpty(specialDiets.get(position).notes))
				holder.txt_notes.setText(specialDiets.get(position).notes);
			else
				holder.txt_notes.setText("");

			// The listener is replaced on every bind and captures the final position, so a click
			// always refers to the record this row now shows.
			holder.txt_edit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String recordId=String.valueOf(specialDiets.get(position).specialDietId);
					Intent intent = new Intent(mContext,Add_Special_Diet_Activity.class);
					Bundle bundle =new Bundle();
					bundle.putString("specialDietId", recordId);
					bundle.putSerializable("SpecialDiet", specialDiets.get(position));
					intent.putExtra("isfromSpecialDietEdit", true);
					intent.putExtra("from_notification", isFromNotification);

					// Push extras are added only for notification views and only when non-empty;
					// is_typepush goes under the key "is_type".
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
					// The bundle holding the id string and the serialized record is merged into
					// the extras already set on the intent.
					intent.putExtras(bundle);
					mContext.startActivity(intent);
			}
			});

			// Thumbnails left by the row's previous item are cleared first; otherwise a recycled
			// row would add images on top of the old ones.
			holder.llimggetphoto.removeAllViews();
			if (specialDiets.get(position).documents != null) {
				for (int p = 0; p < specialDiets.get(position).documents
						.size(); p++) {
					final View myView;
					LayoutInflater inflater = LayoutInflater.from(mContext);
					myView = inflater.inflate(R.layout.allimg, null, false);
					final ImageView img_all = myView
							.findViewById(R.id.img_all);

					holder.llimggetphoto.addView(myView);

					Picasso.with(mContext)
							.load(specialDiets.get(position).documents
									.get(p).documentURL).into(img_all);

					// tag holds "itemPosition,documentIndex"
					img_all.setTag(position + "," + p);
					img_all.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {

							String tag = (String) view
									.getTag();

							// For a tag of "3,1", the text before the comma gives parentpos 3 and
							// the text after it gives childpos 1.
							int parentpos = Integer.parseInt(tag.substring(0,
									tag.indexOf(",")));

							int childpos = Integer.parseInt(tag.substring(
									tag.indexOf(",") + 1,
									tag.length()));

							// The dialog receives the record's whole document list and opens at
							// the tapped index.
							Utils.showFullViewImageDialog(mContext,
									specialDiets.get(parentpos).documents, childpos);
						}
					});
				}
			}
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView txt_time, txt_food, txt_portion, txt_notes,txt_edit;
		LinearLayout llimggetphoto;
	}
}
