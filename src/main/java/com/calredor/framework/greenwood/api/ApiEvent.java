package com.calredor.framework.greenwood.api;

import com.calredor.framework.greenwood.utils.JsonUtils;

/**
 * Общий класс для всех событий на сервере.
 */
public abstract class ApiEvent {

    /**
     * Serialized with JsonUtils, so every field of the concrete event shows up in logs.
     */
    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }

    /**
     * Название события для удобства представления в логах и прочем дебаговом
     */
    public abstract String getEventName();

    /**
     * Вызывается после разбора события, до рассылки его слушателям
     */
    public abstract void onEvent();
}
