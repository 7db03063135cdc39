/*
 * Shows medications as list rows, each with the name, dosage, amount and a strip of document
 * thumbnails, using a view holder kept in each row's tag. The edit control launches Add_Medication
 * with the tapped record serialized into a bundle. When the list came from a notification, it also
 * adds whichever push values setPushNotificationData stored, and those values are read only at tap
 * time. Tapping a thumbnail decodes the row and image index from the image's tag and opens
 * Utils.showFullViewImageDialog on that row's documents.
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

import com.meldatra.app.Add_Medication;
import com.meldatra.app.R;
import com.meldatra.app.model.MedicationData;
import com.meldatra.app.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ListMedicationAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Never reassigned, so the isfromMedication extra is always true.
     */
    private boolean isfromMedication = true;
    /**
     * Empty by default, so none of these are forwarded until setPushNotificationData supplies
     * non-empty values.
     */
    String createduserId = "", read_and_write = "", is_typepush = "", pushTypeId = "", pushcardId = "";
    private ArrayList<MedicationData> medicationDatas;
    private boolean isUser;
    /**
     * Compared only with 0 and 1 when deciding whether to hide the edit control.
     */
    private int read_only, readwrite;
    boolean isFromNotification;

    public ListMedicationAdapter(Context mContext, ArrayList<MedicationData> medicationDatas, boolean isUser, int read_only, int readwrite, boolean isFromNotification) {
        this.medicationDatas = medicationDatas;
        this.mContext = mContext;
        this.isUser = isUser;
        this.read_only = read_only;
        this.readwrite = readwrite;
        this.isFromNotification = isFromNotification;
    }

    /**
     * Stores values for later edit taps only; rows need no rebinding, because the listener reads
     * the fields when clicked.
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
        return medicationDatas.size();
    }

    @Override
    public Object getItem(int i) {
        return medicationDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Each row reports id 0, so position is the only way to identify a row.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a new row is inflated and has its five views looked up; recycled rows reuse the
        // holder from the tag.
        if (convertView == null) {
            convertView = ((LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.showmedication, null);
            viewHolder = new ViewHolder();
            viewHolder.txt_name = convertView.findViewById(R.id.txt_name);
            viewHolder.txt_dosage = convertView.findViewById(R.id.txt_dosage);
            viewHolder.txt_amount = convertView.findViewById(R.id.txt_amount);
            viewHolder.txt_edit = convertView.findViewById(R.id.txt_edit);
            viewHolder.llimggetphoto = convertView.findViewById(R.id.llimggetphoto);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (medicationDatas != null && medicationDatas.size() > 0) {
            // The rule applies only when isFromNotification or isUser is true: read_only 0 and
            // readwrite 0 hides the edit control, read_only 1 hides it regardless of readwrite,
            // and any other pair leaves its visibility untouched.
            if (isFromNotification || isUser) {
                if (read_only == 0 && readwrite == 0) {
                    viewHolder.txt_edit.setVisibility(View.GONE);
                } else if (read_only == 1) {
                    viewHolder.txt_edit.setVisibility(View.GONE);
                }

            }
            if (!TextUtils.isEmpty(medicationDatas.get(position).name)) {
                viewHolder.txt_name.setText(medicationDatas.get(position).name);
            } else {
                viewHolder.txt_name.setText("");
            }
            // Blank dosage or amount is written as empty text, so a recycled row does not keep the
            // previous medication's values.
            if (!TextUtils.isEmpty(medicationDatas.get(position).dosage)) {
                viewHolder.txt_dosage.setText(medicationDatas.get(position).dosage);
            } else {
                viewHolder.txt_dosage.setText("");
            }
            if (!TextUtils.isEmpty(medicationDatas.get(position).amount)) {
                viewHolder.txt_amount.setText(medicationDatas.get(position).amount);
            } else {
                viewHolder.txt_amount.setText("");
            }

            viewHolder.txt_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind, and the record is fetched from the shared
                    // list only when the control is tapped.
                    String medicationId = medicationDatas.get(position).medicationId;
                    Intent intent = new Intent(mContext, Add_Medication.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("medicationId", medicationId);
                    // putSerializable only accepts a Serializable, so MedicationData must
                    // implement it.
                    bundle.putSerializable("MedicationData", medicationDatas.get(position));
                    intent.putExtra("isfromMedication", isfromMedication);
                    intent.putExtra("from_notification", isFromNotification);
                    // Each push value is added only when non-empty, and is_typepush is sent under
                    // the key "is_type".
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
                    // The bundle's medicationId and record are merged into the intent after the
                    // single extras.
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);

                }
            });

            // Old thumbnails are cleared first, because a reused row's container still holds the
            // images of the medication it last showed.
            viewHolder.llimggetphoto.removeAllViews();
            if (medicationDatas.get(position).documents != null) {
                for (int i = 0; i < medicationDatas.get(position).documents.size(); i++) {
                    View itemView = LayoutInflater.from(mContext).inflate(R.layout.allimg, null, false);
                    final ImageView imageView = itemView.findViewById(R.id.img_all);
                    viewHolder.llimggetphoto.addView(itemView);


                    // Picasso fetches the document image in the background and fills the ImageView
                    // when it arrives.
                    Picasso.with(mContext).load(medicationDatas.get(position).documents.get(i).documentURL).into(imageView);

                    // Tag holds "row,image" so the click handler can find the document list and index
                    imageView.setTag(position + "," + i);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String tag = (String) view.getTag();
                            // A tag of "0,2" yields parentpos 0 and childpos 2, so the viewer
                            // opens the first row's documents at the third image.
                            int parentpos = Integer.parseInt(tag.substring(0, tag.indexOf(",")));
                            int childpos = Integer.parseInt(tag.substring(tag.indexOf(",") + 1, tag.length()));
                            Utils.showFullViewImageDialog(mContext, medicationDatas.get(parentpos).documents, childpos);
                        }
                    });

                }
            }
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView txt_name, txt_dosage, txt_amount, txt_edit;
        LinearLayout llimggetphoto;

    }
}
