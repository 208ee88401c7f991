/*
 * Two-call contract for starting a connection and handing over requests to send.
 */
package com.calredor.framework.greenwood.api;

public interface IRequestManager {

    void connect();
    void addRequest(IApiRequest request);
}
