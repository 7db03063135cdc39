/*
 * Stand-in for com.yuyakaido.android:card-stack-view (2.3.x, androidx build), which no
 * registry here serves: only the members ActivityCardAll uses, plus what a manual swipe needs.
 */
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView meant for a CardStackLayoutManager. Dragging the top card is
 * plain RecyclerView scrolling, which the layout manager turns into a card drag.
 */
public class CardStackView extends RecyclerView {

    public CardStackView(Context context) {
        this(context, null);
    }

    public CardStackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardStackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Unlike the library's CardStackView, this one attaches no snap helper.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }
}
