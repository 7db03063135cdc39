/*
 * Lists time strings in a RecyclerView, one row per string with a cancel icon. Tapping the icon
 * passes the row's current adapter position to the ClickListener supplied by the owner, which
 * decides what to do with it; the adapter itself never changes its list.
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

public class ListRecyclerTimeAdapter extends RecyclerView.Adapter<ListRecyclerTimeAdapter.MyViewHolder> {

    Context mContext;
    ArrayList<String> arrtime;
    ClickListener clickListener;

    public ListRecyclerTimeAdapter(ArrayList<String> arrtime, Context mContext, ClickListener clickListener) {
        this.arrtime = arrtime;
        this.mContext = mContext;
        this.clickListener = clickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent with attachToRoot false, so the row gets the RecyclerView's
        // layout params without being added to it here.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.timerec, viewGroup, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, int position) {
        myViewHolder.txt_tt.setText(arrtime.get(position).toString());
        myViewHolder.cncltime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition gives the row's position now rather than at bind time, so
                // after insertions or removals the index still matches the list; it is
                // RecyclerView.NO_POSITION (-1) while the row is being removed.
                clickListener.onClick(myViewHolder.getAdapterPosition());
            }
        });

    }

    @Override
    public int getItemCount() {
        return arrtime.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txt_tt;
        ImageView cncltime;

        public MyViewHolder(View itemView) {
            super(itemView);
            txt_tt = itemView.findViewById(R.id.txt_tt);
            cncltime = itemView.findViewById(R.id.cncltime);

        }
    }

}
