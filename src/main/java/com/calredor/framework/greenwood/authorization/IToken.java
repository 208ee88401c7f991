/*
 * Access token, social user id and platform type of one sign-in.
 */
package com.calredor.framework.greenwood.authorization;

public interface IToken {
    String getAccessToken();

    String getSocialId();

    PlatformType getPlatformType();
}
