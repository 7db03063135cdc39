/*
 * Lists plain strings as single-line black-on-white TextViews built in code, with no layout
 * resource; a null list shows as empty.
 */
package com.meldatra.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class SizeDropDownAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;

    public SizeDropDownAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public String getItem(int position) {
        // Reads the list directly, so it is only valid for positions below getCount.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView txtItem;
        // A recycled row is reused only when it is a TextView; anything else is replaced with a
        // new one.
        if (convertView instanceof TextView) {
            txtItem = (TextView) convertView;
        } else {
            txtItem = new TextView(context);
            // 10dp converted to pixels for the screen, for example 20px at density 2.0.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    context.getResources().getDisplayMetrics());
            txtItem.setPadding(padding, padding, padding, padding);
            txtItem.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            txtItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            txtItem.setTextColor(Color.BLACK);
            txtItem.setBackgroundColor(Color.WHITE);
            txtItem.setSingleLine(true);
        }
        // The text is set on both paths, so a reused view shows this position's string.
        txtItem.setText(list.get(position));
        return txtItem;
    }
}
