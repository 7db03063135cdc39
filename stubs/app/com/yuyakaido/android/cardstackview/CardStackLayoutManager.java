/*
 * Stand-in for com.yuyakaido.android:card-stack-view (2.3.x, androidx build), which no
 * registry here serves: only the members ActivityCardAll uses, plus what a manual swipe needs.
 */
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the cards on top of one another: the card at getTopPosition() in front,
 * visibleCount cards in all. The top card follows the finger (the drag is
 * RecyclerView scrolling); released past swipeThreshold of the width (or flung
 * that way) in one of the allowed directions it is swiped: the top position
 * moves on and the listener hears onCardDisappeared, onCardSwiped and
 * onCardAppeared. Otherwise it goes back and the listener hears onCardCanceled.
 * A full data set change (notifyDataSetChanged) starts the stack again at 0.
 */
public class CardStackLayoutManager extends RecyclerView.LayoutManager {

    private static final float FAST_FLING_DP_PER_SECOND = 1000f;
    private static final int CANCEL_DURATION_MS = 150;

    private final Context context;
    private final CardStackListener listener;

    private StackFrom stackFrom = StackFrom.None;
    private int visibleCount = 3;
    private float translationInterval = 8.0f;
    private float scaleInterval = 0.95f;
    private float swipeThreshold = 0.3f;
    private float maxDegree = 20.0f;
    private List<Direction> directions = Direction.HORIZONTAL;
    private boolean canScrollHorizontal = true;
    private boolean canScrollVertical = true;
    /**
     * Only manual swipes work here. scrollToPosition and smoothScrollToPosition are not
     * overridden, so they leave the top card in place, while the library uses them to jump to or
     * swipe toward the given position.
     */
    private SwipeableMethod swipeableMethod = SwipeableMethod.AutomaticAndManual;
    /**
     * Stored but never read in this stub; the library uses it to fade a dragged card's overlay by
     * the drag ratio.
     */
    private Interpolator overlayInterpolator = new LinearInterpolator();

    private int topPosition = 0;
    private float dragX = 0;
    private float dragY = 0;
    private int flingVelocityX = 0;
    private int flingVelocityY = 0;
    private RecyclerView recyclerView;

    private final RecyclerView.OnFlingListener flingListener = new RecyclerView.OnFlingListener() {
        @Override
        public boolean onFling(int velocityX, int velocityY) {
            // no free scrolling: the fling only decides the swipe, then the drag ends
            flingVelocityX = velocityX;
            flingVelocityY = velocityY;
            if (recyclerView != null) {
                recyclerView.stopScroll();
            }
            return true;
        }
    };

