/*
 * Holds one auction parsed from a server response: its id, owner, last bidder, description, times,
 * participant count and status code. The time and last-bidder fields are boxed so an absent value
 * stays null, and their getters turn null into 0 or false. The nested Status class maps a status
 * code to a localized label. Type holds the list kinds that the auction list screens pass to their
 * list request.
 */
package com.calredor.hackthon.auction.api.response;

import android.content.Context;
import android.content.res.Resources;

import com.elvelia.R;
import com.calredor.framework.greenwood.api.fatwood.responses.FatwoodApiResponse;

public class Auction extends FatwoodApiResponse {
    private String auctionId;
    private User owner;
    private User lastBidder;
    private String description;
    /**
     * Boxed so a missing value parses as null, which getExpired and getDate then report as 0.
     */
    private Long expired;
    private Long date;
    private Boolean isLastBidder;
    private int participantCount;
    /**
     * Left at 0, which equals Status.UNKNOWN, when nothing sets it.
     */
    private int auctionStatus;
    public String getAuctionId() {
        return auctionId;
    }

    public User getOwner() {
        return owner;
    }

    public User getLastBidder() {
        return lastBidder;
    }

    public String getDescription() {
        return description;
    }

    public long getExpired() {
        return expired != null ? expired : 0;
    }

    public long getDate() {
        return date != null ? date : 0;
    }

    public boolean getIsLastBidder() {
        return isLastBidder != null ? isLastBidder : false;
    }

    public int getParticipantCount() {
        return participantCount;
    }

    public int getAuctionStatus() {
        return auctionStatus;
    }

    public static class Status {
        public static final int FINISH = 3;
        public static final int PROCESS = 2;
        public static final int WAIT = 1;
        public static final int UNKNOWN = 0;

        /**
         * Returns null for UNKNOWN and for any code other than WAIT, PROCESS and FINISH, so
         * callers must handle a null label.
         */
        public static String describe(Context context, int status) {
            String text = null;
            Resources res = context.getResources();
            switch (status) {
                case WAIT:
                    text = res.getString(R.string.auc_item_waiting);
                    break;
                case PROCESS:
                    text = res.getString(R.string.auc_item_process);
                    break;
                case FINISH:
                    text = res.getString(R.string.auc_item_finished);
                    break;
            }
            return text;
        }
    }

    public static class Type {
        public static final int UNKNOWN = 0;
        public static final int NEW = 1;
        public static final int MINE = 2;
        public static final int I_AM_IN = 3;
    }
}
