/*
 * Starts a session from an IToken: its social id and access token go to SocialSessionRequest, and
 * the platform name comes from PlatformType.FB.
 */
package com.calredor.hackthon.auction.api.requests;

import com.calredor.framework.greenwood.authorization.IToken;
import com.calredor.framework.greenwood.authorization.PlatformType;

public class FbSessionRequest extends SocialSessionRequest {
    public FbSessionRequest(IToken token) {
        super(token.getSocialId(), token.getAccessToken());
    }

    @Override
    public String getPlatform() {
        return PlatformType.FB.getName();
    }
}
