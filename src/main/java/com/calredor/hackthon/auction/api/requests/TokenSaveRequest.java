/*
 * Abstract base request that holds an optional tokenGCM, which stays null unless a subclass sets
 * it, as ProfileSaveRequest.sendGcmToken does.
 */
package com.calredor.hackthon.auction.api.requests;

import com.calredor.framework.greenwood.api.fatwood.requests.FatwoodApiRequest;
import com.calredor.framework.greenwood.api.fatwood.responses.FatwoodApiResponse;

public abstract class TokenSaveRequest<T extends FatwoodApiResponse> extends FatwoodApiRequest<T> {

    protected String tokenGCM = null;
}
