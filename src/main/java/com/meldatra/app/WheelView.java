/*
 * Each item is a fixed-height centered TextView row in a vertical LinearLayout, which is the
 * scroll view's only child, with offset blank rows before and after the items. The view measures
 * itself to exactly displayItemCount rows. Every scroll change maps scrollY to an item index,
 * recolors the rows and notifies the listener. After a touch ends, a delayed runnable polls the
 * scroll position until it stops, then snaps to the selected row. setItems, setOffset and
 * setSelection rebuild or recolor the rows and scroll to the selection, and that scroll is
 * deferred to onLayout until the view has been laid out.
 */
package com.meldatra.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the rows scroll past a fixed selection band in the middle.
 * offset blank rows are kept above and below the items, so 2 * offset + 1 rows show.
 */
public class WheelView extends ScrollView {

    /**
     * A class with an empty method, so callers override only onSelected. It is called from
     * setSelection and whenever scrolling changes the selected index.
     */
    public static class OnWheelViewListener {
        public void onSelected(int selectedIndex, String item) {
        }
    }

    private static final int ITEM_HEIGHT_DP = 44;
    private static final int TEXT_SIZE_SP = 20;
    /**
     * The interval, in milliseconds, at which scrollerTask checks whether a fling has stopped.
     */
    private static final int SNAP_DELAY_MS = 50;
    private static final int COLOR_SELECTED = Color.parseColor("#0288ce");
    private static final int COLOR_NORMAL = Color.parseColor("#bbbbbb");
    private static final int COLOR_DIVIDER = Color.parseColor("#83cde6");

    private LinearLayout views;
    private List<String> items = new ArrayList<>();
    /**
     * The defaults offset 1 and displayItemCount 3 keep displayItemCount = 2 * offset + 1;
     * setOffset keeps the two in step.
     */
    private int offset = 1;
    private int displayItemCount = 3;
    private int itemHeight;
    private int selectedIndex = 0;
    /**
     * Starts true so that the first layout scrolls to the selection. While it is true,
     * onScrollChanged ignores scroll events, so scrolls caused by layout cannot change the
     * selection.
     */
    private boolean scrollPending = true;
    private boolean touching = false;
    /**
     * -1 marks that no settling check is in progress; it is reset once the position has stopped
     * changing.
     */
    private int lastScrollY = -1;
    private Paint dividerPaint;
    private OnWheelViewListener onWheelViewListener;

