/*
 * Turns a list of insurance card records into rows for a list widget, one row per record. getView
 * inflates a row once, keeps its views in a holder stored in the view's tag, and on every bind
 * fills in the provider, contact number and name-on-card text. The isUser flag given at
 * construction decides whether each row's edit control is shown, and that control opens the
 * Add_Insurance_Card screen.
 */
package com.meldatra.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meldatra.app.Add_Insurance_Card;
import com.meldatra.app.R;
import com.meldatra.app.model.InsuranceCard_Data;

import java.util.ArrayList;

public class ListInsuranceCardAdapter extends BaseAdapter {

    private Context mContext;

    private boolean isfromInsuranceCard = true;

    private ArrayList<InsuranceCard_Data> insuranceCardDatas;
    /**
     * Set once in the constructor; getView turns it into the edit control's visibility on every
     * bind.
     */
    private boolean isUser;

    public ListInsuranceCardAdapter(Context mContext, ArrayList<InsuranceCard_Data> insuranceCardDatas, boolean isUser) {
        this.insuranceCardDatas = insuranceCardDatas;
        this.mContext = mContext;
        this.isUser = isUser;
    }

    @Override
    public int getCount() {
        // The list is read directly, so it must not be null while the adapter is attached to a
        // list.
        return insuranceCardDatas.size();
    }

    @Override
    public Object getItem(int i) {
        return insuranceCardDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so code that needs to tell rows apart must go by position.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflation and the five findViewById lookups happen only for a new row; a recycled row
        // gets its holder back from the tag.
        if (convertView == null) {
            convertView = ((LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.item_insurance_card, null);
            viewHolder = new ViewHolder();
            viewHolder.txt_provider = convertView.findViewById(R.id.txtNameoncard);
            viewHolder.txt_contact_number = convertView.findViewById(R.id.txt_food);
            viewHolder.txt_name_on_card = convertView.findViewById(R.id.txt_portion);
            viewHolder.txt_notes = convertView.findViewById(R.id.txt_notes);
            viewHolder.txt_edit = convertView.findViewById(R.id.txt_edit);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (insuranceCardDatas != null && insuranceCardDatas.size() > 0) {
            // Visibility is written on each bind in both directions, so a recycled row never keeps
            // the previous item's setting.
            viewHolder.txt_edit.setVisibility(isUser ? View.VISIBLE : View.GONE);
            // Empty or null fields are cleared instead of skipped, otherwise a recycled row would
            // still show the text of the item it held before.
            if (!TextUtils.isEmpty(insuranceCardDatas.get(position).provider)) {
                viewHolder.txt_provider.setText(insuranceCardDatas.get(position).provider);
            } else {
                viewHolder.txt_provider.setText("");
            }
            if (!TextUtils.isEmpty(insuranceCardDatas.get(position).contact_number)) {
                viewHolder.txt_contact_number.setText(insuranceCardDatas.get(position).contact_number);
            } else {
                viewHolder.txt_contact_number.setText("");
            }
            if (!TextUtils.isEmpty(insuranceCardDatas.get(position).name_on_card)) {
                viewHolder.txt_name_on_card.setText(insuranceCardDatas.get(position).name_on_card);
            } else {
                viewHolder.txt_name_on_card.setText("");
            }
            viewHolder.txt_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The intent carries no extras, so the opened screen is not told which card
                    // was tapped.
                    mContext.startActivity(new Intent(mContext, Add_Insurance_Card.class));
                }
            });

        }
        return convertView;
    }

    private class ViewHolder {
        private TextView txt_provider, txt_contact_number, txt_name_on_card, txt_notes, txt_edit;
    }
}