    public CardStackLayoutManager(Context context, CardStackListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public int getTopPosition() {
        return topPosition;
    }

    public void setStackFrom(StackFrom stackFrom) {
        this.stackFrom = stackFrom;
    }

    public void setVisibleCount(int visibleCount) {
        this.visibleCount = visibleCount;
    }

    public void setTranslationInterval(float translationInterval) {
        this.translationInterval = translationInterval;
    }

    public void setScaleInterval(float scaleInterval) {
        this.scaleInterval = scaleInterval;
    }

    public void setSwipeThreshold(float swipeThreshold) {
        this.swipeThreshold = swipeThreshold;
    }

    public void setMaxDegree(float maxDegree) {
        this.maxDegree = maxDegree;
    }

    public void setDirections(List<Direction> directions) {
        this.directions = new ArrayList<>(directions);
    }

    public void setCanScrollHorizontal(boolean canScrollHorizontal) {
        this.canScrollHorizontal = canScrollHorizontal;
    }

    public void setCanScrollVertical(boolean canScrollVertical) {
        this.canScrollVertical = canScrollVertical;
    }

    public void setSwipeableMethod(SwipeableMethod swipeableMethod) {
        this.swipeableMethod = swipeableMethod;
    }

    public void setOverlayInterpolator(Interpolator overlayInterpolator) {
        this.overlayInterpolator = overlayInterpolator;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
        view.setOnFlingListener(flingListener);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        if (view.getOnFlingListener() == flingListener) {
            view.setOnFlingListener(null);
        }
        recyclerView = null;
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        // the whole data set changed: start again with the first card
        topPosition = 0;
        dragX = 0;
        dragY = 0;
    }

    /**
     * A wrap_content stack takes the height of its top card.
     */
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        if (heightMode == View.MeasureSpec.EXACTLY || topPosition >= state.getItemCount()) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int paddingH = getPaddingLeft() + getPaddingRight();
        int paddingV = getPaddingTop() + getPaddingBottom();

        View card = findViewByPosition(topPosition);
        boolean attached = card != null;
        if (!attached) {
            card = recycler.getViewForPosition(topPosition);
        }
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) card.getLayoutParams();
        Rect insets = new Rect();
        calculateItemDecorationsForChild(card, insets);
        int extraH = lp.leftMargin + lp.rightMargin + insets.left + insets.right;
        int extraV = lp.topMargin + lp.bottomMargin + insets.top + insets.bottom;
        int cardWidthSpec = widthMode == View.MeasureSpec.UNSPECIFIED
                ? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                : View.MeasureSpec.makeMeasureSpec(
                Math.max(0, View.MeasureSpec.getSize(widthSpec) - paddingH - extraH), View.MeasureSpec.EXACTLY);
        int cardHeightSpec = getChildMeasureSpec(View.MeasureSpec.getSize(heightSpec), heightMode,
                paddingV + extraV, lp.height, false);
        card.measure(cardWidthSpec, cardHeightSpec);
        int desiredWidth = card.getMeasuredWidth() + extraH + paddingH;
        int desiredHeight = card.getMeasuredHeight() + extraV + paddingV;
        if (!attached) {
            recycler.recycleView(card);
        }

        int width = widthMode == View.MeasureSpec.UNSPECIFIED ? desiredWidth : View.MeasureSpec.getSize(widthSpec);
        int height = chooseSize(heightSpec, desiredHeight, getMinimumHeight());
        setMeasuredDimension(width, height);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int itemCount = state.getItemCount();
        if (topPosition > itemCount) {
            topPosition = itemCount;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();

        int last = Math.min(topPosition + visibleCount, itemCount) - 1;
        // the cards behind first, so the top card is drawn last, in front
        for (int position = last; position >= topPosition; position--) {
            View child = recycler.getViewForPosition(position);
            addView(child);
            measureCard(child, right - left, bottom - top);
            layoutDecoratedWithMargins(child, left, top, right, bottom);
            child.animate().cancel();
            applyStackTransform(child, position - topPosition);
        }
    }

