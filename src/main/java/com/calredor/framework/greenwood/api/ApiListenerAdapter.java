/*
 * Implements every IApiListener callback as a no-op, so a subclass overrides only the callbacks it
 * needs.
 */
package com.calredor.framework.greenwood.api;

public class ApiListenerAdapter<T extends IApiResponse> implements IApiListener<T> {
    @Override
    public void onSuccess(T response) {
    }

    @Override
    public void onError(ApiError error) {
    }

    @Override
    public void onEnd() {
    }
}
