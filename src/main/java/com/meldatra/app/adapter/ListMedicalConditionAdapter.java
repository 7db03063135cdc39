/*
 * Shows medical conditions as list rows, each with the condition name, its medication names joined
 * by commas, and a strip of document thumbnails. Views are cached in a holder on first inflation
 * and refilled on every bind. The edit control opens Add_MedicalCondition with the tapped record
 * serialized; when the list was opened from a notification, it also forwards the push values
 * stored by setPushNotificationData, which are read at tap time. Tapping a thumbnail hands the
 * row's document list and the image index to Utils.showFullViewImageDialog.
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

import com.meldatra.app.Add_MedicalCondition;
import com.meldatra.app.R;
import com.meldatra.app.model.MedicalConditionData;
import com.meldatra.app.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ListMedicalConditionAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Never changed, so every edit tap sends true as the isFromMedicalCondition extra.
     */
    boolean isFromMedicalCondition = true;
    boolean isSharedUser;
    /**
     * These start as empty strings, so the edit handler's isEmpty checks skip them until
     * setPushNotificationData fills them in.
     */
    String createduserId = "", read_and_write = "", is_typepush = "", pushTypeId = "", pushcardId = "";
    /**
     * Permission flags, compared only against 0 and 1 in getView to decide whether the edit
     * control is hidden.
     */
    private int readwrite, read_only;
    boolean isFromNotification;
    private ArrayList<MedicalConditionData> medicalConditionDatas;

    public ListMedicalConditionAdapter(Context mContext, ArrayList<MedicalConditionData> medicalConditionDatas, boolean isSharedUser, int read_only, int readwrite, boolean isFromNotification) {
        this.medicalConditionDatas = medicalConditionDatas;
        this.mContext = mContext;
        this.readwrite = readwrite;
        this.read_only = read_only;
        this.isSharedUser = isSharedUser;
        this.isFromNotification = isFromNotification;
    }

    /**
     * Only stores the values; the edit listener reads them when tapped, so a call made after rows
     * are shown still affects the next tap without rebinding.
     */
    public void setPushNotificationData(String createduserId, String read_and_write, String is_typepush, String pushTypeId, String pushcardId) {
        this.createduserId = createduserId;
        this.read_and_write = read_and_write;
        this.is_typepush = is_typepush;
        this.pushTypeId = pushTypeId;
        this.pushcardId = pushcardId;

    }

    @Override
    public int getCount() {
        return medicalConditionDatas.size();
    }

    @Override
    public Object getItem(int i) {
        return medicalConditionDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0; rows are told apart only by position.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = ((LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.list_medicalcondition, null);
            viewHolder = new ViewHolder();
            viewHolder.txt_name = convertView.findViewById(R.id.txt_name);
            viewHolder.txt_medication = convertView.findViewById(R.id.txt_medication);
            viewHolder.txt_edit = convertView.findViewById(R.id.txt_edit);
            viewHolder.imggetphoto = convertView.findViewById(R.id.imggetphoto);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (medicalConditionDatas != null && medicalConditionDatas.size() > 0) {
            // Hiding applies only to notification or shared-user viewers: read_only 0 with
            // readwrite 0 hides it, read_only 1 hides it whatever readwrite is, and read_only 0
            // with readwrite 1 leaves the visibility as it was.
            if (isFromNotification || isSharedUser) {
                if (read_only == 0 && readwrite == 0) {
                    viewHolder.txt_edit.setVisibility(View.GONE);
                } else if (read_only == 1) {
                    viewHolder.txt_edit.setVisibility(View.GONE);
                }

            }
            if (!TextUtils.isEmpty(medicalConditionDatas.get(position).name)) {
                viewHolder.txt_name.setText(medicalConditionDatas.get(position).name);
            } else {
                viewHolder.txt_name.setText("");
            }
            // Names are joined with a trailing comma that is cut off afterwards, so [Aspirin,
            // Insulin] gives "Aspirin,Insulin"; the isEmpty check stops substring(0, -1) from
            // throwing when the list is empty.
            if (medicalConditionDatas.get(position).medications != null) {
                String medications = "";
                for (int i = 0; i < medicalConditionDatas.get(position).medications.size(); i++) {
                    medications = medications + medicalConditionDatas.get(position).medications.get(i).name + ",";
                }
                String medicationList = medications.isEmpty() ? "" : medications.substring(0, medications.length() - 1);
                viewHolder.txt_medication.setText(medicationList);
            } else {
                viewHolder.txt_medication.setText("");
            }
            viewHolder.txt_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The record is looked up in the shared list at tap time, using the position
                    // captured when the row was bound.
                    String medicationConditionId = medicalConditionDatas.get(position).medicationConditionId;
                    Intent intent = new Intent(mContext, Add_MedicalCondition.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("medicationConditionId", medicationConditionId);
                    // putSerializable requires MedicalConditionData to implement Serializable.
                    bundle.putSerializable("MedicalConditionData", medicalConditionDatas.get(position));
                    intent.putExtra("isFromMedicalCondition", isFromMedicalCondition);
                    intent.putExtra("from_notification", isFromNotification);
                    if (isFromNotification) {
                        if (!TextUtils.isEmpty(pushcardId)) {
                            intent.putExtra("pushcardId", pushcardId);
                        }
                        if (!TextUtils.isEmpty(pushTypeId)) {
                            intent.putExtra("pushTypeId", pushTypeId);
                        }
                        if (!TextUtils.isEmpty(is_typepush)) {
                            // The is_typepush value travels under the key "is_type", not under its
                            // field name.
                            intent.putExtra("is_type", is_typepush);
                        }
                        if (!TextUtils.isEmpty(createduserId)) {
                            intent.putExtra("createduserId", createduserId);
                        }
                        if (!TextUtils.isEmpty(read_and_write)) {
                            intent.putExtra("read_and_write", read_and_write);
                        }
                    }
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });

            // A recycled row still holds the previous item's thumbnails, so they are removed
            // before this item's are added; otherwise they would pile up on every bind.
            viewHolder.imggetphoto.removeAllViews();
            if (medicalConditionDatas.get(position).documents != null) {
                for (int i = 0; i < medicalConditionDatas.get(position).documents.size(); i++) {
                    View itemView = LayoutInflater.from(mContext).inflate(R.layout.allimg, null, false);
                    final ImageView imageView = itemView.findViewById(R.id.img_all);
                    viewHolder.imggetphoto.addView(itemView);


                    // Picasso loads the image asynchronously, so the thumbnail view is added at
                    // once and filled in later.
                    Picasso.with(mContext).load(medicalConditionDatas.get(position).documents.get(i).documentURL).into(imageView);

                    // Tag holds "row,image" so the click handler can find the document list and index
                    imageView.setTag(position + "," + i);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String tag = (String) view.getTag();
                            // For the tag "3,1", parentpos is 3 and childpos is 1, so the viewer
                            // gets row 3's documents and starts at the second image.
                            int parentpos = Integer.parseInt(tag.substring(0, tag.indexOf(",")));
                            int childpos = Integer.parseInt(tag.substring(tag.indexOf(",") + 1, tag.length()));
                            Utils.showFullViewImageDialog(mContext, medicalConditionDatas.get(parentpos).documents, childpos);
                        }
                    });

                }
            }
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView txt_name, txt_medication, txt_edit;
        LinearLayout imggetphoto;

    }
}
