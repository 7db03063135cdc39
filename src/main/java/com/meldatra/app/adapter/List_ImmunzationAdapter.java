/*
 * Backs a list of immunization entries. For each row it shows vaccine, type and clinic text and
 * builds one Picasso-loaded thumbnail per attached document. When the list is opened from a
 * notification or for a shared user, the read and readwrite flags decide whether the edit control
 * stays shown. Clicking edit starts Add_Immunazation with the entry's id and serialized data, plus
 * any notification values stored earlier through setPushNotificationData. Clicking a thumbnail
 * finds its row and document from the view's tag and opens Utils.showFullViewImageDialog on that
 * row's documents.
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

import com.meldatra.app.Add_Immunazation;
import com.meldatra.app.R;
import com.meldatra.app.model.ImmunazationData;
import com.meldatra.app.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class List_ImmunzationAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<ImmunazationData> immunazationDatas;
    boolean isfromImmunzation = true;
    /**
     * Both flags are checked only for the values 0 and 1, and only when isshareUser or
     * isFromNotification is set.
     */
    private int read, readwrite;
    boolean isshareUser;
    private boolean isFromNotification;
    /**
     * The empty defaults mean no notification extras are sent unless setPushNotificationData
     * supplies non-empty values.
     */
    private String createduserId = "", read_and_write = "", is_typepush = "", pushTypeId = "", pushcardId = "";

    public List_ImmunzationAdapter(Context mContext, ArrayList<ImmunazationData> immunazationDatas, boolean isshareUser, int read, int readwrite, boolean isFromNotification) {
        this.immunazationDatas = immunazationDatas;
        this.mContext = mContext;
        this.isshareUser = isshareUser;
        this.read = read;
        this.readwrite = readwrite;
        this.isFromNotification = isFromNotification;
    }

    /**
     * Assigns the five notification values that the edit click handler reads at click time; call
     * it before users can tap edit if those extras are needed.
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
        return immunazationDatas.size();
    }

    @Override
    public Object getItem(int i) {
        return immunazationDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so rows are identified only by position.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater inflater;
        // Inflates a row and caches its child views in a ViewHolder only when no recycled view is
        // passed in; a recycled view gets its holder back from the tag.
        if (convertView == null) {
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_immunzation, null);
            holder = new ViewHolder();

            holder.txt_vaccine = convertView.findViewById(R.id.txt_vaccine);
            holder.txt_type = convertView.findViewById(R.id.txt_type);
            holder.txt_clinic = convertView.findViewById(R.id.txt_clinic);
            holder.txt_editim = convertView.findViewById(R.id.txt_editim);
            holder.llimggetphoto = convertView.findViewById(R.id.llimggetphoto);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (immunazationDatas != null && immunazationDatas.size() > 0) {
            if (isFromNotification || isshareUser) {
                // The edit control is hidden when read and readwrite are both 0 or when read is 1;
                // for example, read 0 with readwrite 1 leaves it untouched.
                if (read == 0 && readwrite == 0) {
                    holder.txt_editim.setVisibility(View.GONE);
                } else if (read == 1) {
                    holder.txt_editim.setVisibility(View.GONE);
                }
            }
            // Each text field falls back to an empty string so that a recycled row does not keep
            // the previous entry's text when this entry's value is null or empty.
            if (!TextUtils.isEmpty(immunazationDatas.get(position).vaccine))
                holder.txt_vaccine.setText(immunazationDatas.get(position).vaccine);
            else
                holder.txt_vaccine.setText("");
            if (!TextUtils.isEmpty(immunazationDatas.get(position).type))
                holder.txt_type.setText(immunazationDatas.get(position).type);
            else
                holder.txt_type.setText("");
            if (!TextUtils.isEmpty(immunazationDatas.get(position).clinic))
                holder.txt_clinic.setText(immunazationDatas.get(position).clinic);
            else
                holder.txt_clinic.setText("");

            // The listener is replaced on every bind and closes over this bind's position, so a
            // click always refers to the entry currently shown in the row.
            holder.txt_editim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String immunizationId = immunazationDatas.get(position).immunizationId;
                    Intent intent = new Intent(mContext, Add_Immunazation.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("immunizationId", immunizationId);
                    mBundle.putSerializable("ImmunazationData", immunazationDatas.get(position));
                    intent.putExtra("isfromImmunzation", true);
                    intent.putExtra("from_notification", isFromNotification);
                    // Each notification value is forwarded only when the adapter came from a
                    // notification and the stored value is not empty; is_typepush travels under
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
                    // Adds the id and the serialized ImmunazationData from the bundle to the same
                    // intent before starting the screen.
                    intent.putExtras(mBundle);
                    mContext.startActivity(intent);
                }
            });
            // Clears thumbnails left from an earlier entry in a recycled row; without this, images
            // from several entries would pile up in one strip.
            holder.llimggetphoto.removeAllViews();

            if (immunazationDatas.get(position).documents != null) {
                // A null documents list skips this loop, and an empty list leaves the strip blank.
                for (int allImp = 0; allImp < immunazationDatas.get(position).documents.size(); allImp++) {
                    LayoutInflater inflaterImv = LayoutInflater.from(mContext);
                    View view = inflaterImv.inflate(R.layout.allimg, null, false);
                    ImageView allimage = view.findViewById(R.id.img_all);
                    holder.llimggetphoto.addView(view);
                    Picasso.with(mContext).load(immunazationDatas.get(position).documents.get(allImp).documentURL)
                            .into(allimage);
                    // tag holds "row,document" positions
                    allimage.setTag(position + "," + allImp);
                    allimage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String tag = (String) view.getTag();
                            // The part before the comma is the row index and the part after it is
                            // the document index; for example, "0,2" yields parentpos 0 and
                            // childpos 2.
                            int parentpos = Integer.parseInt(tag.substring(0, tag.indexOf(",")));
                            int childpos = Integer.parseInt(tag.substring(tag.indexOf(",") + 1, tag.length()));
                            Utils.showFullViewImageDialog(mContext, immunazationDatas.get(parentpos).documents, childpos);
                        }
                    });
                }
            }
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView txt_vaccine;
        private TextView txt_type;
        private TextView txt_clinic;
        private TextView txt_editim;
        LinearLayout llimggetphoto;
    }
}
