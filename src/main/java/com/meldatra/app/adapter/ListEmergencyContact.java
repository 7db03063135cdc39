/*
 * Feeds a ListView with emergency contacts and reuses row views through a holder stored in each
 * view's tag. Each row shows the contact's name, a phone number that is formatted when it has ten
 * characters, and a round photo or a default drawable. The edit action opens Add_EmergencyContact
 * with the selected contact in the intent. When the list was reached from a notification, the push
 * details given earlier through setPushNotificationData are sent along as extras, so that method
 * must run before an edit is tapped.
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
import android.widget.TextView;

import com.meldatra.app.Add_EmergencyContact;
import com.meldatra.app.R;
import com.meldatra.app.model.EmergencyData;
import com.meldatra.app.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ListEmergencyContact extends BaseAdapter {


    private ArrayList<EmergencyData> emergencyDatas;
    private Context mContext;
    /**
     * isFromEmergencyContatct is always true and is only passed on as an intent extra.
     */
    boolean isFromEmergencyContatct=true,isUser,isFromNotification;
    /**
     * Access flags: read == 1, or read and readwrite both 0, hides the edit action.
     */
    private int read, readwrite;
    /**
     * These are empty by default, and the click handler adds each one as an extra only when it is
     * non-empty.
     */
    String createduserId="",read_and_write="",is_typepush="",pushTypeId="",pushcardId="";

    public ListEmergencyContact(Context mContext, ArrayList<EmergencyData> emergencyDatas, boolean isUser, int read, int readwrite, boolean isFromNotification) {
        this.emergencyDatas = emergencyDatas;
        this.mContext = mContext;
        this.isUser = isUser;
        this.read = read;
        this.readwrite = readwrite;
        this.isFromNotification=isFromNotification;
    }

    /**
     * Stores the push details that the edit click handler reads; they only take effect when the
     * adapter was built with isFromNotification true.
     */
    public void setPushNotificationData(String createduserId, String read_and_write, String is_typepush, String pushTypeId, String pushcardId) {
        this.createduserId = createduserId;
        this.read_and_write = read_and_write;
        this.is_typepush = is_typepush;
        this.pushTypeId = pushTypeId;
        this.pushcardId = pushcardId;
    }

    public int getCount() {

        return emergencyDatas.size();

    }

    public Object getItem(int i) {

        return emergencyDatas.get(i);
    }


    public long getItemId(int i) {

        return 0;

    }

    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        // A new row view is inflated only when there is none to recycle; its child views are
        // looked up once and kept in the tag.
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_emergencycontact, null);
            holder = new ViewHolder();
            holder.img_profile_edit = convertView.findViewById(R.id.img_profile_edit);
            holder.name = convertView.findViewById(R.id.name);
            holder.mobile = convertView.findViewById(R.id.mobile);
            holder.edit = convertView.findViewById(R.id.edit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (emergencyDatas != null && emergencyDatas.size() > 0) {

            // The notification path and the isUser path apply the same rule. When neither flag is
            // set, the edit action's visibility is left untouched.
            if ((isFromNotification)) {
                if (read == 0 && readwrite == 0) {
                    holder.edit.setVisibility(View.GONE);
                } else if (read == 1) {
                    holder.edit.setVisibility(View.GONE);
                }
            }
            else if(isUser){
                if (read == 0 && readwrite == 0) {
                    holder.edit.setVisibility(View.GONE);
                } else if (read == 1) {
                    holder.edit.setVisibility(View.GONE);
                }
            }

            // A missing name part becomes empty, so a contact with only a first name shows that
            // name followed by a space; a contact with neither name gets a cleared field.
            if (!TextUtils.isEmpty(emergencyDatas.get(i).firstName) || !TextUtils.isEmpty(emergencyDatas.get(i).lastName)) {

                String fName = emergencyDatas.get(i).firstName != null ? emergencyDatas.get(i).firstName : "";
                String lName = emergencyDatas.get(i).lastName != null ? emergencyDatas.get(i).lastName : "";

                String full_name = fName.concat(" ").concat(lName);

                holder.name.setText(full_name);

            } else {
                holder.name.setText("");
            }
            if (!TextUtils.isEmpty(emergencyDatas.get(i).phone)) {
                String phnnumber = emergencyDatas.get(i).phone;

                // Exactly ten characters are split 3-3-4, so 1234567890 shows as (123) 456-7890; a
                // number of any other length is shown as stored.
                if (phnnumber.length() == 10) {

                    String first = phnnumber.substring(0, 3);

                    String second = phnnumber.substring(3, 6);

                    String third = phnnumber.substring(6, phnnumber.length());

                    String formattedPhone = String.format("(%s) %s-%s", first, second, third);

                    holder.mobile.setText(formattedPhone);


                } else {
                    holder.mobile.setText(phnnumber);
                }
            } else {
                holder.mobile.setText("");
            }

            // The handler captures this call's index i, and a new handler replaces it each time
            // the row is bound.
            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String emergencyContactId = emergencyDatas.get(i).emergencyContactId;

                    Intent intent = new Intent(mContext, Add_EmergencyContact.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("emergencyContactId", emergencyContactId);
                    // The contact id is sent on its own and also inside the serialized contact
                    // object.
                    bundle.putSerializable("emergencydata", emergencyDatas.get(i));
                    intent.putExtra("isFromEmergencyContatct",isFromEmergencyContatct);
                    intent.putExtra("from_notification",isFromNotification);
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
                    // putExtras merges the bundle with the extras already set on the intent.
                    intent.putExtras(bundle);

                    mContext.startActivity(intent);

                }
            });
            if (!TextUtils.isEmpty(emergencyDatas.get(i).image)){
                Picasso.with(mContext).load(emergencyDatas.get(i).image).transform(new CircleTransform()).into(holder.img_profile_edit);
            }
            else{
                // Rows without a photo URL get the bundled default image, which also replaces any
                // photo a recycled row still shows.
                Picasso.with(mContext).load(R.drawable.user_male).transform(new CircleTransform()).into(holder.img_profile_edit);
            }
        }
        return convertView;
    }


    private class ViewHolder {

        private TextView name,mobile,edit;
        private ImageView img_profile_edit;

    }

}
