/*
 * Lists images as thumbnails, each with a delete icon. An entry is treated as a web address when
 * Utils.isValidUrl accepts it and as a local file path otherwise, and both kinds are loaded
 * through Picasso. A tap on the delete icon passes the row's current adapter position to the
 * ClickListener; the caller owns the list and must update it and notify the adapter.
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

public class LabResultRecycleAdapter extends RecyclerView.Adapter<LabResultRecycleAdapter.MyViewHolder> {
    ArrayList<String> arr;
    Context mContext;
    public String img;
    ClickListener clickListener;

    public LabResultRecycleAdapter(ArrayList<String> arr, Context mContext, ClickListener clickListener) {
        this.arr = arr;
        this.mContext = mContext;
        this.clickListener = clickListener;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        // Entries rejected by the URL check are wrapped in File objects and loaded from local
        // storage.
        if (Utils.isValidUrl(arr.get(position))) {
            Picasso.with(mContext).load(arr.get(position)).into(holder.img_addlabresult);
        } else {
            Picasso.with(mContext).load(new File(arr.get(position))).into(holder.img_addlabresult);
        }

        holder.delimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the icon is tapped, not when the row is bound, so it
                // stays correct after other rows are removed. While this row is itself being
                // removed it is NO_POSITION (-1). The listener must be non-null.
                clickListener.onClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {

        return arr.size();

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView img_addlabresult;
        ImageView delimg;

        public MyViewHolder(View view) {
            super(view);
            img_addlabresult = view.findViewById(R.id.img_addlabresult);
            delimg = view.findViewById(R.id.delimg);
        }
    }
}
