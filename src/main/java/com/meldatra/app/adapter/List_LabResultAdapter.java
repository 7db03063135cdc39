/*
 * Backs a list of lab results. Each row shows clinic, reason and a date in which every dash is
 * turned into a slash, plus one Picasso thumbnail for each attached document. The read and
 * readwrite flags hide the edit control when the list belongs to a shared user or was opened from
 * a notification. Clicking edit launches Add_labResult with the result's id, the serialized
 * LabAllData and, for notification lists, the non-empty values stored through
 * setPushNotificationData. Clicking a thumbnail decodes its tag to find the row and the document
 * and opens the full-view image dialog there.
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

import com.meldatra.app.Add_labResult;
import com.meldatra.app.R;
import com.meldatra.app.model.LabAllData;
import com.meldatra.app.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class List_LabResultAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<LabAllData> labdata;
    /**
     * These are compared only against 0 and 1, and only matter when isShareUser or
     * isFromNotification is true.
     */
    private int read, readwrite;
    boolean isShareUser;
    boolean labResultEdit = true;
    boolean isFromNotification;
    /**
     * They default to empty strings, so the click handler forwards none of them until
     * setPushNotificationData stores non-empty values.
     */
    String createduserId = "", read_and_write = "", is_typepush = "", pushTypeId = "", pushcardId = "";

    public List_LabResultAdapter(Context mContext, ArrayList<LabAllData> labdata, boolean isShareUser, int read, int readwrite, boolean isFromNotification) {
        this.labdata = labdata;
        this.mContext = mContext;
        this.isShareUser = isShareUser;
        this.read = read;
        this.readwrite = readwrite;
        this.isFromNotification = isFromNotification;
    }

    /**
     * Stores values that stay on the adapter; the edit click handler reads them when tapped, not
     * when the row is drawn.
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
        return labdata.size();
    }

    @Override
    public Object getItem(int i) {
        return labdata.get(i);
    }

    @Override
    public long getItemId(int i) {
        // All rows share id 0; callers must use the position to find a result.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater inflater;
        // Inflation and view lookups happen only for a fresh row; reused rows take their
        // ViewHolder from the tag.
        if (convertView == null) {
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_lab_result, null);
            holder = new ViewHolder();

            holder.txt_cln = convertView.findViewById(R.id.txt_cln);
            holder.txt_rsn = convertView.findViewById(R.id.txt_rsn);
            holder.txt_date = convertView.findViewById(R.id.txt_date);
            holder.imggetphoto = convertView.findViewById(R.id.imggetphoto);
            holder.txt_edit = convertView.findViewById(R.id.txt_edit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (labdata != null && labdata.size() > 0) {
            if (isShareUser || isFromNotification) {
                // The edit control is hidden when both flags are 0 or when read is 1; read 0 with
                // readwrite 1 keeps it in its current state.
                if (read == 0 && readwrite == 0) {
                    holder.txt_edit.setVisibility(View.GONE);
                } else if (read == 1) {
                    holder.txt_edit.setVisibility(View.GONE);
                }
            }

            if (!TextUtils.isEmpty(labdata.get(position).clinic))
                holder.txt_cln.setText(labdata.get(position).clinic);
            else
                holder.txt_cln.setText("");

            if (!TextUtils.isEmpty(labdata.get(position).reason))
                holder.txt_rsn.setText(labdata.get(position).reason);
            else
                holder.txt_rsn.setText("");

            // A date written as "a-b-c" is shown as "a/b/c"; a date without dashes is shown as is,
            // and an empty or null date clears the field.
            if (!TextUtils.isEmpty(labdata.get(position).date)) {
                String convertDate = "";
                if (labdata.get(position).date.contains("-")) {
                    convertDate = labdata.get(position).date.replaceAll("-", "/");
                } else {
                    convertDate = labdata.get(position).date;
                }
                holder.txt_date.setText(convertDate);
            } else {
                holder.txt_date.setText("");
            }
            // The listener is re-attached on each bind so that it captures the position being
            // shown now rather than one from an earlier use of this row.
            holder.txt_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String labResultId = labdata.get(position).labResultId;
                    Intent intent = new Intent(mContext, Add_labResult.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("labResultId", labResultId);
                    mBundle.putSerializable("labdata", labdata.get(position));
                    intent.putExtra("isfromlabResult", true);
                    intent.putExtra("from_notification", isFromNotification);
                    // Extras are forwarded only for notification lists and only when non-empty;
                    // the stored is_typepush is sent under the key "is_type".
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
                    // The bundle carrying labResultId and the serialized LabAllData is merged into
                    // the intent's extras just before launch.
                    intent.putExtras(mBundle);
                    mContext.startActivity(intent);
                }
            });
            // Removes thumbnails a recycled row kept from its previous result, so only this
            // result's documents are shown.
            holder.imggetphoto.removeAllViews();

            if (labdata.get(position).documents != null) {
                // The thumbnail strip stays empty when documents is null or holds no items.
                for (int allImp = 0; allImp < labdata.get(position).documents.size(); allImp++) {
                    LayoutInflater inflaterImv = LayoutInflater.from(mContext);
                    View view = inflaterImv.inflate(R.layout.allimg, null, false);
                    ImageView allimage = view.findViewById(R.id.img_all);
                    holder.imggetphoto.addView(view);
                    Picasso.with(mContext).load(labdata.get(position).documents.get(allImp).documentURL)
                            .into(allimage);
                    // tag holds "row,document" positions
                    allimage.setTag(position + "," + allImp);
                    allimage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String tag = (String) view.getTag();
                            // Splits the tag at its comma; "2,0" gives parentpos 2 and childpos 0.
                            int parentpos = Integer.parseInt(tag.substring(0, tag.indexOf(",")));
                            int childpos = Integer.parseInt(tag.substring(tag.indexOf(",") + 1, tag.length()));
                            // The dialog receives the full document list of the tapped row and
                            // starts at childpos.
                            Utils.showFullViewImageDialog(mContext, labdata.get(parentpos).documents, childpos);
                        }
                    });
                }
            }
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView txt_cln;
        private TextView txt_rsn;
        private TextView txt_date;
        private TextView txt_edit;
        private LinearLayout imggetphoto;
    }
}
