/*
 * Adds a social id and an access token to the session data; each subclass picks the platform by
 * overriding getPlatform.
 */
package com.calredor.hackthon.auction.api.requests;

public abstract class SocialSessionRequest extends SessionRequest {

    private String socialId;
    private String accessToken;

    public SocialSessionRequest(String socialId, String accessToken) {
        this.socialId = socialId;
        this.accessToken = accessToken;
    }

}
