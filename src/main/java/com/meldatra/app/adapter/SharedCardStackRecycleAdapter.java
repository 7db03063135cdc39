/*
 * Binds each Share_Cards entry to an item_spot card in a RecyclerView, showing the photo, weight,
 * date of birth and name, plus blood or breed and physician or veterinarian details chosen by
 * is_type. The top strip alternates between two backgrounds by position. The list can be swapped
 * with setSpot and read back with getSpot, and taps on the photo or the card pass the position and
 * the tag "sharecard" to OnButtonClicked.
 */
package com.meldatra.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldatra.app.R;
import com.meldatra.app.interfaces.OnButtonClicked;
import com.meldatra.app.model.Share_Cards;
import com.meldatra.app.utils.CircleTransform;
import com.meldatra.app.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SharedCardStackRecycleAdapter extends RecyclerView.Adapter<SharedCardStackRecycleAdapter.MyViewHolder> {
    Context mContext;
    /**
     * Replaced wholesale by setSpot; binding and getItemCount read it live, so it must be
     * non-null.
     */
    ArrayList<Share_Cards> arr;
    OnButtonClicked onButtonClicked;
    public String img;

    public SharedCardStackRecycleAdapter(ArrayList<Share_Cards> arr, Context mContext, OnButtonClicked onButtonClicked) {
        this.arr = arr;
        this.mContext = mContext;
        this.onButtonClicked = onButtonClicked;
    }


    /**
     * Swaps the list without notifying; the caller must call a notify method for the RecyclerView
     * to redraw with the new data.
     */
    public void setSpot(ArrayList<Share_Cards> arr) {
        this.arr = arr;
    }

    public ArrayList<Share_Cards> getSpot() {
        return arr;
    }

    /**
     * Looks up each card's views once per inflation, so later bindings only set values and
     * visibility.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtName, txtWeight, txtBloodType, txtHeight, txtPhysician, txtDob,txtPhysicianVeterinarian,textBloodBreed;
        ImageView imgProfile, delimg;
        LinearLayout ll_card,ll_height;
        View viewtop;

        public MyViewHolder(View itemView) {
            super(itemView);
            imgProfile = itemView.findViewById(R.id.item_image);
            viewtop = itemView.findViewById(R.id.view);
            txtName = itemView.findViewById(R.id.txtName);
            txtWeight = itemView.findViewById(R.id.txtweight);
            txtHeight = itemView.findViewById(R.id.txtHeight);
            txtBloodType = itemView.findViewById(R.id.txtBlood);
            txtPhysician = itemView.findViewById(R.id.txtPhysician);
            txtDob = itemView.findViewById(R.id.txtDob);
            ll_card = itemView.findViewById(R.id.ll_card);
            ll_height = itemView.findViewById(R.id.ll_height);
            textBloodBreed = itemView.findViewById(R.id.txtBloodType);
            txtPhysicianVeterinarian = itemView.findViewById(R.id.txtPhysicianVeterinarian);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_spot, parent, false);

        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // image must be non-null because equals is called on it; an empty string selects the
        // default user_male drawable.
        if (arr.get(position).image.equals("")) {
            Picasso.with(mContext)
                    .load(R.drawable.user_male)
                    .transform(new CircleTransform())
                    .into(holder.imgProfile);
        } else {
            // Non-URL images are local file paths
            if (!Utils.isValidUrl(arr.get(position).image)) {
                Picasso.with(mContext)
                        .load(new File(arr.get(position).image))
                        .transform(new CircleTransform())
                        .into(holder.imgProfile);
            } else {
                // Text that Utils.isValidUrl accepts is loaded as a URL string; both loaders pass
                // through CircleTransform.
                Picasso.with(mContext)
                        .load(arr.get(position).image)
                        .transform(new CircleTransform())
                        .into(holder.imgProfile);
            }

        }
        holder.txtWeight.setText(arr.get(position).weight);

        // dob is reformatted from the parser's pattern into the formatter's pattern, and the raw
        // text is shown when parsing fails; dob must be non-null, since parse then throws a
        // NullPointerException that this catch does not handle.
        DateFormat parser = new SimpleDateFormat("yyyy-mm-dd");
        DateFormat formatter = new SimpleDateFormat("mm/dd/yyyy");
        String source = arr.get(position).dob;
        Date source_date = null;
        try {
            source_date = parser.parse(source);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.txtDob.setText(source_date != null ? formatter.format(source_date) : source);
        holder.txtName.setText(arr.get(position).firstName);
        // is_type 2 hides the height row and switches the labels to BREED TYPE and VETERINARIAN;
        // any other value shows the row with BLOOD TYPE and PHYSICIAN.
        holder.ll_height.setVisibility(arr.get(position).is_type==2?View.GONE:View.VISIBLE);
        holder.textBloodBreed.setText(arr.get(position).is_type==2?"BREED TYPE":"BLOOD TYPE");
        holder.txtPhysicianVeterinarian.setText(arr.get(position).is_type==2?"VETERINARIAN":"PHYSICIAN");
        // blood wins whenever it is non-null, even if empty; breed shows only when blood is null.
        if (arr.get(position).blood!=null ) {
            holder.txtBloodType.setText(arr.get(position).blood);
        } else{
            holder.txtBloodType.setText(arr.get(position).breed);
        }

        // A null height hides the text, while an empty one keeps it visible and blank.
        if (arr.get(position).height  !=null ) {
            holder.txtHeight.setVisibility(View.VISIBLE);
            holder.txtHeight.setText(arr.get(position).height);
        } else {
            holder.txtHeight.setVisibility(View.GONE);
        }
        // Reads back the label set just above: when it reads VETERINARIAN, the first physician
        // entry is shown and a null or empty list hides the field; otherwise the field stays
        // visible but empty.
        if (holder.txtPhysicianVeterinarian.getText().equals("VETERINARIAN")) {
            if (arr.get(position).physician != null) {
                if (arr.get(position).physician.size() > 0) {
                    holder.txtPhysician.setVisibility(View.VISIBLE);
                    holder.txtPhysician.setText(arr.get(position).physician.get(0));
                } else {
                    holder.txtPhysician.setVisibility(View.GONE);
                }

            } else {
                holder.txtPhysician.setVisibility(View.GONE);
            }
        } else {
            holder.txtPhysician.setVisibility(View.VISIBLE);
            holder.txtPhysician.setText("");
        }

        // Even positions get top_corner_rounded and odd ones the blue variant, so positions 0, 2,
        // 4 share one look and 1, 3, 5 the other.
        if (position % 2 == 0) {
            holder.viewtop.setBackgroundResource(R.drawable.top_corner_rounded);
        } else {
            holder.viewtop.setBackgroundResource(R.drawable.top_corner_rounded_blue);
        }

        // Both listeners pass the position given to this bind along with "sharecard";
        // onButtonClicked is called without a null check, so it must be non-null.
        holder.imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClicked.onButtonClicked(position, "sharecard");
            }
        });

        holder.ll_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClicked.onButtonClicked(position, "sharecard");
            }
        });

    }

    @Override
    public int getItemCount() {
        return arr.size();
    }
}
