/*
 * Runs onSimpleGlobalLayout on the first global layout of the given view, then unregisters itself
 * from that view's ViewTreeObserver. It uses removeGlobalOnLayoutListener below Jelly Bean and
 * removeOnGlobalLayoutListener from Jelly Bean on, and drops the view reference afterwards.
 */
package com.calredor.framework.greenwood.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public abstract class OnGlobalLayoutListenerAdapter implements ViewTreeObserver.OnGlobalLayoutListener {
    private View mView;

    public abstract void onSimpleGlobalLayout();

    public OnGlobalLayoutListenerAdapter(View view) {
        mView = view;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onGlobalLayout() {
        onSimpleGlobalLayout();
        //Логика удаления листнера из обсервера, основанная на API ревизии
        ViewTreeObserver vto = mView.getViewTreeObserver();
        // An observer that is no longer alive cannot be changed, so removal is skipped in that
        // case.
        if (vto != null && vto.isAlive()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                vto.removeGlobalOnLayoutListener(this);
            } else {
                vto.removeOnGlobalLayoutListener(this);
            }
        }
        mView = null;
    }
}
