/*
 * Binds surgery records into list rows for a BaseAdapter, showing name, surgeon, date and
 * location, plus a thumbnail for each attached document. The caller supplies the list and the
 * access flags at construction, and may add notification context through setPushNotificationData.
 * Tapping the edit text starts Add_Surgery with the surgery id and the serialized record. Tapping
 * a thumbnail opens the Utils image dialog at that document. Rows are recycled, with the child
 * views cached in a ViewHolder kept as the view's tag.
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

import com.meldatra.app.Add_Surgery;
import com.meldatra.app.R;
import com.meldatra.app.model.SurgeryData;
import com.meldatra.app.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class List_SurgeryAdapter extends BaseAdapter{
    boolean isfromSurgeory=true;
    /**
     * Empty until setPushNotificationData runs. Each value is added to the edit intent only when
     * isFromNotification is true and the string is non-empty.
     */
    String createduserId="", read_and_write="", is_typepush="", pushTypeId="", pushcardId="";
    private Context mContext;
    private int read;
    private ArrayList<SurgeryData> surgeryDatas;
    boolean isUser;
    private int readwrite;

    boolean isFromNotification;
    /**
     * read and readwrite matter only when isUser or isFromNotification is true; getView compares
     * them against 0 and 1. The list is kept by reference.
     */
    public List_SurgeryAdapter(Context mContext, ArrayList<SurgeryData> surgeryDatas, boolean isUser, int read, int readwrite, boolean isFromNotification) {
        this.surgeryDatas = surgeryDatas;
        this.mContext = mContext;
        this.isUser=isUser;
        this.read=read;
        this.readwrite=readwrite;
        this.isFromNotification = isFromNotification;
    }

    /**
     * Read lazily inside the edit click handler, so the values current at tap time are the ones
     * sent.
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
        return surgeryDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return surgeryDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0; callers identify rows by position.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Inflation happens only for a new row. Recycled rows reuse the holder from the tag.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.list_surgery_data, null);
            holder = new ViewHolder();


            holder.txt_slname = convertView
                    .findViewById(R.id.txt_slname);

            holder.txt_slsurgeon = convertView
                    .findViewById(R.id.txt_slsurgeon);

            holder.txt_sldate=convertView
                    .findViewById(R.id.txt_sldate);

            holder.txt_slocation=convertView
                    .findViewById(R.id.txt_slocation);

            holder.txt_sedit=convertView
                    .findViewById(R.id.txt_sedit);

            holder.llimggetphoto = convertView.findViewById(R.id.llimggetphoto);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Nothing is bound when the list is null or empty, and the convertView comes back as it
        // is.
        if (surgeryDatas != null && surgeryDatas.size() > 0) {

            // Edit is hidden when readwrite and read are both 0, or when read is 1. A pair such as
            // read=0, readwrite=1 changes nothing and keeps the view's existing visibility.
            if(isFromNotification||isUser) {
                if (readwrite == 0 && read == 0) {
                    holder.txt_sedit.setVisibility(View.GONE);
                } else if (read == 1) {
                    holder.txt_sedit.setVisibility(View.GONE);
                }
            }

            String surgeryName = surgeryDatas.get(position).name;
            // Empty fields are set to "" so a recycled row does not show the previous surgery's
            // values.
            if (! TextUtils.isEmpty(surgeryName))
                holder.txt_slname.setText(surgeryName);
            else
                holder.txt_slname.setText("");


            String surgeryDate = surgeryDatas.get(position).date;
            if (! TextUtils.isEmpty(surgeryDate))
            {
                // Every dash becomes a slash, e.g. "x-y-z" becomes "x/y/z". The contains check
                // just skips replaceAll when there is none.
                if(surgeryDate.contains("-"))
                {
                    surgeryDate = surgeryDate.replaceAll("-","/");
                }

                holder.txt_sldate.setText(surgeryDate);
            }
            else
            {
                holder.txt_sldate.setText("");
            }

            String slocation=surgeryDatas.get(position).location;
            if(! TextUtils.isEmpty(slocation))
                holder.txt_slocation.setText(slocation);
            else
                holder.txt_slocation.setText("");

            String surgeon=surgeryDatas.get(position).surgeon;
            if(! TextUtils.isEmpty(surgeon))
                holder.txt_slsurgeon.setText(surgeon);
            else
                holder.txt_slsurgeon.setText("");

            // A new listener is set on each bind so it refers to this row's position, not to the
            // one a recycled view last showed.
            holder.txt_sedit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = surgeryDatas.get(position).surgeryId;
                    Intent intent = new Intent(mContext, Add_Surgery.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("surgeryId", id);
                    // The record travels as a Serializable extra under "SurgeryData", next to its
                    // id under "surgeryId".
                    bundle.putSerializable("SurgeryData", surgeryDatas.get(position));
                    intent.putExtra("isfromSurgeory",true);
                    intent.putExtra("from_notification", isFromNotification);
                    if (isFromNotification) {
                        if (!TextUtils.isEmpty(pushcardId))
                            intent.putExtra("pushcardId", pushcardId);

                        if (!TextUtils.isEmpty(pushTypeId))
                            intent.putExtra("pushTypeId", pushTypeId);

                        if (!TextUtils.isEmpty(is_typepush))
                            intent.putExtra("is_type", is_typepush);

                        if (!TextUtils.isEmpty(createduserId))
                            intent.putExtra("createduserId", createduserId);

                        if (!TextUtils.isEmpty(read_and_write))
                            intent.putExtra("read_and_write", read_and_write);
                    }
                    // The bundle's entries are merged into the intent together with the flags and
                    // notification extras set directly.
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });

            // Clears thumbnails from the row's previous use before this record's documents are
            // added.
            holder.llimggetphoto.removeAllViews();
            if(surgeryDatas.get(position).documents!=null) {
                for (int i = 0; i < surgeryDatas.get(position).documents.size(); i++) {
                    View view = LayoutInflater.from(mContext).inflate(R.layout.allimg, null, false);
                    ImageView img_all = view.findViewById(R.id.img_all);
                    holder.llimggetphoto.addView(view);
                    Picasso.with(mContext).load(surgeryDatas.get(position).documents.get(i).documentURL).into(img_all);
                    // tag holds "itemPosition,documentIndex"
                    img_all.setTag(position + "," + i);

                    // The handler recovers row and document indexes from the view's tag because
                    // the loop index i cannot be captured. For tag "0,2", pos is 0 and docPos is
                    // 2.
                    img_all.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String tag = (String) v.getTag();
                            int pos = Integer.parseInt(tag.substring(0, tag.indexOf(",")));
                            int docPos = Integer.parseInt(tag.substring(tag.indexOf(",") + 1, tag.length()));

                            Utils.showFullViewImageDialog(mContext, surgeryDatas.get(pos).documents, docPos);
                        }
                    });
                }
            }

        }
        return convertView;
    }

    /**
     * Holds the looked-up row views so rebinding does not repeat the findViewById calls.
     */
    private class ViewHolder {
        private TextView txt_slname,txt_slsurgeon,txt_sldate,txt_slocation,txt_sedit;
        LinearLayout llimggetphoto;


    }

}
