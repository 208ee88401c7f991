/*
 * A non-cancelable dialog shown while there is no network connection, which dismisses itself once
 * connectivity is seen. On resume it either listens for a local broadcast from
 * FatwoodRequestManager reporting an established connection, or, if already connected, waits a
 * fixed delay. Both paths end in connectionEstablished. That method swaps the progress view for a
 * signal image with a scale pop, then fades the whole view out and dismisses the fragment. The
 * receiver is registered in onResume and unregistered in onPause, so it listens only while the
 * fragment is resumed.
 */
package com.calredor.hackthon.auction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;

import com.elvelia.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.calredor.framework.greenwood.DependenciesGraph;
import com.calredor.framework.greenwood.api.fatwood.FatwoodRequestManager;
import com.calredor.framework.greenwood.utils.EndAnimationListener;

import javax.inject.Inject;

public class NoConnectionDialog extends DialogFragment {

    /**
     * Milliseconds to wait before the success animation when the connection already exists at
     * resume, so the dialog stays up that long first.
     */
    private static final int MIN_DISMISS_DELAY = 1500;

    @Inject
    FatwoodRequestManager mRequestManager;
    private BroadcastReceiver mConnectionReceiver;
    private View mProgressBar;
    private View mCatchedSignalImage;

    public static final String TAG = "con.topface.eyjafjallajokull.NoConnectionDialog_TAG";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.AppTheme_Dialog_Translucent);
        setCancelable(false);
        // Fills mRequestManager through the shared graph; it must be set before onResume calls
        // isConnected.
        DependenciesGraph.getInstance().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_no_connection, container, false);
        mProgressBar = root.findViewById(R.id.no_signal_progress);
        mCatchedSignalImage = root.findViewById(R.id.catched_signal_image);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared first so onPause only unregisters a receiver registered by this resume; one from
        // an earlier resume was already unregistered.
        mConnectionReceiver = null;
        boolean isConnected = mRequestManager.isConnected();
        if (!isConnected) {
            mConnectionReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    boolean isConnected = intent.getExtras().getBoolean(FatwoodRequestManager.CONNECTION_ESTABLISHED, false);
                    // isAdded stops the animation from starting for a fragment already removed
                    // from its activity.
                    if (isAdded() && isConnected) {
                        connectionEstablished();
                    }
                }
            };
            // Registered on LocalBroadcastManager, so only in-process CONNECTION_CHANGED_ACTION
            // broadcasts arrive.
            LocalBroadcastManager.getInstance(App.getContext()).registerReceiver(mConnectionReceiver, new IntentFilter(FatwoodRequestManager.CONNECTION_CHANGED_ACTION));
        } else {
            connectionEstablished(MIN_DISMISS_DELAY);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mConnectionReceiver != null) {
            LocalBroadcastManager.getInstance(App.getContext()).unregisterReceiver(mConnectionReceiver);
        }
    }

    private void connectionEstablished(int delay) {
        // The countdown and tick interval are both delay, so the timer acts as a one-shot.
        // onFinish fires after delay ms, for example 1500 ms for MIN_DISMISS_DELAY, and onTick
        // does nothing.
        new CountDownTimer(delay, delay) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                connectionEstablished();
            }
        }.start();
    }

    private void connectionEstablished() {
        AnimatorSet connEstablished = new AnimatorSet();
        connEstablished.playTogether(
                ObjectAnimator.ofFloat(mCatchedSignalImage, "scaleX", 0.9f, 1),
                ObjectAnimator.ofFloat(mCatchedSignalImage, "scaleY", 0.9f, 1)
        );
        // A tension of 30 makes the scale from 0.9 to 1 swing well past 1 before settling, giving
        // a pop.
        connEstablished.setInterpolator(new OvershootInterpolator(30));
        connEstablished.addListener(mExitListener);
        connEstablished.start();
    }

    /**
     * Shared by every run of connectionEstablished: the start swaps the progress bar for the
     * image, and the end begins the exit.
     */
    private Animator.AnimatorListener mExitListener = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            mProgressBar.setVisibility(View.GONE);
            mCatchedSignalImage.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The pop can finish after the fragment is detached, so the fade and dismiss run only
            // while it is still added.
            if (isAdded()) {
                AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
                fadeOut.setDuration(500);
                fadeOut.setAnimationListener(new EndAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Dismissing after the 500 ms fade means the dialog goes away only once it
                        // is fully transparent.
                        dismiss();
                    }
                });
                View view = getView();
                // getView is null once the view is destroyed; then the fade, and with it the
                // dismiss, is skipped.
                if (view != null) {
                    view.startAnimation(fadeOut);
                }
            }
        }
    };
}
