/*
 * Obtains and caches the advertising id and its limit-tracking flag in static fields that other
 * classes read. initialize starts a worker thread that holds the class lock while it queries
 * Google Play services. If no id results and a publisher name was given, the worker sends a
 * one-time statistics request. A listener, if given, is then called on the main thread.
 * initializeWithAdID sets both values directly under the same lock.
 */
package com.calredor.offerwall.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.Locale;
import java.util.Random;

import org.apache.http.client.methods.HttpGet;

public class TFCredentials {

    private static final int MAX_RAND_FOR_STAT = 1500;
    /**
     * Volatile so getAdId() and the posted listener on the main thread see the value written by
     * the worker thread.
     */
    private static volatile String mAdId;
    /**
     * Starts as true, so when the lookup fails before reading the flag, sendNoAdIdStat still
     * treats tracking as limited.
     */
    private static boolean mLimitAdTrackingEnabled = true;

    private static final String PREFS = "com.calredor.offerwall_prefs";
    /**
     * Preference flag ensuring the no-ad-id statistics request is sent once per app install.
     */
    private static final String ALREADY_SENT_STAT = PREFS + "_stat_sent";

    /**
     * @param context
     * @param publisher - name of application that has integrated tf sdk,
     *                  can be null, in this case stat will not sent,
     *                  use with method initialize(context)
     */
    public static void initialize(Context context, String publisher) {
        initializeAdId(context, publisher);
    }

    public static void initialize(Context context) {
        initialize(context, null, null);
    }

    public static void initialize(Context context, OnInitializeListener listener) {
        initialize(context, null, listener);
    }


    /**
     * Direct passing ad id
     *
     * @param adId
     * @param limitAdTrackingEnabled
     */
    public static synchronized void initializeWithAdID(String adId, boolean limitAdTrackingEnabled) {
        TFCredentials.mAdId = adId;
        mLimitAdTrackingEnabled = limitAdTrackingEnabled;
    }


    /**
     * @param context
     * @param publisher - name of application that has integrated tf sdk,
     *                  can be null, in this case stat will not sent,
     *                  use with method initialize(context)
     * @param listener
     */
    public static void initialize(final Context context, final String publisher, final OnInitializeListener listener) {
        // The lookup and the statistics request do network and IPC work, so both run on this new
        // thread rather than the caller's.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // obtaining the ad id may take long, so settings are updated under the class lock
                synchronized (TFCredentials.class) {
                    TFLogger.d("Obtaining ad id");
                    mAdId = getAdId(context);
                    if (mAdId == null) {
                        TFLogger.d("Ad id is null");
                        sendNoAdIdStat(context, publisher);
                    }
                    if (listener != null) {
                        // The listener is posted to the main looper, so callers can touch the UI
                        // and start AsyncTasks from its callbacks.
                        Handler handler = new Handler(context.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // mAdId is read again when the posted runnable runs.
                                if (mAdId == null) {
                                    listener.onError();
                                } else {
                                    listener.onInitialized();
                                }
                            }
                        });
                    }
                }
            }
        });
        thread.start();
    }


    private static void initializeAdId(Context context, String publisher) {
        initialize(context, publisher, null);
    }


    public static String getAdId(Context context) {
        // A cached non-empty id is returned without a new lookup.
        if (!TextUtils.isEmpty(mAdId)) {
            return mAdId;
        }
        AdvertisingIdClient.Info adInfo;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (adInfo != null) {
                String adId = adInfo.getId();
                mLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
                // An id is returned only when the limit-tracking flag reads false; in every other
                // case the method falls through to null.
                if (!mLimitAdTrackingEnabled) {
                    return adId;
                }
                TFLogger.d("Limit tracking isn't enabled");
            } else {
                TFLogger.d("Ad info = null");
            }
        } catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            TFLogger.d("Exception while obtaining ad id");
        } catch (IllegalStateException e){
            TFLogger.d("Missing com.google.android.gms.version in meta-data");
        } catch (NoClassDefFoundError err) {
            TFLogger.e(err.toString());
        } catch (Exception e) {
            TFLogger.e(e);
        }
        return null;
    }

    public static String getAdId() {
        return mAdId;
    }

    public static boolean isLimitAdTrackingEnabled() {
        return mLimitAdTrackingEnabled;
    }

    /**
     * True only when an ad id has been cached and is non-empty.
     */
    public static boolean isVerified() {
        boolean isVerified = !TextUtils.isEmpty(mAdId);
        if (!isVerified) {
            TFLogger.d("Can not retrieve advertising id or device id");
        }
        return isVerified;
    }


    private static void sendNoAdIdStat(Context context, String publisher) {
        // Nothing is sent without a publisher name or when the limit-tracking flag is false.
        if (publisher == null || !mLimitAdTrackingEnabled) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The flag is set after the request returns, even when the request failed, so it is never
        // retried.
        if (!preferences.getBoolean(ALREADY_SENT_STAT, false)) {
            sendNoAdIdStatRequest(publisher);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(ALREADY_SENT_STAT, true);
            editor.apply();
        }
    }

    private static void sendNoAdIdStatRequest(String publisher) {
        // The client is closed in the finally block on every path.
        AndroidHttpClient client = AndroidHttpClient.newInstance("android");
        try {
            String url = getNoAdIdUrl(publisher);
            client.execute(new HttpGet(url));
            TFLogger.d(url);
        } catch (IOException e) {
            TFLogger.e(e);
        } finally {
            client.close();
        }
    }

    private static String getNoAdIdUrl(String publisher) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .authority("stats.example")
                .appendPath("stats")
                .appendPath("clicks")
                .appendQueryParameter("n", "offerwall_no_ad_id")
                .appendQueryParameter("c", "1")
                .appendQueryParameter("r", Integer.toString(new Random().nextInt(MAX_RAND_FOR_STAT)))
                .appendQueryParameter("x", String.format(Locale.ENGLISH, "{\"plc\":\"%s\"}", publisher));
        return builder.build().toString();
    }

    /**
     * Callbacks for initialize; exactly one of them runs, on the main thread.
     */
    public interface OnInitializeListener {
        /**
         * notify that values are initialized
         */
        void onInitialized();

        /**
         * notify that an error occur
         */
        void onError();
    }

}
