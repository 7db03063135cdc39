/*
 * Declares a RecyclerView adapter that reports zero items, so a RecyclerView using it shows no
 * rows and asks for no holders or bindings.
 */
package com.meldatra.app.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerAdapter  extends RecyclerView.Adapter {
    Context context;

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

    }
}
