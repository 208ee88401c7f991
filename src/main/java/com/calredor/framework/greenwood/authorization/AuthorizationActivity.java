/*
 * Base screen for logging in through social platforms. Subclasses supply the layout, view ids,
 * login fragment, platform list and outcome callbacks. onCreate injects dependencies, builds the
 * platform controller and shows the login fragment, and lifecycle and activity-result calls are
 * forwarded to that controller. When the user picks a login, the controller is asked for a token.
 * Its listener shows progress, records the platform, connects the request manager, and reports
 * success, connection error or token failure on the UI thread unless the activity is finishing.
 * The activity also holds the St platform data, which is set and read through
 * IStPlatformDataHolder.
 */
package com.calredor.framework.greenwood.authorization;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.calredor.framework.greenwood.DependenciesGraph;
import com.calredor.framework.greenwood.api.ApiError;
import com.calredor.framework.greenwood.api.fatwood.FatwoodRequestManager;
import com.calredor.framework.greenwood.api.fatwood.responses.FatwoodApiResponse;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public abstract class AuthorizationActivity extends FragmentActivity implements ILoginListener, IStPlatformDataHolder {

    public static final String LOCAL_ACTION_AUTHORIZE = "Authorize";
    public static final String ARG_LOGIN = "login";
    @Inject
    FatwoodRequestManager mRequestManager;
    @Inject
    AuthorizationHelper mAuthHelper;
    private View mContainerView;
    private View mProgressBar;
    private PlatformSdkController mPlatformSdkController;
    private PlatformSdkController.ITokenListener mTokenListener;
    private StPlatformData mStPlatformData;

    private void hideProgress() {
        mContainerView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    private void showProgress() {
        mContainerView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come first, because the token listener and onDestroy use mRequestManager
        // and mAuthHelper.
        DependenciesGraph.getInstance().inject(this);
        setContentView(getLayoutResId());

        // The controller is built from the subclass's platform list, with one platform object per
        // type, and it receives the saved state.
        mPlatformSdkController = createPlatformSdkController(getAvailablePlatforms());
        mPlatformSdkController.onCreate(this, savedInstanceState);
        mProgressBar = findViewById(getProgressBarResId());
        int containerId = getContainerResId();
        mContainerView = findViewById(containerId);

        // Only on a fresh start; after recreation the fragment manager restores the login fragment
        // itself, so it is not created again.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(containerId, createLoginFragment())
                    .commit();
        }
    }

    /**
     * The platform list keeps the order of the given array; an empty array gives a controller with
     * no platforms.
     */
    private PlatformSdkController createPlatformSdkController(PlatformType... platforms) {
        List<IPlatform> platformsArray = new ArrayList<>(platforms.length);
        for (PlatformType platform : platforms) {
            platformsArray.add(PlatformSdkController.createSocialPlatform(platform));
        }
        return new PlatformSdkController(getTokenListener(), platformsArray);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPlatformSdkController.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPlatformSdkController.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPlatformSdkController.onDestroy(this);
        // Also ends the helper's authorization attempts so they do not outlive the screen.
        mAuthHelper.stopTryingToAuthorize();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mPlatformSdkController.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPlatformSdkController.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onLogin(PlatformType socialServiceType) {
        // Starts token retrieval for the chosen platform; results come back through the listener
        // from getTokenListener.
        mPlatformSdkController.authorize(this, socialServiceType);
    }

    protected PlatformSdkController.ITokenListener getTokenListener() {
        // Created once and cached, so every caller gets the same listener instance.
        if (mTokenListener == null) {
            mTokenListener = new PlatformSdkController.ITokenListener() {
                @Override
                public void onStartRetrieveToken() {
                    // Each callback posts its UI work with runOnUiThread and skips it once the
                    // activity is finishing, so a closing screen's views are left alone.
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showProgress();
                            }
                        });
                    }
                }

                @Override
                public void onTokenReceived(IToken token) {
                    // The platform is recorded before connecting, so the helper already has it
                    // when the connection result arrives.
                    mAuthHelper.setAuthPlatformType(token.getPlatformType());
                    mRequestManager.connect(new FatwoodRequestManager.ConnectedListener() {
                        @Override
                        public void onConnected(final FatwoodApiResponse response) {
                            if (!isFinishing()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On success the progress stays visible; the subclass's
                                        // onConnected decides what happens next.
                                        AuthorizationActivity.this.onConnected(response);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(final ApiError error) {
                            if (!isFinishing()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On error the form is shown again before the subclass
                                        // handles the error.
                                        hideProgress();
                                        AuthorizationActivity.this.onConnectionError(error);
                                    }
                                });
                            }
                        }
                    });
                }

                @Override
                public void onTokenReceiveFailed() {
                    if (!isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failed token fetch restores the form and lets the subclass
                                // report the failure.
                                hideProgress();
                                loginFailed();
                            }
                        });
                    }
                }
            };
        }
        return mTokenListener;
    }

    @Override
    public StPlatformData getStPlatformData() {
        // Reading before setStPlatformData has stored a value throws IllegalStateException instead
        // of returning null.
        if (mStPlatformData == null) {
            throw new IllegalStateException("AuthorizationActivity:: St platform data cannot be null!");
        }
        return mStPlatformData;
    }

    @Override
    public void setStPlatformData(StPlatformData stPlatformData) {
        mStPlatformData = stPlatformData;
    }

    /**
     * Id of the view shown while a token is fetched or the connection is made; it is hidden again
     * on either failure.
     */
    protected abstract int getProgressBarResId();

    /**
     * Id of the container that holds the login fragment; it is hidden while progress shows.
     */
    protected abstract int getContainerResId();

    public abstract int getLayoutResId();

    protected abstract Fragment createLoginFragment();

    /**
     * Called on the UI thread with the connect response, unless the activity is finishing.
     */
    protected abstract void onConnected(FatwoodApiResponse loginResponse);

    protected abstract void onConnectionError(ApiError error);

    protected abstract void loginFailed();

    /**
     * Read once in onCreate; each type becomes one platform in the controller.
     */
    protected abstract PlatformType[] getAvailablePlatforms();
}
