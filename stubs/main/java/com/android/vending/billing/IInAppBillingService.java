/*
 * Stand-in for the Play Store's AIDL interface com.android.vending.billing.IInAppBillingService
 * (Google Play In-app Billing v3), written as Java: the members the app's billing code calls. Only
 * a service in the same process is reached: asInterface gives the binder's local interface and
 * makes no proxy for a remote one.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    /**
     * 0 (BILLING_RESPONSE_RESULT_OK) when the given API version and item type are supported.
     */
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /**
     * A Bundle with RESPONSE_CODE and, on 0, BUY_INTENT: the PendingIntent of the purchase screen.
     */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                        String developerPayload) throws RemoteException;

    /**
     * Consumes a purchased item by its token, so it can be bought again. Returns a response code.
     */
    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /**
     * This Stub has no onTransact, so calls arriving through transact reach no method, unlike the
     * AIDL-generated Stub, which maps each transaction code to its method.
     */
    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service behind the binder, or null for a null binder or one of another interface.
         */
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IInAppBillingService ? (IInAppBillingService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
