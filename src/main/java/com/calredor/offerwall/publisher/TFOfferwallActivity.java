/*
 * Shows the offer wall as a full-screen web page inside a WebView, with an optional action bar and
 * title taken from the launching intent. onCreate checks that the static TFOfferwallSDK settings
 * exist, rebuilding them from the saved-instance bundle after the process was recreated. It then
 * shows a spinner, builds the offer URL from those settings and loads it. onSaveInstanceState
 * writes the same settings back out, so the two methods must keep their keys in step. The spinner
 * field is shared by the page-progress callback and onPause, and whichever runs first dismisses it
 * and clears the field.
 */
package com.calredor.offerwall.publisher;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calredor.offerwall.common.OfferwallPayload;
import com.calredor.offerwall.common.TFCredentials;
import com.calredor.offerwall.common.TFLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class TFOfferwallActivity extends ActionBarActivity {
    /**
     * Bundle keys under which onSaveInstanceState stores the static SDK and credential values and
     * onCreate reads them back.
     */
    private static final String SDK_USER_ID = "sdk_user_id";
    private static final String SDK_PUBLISHER_ID = "sdk_publisher_id";
    private static final String CREDENTIALS_AD_ID = "credentials_ad_id";
    private static final String CREDENTIALS_LIMIT_AD_TRACKING = "credentials_limit_ad_tracking";
    private static final String SDK_TARGET = "sdk_target";
    /**
     * Page size and start index sent as the limit and offset query parameters, so the request
     * always asks for the first 50 offers.
     */
    private static final int LIMIT = 50;
    private static final int OFFSET = 0;

    /**
     * Intent extra read on Up navigation: when true, the parent activity is started again with
     * this activity's extras before this one finishes.
     */
    public static final String RELAUNCH_PARENT_WITH_SAME_INTENT = "relaunch_parent_with_same_intent";
    /**
     * Loading spinner shown until the page passes half its progress; it is null once dismissed,
     * which stops a second dismiss.
     */
    private ProgressDialog mProgressDialog;
    public static final String PAYLOAD = "payload";
    private OfferwallPayload mOfferwallPayload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        final Intent intent = getIntent();
        final boolean showActionBar = intent.getBooleanExtra(TFOfferwallSDK.SHOW_ACTIONBAR, false);

        // Window features can only be requested before content is added, so this runs ahead of
        // super.onCreate and setContentView.
        if (showActionBar) {
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        } else {
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        super.onCreate(savedInstanceState);

        final String title = intent.getStringExtra(TFOfferwallSDK.TITLE);
        if (showActionBar)
            initActionBar(getSupportActionBar(), title);


//if sdk is not initialized then try to restore state otherwise finish activity
        if (!TFOfferwallSDK.isInitialized()) {
            // The static SDK state is lost when the process is recreated, so a non-null bundle is
            // taken as state saved by onSaveInstanceState and applied again without calling
            // TFCredentials.initialize; with no bundle there is nothing to restore and the
            // activity closes.
            if (savedInstanceState != null) {
                TFOfferwallSDK.initializeWithoutCredentials(
                        savedInstanceState.getString(SDK_USER_ID),
                        savedInstanceState.getString(SDK_PUBLISHER_ID));
                TFOfferwallSDK.setTarget(savedInstanceState.getParcelable(SDK_TARGET));
                TFCredentials.initializeWithAdID(savedInstanceState.getString(CREDENTIALS_AD_ID),
                        savedInstanceState.getBoolean(CREDENTIALS_LIMIT_AD_TRACKING));
            } else {
                TFLogger.e("First you have to initialize SDK settings with TFOfferwallSDK.initialize(...) method");
                finish();
                return;
            }
        }

        // Payload is optional; when it is absent getUrl leaves out the payload parameter.
        mOfferwallPayload = intent.getParcelableExtra(PAYLOAD);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setOwnerActivity(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.show();
        // getWebView also installs the view as content, so this single call both builds the screen
        // and starts the load; the URL is built only after the SDK state above is in place.
        getWebView().loadUrl(getUrl());
    }

    /**
     * Enables the Up arrow, and sets a title only when one was passed; a null or empty title keeps
     * the default.
     */
    private void initActionBar(ActionBar actionBar, String title) {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (!TextUtils.isEmpty(title)) {
                actionBar.setTitle(title);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes this screen; with the relaunch flag set it first opens the parent,
                // which receives this activity's extras through getSupportParentActivityIntent.
                if (getIntent().getBooleanExtra(RELAUNCH_PARENT_WITH_SAME_INTENT, false)) {
                    startActivity(getSupportParentActivityIntent());
                }
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public Intent getSupportParentActivityIntent() {
        Intent parentActivityIntent = super.getSupportParentActivityIntent();
        // When no parent is declared for this activity, fall back to an explicit intent naming a
        // fixed package and activity class.
        if (parentActivityIntent == null) {
            parentActivityIntent = new Intent();
            parentActivityIntent.setClassName("com.calredor.topface", "com.calredor.topface.ui.PurchasesActivity");
        }
        // All extras of the launch intent, such as title, action bar flag and payload, are copied
        // to the parent.
        parentActivityIntent.putExtras(getIntent().getExtras());
        return parentActivityIntent;
    }


    private WebView getWebView() {
        // Built on the application context and set as the whole content view, replacing whatever
        // was shown before.
        final WebView result = new WebView(getApplicationContext());
        setContentView(result);
        final WebSettings webSettings = result.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        result.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        result.setWebViewClient(new WebViewClient() {
            // Links starting with this custom prefix are sent out of the WebView, with the prefix
            // swapped for plain http before the link is opened.
            String TF_SCHEMA = "exampleapp://";
            String HTTP_SCHEMA = "http://";

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                boolean result = false;
                if (url.startsWith(TF_SCHEMA)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri data = Uri.parse(url.replace(TF_SCHEMA, HTTP_SCHEMA));
                    intent.setData(data);
                    startActivity(intent);
                    result = true;
                }
                return result;
            }
        });
        result.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Dismisses at the first progress report above 50 rather than at page finish;
                // clearing the field makes later reports do nothing.
                if (newProgress > 50 && mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        });


        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Mirrors the restore in onCreate; keys and value types must match there.
        outState.putString(SDK_USER_ID, TFOfferwallSDK.getUserId());
        outState.putString(SDK_PUBLISHER_ID, TFOfferwallSDK.getPublisherId());
        outState.putParcelable(SDK_TARGET, TFOfferwallSDK.getTarget());
        outState.putString(CREDENTIALS_AD_ID, TFCredentials.getAdId());
        outState.putBoolean(CREDENTIALS_LIMIT_AD_TRACKING, TFCredentials.isLimitAdTrackingEnabled());
    }

    private String getUrl() {
        Uri.Builder uri =
                new Uri.Builder()
                        .scheme("https")
                        .authority("offerwall.example")
                        .appendPath("offers")
                        .appendQueryParameter("limit", getLimit())
                        .appendQueryParameter("offset", getOffset())
                        .appendQueryParameter("publisher", TFOfferwallSDK.getPublisherId())
                        .appendQueryParameter("user", TFOfferwallSDK.getUserId())
                        .appendQueryParameter("ad", TFCredentials.getAdId());
        // Country is the default-locale country captured at initialization, added only when
        // non-empty.
        if (!TextUtils.isEmpty(TFOfferwallSDK.getCountryCode()))
            uri.appendQueryParameter("country", TFOfferwallSDK.getCountryCode());

        TFOfferwallSDK.Target target = TFOfferwallSDK.getTarget();
        // A Target with age 0 and sex 0 counts as empty and sends neither value, so sex FEMALE (0)
        // with no age set is not sent.
        if (target != null && !target.isEmpty()) {
            uri.appendQueryParameter("age", Integer.toString(target.age))
                    .appendQueryParameter("sex", Integer.toString(target.sex));
        }

        if (mOfferwallPayload != null) {
            // The payload travels as one JSON-encoded query parameter holding only
            // experimentGroup; if building it throws, the error is logged and the URL is built
            // without it.
            JSONObject payloadObj = new JSONObject();
            try {
                payloadObj.put("experimentGroup", mOfferwallPayload.experimentGroup);
                uri.appendQueryParameter("payload", payloadObj.toString());
            } catch (JSONException e) {
                TFLogger.e(e);
            }
        }

        String url = uri.build().toString();
        TFLogger.d("Offerwall opened with " + url);
        return url;
    }

    /**
     * Returned as strings because appendQueryParameter takes string values.
     */
    public String getLimit() {
        return Integer.toString(LIMIT);
    }

    public String getOffset() {
        return Integer.toString(OFFSET);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissed when leaving the foreground so the dialog does not outlive the visible screen;
        // nothing shows it again on resume.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
