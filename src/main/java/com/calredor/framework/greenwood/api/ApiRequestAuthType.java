package com.calredor.framework.greenwood.api;

/**
 * Тип авторизации, используемой при запросе
 */
public enum ApiRequestAuthType {
    /**
     * Как обычно, при условии что авторизация пройдена
     */
    NORMAL,
    /**
     * Запрос авторизации.
     * Такие запросы имеют особый приоритет
     */
    AUTHORIZATION,
    /**
     * Такие запросы идут в обход очереди.
     * Мы даже не проверяем авторизованы пользователь или нет
     */
    STANDALONE;

    /**
     * Enum constants are singletons, so equals here behaves like ==.
     */
    public boolean isAuthorization() {
        return this.equals(AUTHORIZATION);
    }

    /**
     * FatwoodRequestManager sends these requests before any others, whatever the auth state.
     */
    public boolean isStandalone() {
        return this.equals(STANDALONE);
    }
}