    /**
     * Snaps after scrolling ends. While scrollY differs from the last check, it polls again; once
     * it is unchanged, it scrolls to the selected row. For example, with 132 px rows, coming to
     * rest at 300 rounds to index 2 in onScrollChanged, so it smooth-scrolls to 264.
     */
    private final Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            int scrollY = getScrollY();
            // A finger is down, so no snapping happens; ACTION_UP starts the checks again.
            if (touching) {
                return;
            }
            if (lastScrollY != scrollY) {
                // still moving (fling): check again shortly
                lastScrollY = scrollY;
                postDelayed(this, SNAP_DELAY_MS);
                return;
            }
            lastScrollY = -1;
            if (itemHeight > 0) {
                int target = selectedIndex * itemHeight;
                if (scrollY != target) {
                    smoothScrollTo(0, target);
                }
            }
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        // Converts the row height from dp to pixels; for example 44 dp at density 3 is 132 px.
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_HEIGHT_DP,
                context.getResources().getDisplayMetrics());
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        dividerPaint = new Paint();
        dividerPaint.setColor(COLOR_DIVIDER);
        dividerPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                context.getResources().getDisplayMetrics()));
    }

    public void setOffset(int offset) {
        // A negative offset is clamped to 0. An offset of 2 shows 5 rows, and the rows are rebuilt
        // because the number of blank rows changes.
        this.offset = Math.max(0, offset);
        displayItemCount = this.offset * 2 + 1;
        buildRows();
    }

    public void setItems(List<String> list) {
        // The items are copied into a new list, and null gives an empty list. The selection is
        // clamped to the last item, or to 0 when the list is empty, and the listener is not called
        // here.
        items = new ArrayList<>();
        if (list != null) {
            items.addAll(list);
        }
        if (selectedIndex >= items.size()) {
            selectedIndex = Math.max(0, items.size() - 1);
        }
        buildRows();
    }

    /**
     * Selects the item at position (an index into the items), shows it in
     * the selection band and tells the listener.
     */
    public void setSelection(int position) {
        if (items.isEmpty()) {
            return;
        }
        // The position is clamped to a valid index: with 4 items, 10 becomes 3 and -2 becomes 0.
        // The listener is called even when the index does not change.
        selectedIndex = Math.max(0, Math.min(position, items.size() - 1));
        refreshItemColors();
        scrollToSelection();
        if (onWheelViewListener != null) {
            onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
        }
    }

    /**
     * @return the selected item, or null when there are no items
     */
    public String getSelectedItem() {
        if (items.isEmpty()) {
            return null;
        }
        // selectedIndex is in range here because setItems, setSelection and onScrollChanged all
        // clamp it.
        return items.get(selectedIndex);
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    /**
     * Builds offset blank rows, then one row per item, then offset blank rows; offset 1 with 3
     * items gives 5 rows. The blank rows let the first and last items scroll into the middle band.
     */
    private void buildRows() {
        views.removeAllViews();
        for (int i = 0; i < offset; i++) {
            views.addView(createRow(""));
        }
        for (String item : items) {
            views.addView(createRow(item));
        }
        for (int i = 0; i < offset; i++) {
            views.addView(createRow(""));
        }
        refreshItemColors();
        scrollToSelection();
        requestLayout();
    }

    private TextView createRow(String text) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(COLOR_NORMAL);
        return tv;
    }

    private void refreshItemColors() {
        // The leading blank rows shift child positions, so item 0 with offset 1 is child 1.
        int selectedRow = selectedIndex + offset;
        for (int i = 0; i < views.getChildCount(); i++) {
            TextView tv = (TextView) views.getChildAt(i);
            tv.setTextColor(i == selectedRow ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    private void scrollToSelection() {
        // ScrollView clamps scrollTo to the laid-out content height, so scrolling before layout
        // would land at the wrong position.
        if (getHeight() > 0 && !isLayoutRequested()) {
            applyScroll();
        } else {
            // the rows are not laid out yet: scroll once they are
            scrollPending = true;
        }
    }

    private void applyScroll() {
        scrollPending = false;
        // At scrollY = i * itemHeight, exactly offset rows sit above item i in the viewport, which
        // puts that item in the selection band.
        scrollTo(0, selectedIndex * itemHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to displayItemCount rows whatever the parent offers, for example 3
        // * 132 = 396 px; the width spec is passed through unchanged.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(itemHeight * displayItemCount, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Performs the deferred scroll now that the rows have real sizes.
        if (scrollPending) {
            applyScroll();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Skipped while a deferred scroll is pending, so layout-time scroll changes cannot
        // overwrite the chosen selection.
        if (itemHeight <= 0 || items.isEmpty() || scrollPending) {
            return;
        }
        // Rounds to the nearest row: t = 200 with 132 px rows gives 1.52, which becomes index 2,
        // and the result is then clamped to the item range.
        int index = Math.round((float) t / itemHeight);
        index = Math.max(0, Math.min(index, items.size() - 1));
        if (index != selectedIndex) {
            selectedIndex = index;
            refreshItemColors();
            if (onWheelViewListener != null) {
                onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
            // Cancels any pending snap so that it does not fight the drag.
            removeCallbacks(scrollerTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            startScrollerTask();
        }
        return super.onTouchEvent(ev);
    }

    private void startScrollerTask() {
        // Records the starting position so the first check can tell whether a fling is still
        // moving.
        lastScrollY = getScrollY();
        removeCallbacks(scrollerTask);
        postDelayed(scrollerTask, SNAP_DELAY_MS);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (itemHeight <= 0) {
            return;
        }
        // two lines around the selection band; the canvas is already scrolled
        float top = getScrollY() + offset * itemHeight;
        float bottom = top + itemHeight;
        canvas.drawLine(0, top, getWidth(), top, dividerPaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, dividerPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes any pending snap check so it cannot run after the view has left the window.
        removeCallbacks(scrollerTask);
        super.onDetachedFromWindow();
    }
}
