/*
 * Abstract base for API events that carry a user balance, which subclasses read through
 * getBalance.
 */
package com.calredor.hackthon.auction.api.events;

import com.calredor.framework.greenwood.api.ApiEvent;

public abstract class UserBalanceEvent extends ApiEvent {

    public int getBalance() {
        return userBalance;
    }

    private int userBalance;
}
