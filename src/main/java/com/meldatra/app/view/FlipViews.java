/*
 * Shows one of its first two children at a time and turns between them, either with a Y-axis
 * rotation or at once. flipTheView drives a ValueAnimator from 0 to 1. In the first half the
 * visible face turns from 0 to 90 degrees; at the half-way point showFace hides it and reveals the
 * other face, which then turns from -90 to 0 degrees. flipAnimator holds the running flip, so a
 * new flip, an instant flip or detaching from the window ends it first and lets its end listener
 * settle the faces. The current face is read from the children's visibility, not stored.
 */
package com.meldatra.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * A card with two faces: the first child is the front (the profile),
 * the second child is the back (the options). Only one face is visible.
 */
public class FlipViews extends FrameLayout {

    private static final int DEFAULT_FLIP_DURATION = 400;

    private int flipDuration = DEFAULT_FLIP_DURATION;
    private boolean flipEnabled = true;
    private ValueAnimator flipAnimator;

    public FlipViews(Context context) {
        super(context);
    }

    public FlipViews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlipViews(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With fewer than two children nothing is hidden, and every flip call returns early.
        if (getChildCount() >= 2) {
            getChildAt(0).setVisibility(VISIBLE);
            getChildAt(1).setVisibility(GONE);
        }
    }

    public void setFlipDuration(int flipDuration) {
        this.flipDuration = flipDuration;
    }

    public void setFlipEnabled(boolean flipEnabled) {
        this.flipEnabled = flipEnabled;
    }

    /**
     * Turns the card over with a rotation around the Y axis. The face
     * switches half way through the flip duration.
     */
    public void flipTheView() {
        if (!flipEnabled || getChildCount() < 2) {
            return;
        }
        // Ending the previous animator runs its end listener, which leaves that flip's target face
        // shown and upright, so visibleFace below sees the settled state.
        endRunningFlip();

        final View from = visibleFace();
        final View to = from == getChildAt(0) ? getChildAt(1) : getChildAt(0);
        // A large camera distance, scaled by screen density, keeps the rotating face from being
        // strongly distorted by perspective.
        float cameraDistance = 8000 * getResources().getDisplayMetrics().density;
        from.setCameraDistance(cameraDistance);
        to.setCameraDistance(cameraDistance);

        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(flipDuration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                if (fraction < 0.5f) {
                    from.setRotationY(180f * fraction);
                } else {
                    // The swap happens once, on the first frame at or past 0.5; for example, at
                    // 0.75 the new face sits at 180 * (0.75 - 1) = -45 degrees.
                    if (to.getVisibility() != VISIBLE) {
                        showFace(to, from);
                    }
                    to.setRotationY(180f * (fraction - 1f));
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showFace(to, from);
                to.setRotationY(0f);
                // Clears the field only if no newer flip has replaced it; endRunningFlip clears it
                // itself before calling end.
                if (flipAnimator == animator) {
                    flipAnimator = null;
                }
            }
        });
        flipAnimator = animator;
        animator.start();
    }

    /**
     * Shows the other face at once.
     */
    public void flipTheViewWithoutAnimation() {
        if (!flipEnabled || getChildCount() < 2) {
            return;
        }
        endRunningFlip();
        View from = visibleFace();
        View to = from == getChildAt(0) ? getChildAt(1) : getChildAt(0);
        showFace(to, from);
        to.setRotationY(0f);
    }

    private View visibleFace() {
        View front = getChildAt(0);
        return front.getVisibility() == VISIBLE ? front : getChildAt(1);
    }

    private void showFace(View to, View from) {
        from.setVisibility(GONE);
        from.setRotationY(0f);
        to.setVisibility(VISIBLE);
    }

    private void endRunningFlip() {
        if (flipAnimator != null) {
            ValueAnimator running = flipAnimator;
            flipAnimator = null;
            running.end();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        endRunningFlip();
        super.onDetachedFromWindow();
    }
}
