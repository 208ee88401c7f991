/*
 * A chat message in an auction as parsed from the server, with sender, auction and message ids,
 * text, creation time and a kind code from the nested Status class.
 */
package com.calredor.hackthon.auction.api.response;

import com.calredor.framework.greenwood.api.fatwood.responses.FatwoodApiResponse;

public class ChatMessage extends FatwoodApiResponse{

    public static class Status {

        /**
         * The value an unset status field keeps, since an int field defaults to 0.
         */
        public static final int UNKNOWN  = 0;

        //Обычное сообщение
        public static final int STANDART = 1;

        //Ставка
        public static final int BID = 2;

        //Присоединение к аукциону
        public static final int JOIN = 3;

        //Подарок
        public static final int GIFT = 4;

        //Победитель аукциона
        public static final int WIN = 5;

        //Приватное сообщение с сервера
        public static final int PRIVATE = 6;

        //Авто-сообщение о старте аукциона
        public static final int START = 7;

    }


    private String senderId;
    private String auctionId;
    private String text;
    private String messageId;
    /**
     * Boxed and returned as is, so getCreated yields null when the time is absent, unlike
     * Auction's time getters.
     */
    private Long created;
    //see Status
    private int status;


    public String getSenderId() {
        return senderId;
    }

    public String getAuctionId() {
        return auctionId;
    }

    public String getText() {
        return text;
    }

    public String getMessageId() {
        return messageId;
    }

    public Long getCreated() {
        return created;
    }

    public int getStatus() {
        return status;
    }
}
