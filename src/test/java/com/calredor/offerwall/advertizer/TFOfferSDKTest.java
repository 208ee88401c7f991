/*
 * Tests TFOfferSDK.completeOffer against an HTTPS offers server stub. setUp sets the proxy
 * properties to the stub's port and makes its key store the JVM's trust store, then gives
 * TFCredentials the advertising id. complete starts the call and polls the main looper for the
 * final result code. tearDown clears every property, so none of them carries over to later tests
 * in the same JVM.
 */
package com.calredor.offerwall.advertizer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;

import com.calredor.offerwall.common.TFCredentials;
import com.elvelia.stubs.OffersServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TFOfferSDKTest {
    /**
     * The advertising id the server stub marks offers as done for.
     */
    private static final String AD_ID = "ad-42";
    private OffersServerStub mServer;

    @Before
    public void setUp() throws Exception {
        mServer = new OffersServerStub();
        mServer.start();
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", Integer.toString(mServer.getPort()));
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", Integer.toString(mServer.getPort()));
        System.setProperty("javax.net.ssl.trustStore", OffersServerStub.getKeyStore().getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", OffersServerStub.PASSWORD);
        TFCredentials.initializeWithAdID(AD_ID, false);
    }

    @After
    public void tearDown() {
        mServer.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStoreType");
        System.clearProperty("javax.net.ssl.trustStorePassword");
    }

    /**
     * Runs completeOffer and waits for its result code (the DEBUG answers are skipped).
     */
    private static int complete(String offerId) throws InterruptedException {
        // MIN_VALUE means no result yet; any real result code replaces it.
        final AtomicInteger result = new AtomicInteger(Integer.MIN_VALUE);
        // A ResultReceiver with a null handler runs onReceiveResult on the thread that sends the
        // result.
        TFOfferSDK.completeOffer(RuntimeEnvironment.getApplication(), offerId, new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode != TFOfferSDK.DEBUG) {
                    result.set(resultCode);
                }
            }
        });
        // At most 500 rounds of 20 ms, about 10 s, each idling the main looper to run a result
        // posted there. On timeout MIN_VALUE is returned, and that fails the assertion.
        for (int i = 0; i < 500 && result.get() == Integer.MIN_VALUE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result.get();
    }

    @Test
    public void completedOfferIsReportedAndRemembered() throws Exception {
        mServer.markCompleted(AD_ID, "offer-1");
        assertEquals(TFOfferSDK.OFFER_COMPLETED, complete("offer-1"));

        // With the server stopped, the second call still reports the offer as completed, so the
        // app must keep the earlier answer.
        mServer.stop();
        assertEquals(TFOfferSDK.OFFER_COMPLETED, complete("offer-1"));
    }

    @Test
    public void offerNotDoneOrWithoutIdIsNotCompleted() throws Exception {
        // The offer is completed, but for another ad id and not for AD_ID.
        mServer.markCompleted("another-ad", "offer-2");
        assertEquals(TFOfferSDK.OFFER_NOT_COMPLETED, complete("offer-2"));
        // An empty offer id is not completed either.
        assertEquals(TFOfferSDK.OFFER_NOT_COMPLETED, complete(""));
    }

    @Test
    public void offerWithoutAdIdIsNotCompleted() throws Exception {
        TFCredentials.initializeWithAdID(null, true);
        assertEquals(TFOfferSDK.OFFER_NOT_COMPLETED, complete("offer-3"));
    }
}
