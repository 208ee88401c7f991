/*
 * Stand-in for the Google Play Store's in-app billing service (IInAppBillingService, billing v3),
 * which a test binds in the store's place (Robolectric's
 * setComponentNameAndServiceForBindServiceForIntent with bindIntent()). It answers unpaid -
 * BILLING_UNAVAILABLE for every buy - until the test's own call setPaid(true). Paid, a buy gives a
 * buy intent, and purchaseResult() then completes that purchase as the store's purchase screen
 * would: it issues a new token and gives the result data the app's onActivityResult gets. The
 * auction server stand-in asks wasIssued(token) to check a purchase.
 */
package com.elvelia.stubs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class PlayStoreStub extends IInAppBillingService.Stub {
    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final Set<String> sIssuedTokens = Collections.synchronizedSet(new HashSet<String>());
    private static final AtomicInteger sOrderCounter = new AtomicInteger();

    private final Context mContext;
    private final Set<String> mUnconsumedTokens = new HashSet<>();
    private boolean mPaid;
    /**
     * What the last buy intent was made for, until purchaseResult completes it.
     */
    private String mPendingPackage;
    private String mPendingSku;
    private String mPendingPayload;

    public PlayStoreStub(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The intent the app binds the Play Store's billing service with.
     */
    public static Intent bindIntent() {
        return new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
    }

    /**
     * Whether the token belongs to a purchase that this store completed.
     */
    public static boolean wasIssued(String token) {
        return token != null && sIssuedTokens.contains(token);
    }

    public synchronized void setPaid(boolean paid) {
        mPaid = paid;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && ITEM_TYPE_INAPP.equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) {
        Bundle result = new Bundle();
        if (!mPaid || isBillingSupported(apiVersion, packageName, type) != RESULT_OK) {
            result.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
            return result;
        }
        mPendingPackage = packageName;
        mPendingSku = sku;
        mPendingPayload = developerPayload;
        Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE")
                .setPackage("com.android.vending")
                .putExtra("sku", sku);
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, purchaseScreen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    /**
     * Completes the purchase of the last buy intent and gives the data of its result
     * (RESULT_OK): RESPONSE_CODE 0 and INAPP_PURCHASE_DATA with a newly issued token.
     */
    public synchronized Intent purchaseResult() {
        if (mPendingSku == null) {
            throw new IllegalStateException("no buy intent was given");
        }
        String token = UUID.randomUUID().toString();
        Map<String, Object> purchase = new LinkedHashMap<>();
        purchase.put("orderId", "GPA." + sOrderCounter.incrementAndGet());
        purchase.put("packageName", mPendingPackage);
        purchase.put("productId", mPendingSku);
        purchase.put("purchaseTime", System.currentTimeMillis());
        purchase.put("purchaseState", 0);
        purchase.put("developerPayload", mPendingPayload);
        purchase.put("purchaseToken", token);
        mPendingSku = null;
        sIssuedTokens.add(token);
        mUnconsumedTokens.add(token);
        return new Intent()
                .putExtra("RESPONSE_CODE", RESULT_OK)
                .putExtra("INAPP_PURCHASE_DATA", new Gson().toJson(purchase));
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return mUnconsumedTokens.remove(purchaseToken) ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }
}
