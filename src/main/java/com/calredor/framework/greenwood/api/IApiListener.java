package com.calredor.framework.greenwood.api;

/**
 * Слушатель для ответа на конкретный API запрос
 */
public interface IApiListener<T extends IApiResponse> {

	/**
	 * T is the response class the request reports through getResponseClass.
	 */
	void onSuccess(T response);
	void onError(ApiError error);
	void onEnd();
}
