/*
 * Specializes the base billing fragment for the chat purchase dialog. It has a switch that, when
 * on, skips the store flow and sends the server a purchase request carrying a made-up token. While
 * isTestPurchaseEnabled returns false, buy and getPurchaseRequest both defer to the base class.
 */
package com.calredor.hackthon.auction.billing;

import com.calredor.framework.greenwood.api.ApiError;
import com.calredor.framework.greenwood.api.IApiListener;
import com.calredor.framework.greenwood.api.fatwood.requests.FatwoodApiRequest;
import com.calredor.framework.greenwood.api.fatwood.responses.Completed;
import com.calredor.hackthon.auction.api.requests.GooglePlayPurchaseRequest;
import com.calredor.hackthon.auction.billing.util.Purchase;

public class ChatBillingFragment extends BaseBillingFragment {
    @Override
    protected FatwoodApiRequest<Completed> getPurchaseRequest(final Purchase purchase) {
        return isTestPurchaseEnabled()
                ? createDebugPurchaseRequest(purchase.getSku())
                : super.getPurchaseRequest(purchase);
    }

    private FatwoodApiRequest<Completed> createDebugPurchaseRequest(final String sku) {
        return new GooglePlayPurchaseRequest(sku, createTestToken());
    }

    private String createTestToken() {
        // Math.random is in [0, 1), so the token suffix runs from 0 to 99999999. A draw of 0.5
        // gives developer:50000000.
        final int rndNum = 100000000;
        return "developer:" + String.valueOf((int) (Math.random() * rndNum));
    }

    @Override
    public void buy(String sku) {
        if (isTestPurchaseEnabled()) {
            FatwoodApiRequest<Completed> request = createDebugPurchaseRequest(sku);
            // In this branch a success is reported straight to the result listener, and errors go
            // to onPurchaseError with the API message.
            request.setListener(new IApiListener<Completed>() {
                @Override
                public void onSuccess(Completed response) {
                    notifyPurchaseResultListener(true);
                }

                @Override
                public void onError(ApiError error) {
                    onPurchaseError(error.getMessage());
                }

                @Override
                public void onEnd() {

                }
            }).exec();
        } else {
            super.buy(sku);
        }
    }

    @Override
    protected String getSourceForPayload() {
        return "ChatBillingFragment";
    }

    private boolean isTestPurchaseEnabled() {
        return false;
    }
}
