package com.calredor.framework.greenwood.api;

/**
 * Общий интерфейс - (маркер) для API ответа.
 */
public interface IApiResponse {

}
