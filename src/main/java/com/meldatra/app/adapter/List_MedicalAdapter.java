/*
 * Binds a list of medical-visit records into rows for a ListView-style BaseAdapter. Each row shows
 * the type, date, physician and diagnosis, plus one thumbnail per attached document. The caller
 * builds it with the list and access flags, and may call setPushNotificationData so that edit taps
 * pass notification extras along. Tapping the edit text opens Add_MedicalVisit with the record
 * serialized into the intent. Tapping a thumbnail opens the Utils full-screen image dialog at that
 * document's index.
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

import com.meldatra.app.Add_MedicalVisit;
import com.meldatra.app.R;
import com.meldatra.app.model.MedicalData;
import com.meldatra.app.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class List_MedicalAdapter extends BaseAdapter {
    boolean isfrommedicalResult=true;
    /**
     * Notification context that is copied into the edit intent only when isFromNotification is
     * true. Each value starts empty, so the TextUtils.isEmpty checks skip it until
     * setPushNotificationData supplies it.
     */
    String createduserId="", read_and_write="", is_typepush="", pushTypeId="", pushcardId="";

    private Context mContext;
    private int read_only;
    private ArrayList<MedicalData> medicaldata;
    boolean isShareUser;
    private int readwrite;

    boolean isFromNotification;

    /**
     * The list is stored by reference, not copied, so caller edits appear after
     * notifyDataSetChanged. read and readwrite are compared against 0 and 1 in getView, and only
     * when isShareUser or isFromNotification is true.
     */
    public List_MedicalAdapter(Context mContext, ArrayList<MedicalData> medicaldata, boolean isShareUser, int read, int readwrite, boolean isFromNotification) {
        this.medicaldata = medicaldata;
        this.mContext = mContext;
        this.isShareUser = isShareUser;
        this.readwrite=readwrite;
        this.read_only=read;
        this.isFromNotification = isFromNotification;
    }

    /**
     * These values are read when an edit tap happens, not when rows are bound. Calling this after
     * the adapter is attached still affects every later tap.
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
        return medicaldata.size();
    }

    @Override
    public Object getItem(int position) {
        return medicaldata.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows can only be told apart by position through getItem.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A fresh row is inflated only when no recycled view is offered. The ViewHolder stored as
        // the tag spares recycled rows the findViewById lookups.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.list_medical_visitdata, null);
            holder = new ViewHolder();

            holder.txt_typemedical = convertView
                    .findViewById(R.id.txt_typemedical);

            holder.txt_datemedical = convertView
                    .findViewById(R.id.txt_datemedical);

           holder.txt_physicanmedical=convertView
                    .findViewById(R.id.txt_physicanmedical);

            holder.txt_dignosismedical=convertView
                    .findViewById(R.id.txt_dignosismedical);

            holder.txt_editmediacal=convertView
                    .findViewById(R.id.txt_editmediacal);

            holder.llimggetphoto = convertView.findViewById(R.id.llimggetphoto);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // For an empty or null list, the view is returned without any binding.
        if (medicaldata != null && medicaldata.size() > 0) {

            // Edit is hidden when both flags are 0 or when read_only is 1. For example,
            // read_only=0 with readwrite=1 matches neither branch and leaves the view's visibility
            // as it already is.
            if(isShareUser || isFromNotification) {

                if (read_only == 0 && readwrite == 0) {
                    holder.txt_editmediacal.setVisibility(View.GONE);
                } else if (read_only == 1) {
                    holder.txt_editmediacal.setVisibility(View.GONE);
                }
            }

            String visitType = medicaldata.get(position).visitType;
            // Each empty or null field is set to "" so a recycled row never keeps the previous
            // record's text.
            if (!TextUtils.isEmpty(visitType)) {
                holder.txt_typemedical.setText(visitType);
            } else {
                holder.txt_typemedical.setText("");
            }

            String visitdate = medicaldata.get(position).visitDate;
            if (!TextUtils.isEmpty(visitdate)) {

                // replaceAll treats "-" as a literal in the regex, so every dash becomes a slash:
                // "a-b-c" shows as "a/b/c".
                if (visitdate.contains("-")) {
                    visitdate = visitdate.replaceAll("-", "/");
                }

                holder.txt_datemedical.setText(visitdate);
            } else {
                holder.txt_datemedical.setText("");
            }

            String physician=medicaldata.get(position).physician;
            if(!TextUtils.isEmpty(physician)){
                holder.txt_physicanmedical.setText(physician);
            } else {
                holder.txt_physicanmedical.setText("");
            }

            String dignosis=medicaldata.get(position).diagnosis;
            if(!TextUtils.isEmpty(dignosis)){
                holder.txt_dignosismedical.setText(dignosis);
            } else {
                holder.txt_dignosismedical.setText("");
            }

            // The listener is replaced on each bind, so a recycled row opens the record for its
            // current position, captured through the final parameter.
            holder.txt_editmediacal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = medicaldata.get(position).medicalVisitId;
                    Intent intent = new Intent(mContext, Add_MedicalVisit.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("medicalVisitId", id);
                    // putSerializable only accepts Serializable values, so MedicalData must
                    // implement it for this to compile. Add_MedicalVisit receives the whole
                    // record, not just the id.
                    bundle.putSerializable("medicalvisit", medicaldata.get(position));
                    intent.putExtra("isfrommedicalResult",true);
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
                    // putExtras merges the bundle's keys into the intent alongside the extras
                    // added one by one above.
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            });

            // Thumbnails left from a recycled row are cleared first; otherwise each rebind would
            // append another set.
            holder.llimggetphoto.removeAllViews();
            if(medicaldata.get(position).documents!=null) {
                for (int i = 0; i < medicaldata.get(position).documents.size(); i++) {
                    View view = LayoutInflater.from(mContext).inflate(R.layout.allimg, null, false);
                    ImageView img_all = view.findViewById(R.id.img_all);
                    holder.llimggetphoto.addView(view);
                    // Picasso loads asynchronously, so the image can appear after the row is
                    // already on screen.
                    Picasso.with(mContext).load(medicaldata.get(position).documents.get(i).documentURL).into(img_all);
                    // tag holds "itemPosition,documentIndex"
                    img_all.setTag(position + "," + i);

                    // The tag is parsed instead of using i, because the loop variable is not
                    // effectively final and cannot be captured. For example, tag "3,1" gives pos 3
                    // and docPos 1, and the dialog opens the fourth record's documents at the
                    // second image.
                    img_all.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String tag = (String) v.getTag();
                            int pos = Integer.parseInt(tag.substring(0, tag.indexOf(",")));
                            int docPos = Integer.parseInt(tag.substring(tag.indexOf(",") + 1, tag.length()));

                            Utils.showFullViewImageDialog(mContext, medicaldata.get(pos).documents, docPos);
                        }
                    });
                }
            }
        }
        return convertView;
    }

    /**
     * Caches the row's child views so each bind reuses them instead of searching the layout again.
     */
    private class ViewHolder {
        private TextView txt_typemedical, txt_datemedical, txt_physicanmedical,txt_dignosismedical;
        private TextView txt_editmediacal;
        LinearLayout llimggetphoto;

    }

}
