/*
 * Turns taps on a view into calls to onClick and onDoubleClick, which subclasses override. onTouch
 * passes every touch event to a GestureDetector, and the detector's listener makes those calls.
 */
package com.meldatra.app.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class OnSwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Runs on every single tap, including the first tap of a double tap, because onSingleTapUp
     * fires before the detector can know that a second tap will follow.
     */
    public void onClick() {
    }

    public void onDoubleClick() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // consume the down event, or the view never gets the rest of the gesture
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            onClick();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            onDoubleClick();
            return true;
        }
    }
}
