/*
 * Wraps another drawable and draws it through an optional Animation, applying the animation's
 * current transformation matrix to the canvas on each draw call.
 */
package com.meldatra.app;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

public class AnimateDrawable extends ProxyDrawable{
	
	 // the animation to use for this drawable
    private Animation mAnimation;
    /**
     * Reused on every draw, so no Transformation is allocated per frame.
     */
    private Transformation mTransformation = new Transformation();
    
    public AnimateDrawable(Drawable target) {
        super(target);
    }
    
    public AnimateDrawable(Drawable target, Animation animation) {
    	super(target);
        mAnimation = animation;
    }
    
    public Animation getAnimation() {
        return mAnimation;
    }

    public void setAnimation(Animation anim) {
        mAnimation = anim;
    }
    
    /**
     * @return true if the animation has started
     */
    public boolean hasStarted() {
        return mAnimation != null && mAnimation.hasStarted();
    }

    /**
     * @return true if there is no animation or it has ended
     */
    public boolean hasEnded() {
        return mAnimation == null || mAnimation.hasEnded();
    }

  
    @Override
    public void draw(Canvas canvas) {
        Drawable dr = getProxy();
        if (dr != null) {
            // Restoring to this save count keeps the animation matrix from affecting whatever is
            // drawn on the canvas afterwards.
            int sc = canvas.save();
            if (mAnimation != null) {
                // Sampled at the current animation clock, so the transformation advances only as
                // often as draw is called.
                mAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), mTransformation);
                canvas.concat(mTransformation.getMatrix());
            }
            dr.draw(canvas);
            canvas.restoreToCount(sc);
        }
    }
}
