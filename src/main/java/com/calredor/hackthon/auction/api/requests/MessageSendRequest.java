/*
 * Builds a message.send call that holds a text for one auction's chat and expects a Completed
 * response; the constructor takes the auction id first and then the text.
 */
package com.calredor.hackthon.auction.api.requests;

import com.calredor.framework.greenwood.api.fatwood.requests.FatwoodApiRequest;
import com.calredor.framework.greenwood.api.fatwood.responses.Completed;

public class MessageSendRequest extends FatwoodApiRequest<Completed> {

    public MessageSendRequest(String auctionId, String text) {
        this.auctionId = auctionId;
        this.text = text;
    }

    @Override
    public String getMethodName() {
        return "message.send";
    }

    @Override
    public Class<Completed> getResponseClass() {
        return Completed.class;
    }

    private String auctionId;
    private String text;
}
