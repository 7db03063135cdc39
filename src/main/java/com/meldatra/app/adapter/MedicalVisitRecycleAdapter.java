/*
 * Shows image previews in a RecyclerView from strings that are either URLs or local file paths.
 * Each preview has a delete icon that reports the row's current position to the supplied
 * ClickListener. The adapter does not change the list itself; the listener's owner must update arr
 * and notify the adapter.
 */
package com.meldatra.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldatra.app.R;
import com.meldatra.app.utils.ClickListener;
import com.meldatra.app.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class  MedicalVisitRecycleAdapter extends RecyclerView.Adapter<MedicalVisitRecycleAdapter.MyViewHolder> {
    ArrayList<String> arr;
    public String img;
    ClickListener clickListener;

    Context mContext;

    public MedicalVisitRecycleAdapter(ArrayList<String> arr,Context mContext,ClickListener clickListener) {
        this.arr = arr;
        this.mContext=mContext;
        this.clickListener = clickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img_addlabresult;
        ImageView delimg;

        public MyViewHolder(View itemView) {
            super(itemView);
            img_addlabresult = itemView.findViewById(R.id.img_addlabresult);
            delimg = itemView.findViewById(R.id.delimg);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // A string that Utils.isValidUrl rejects is loaded as a local File; anything it accepts is
        // loaded as a URL by Picasso.
        if(!Utils.isValidUrl(arr.get(position)))
            Picasso.with(mContext).load(new File(arr.get(position))).into(holder.img_addlabresult);
        else
            Picasso.with(mContext).load(arr.get(position)).into(holder.img_addlabresult);

        holder.delimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition gives the row's index after any earlier removals, rather than
                // the stale bound position. During a pending layout change it can be
                // RecyclerView.NO_POSITION (-1).
                clickListener.onClick(holder.getAdapterPosition());
            }
        });



    }

    @Override
    public int getItemCount() {
        // The row count follows arr directly, so the caller must notify the adapter after changing
        // the list.
        return arr.size();
    }
}
