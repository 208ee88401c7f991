/*
 * Hosts the share flow: on create it obtains the AuthorizationHelper, asks it for a ShareHelper
 * bound to this activity, and then forwards every lifecycle callback and activity result to that
 * helper. The helper may be null, so each forward is guarded and the button getters fall back to
 * defaults. share() retries the lookup, hands the request to the helper and turns any thrown
 * exception into a listener error.
 */
package com.calredor.framework.greenwood.authorization;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.calredor.framework.greenwood.utils.Debug;

public class ShareActivity extends FragmentActivity implements IShareCallback {
    private AuthorizationHelper mAuthHelper;
    private ShareHelper mShareHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper must be obtained before initShareHelper, which reads it.
        mAuthHelper = AuthorizationHelper.obtainHelper(this);
        initShareHelper();
        if (mShareHelper != null) {
            mShareHelper.onCreate(savedInstanceState);
        }
    }

    private void initShareHelper() {
        if (mShareHelper == null) {
            // The lookup runs only while no helper is held: later calls keep the first non-null
            // helper, and a null result is retried on each call.
            mShareHelper = mAuthHelper.getShareHelper(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mShareHelper != null) {
            mShareHelper.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mShareHelper != null) {
            mShareHelper.onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mShareHelper != null) {
            mShareHelper.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mShareHelper != null) {
            mShareHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mShareHelper != null) {
            mShareHelper.onDestroy();
        }
    }

    @Override
    public void share(String name, String description, String url, ShareHelper.IShareResultListener listener) {
        initShareHelper();
        try {
            // Arguments are reordered here: the url goes in as the link and the description as the
            // text. If the helper is still null this call throws, and the catch below reports that
            // as onError.
            mShareHelper.share(name, url, description, listener);
        } catch (Exception ex) {
            Debug.log("Share failure caused by:" + ex.toString());
            listener.onError();
        }
    }

    @Override
    public String getShareButtonText() {
        return mShareHelper != null ? mShareHelper.getShareButtonText() : "";
    }

    @Override
    public int getShareButtonBackground() {
        return mShareHelper != null ? mShareHelper.getShareButtonBackground() : 0;
    }

    public String getAppName() {
        return "";
    }
}
