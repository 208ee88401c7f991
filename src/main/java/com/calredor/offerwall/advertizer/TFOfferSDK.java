/*
 * Records offer completion for the current device and reports the outcome to an optional
 * ResultReceiver. completeOffer first waits for TFCredentials to finish its asynchronous ad id
 * lookup, whose callback arrives on the main thread. An offer id already saved in private
 * preferences is reported completed at once. Otherwise an AsyncTask sends an HTTPS GET with the
 * offer id and cached ad id and reads the JSON "completed" flag. onOfferCompleted then saves
 * positive results and sends result code 1 or 0.
 */
package com.calredor.offerwall.advertizer;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.calredor.offerwall.common.TFCredentials;
import com.calredor.offerwall.common.TFLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

public class TFOfferSDK {
    /**
     * Result codes for ResultReceiver.send: 1 and 0 are final outcomes, while DEBUG (-1) carries
     * the raw server body in a Bundle under "data" and arrives before the final code.
     */
    public static final int OFFER_COMPLETED = 1;
    public static final int OFFER_NOT_COMPLETED = 0;
    public static final int DEBUG = -1;
    private static final String PREFS_NAME = "com.calredor.offerwall.tf_offer_sdk_prefs";
    private static final String COMPLETED_OFFERS = "completed_offers";
    /**
     * All completed offer ids are kept in one preference string joined with this separator, for
     * example "a; b; c".
     */
    private static final String OFFERS_SEPARATOR = "; ";

    /**
     * Filled lazily by getPreferences; addCompletedOffer uses it directly, which works because
     * getComletedOffers has always filled it first.
     */
    private static SharedPreferences mPreferences;

    /**
     * Caches the preferences and starts the background ad id lookup early, so later completeOffer
     * calls can reuse the cached ad id.
     */
    public static void initialize(Context context) {
        getPreferences(context);
        TFCredentials.initialize(context);
    }

