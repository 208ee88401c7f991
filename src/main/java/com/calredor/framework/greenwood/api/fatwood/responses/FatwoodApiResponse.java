/*
 * Base response type that prints itself as JSON, plus the static step that routes a received
 * container to its request. A container that has an error, or has no id, goes to processError.
 * Otherwise its data object is turned back into a JSON string for the request to parse.
 * afterDataParsed is an empty hook that runs after parsing.
 */
package com.calredor.framework.greenwood.api.fatwood.responses;

import com.google.gson.JsonObject;
import com.calredor.framework.greenwood.api.ApiError;
import com.calredor.framework.greenwood.api.IApiRequest;
import com.calredor.framework.greenwood.api.IApiResponse;
import com.calredor.framework.greenwood.utils.Debug;
import com.calredor.framework.greenwood.utils.JsonUtils;

public class FatwoodApiResponse implements IApiResponse {

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }

    public static void processResponse(IApiRequest request, ResponseContainer response) {
        if (request == null) {
            Debug.error("RequestManager:: request for response not found!");
        } else if (response.id == null || response.error != null) {
            request.processError(response.error != null ? response.error : new ApiError(ApiError.RESPONSE_IS_NULL, "Response is null"));
        } else {
            request.processResponse(response.data != null ? response.data.toString() : null);
        }
    }

    public void afterDataParsed() {

    }

    public static class ResponseContainer {
        public String id;
        public String version;
        public String method;
        public JsonObject data;
        public ApiError error;
    }
}
