/*
 * Implements onAnimationStart and onAnimationRepeat as no-ops and leaves onAnimationEnd abstract,
 * so a subclass supplies only the end callback.
 */
package com.calredor.framework.greenwood.utils;

import android.view.animation.Animation;

/**
 * AnimationListener for callers that only need onAnimationEnd.
 */
public abstract class EndAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
