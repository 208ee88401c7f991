/*
 * Buys Google Play in-app products and reports each purchase to the server. buy binds the billing
 * service on first use and holds the product until the connection has checked billing support.
 * launchPurchase then requests a buy intent that carries a developer payload and starts it from
 * the activity. The result comes back through handleActivityResult, which checks the codes and the
 * payload, sends the purchase to the server, and consumes it once the server accepts. Every
 * failure goes through onPurchaseError, so the listener hears onPurchaseDone(false) on each failed
 * path.
 */
package com.calredor.hackthon.auction.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.calredor.framework.greenwood.api.ApiError;
import com.calredor.framework.greenwood.api.IApiListener;
import com.calredor.framework.greenwood.api.fatwood.requests.FatwoodApiRequest;
import com.calredor.framework.greenwood.api.fatwood.responses.Completed;
import com.calredor.framework.greenwood.utils.Debug;
import com.calredor.hackthon.auction.App;
import com.calredor.hackthon.auction.api.requests.GooglePlayPurchaseRequest;
import com.calredor.hackthon.auction.billing.util.DeveloperPayload;
import com.calredor.hackthon.auction.billing.util.Purchase;
import com.elvelia.R;

import org.json.JSONException;

/**
 * Buys Google Play in-app products (billing v3) through the Play Store's billing service and
 * hands each purchase to the server. The service is bound on the first buy; without it every buy
 * ends in onPurchaseError. The purchase screen is started from the activity, which must be an
 * IActivityResultProxy so that its result comes back to handleActivityResult.
 */
public abstract class BaseBillingFragment extends Fragment implements IActivityResultHandler {

    /**
     * Request code of the purchase screen; handleActivityResult ignores every other code.
     */
    public static final int REQUEST_CODE = 10001;

    private static final String TAG = "BaseBillingFragment";
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final int MSG_UNAVAILABLE = R.string.billing_msg_unavailable;
    private static final int MSG_FAILED = R.string.billing_msg_failed;
    private static final int MSG_CANCELED = R.string.billing_msg_canceled;

