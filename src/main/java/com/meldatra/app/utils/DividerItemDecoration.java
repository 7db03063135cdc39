/*
 * Draws a drawable divider line under every visible child of a RecyclerView. The drawable comes
 * either from the theme's listDivider attribute or from a given resource id, and onDraw
 * repositions and paints that single drawable once per child.
 */
package com.meldatra.app.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Drawable divider;

    public DividerItemDecoration(Context context) {
        // Reads the theme value; recycle hands the TypedArray back for reuse, so it must come
        // after getDrawable.
        TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        this.divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
    }

    public DividerItemDecoration(Context context, int drawableId) {
        this.divider = ContextCompat.getDrawable(context, drawableId);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            // The divider starts below the child's bottom margin: a bottom of 200 and a margin of
            // 8 give bounds 208 to 210 for a 2-pixel drawable.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            this.divider.setBounds(left, top, right, this.divider.getIntrinsicHeight() + top);
            this.divider.draw(canvas);
        }
    }
}
