/*
 * Supplies DiffUtil with an old and a new list of shared cards so it can compute the changes
 * between them. Both the identity check and the content check use the model's equals, so a pair
 * matches only when equals says so.
 */
package com.meldatra.app.utils;

import android.content.Context;

import androidx.recyclerview.widget.DiffUtil;

import com.meldatra.app.model.Share_Cards;

import java.util.ArrayList;

public class ShareCardSpotDiffCallback extends DiffUtil.Callback {
    ArrayList<Share_Cards> old = new ArrayList<>();
    ArrayList<Share_Cards> newly = new ArrayList<>();
    Context mContext;

    /**
     * Keeps the given lists themselves, not copies; they must not change while DiffUtil runs.
     */
    public ShareCardSpotDiffCallback(ArrayList<Share_Cards> oldSpots, ArrayList<Share_Cards> newSpots) {
        this.old = oldSpots;
        this.newly = newSpots;
    }

    @Override
    public int getOldListSize() {
        return old.size();
    }

    @Override
    public int getNewListSize() {
        return newly.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return old.get(oldItemPosition).equals(newly.get(newItemPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return old.get(oldItemPosition).equals(newly.get(newItemPosition));
    }
}
