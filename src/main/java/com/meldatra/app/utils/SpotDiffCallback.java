/*
 * Supplies DiffUtil with an old and a new list of the user's cards so it can compute the changes
 * between them. The identity and content checks both call the model's equals, so a pair matches
 * only when equals says so.
 */
package com.meldatra.app.utils;

import android.content.Context;

import androidx.recyclerview.widget.DiffUtil;

import com.meldatra.app.model.Your_Cards;

import java.util.ArrayList;

public class SpotDiffCallback extends DiffUtil.Callback {
    ArrayList<Your_Cards> old = new ArrayList<>();
    ArrayList<Your_Cards> newly = new ArrayList<>();
    Context mContext;

    /**
     * Keeps the given lists themselves, not copies; they must not change while DiffUtil runs.
     */
    public SpotDiffCallback(ArrayList<Your_Cards> oldSpots, ArrayList<Your_Cards> newSpots) {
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
