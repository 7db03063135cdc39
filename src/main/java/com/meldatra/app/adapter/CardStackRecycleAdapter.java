/*
 * Binds a list of Your_Cards to card rows. Each row shows a round profile picture, the weight,
 * date of birth, name, and blood or breed, height and physician details. Rows with is_type 2 get
 * animal wording (breed, veterinarian, no height), and all other values get person wording. A tap
 * on the picture or the card passes the position and weight to OnButtonClicked. setSpot only swaps
 * the list reference, so whoever calls it has to notify the adapter for the rows to refresh.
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
import com.meldatra.app.model.Your_Cards;
import com.meldatra.app.utils.CircleTransform;
import com.meldatra.app.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CardStackRecycleAdapter extends RecyclerView.Adapter<CardStackRecycleAdapter.MyViewHolder> {

    ArrayList<Your_Cards> arr;
    Context mContext;
    public String img;
    OnButtonClicked onButtonClicked;

    public CardStackRecycleAdapter(ArrayList<Your_Cards> arr, Context mContext, OnButtonClicked onButtonClicked) {
        this.arr = arr;
        this.mContext = mContext;
        this.onButtonClicked = onButtonClicked;
    }

    /**
     * This replaces the list without calling any notify method.
     */
    public void setSpot(ArrayList<Your_Cards> spots) {
        this.arr = spots;
    }

    public ArrayList<Your_Cards> getSpot() {
        return arr;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_spot, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Picks the picture source. An empty image shows the default drawable, a string that fails
        // isValidUrl is loaded as a local file path, and a URL is fetched by Picasso. image must
        // not be null because equals is called on it.
        if (!arr.get(position).image.equals("")) {
            if (!Utils.isValidUrl(arr.get(position).image)) {
                Picasso.with(mContext)
                        .load(new File(arr.get(position).image))
                        .transform(new CircleTransform())
                        .into(holder.imgProfile);

            } else {

                Picasso.with(mContext)
                        .load(arr.get(position).image)
                        .transform(new CircleTransform())
                        .into(holder.imgProfile);

            }
        } else {
            Picasso.with(mContext)
                    .load(R.drawable.user_male)
                    .transform(new CircleTransform())
                    .into(holder.imgProfile);
        }
        // A weight that already contains "LBS" is shown as is, and any other non-empty value gets
        // the suffix: "150" becomes "150 LBS". An empty weight clears the text, so a recycled row
        // keeps no old value.
        if (!arr.get(position).weight.equals("")) {
            if (arr.get(position).weight.contains("LBS")){
                holder.txtWeight.setText(arr.get(position).weight);
            }else {
                holder.txtWeight.setText(arr.get(position).weight + " LBS");
            }
        } else {
            holder.txtWeight.setText("");
        }


        // The dob string is parsed with the first pattern and shown in the second. If parsing
        // fails, date stays null and the field is blank.
        DateFormat parser = new SimpleDateFormat("yyyy-mm-dd");
        DateFormat formatter = new SimpleDateFormat("mm/dd/yyyy");
        Date date = null;
        try {
            date = parser.parse(arr.get(position).dob);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.txtDob.setText(date != null ? formatter.format(date) : "");
        holder.txtName.setText(arr.get(position).firstName);
        // An is_type of 2 hides the height row and switches the labels to breed and veterinarian.
        // Any other value keeps the blood and physician labels.
        holder.ll_height.setVisibility(arr.get(position).is_type == 2 ? View.GONE : View.VISIBLE);
        holder.textBloodBreed.setText(arr.get(position).is_type == 2 ? "BREED TYPE" : "BLOOD TYPE");
        holder.txtPhysicianVeterinarian.setText(arr.get(position).is_type == 2 ? "VETERINARIAN" : "PHYSICIAN");

        // The blood value is used when present, and breed fills the same view only when blood is
        // null.
        if (arr.get(position).blood != null) {
            holder.txtBloodType.setText(arr.get(position).blood);
        } else {
            holder.txtBloodType.setText(arr.get(position).breed);
        }
        // Visibility is set in both branches because holders are reused, and a row without a
        // height must hide a view an earlier row made visible.
        if (arr.get(position).height != null) {
            holder.txtHeight.setVisibility(View.VISIBLE);
            holder.txtHeight.setText(arr.get(position).height);
        } else {
            holder.txtHeight.setVisibility(View.GONE);
        }

        // Only the first physician in the list is shown. A null or empty list hides the view.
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

        // Headers alternate by position: even rows get the plain rounded top and odd rows the blue
        // one, so position 0 is plain and position 1 is blue.
        if (position % 2 == 0) {
            holder.viewtop.setBackgroundResource(R.drawable.top_corner_rounded);
        } else {
            holder.viewtop.setBackgroundResource(R.drawable.top_corner_rounded_blue);
        }

        // Both listeners capture the position they were bound with and send the same position and
        // weight.
        holder.imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonClicked.onButtonClicked(position,arr.get(position).weight);
            }
        });

        holder.ll_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonClicked.onButtonClicked(position,arr.get(position).weight);

            }
        });

    }

    @Override
    public int getItemCount() {
        return arr.size();
    }

    /**
     * Holds the row's views, looked up once when the row is inflated and reused on every bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imgProfile,delimg;

        View viewtop;
        TextView txtName, txtWeight, txtHeight, txtBloodType, txtPhysician, txtDob,
                txtPhysicianVeterinarian, textBloodBreed;
        LinearLayout ll_card,ll_height;
        public MyViewHolder(View view) {
            super(view);

            imgProfile = view.findViewById(R.id.item_image);
            viewtop = view.findViewById(R.id.view);
            txtName = view.findViewById(R.id.txtName);
            txtWeight = view.findViewById(R.id.txtweight);
            txtHeight = view.findViewById(R.id.txtHeight);
            txtBloodType = view.findViewById(R.id.txtBlood);
            txtPhysician = view.findViewById(R.id.txtPhysician);
            txtDob = view.findViewById(R.id.txtDob);
            ll_card = view.findViewById(R.id.ll_card);
            ll_height = view.findViewById(R.id.ll_height);
            // textBloodBreed is the label view with id txtBloodType, while the txtBloodType field
            // holds the value view txtBlood.
            textBloodBreed = view.findViewById(R.id.txtBloodType);
            txtPhysicianVeterinarian = view.findViewById(R.id.txtPhysicianVeterinarian);

        }
    }
}