    private static SharedPreferences getPreferences(Context context) {
        if (mPreferences == null) {
            mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return mPreferences;
    }

    public static void completeOffer(final Context context, final String offerId) {
        completeOffer(context, offerId, null);
    }

    public static void completeOffer(final Context context, final String offerId, final ResultReceiver resultReceiver) {
        // The listener runs on the main looper once the ad id lookup ends; onError means no ad id
        // was obtained.
        TFCredentials.initialize(context, new TFCredentials.OnInitializeListener() {

            @Override
            public void onInitialized() {
                try {
                    // An empty or null id is reported as not completed without being stored or
                    // sent.
                    if (TextUtils.isEmpty(offerId)) {
                        onOfferCompleted(context, OFFER_NOT_COMPLETED, offerId, resultReceiver);
                    } else if (getComletedOffers(context).contains(offerId)) {
                        onOfferCompleted(context, OFFER_COMPLETED, offerId, resultReceiver);
                    } else {
                        // Created inside onInitialized, which TFCredentials posts to the main
                        // thread; the request runs in the background and onPostExecute brings the
                        // result back to the main thread.
                        new AsyncTask<Void, Void, Boolean>() {

                            @Override
                            protected Boolean doInBackground(Void... params) {
                                return sendOfferCompletionRequest(offerId, resultReceiver);
                            }

                            @Override
                            protected void onPostExecute(Boolean result) {
                                super.onPostExecute(result);
                                onOfferCompleted(context, result ? OFFER_COMPLETED : OFFER_NOT_COMPLETED, offerId, resultReceiver);
                            }
                        }.execute();
                    }
                } catch (Exception e) {
                    TFLogger.e(e);
                }

            }

            @Override
            public void onError() {
                TFLogger.d("Ad id has not been received");
                // Without an ad id the server is never asked, so the receiver gets
                // OFFER_NOT_COMPLETED.
                onOfferCompleted(context, OFFER_NOT_COMPLETED, offerId, resultReceiver);
            }

        });
    }

    /**
     * Saves a positive result before notifying, so a repeated call with the same id is answered
     * from the local list.
     */
    private static void onOfferCompleted(Context context, int comletedStatus, String offerId, ResultReceiver resultReceiver) {
        if (comletedStatus == OFFER_COMPLETED) {
            TFLogger.d("Offer with id" + offerId + " is completed");
            addCompletedOffer(context, offerId);
        }
        if(resultReceiver != null){
            resultReceiver.send(comletedStatus, null);
        }
    }

    private static List<String> getComletedOffers(Context context) {
        // Splits the stored string back into ids, so "a; b" gives [a, b].
        return Arrays.asList(getPreferences(context).getString(COMPLETED_OFFERS, "").split(OFFERS_SEPARATOR));
    }

    private static void addCompletedOffer(Context context, String offerId) {
        List<String> offers = getComletedOffers(context);
        // Duplicates are skipped, so each id is stored once.
        if (!offers.contains(offerId)) {
            // When nothing is stored yet the join gives an empty builder and no leading separator
            // is added; adding "c" to "a; b" gives "a; b; c".
            StringBuilder offersBuilder = new StringBuilder(TextUtils.join(OFFERS_SEPARATOR, offers));
            if (offersBuilder.length() > 0) {
                offersBuilder.append(OFFERS_SEPARATOR);
            }
            offersBuilder.append(offerId);
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString(COMPLETED_OFFERS, offersBuilder.toString());
            // apply writes asynchronously, but the in-memory preferences change at once, so the
            // next lookup sees the new id.
            editor.apply();
        }
    }

    /**
     * @param offerId
     * @param resultReceiver
     * @return - true if offer successfully completed, and false if not.
     */
    private static boolean sendOfferCompletionRequest(String offerId, ResultReceiver resultReceiver) {
        boolean result = false;
        if (TextUtils.isEmpty(offerId)) {
            throw new IllegalArgumentException("Argument offerId or ad id can not be empty or null");
        }
        // The client is closed in the finally block whether the request succeeds or fails.
        AndroidHttpClient client = AndroidHttpClient.newInstance("");
        try {
            TFLogger.d("Send request to check offer " + offerId);
            HttpResponse response = client.execute(new HttpGet(getUrl(offerId)));
            // JSON and IO failures are logged and leave the result false.
            result = isCompleted(response, resultReceiver);
        } catch (JSONException e) {
            TFLogger.e(e);
        } catch (IOException e) {
            TFLogger.e(e);
        } finally {
            client.close();
        }
        return result;
    }

    private static String getUrl(String offerId) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .authority("api.offers.example")
                .appendPath("complete")
                .appendQueryParameter("offer", offerId)
                .appendQueryParameter("ad_id", TFCredentials.getAdId());
        String url = builder.build().toString();
        TFLogger.d(url);
        return url;
    }

    private static boolean isCompleted(HttpResponse response, ResultReceiver resultReceiver) throws JSONException, IOException {
        if (response != null) {
            int status = response.getStatusLine().getStatusCode();
            // Only an HTTP 200 response is read; any other status or a null response counts as not
            // completed.
            if (status == 200) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                StringBuilder builder = new StringBuilder();
                // Joins the body lines without line breaks before JSON parsing.
                for (String inputStr; (inputStr = reader.readLine()) != null; ) {
                    builder.append(inputStr);
                }
                String data = builder.toString();
                // This DEBUG message is sent from the background thread, before the final result
                // code.
                if(resultReceiver != null){
                    Bundle bundle = new Bundle();
                    bundle.putString("data", data);
                    resultReceiver.send(DEBUG, bundle);
                }
                TFLogger.d(data);
                JSONObject jsonObject = new JSONObject(data);
                // A missing "completed" key yields false; a body that is not JSON throws
                // JSONException, which the caller turns into false.
                return jsonObject.optBoolean("completed");
            }
        }
        return false;
    }
}
