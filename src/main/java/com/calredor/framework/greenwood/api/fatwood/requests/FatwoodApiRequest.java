/*
 * Base class for typed requests. exec hands the request to the shared request manager, which is
 * injected statically, and the reply comes back through processResponse or processError. A reply
 * is parsed into the subclass's response class and passed to onDataParsed. The listener then gets
 * onSuccess or onError, followed by onEnd, posted to the main thread. The id is a random UUID
 * created on first use, and toString serialises the request inside a container with its method
 * name and id.
 */
package com.calredor.framework.greenwood.api.fatwood.requests;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.calredor.framework.greenwood.api.ApiError;
import com.calredor.framework.greenwood.api.ApiRequestAuthType;
import com.calredor.framework.greenwood.api.IApiListener;
import com.calredor.framework.greenwood.api.IApiRequest;
import com.calredor.framework.greenwood.api.fatwood.FatwoodRequestManager;
import com.calredor.framework.greenwood.api.fatwood.responses.FatwoodApiResponse;
import com.calredor.framework.greenwood.utils.Debug;
import com.calredor.framework.greenwood.utils.JsonUtils;

import java.util.UUID;

import javax.inject.Inject;

public abstract class FatwoodApiRequest<T extends FatwoodApiResponse> implements IApiRequest<T> {

    /**
     * Marked transient so that serializers which honour the modifier leave the listener, id and
     * parsed response out of the request body.
     */
    private transient IApiListener<T> mListener;

    private transient String mId;
    private transient T mResponse;

    @Inject
    static FatwoodRequestManager requestManager;

    @Override
    public String getId() {
        // Created on first use, so calling toString or getId is enough to fix the id; resetId
        // replaces it with a new UUID.
        if (mId == null) {
            resetId();
        }
        return mId;
    }

    @Override
    public void resetId() {
        mId = UUID.randomUUID().toString();
    }

    @Override
    public String toString() {
        // Produces the {method, id, data} envelope, so serialising a request also assigns its id
        // if none exists yet.
        return JsonUtils.toJson(new RequestContainer<>(this));
    }

    @Override
    public IApiRequest setListener(IApiListener<T> listener) {
        mListener = listener;
        return this;
    }

    @Override
    public IApiListener<T> getListener() {
        return mListener;
    }

    @Override
    public void processResponse(final String response) {
        try {
            Class<T> responseClass = getResponseClass();
            // A null string, which FatwoodApiResponse.processResponse passes when the container
            // has no data, is reported as RESPONSE_IS_NULL instead of being parsed.
            if (response == null) {
                processError(new ApiError(ApiError.RESPONSE_IS_NULL, "Response data is null"));
            } else if (responseClass != null) {
                mResponse = JsonUtils.fromJson(response, responseClass);
                onDataParsed(mResponse);
                if (mListener != null) {
                    // Runs on the main thread with onEnd always after onSuccess; mResponse is read
                    // when the runnable runs, not when it is posted.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onSuccess(mResponse);
                            mListener.onEnd();
                        }
                    });
                }
            } else {
                processError(new ApiError(ApiError.CLIENT_INTERNAL_ERROR, "Response class is null"));
            }
        } catch (Exception e) {
            // Any exception from getResponseClass, parsing or onDataParsed becomes a generic
            // CLIENT_INTERNAL_ERROR. Exceptions thrown later by the listener on the main thread
            // are not caught here.
            processError(new ApiError(ApiError.CLIENT_INTERNAL_ERROR, "Response parse error"));
            Debug.error(e);

        }
    }

    protected void onDataParsed(T response) {
        // Hook for subclasses; by default it lets the parsed response finish its own setup.
        response.afterDataParsed();
    }

    @Override
    public T getResponse() {
        return mResponse;
    }

    @Override
    public void exec() {
        // Needs the static requestManager to have been injected before any request runs.
        requestManager.addRequest(this);

    }

    @Override
    public void processError(final ApiError error) {
        switch (error.getCode()) {
            // сервер просит подождать своей очереди
            case ApiError.USER_IS_NOT_REGISTERED:
                // Besides notifying the listener, an unregistered-user error is broadcast locally
                // with USER_IS_NOT_REGISTERED_ACTION, using the manager's context.
                Intent intent = new Intent();
                intent.setAction(FatwoodRequestManager.USER_IS_NOT_REGISTERED_ACTION);
                LocalBroadcastManager.getInstance(requestManager.getContext()).sendBroadcast(intent);
                break;
        }
        if (mListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mListener.onError(error);
                    mListener.onEnd();
                }
            });
        }
    }

    @Override
    public ApiRequestAuthType getAuthType() {
        return ApiRequestAuthType.NORMAL;
    }

    /**
     * By default every error allows a reconnect; subclasses override this to refuse one.
     */
    public boolean isReconnectAllowedOnError(ApiError apiError) {
        return true;
    }

    /**
     * Envelope written by toString. data is the request itself, so its non-transient fields form
     * the request body.
     */
    public static class RequestContainer<T extends IApiRequest> {
        public String method;
        public String id;
        public T data;

        public RequestContainer(T request) {
            method = request.getMethodName();
            id = request.getId();
            data = request;
        }
    }

}
