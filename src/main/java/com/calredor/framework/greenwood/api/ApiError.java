package com.calredor.framework.greenwood.api;

/**
 * Error handed to IApiListener.onError. Negative codes are conditions raised on the client side;
 * codes from 101 up describe server-side conditions.
 */
public class ApiError {
    //Конкретная ошибка с которой столкнулись
    private Integer code;
    //Собственное описание ошибки с которой столкнулись
    private String message;
    //Техническое описание ошибки, придет со стороны бека
    private String description;
    //Нулл с ответом, мы не знаем что и почему это. вообще это плохо
    public final static int RESPONSE_IS_NULL = -1;
    //Внутренняя ошибка клиента
    public final static int CLIENT_INTERNAL_ERROR = -2;
    //Ты послал чего-то не то. Код, request_id, параметры. Не важно, но это тебе
    public final static int WRONG_REQUEST_PARAMS = -3;
    //Это таймаут на ожидание ответа
    public final static int RESPONSE_WAITING_TIME_EXPIRED = -4;

    //Свои ошибки-коды
    //По переданному токену не удалось найти пользователя
    public final static int INVALID_AUTH_TOKEN = 101;
    //Попытка совершить действие, недоступное анонимному пользователю
    public final static int ACCESS_DENIED = 102;
    //Серверная часть недоступна
    public final static int SERVER_UNAVAILABLE = 103;
    //не зарегистрировано устройство для отправки Push-сообщений
    //(или такой тип устройств не поддерживается).
    public final static int DEVICE_IS_NOT_REGISTERED = 104;
    //анкета пользователя удалена
    public final static int USER_PROFILE_DELETED = 106;
    //между пользователем, от имени которого осуществляется запрос,
    //и пользователем, идентификатор которого указан в данном запросе,
    //нет взаимной симпатии.
    public final static int MISSING_MUTUAL_SYMPATHY = 107;
    //Привышено максимальное количество фотографий
    public final static int REACHED_MAX_PHOTO_COUNT = 109;
    //пользователь не зарегистрирован
    public final static int USER_IS_NOT_REGISTERED = 110;
    //пользователь уже зарегистрирован
    public final static int USER_IS_ALREADY_REGISTERED = 111;
    //не совпадают пароль и логин
    public final static int LOGIN_OR_PASS_INCORRECT = 112;

    /**
     * This constructor leaves description null, so getDescription returns null and toString prints
     * "null" in its place.
     */
    public ApiError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public Integer getCode() {
        return code;
    }

    /**
     * code is always set from an int in the constructor, so the unboxing here never meets null.
     */
    public boolean isEqualsTo(int errorCode) {
        return getCode() == errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Example: code 101, message "bad token", no description gives "ApiError # 101: bad token.
        // null".
        return "ApiError # " + this.code + ": " + this.message + ". " + this.description;
    }
}