    private IPurchaseResultListener mPurchaseResultListener;
    private Context mBindContext;
    private IInAppBillingService mService;
    /**
     * True between a successful bindService and releaseHelper.
     */
    private boolean mBound;
    /**
     * True once the connection has come and the service was checked.
     */
    private boolean mSetupDone;
    /**
     * A product asked for before the service connected; bought once it does.
     */
    private String mPendingSku;
    /**
     * Payload of the latest buy intent; the purchase that comes back must carry the same string.
     */
    private String mPayload;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
            // A null service, a support check that is not OK, or a RemoteException leaves mService
            // null while mSetupDone still becomes true, so every later buy fails at once as
            // unavailable until releaseHelper.
            try {
                if (service != null && service.isBillingSupported(API_VERSION, mBindContext.getPackageName(),
                        ITEM_TYPE_INAPP) != BILLING_RESPONSE_RESULT_OK) {
                    service = null;
                }
            } catch (RemoteException e) {
                Debug.error(TAG, e);
                service = null;
            }
            mService = service;
            mSetupDone = true;
            // The pending product is taken and cleared before launching, so it is bought at most
            // once; launchPurchase reports the error itself when the service is null.
            String sku = mPendingSku;
            mPendingSku = null;
            if (sku != null) {
                launchPurchase(sku);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the service is dropped. mBound and mSetupDone stay set, so buy then reports
            // unavailable instead of binding again.
            mService = null;
        }
    };

    public interface IPurchaseResultListener {
        void onPurchaseDone(boolean success);
    }

    public void setPurchaseResultListener(IPurchaseResultListener listener) {
        mPurchaseResultListener = listener;
    }

    protected void notifyPurchaseResultListener(boolean success) {
        if (mPurchaseResultListener != null) {
            mPurchaseResultListener.onPurchaseDone(success);
        }
    }

    /**
     * Shows the message and reports the purchase as not done.
     */
    protected void onPurchaseError(String message) {
        Debug.error(TAG, "purchase error: " + message);
        Activity activity = getActivity();
        if (activity != null && message != null) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
        notifyPurchaseResultListener(false);
    }

    /**
     * onPurchaseError with a string resource; a detached fragment shows no message.
     */
    private void onPurchaseError(int messageId) {
        // A null message makes onPurchaseError skip the toast, but the listener is still told of
        // the failure.
        onPurchaseError(isAdded() ? getString(messageId) : null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an IActivityResultProxy host routes results here; with any other host the purchase
        // result never reaches handleActivityResult.
        if (context instanceof IActivityResultProxy) {
            ((IActivityResultProxy) context).setActivityResultHandler(this);
        }
    }

    @Override
    public void onDetach() {
        Activity activity = getActivity();
        if (activity instanceof IActivityResultProxy) {
            ((IActivityResultProxy) activity).setActivityResultHandler(null);
        }
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Unbinds before the fragment goes away, so the connection is not left bound.
        releaseHelper();
        super.onDestroy();
    }

    public void buy(String sku) {
        // Three cases. A connected service buys at once. A finished setup without a service, or a
        // missing activity, fails as unavailable. Otherwise the bind starts once and the sku waits
        // for onServiceConnected. A second buy before the connection comes replaces the waiting
        // sku, so only the last one is bought.
        if (mService != null) {
            launchPurchase(sku);
        } else if (mSetupDone || getActivity() == null) {
            onPurchaseError(MSG_UNAVAILABLE);
        } else {
            if (!mBound) {
                // The context that binds is kept, because the same context must unbind the
                // connection in releaseHelper.
                mBindContext = getActivity().getApplicationContext();
                // setPackage limits the bind to the Play Store app.
                Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                        .setPackage("com.android.vending");
                mBound = mBindContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
                // A refused bind marks setup as done, so later buys fail at once instead of trying
                // to bind again.
                if (!mBound) {
                    mSetupDone = true;
                    onPurchaseError(MSG_UNAVAILABLE);
                    return;
                }
            }
            mPendingSku = sku;
        }
    }

    private void launchPurchase(String sku) {
        Activity activity = getActivity();
        if (mService == null || activity == null) {
            onPurchaseError(MSG_UNAVAILABLE);
            return;
        }
        // The payload joins the user id, the sku and getSourceForPayload, and is kept in mPayload
        // for the check on the returned purchase.
        mPayload = new DeveloperPayload(App.getProfile().getUserId(), sku, getSourceForPayload()).toString();
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, activity.getPackageName(), sku,
                    ITEM_TYPE_INAPP, mPayload);
            PendingIntent pendingIntent = buyIntentBundle != null
                    ? (PendingIntent) buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT) : null;
            // A bundle with no code counts as OK, so in that case only a missing pending intent
            // fails the purchase.
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK || pendingIntent == null) {
                // The billing-unavailable code shows the unavailable message; any other code that
                // is not OK shows the failed one.
                onPurchaseError(response == BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE ? MSG_UNAVAILABLE : MSG_FAILED);
                return;
            }
            // Started from the activity, so the result reaches the activity's onActivityResult
            // with REQUEST_CODE and comes here only through the proxy.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            Debug.error(TAG, e);
            onPurchaseError(MSG_FAILED);
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false lets the proxy pass other results on.
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        Bundle extras = data != null ? data.getExtras() : null;
        String purchaseData = extras != null ? extras.getString(RESPONSE_INAPP_PURCHASE_DATA) : null;
        // Cancel is checked first, so a cancelled flow shows the cancelled message even when no
        // data comes back.
        if (resultCode == Activity.RESULT_CANCELED) {
            onPurchaseError(MSG_CANCELED);
        } else if (resultCode != Activity.RESULT_OK || getResponseCode(extras) != BILLING_RESPONSE_RESULT_OK
                || purchaseData == null) {
            onPurchaseError(MSG_FAILED);
        } else {
            try {
                Purchase purchase = new Purchase(purchaseData);
                // With no stored payload, as in a new instance of the fragment, the comparison is
                // skipped and the purchase is sent.
                if (mPayload != null && !mPayload.equals(purchase.getDeveloperPayload())) {
                    onPurchaseError(MSG_FAILED);
                } else {
                    sendPurchase(purchase);
                }
            } catch (JSONException e) {
                Debug.error(TAG, e);
                onPurchaseError(MSG_FAILED);
            }
        }
        // True for every REQUEST_CODE result, whatever its outcome.
        return true;
    }

    /**
     * The server checks the purchase; once it has counted it, the purchase is consumed so that
     * the product can be bought again.
     */
    private void sendPurchase(final Purchase purchase) {
        Debug.log(TAG, "purchased " + purchase.getSku() + ", order " + purchase.getOrderId());
        getPurchaseRequest(purchase).setListener(new IApiListener<Completed>() {
            @Override
            public void onSuccess(Completed response) {
                // Consumed before the listener is told of success.
                consume(purchase);
                notifyPurchaseResultListener(true);
            }

            @Override
            public void onError(ApiError error) {
                // The server's description is shown when there is one, and the error's message
                // otherwise.
                onPurchaseError(error.getDescription() != null ? error.getDescription() : error.getMessage());
            }

            @Override
            public void onEnd() {

            }
        }).exec();
    }

    /**
     * The server has credited the purchase already, so a failure here is only logged.
     */
    private void consume(Purchase purchase) {
        // releaseHelper sets mService to null, so a server answer that arrives after onDestroy
        // leaves the purchase unconsumed.
        if (mService == null || mBindContext == null) {
            Debug.error(TAG, "not consumed, no billing service: " + purchase.getToken());
            return;
        }
        try {
            int response = mService.consumePurchase(API_VERSION, mBindContext.getPackageName(), purchase.getToken());
            if (response != BILLING_RESPONSE_RESULT_OK) {
                Debug.error(TAG, "consume failed with " + response + ": " + purchase.getToken());
            }
        } catch (RemoteException e) {
            Debug.error(TAG, e);
        }
    }

    /**
     * A missing code means OK; the Play Store sends it as an Integer or a Long.
     */
    private static int getResponseCode(Bundle bundle) {
        // Example: a Long 0 gives 0, which is OK, and an Integer 7 gives 7. A null bundle, a
        // missing key or a value that is not a number all give OK.
        Object code = bundle != null ? bundle.get(RESPONSE_CODE) : null;
        return code instanceof Number ? ((Number) code).intValue() : BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Overridable; by default it sends the sku and the purchase token as a
     * GooglePlayPurchaseRequest.
     */
    protected FatwoodApiRequest<Completed> getPurchaseRequest(Purchase purchase) {
        return new GooglePlayPurchaseRequest(purchase.getSku(), purchase.getToken());
    }

    /**
     * The caller's name that goes into the developer payload.
     */
    protected abstract String getSourceForPayload();

    /**
     * Unbinds the billing service. Safe to call more than once.
     */
    public void releaseHelper() {
        // mBindContext is always set when mBound is true, because buy sets the context before
        // binding.
        if (mBound) {
            mBindContext.unbindService(mServiceConnection);
            mBound = false;
        }
        mService = null;
        // Resetting mSetupDone lets the next buy bind again from the start.
        mSetupDone = false;
        mPendingSku = null;
    }
}
