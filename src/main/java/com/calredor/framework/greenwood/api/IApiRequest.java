package com.calredor.framework.greenwood.api;

/**
 * Общий интерфейс для API запроса
 */
public interface IApiRequest<T extends IApiResponse> {

    /**
     * The id keys the manager's pending and sent maps. After a reconnect, resetId is called before
     * the request is stored again under getId().
     */
    String getId();
    void resetId();
	IApiListener<T> getListener();
    IApiRequest setListener(IApiListener<T> listener);

    T getResponse();
    Class<T> getResponseClass();

    /**
     * Особый тип авторизации - в этом запро имеет значение приоритет
     * {@link ApiRequestAuthType}
     */
    ApiRequestAuthType getAuthType();

	void exec();
    void processResponse(String response);
    void processError(ApiError apiError);

    String getMethodName();
}
