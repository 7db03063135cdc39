/*
 * Backs a list of allergy entries. getView either inflates a row or reuses one, shows the entry's
 * name, and fills a strip with one Picasso-loaded thumbnail for each attached document. The
 * constructor supplies the list, the context and the access flags. setPushNotificationData
 * supplies the notification values, which are read only when the edit control is clicked. Clicking
 * edit starts Add_Alergy with the row's id and data object, and clicking a thumbnail opens
 * Utils.showFullViewImageDialog on that row's documents at the tapped index.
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

import com.meldatra.app.Add_Alergy;
import com.meldatra.app.R;
import com.meldatra.app.model.AlergyData;
import com.meldatra.app.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class List_AlergyAdapter extends BaseAdapter {
    boolean isfromAlergyResult = true;
    private Context mContext;
    private ArrayList<AlergyData> alergyDatas;
    /**
     * Access flags that getView compares against 0 and 1; they only affect the row when isUser or
     * isFromNotification is true.
     */
    private int read_only, read_write;
    boolean isUser;
    boolean isFromNotification;
    /**
     * These start as empty strings, so if setPushNotificationData is never called the edit click
     * handler adds none of these extras.
     */
    String createduserId="", read_and_write="", is_typepush="", pushTypeId="", pushcardId="";

    public List_AlergyAdapter(Context mContext, ArrayList<AlergyData> alergyDatas, boolean isUser, int read_only, int read_write, boolean isFromNotification) {
        this.alergyDatas = alergyDatas;
        this.mContext = mContext;
        this.isUser = isUser;
        this.read_only = read_only;
        this.read_write = read_write;
        this.isFromNotification = isFromNotification;
    }

    /**
     * Only stores the values. The edit handler reads these fields when it is clicked, so a call
     * made after rows are drawn still applies to later clicks.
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
        return alergyDatas.size();
    }

    @Override
    public Object getItem(int i) {
        return alergyDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so rows are told apart only by position.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater inflater;
        // A new row is inflated only when there is no recycled view to reuse; its child views are
        // looked up once and kept in the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_alergy, null);
            holder = new ViewHolder();

            holder.txt_name = convertView.findViewById(R.id.txt_name);
            holder.txt_edipt = convertView.findViewById(R.id.txt_edipt);
            holder.llimggetphoto = convertView.findViewById(R.id.llimggetphoto);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (alergyDatas != null && alergyDatas.size() > 0) {
            if (isFromNotification || isUser) {
                // The edit control is hidden when both flags are 0 or when read_only is 1; for
                // example, read_write 1 with read_only 0 leaves it as the layout set it.
                if (read_write == 0 && read_only == 0) {
                    holder.txt_edipt.setVisibility(View.GONE);
                } else if (read_only == 1) {
                    holder.txt_edipt.setVisibility(View.GONE);
                }
            }
            if (!TextUtils.isEmpty(alergyDatas.get(position).name))
                holder.txt_name.setText(alergyDatas.get(position).name);
            else
                holder.txt_name.setText("");

            // A new listener is attached on every bind, replacing the one from the row's earlier
            // position, and it captures the final position of this bind.
            holder.txt_edipt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String alergyId = alergyDatas.get(position).allergyId;
                    Intent intent = new Intent(mContext, Add_Alergy.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("alergyId", alergyId);
                    mBundle.putSerializable("alergydata", alergyDatas.get(position));
                    intent.putExtra("isfromAlergyResult",true);
                    intent.putExtra("from_notification", isFromNotification);
                    // Notification extras are added only when the adapter was built with
                    // isFromNotification, and only for values that are not null or empty.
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
                    // The bundle's id and serialized entry are merged into the intent's extras
                    // alongside the flags put above.
                    intent.putExtras(mBundle);
                    mContext.startActivity(intent);
                }
            });
            // Recycled rows still hold the thumbnails of the entry they showed before, so the
            // strip is cleared before this entry's documents are added.
            holder.llimggetphoto.removeAllViews();

            if (alergyDatas.get(position).documents != null) {
                for (int allImp = 0; allImp < alergyDatas.get(position).documents.size(); allImp++) {
                    LayoutInflater inflaterImv = LayoutInflater.from(mContext);
                    View view = inflaterImv.inflate(R.layout.allimg, null, false);
                    ImageView allimage = view.findViewById(R.id.img_all);
                    holder.llimggetphoto.addView(view);
                    Picasso.with(mContext).load(alergyDatas.get(position).documents.get(allImp).documentURL)
                            .into(allimage);
                    // tag holds "row,document" positions
                    allimage.setTag(position + "," + allImp);
                    allimage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String tag = (String) view.getTag();
                            // The text before the comma is the row and the text after it is the
                            // document; a tag of "3,1" gives parentpos 3 and childpos 1.
                            int parentpos = Integer.parseInt(tag.substring(0, tag.indexOf(",")));
                            int childpos = Integer.parseInt(tag.substring(tag.indexOf(",") + 1, tag.length()));
                            // Passes the row's whole document list so the dialog can start at
                            // childpos within it.
                            Utils.showFullViewImageDialog(mContext, alergyDatas.get(parentpos).documents, childpos);
                        }
                    });
                }
            }
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView txt_name;
        private TextView txt_edipt;
        LinearLayout llimggetphoto;
    }
}
