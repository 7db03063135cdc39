/*
 * Wraps another Drawable and forwards drawing, bounds, intrinsic size, opacity, filtering,
 * dithering, color filter and alpha to it. When the wrapped drawable is null, it draws nothing,
 * reports -1 for its intrinsic width and height, and reports itself as transparent.
 */
package com.meldatra.app;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A drawable that draws through another one (the proxy).
 */
public class ProxyDrawable extends Drawable {

    /**
     * Set only by the constructor and never replaced; it may be null, which every method checks
     * for.
     */
    private Drawable mProxy;

    public ProxyDrawable(Drawable target) {
        mProxy = target;
    }

    public Drawable getProxy() {
        return mProxy;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mProxy != null) {
            mProxy.draw(canvas);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The new bounds are copied to the target so that it draws in the same rectangle as this
        // wrapper.
        if (mProxy != null) {
            mProxy.setBounds(bounds);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 is the Drawable convention for "no intrinsic size".
        return mProxy != null ? mProxy.getIntrinsicWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return mProxy != null ? mProxy.getIntrinsicHeight() : -1;
    }

    @Override
    public int getOpacity() {
        return mProxy != null ? mProxy.getOpacity() : PixelFormat.TRANSPARENT;
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        if (mProxy != null) {
            mProxy.setFilterBitmap(filter);
        }
    }

    @Override
    public void setDither(boolean dither) {
        if (mProxy != null) {
            mProxy.setDither(dither);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (mProxy != null) {
            mProxy.setColorFilter(colorFilter);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (mProxy != null) {
            mProxy.setAlpha(alpha);
        }
    }
}
