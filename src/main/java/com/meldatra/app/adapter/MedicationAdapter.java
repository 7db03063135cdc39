/*
 * Shows medication names as text rows in a RecyclerView, each with a cancel icon. A tap on the
 * icon hands the row's current adapter position to the ClickListener. Removing the entry and
 * notifying the adapter are left to the listener's owner.
 */
package com.meldatra.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldatra.app.R;
import com.meldatra.app.utils.ClickListener;

import java.util.ArrayList;

public class MedicationAdapter extends RecyclerView.Adapter<MedicationAdapter.MyViewHolder> {

    ArrayList<String> arr;
    Context mContext;
    ClickListener clickListener;
    public MedicationAdapter(ArrayList<String> arr, Context mContext, ClickListener clickListener) {
        this.arr = arr;
        this.mContext=mContext;
        this.clickListener=clickListener;
    }
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView namesd;
        ImageView cnclmedication;

        public MyViewHolder(View itemView) {
            super(itemView);

            cnclmedication=itemView.findViewById(R.id.cnclmedication);
            namesd=itemView.findViewById(R.id.namesd);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_medication, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The string is shown exactly as stored in arr, with no formatting.
        holder.namesd.setText(arr.get(position));

        // The listener is reattached on every bind. It reads the position at click time, so it
        // stays correct after insertions or removals shift the rows.
        holder.cnclmedication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position can be RecyclerView.NO_POSITION (-1) if the row is tapped while an
                // adapter update is still pending.
                clickListener.onClick(holder.getAdapterPosition());

            }
        });

    }

    @Override
    public int getItemCount() {
        return arr.size();
    }


}
