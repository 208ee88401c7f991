package com.calredor.framework.greenwood.api;

/**
 * Интерфейс для обработки успешного ответа по запросу, в остальных случаях просто ничего не делаем
 */
public abstract class SuccessApiListener<T extends IApiResponse> implements IApiListener<T> {

	/**
	 * Only onSuccess is left to subclasses. Errors and end notifications are dropped without any
	 * effect.
	 */
	@Override
	public void onError(ApiError error) {
		// do nothing on it
	}

    @Override
    public void onEnd() {
        //do nothing on it
    }
}
