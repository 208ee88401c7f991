/*
 * Accepts the handler that activity results should be passed to.
 */
package com.calredor.hackthon.auction.billing;

public interface IActivityResultProxy {
    void setActivityResultHandler(IActivityResultHandler handler);
}
