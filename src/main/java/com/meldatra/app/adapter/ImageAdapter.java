/*
 * Binds a list of DocumentImage entries to full-size image rows, loading each non-empty
 * documentURL into the ivFull view with Picasso.
 */
package com.meldatra.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldatra.app.R;
import com.meldatra.app.model.DocumentImage;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    private ArrayList<DocumentImage> images;
    private int position;
    private String currentImageUrl;
    private Context context;

    /**
     * The position argument is kept on the adapter and is separate from the positions passed to
     * onBindViewHolder.
     */
    public ImageAdapter(Context context, ArrayList<DocumentImage> images, int position) {
        this.context = context;
        this.images = images;
        this.position = position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.item_image, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // An empty URL loads nothing, so the row keeps whatever image its view already shows.
        if (!TextUtils.isEmpty(images.get(position).documentURL))
            Picasso.with(context).load(images.get(position).documentURL).into(holder.iv);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv;

        public ViewHolder(View itemView) {
            super(itemView);

            iv = itemView.findViewById(R.id.ivFull);
        }

    }

    public String getCurrentImageUrl() {
        return currentImageUrl;
    }


    @Override
    public int getItemCount() {
        // There is one row per document image.
        return images.size();
    }
}
