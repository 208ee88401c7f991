/*
 * Checks that TFOfferwallSDK.showOffers starts TFOfferwallActivity only once an advertising id is
 * set, and that the activity's WebView loads an https URL carrying the publisher, user and ad ids
 * given to initialize and TFCredentials.
 */
package com.calredor.offerwall.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calredor.offerwall.common.TFCredentials;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TFOfferwallSDKTest {

    @Test
    public void showOffersOpensTheOfferwallOnlyWithAnAdId() {
        Application app = RuntimeEnvironment.getApplication();
        TFCredentials.initializeWithAdID(null, true);
        TFOfferwallSDK.initialize(app, "user-7", "publisher-3");

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        TFOfferwallSDK.showOffers(caller);
        // With a null ad id, nothing is started; getNextStartedActivity gives null when no
        // activity was started.
        assertNull(shadowOf(app).getNextStartedActivity());

        TFCredentials.initializeWithAdID("ad-42", false);
        TFOfferwallSDK.showOffers(caller);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(TFOfferwallActivity.class.getName(), intent.getComponent().getClassName());

        TFOfferwallActivity activity = Robolectric.buildActivity(TFOfferwallActivity.class, intent).setup().get();
        // The WebView is taken as the first child of the content frame, so the activity must set
        // it as its content view.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        Uri url = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals("https", url.getScheme());
        assertEquals("publisher-3", url.getQueryParameter("publisher"));
        assertEquals("user-7", url.getQueryParameter("user"));
        assertEquals("ad-42", url.getQueryParameter("ad"));
    }
}