    private void measureCard(View child, int width, int height) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        Rect insets = new Rect();
        calculateItemDecorationsForChild(child, insets);
        int w = width - lp.leftMargin - lp.rightMargin - insets.left - insets.right;
        int h = height - lp.topMargin - lp.bottomMargin - insets.top - insets.bottom;
        child.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, w), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Math.max(0, h), View.MeasureSpec.EXACTLY));
    }

    private void applyStackTransform(View child, int index) {
        float scale = Math.max(0f, 1f - index * (1f - scaleInterval));
        child.setScaleX(scale);
        child.setScaleY(scale);
        child.setTranslationX(0f);
        child.setTranslationY(stackTranslationY(index));
        child.setRotation(0f);
        if (index == 0) {
            applyDrag(child);
        }
    }

    private float stackTranslationY(int index) {
        if (stackFrom == StackFrom.Top) {
            return -index * translationInterval * context.getResources().getDisplayMetrics().density;
        }
        return 0f;
    }

    private void applyDrag(View topView) {
        topView.setTranslationX(dragX);
        topView.setTranslationY(stackTranslationY(0) + dragY);
        int width = getWidth();
        float degree = width > 0 ? maxDegree * dragX / width : 0f;
        topView.setRotation(Math.max(-maxDegree, Math.min(maxDegree, degree)));
    }

    @Override
    public boolean canScrollHorizontally() {
        return canScrollHorizontal && swipeableMethod.canSwipeManually() && topPosition < getItemCount();
    }

    /**
     * The top card moves up and down only if it can be swiped that way, so a
     * vertical drag over a horizontal-only stack is left to the parents.
     */
    @Override
    public boolean canScrollVertically() {
        return canScrollVertical && swipeableMethod.canSwipeManually() && topPosition < getItemCount()
                && (directions.contains(Direction.Top) || directions.contains(Direction.Bottom));
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (topPosition >= getItemCount()) {
            return 0;
        }
        dragX -= dx;
        onDragged();
        return dx;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (topPosition >= getItemCount()) {
            return 0;
        }
        dragY -= dy;
        onDragged();
        return dy;
    }

    private void onDragged() {
        View topView = findViewByPosition(topPosition);
        if (topView != null) {
            topView.animate().cancel();
            applyDrag(topView);
        }
        if (listener != null) {
            listener.onCardDragging(dragDirection(), dragRatio());
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE && (dragX != 0 || dragY != 0)) {
            finishDrag();
        }
    }

    private void finishDrag() {
        Direction direction = dragDirection();
        boolean fast = isFlungTowards(direction);
        flingVelocityX = 0;
        flingVelocityY = 0;
        if (topPosition < getItemCount() && directions.contains(direction)
                && (dragRatio() >= swipeThreshold || fast)) {
            swipe(direction);
        } else {
            cancel();
        }
    }

    /**
     * Unlike the library, which first animates a swiped card off screen, this moves the top
     * position at once, and the next layout simply drops the card.
     */
    private void swipe(Direction direction) {
        int swipedPosition = topPosition;
        View swipedView = findViewByPosition(swipedPosition);
        dragX = 0;
        dragY = 0;
        topPosition++;
        if (listener != null) {
            listener.onCardDisappeared(swipedView, swipedPosition);
        }
        requestLayout();
        if (listener != null) {
            listener.onCardSwiped(direction);
            View appeared = topPosition < getItemCount() ? findViewByPosition(topPosition) : null;
            if (appeared != null) {
                listener.onCardAppeared(appeared, topPosition);
            }
        }
    }

    private void cancel() {
        dragX = 0;
        dragY = 0;
        View topView = findViewByPosition(topPosition);
        if (topView != null) {
            topView.animate()
                    .translationX(0f)
                    .translationY(stackTranslationY(0))
                    .rotation(0f)
                    .setDuration(CANCEL_DURATION_MS)
                    .start();
        }
        if (listener != null) {
            listener.onCardCanceled();
        }
    }

    private Direction dragDirection() {
        if (Math.abs(dragX) >= Math.abs(dragY)) {
            return dragX < 0 ? Direction.Left : Direction.Right;
        }
        return dragY < 0 ? Direction.Top : Direction.Bottom;
    }

    private float dragRatio() {
        float ratio;
        if (Math.abs(dragX) >= Math.abs(dragY)) {
            ratio = getWidth() > 0 ? Math.abs(dragX) / getWidth() : 0f;
        } else {
            ratio = getHeight() > 0 ? Math.abs(dragY) / getHeight() : 0f;
        }
        return Math.min(1f, ratio);
    }

    /**
     * RecyclerView reports the fling as a scroll velocity, the opposite of the
     * finger's (and the card's) velocity.
     */
    private boolean isFlungTowards(Direction direction) {
        float fast = FAST_FLING_DP_PER_SECOND * context.getResources().getDisplayMetrics().density;
        switch (direction) {
            case Left:
                return flingVelocityX >= fast;
            case Right:
                return flingVelocityX <= -fast;
            case Top:
                return flingVelocityY >= fast;
            case Bottom:
                return flingVelocityY <= -fast;
            default:
                return false;
        }
    }
}
