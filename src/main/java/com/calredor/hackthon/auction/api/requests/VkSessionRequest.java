/*
 * Starts a session from an IToken: its social id and access token go to SocialSessionRequest, and
 * PlatformType.VK gives the platform name.
 */
package com.calredor.hackthon.auction.api.requests;

import com.calredor.framework.greenwood.authorization.IToken;
import com.calredor.framework.greenwood.authorization.PlatformType;

public class VkSessionRequest extends SocialSessionRequest {
    public VkSessionRequest(IToken token) {
        super(token.getSocialId(), token.getAccessToken());
    }

    @Override
    public String getPlatform() {
        return PlatformType.VK.getName();
    }
}
