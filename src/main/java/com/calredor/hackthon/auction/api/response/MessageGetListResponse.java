/*
 * One page of chat messages from a list request, with the server's count. Items starts as an empty
 * list rather than null.
 */
package com.calredor.hackthon.auction.api.response;

import com.calredor.framework.greenwood.api.fatwood.responses.FatwoodApiResponse;

import java.util.ArrayList;
import java.util.List;

public class MessageGetListResponse extends FatwoodApiResponse {
    private int count;
    private ArrayList<ChatMessage> items = new ArrayList<>();

    public int getCount() {
        return count;
    }
    public List<ChatMessage> getItems() {
        return items;
    }
}
