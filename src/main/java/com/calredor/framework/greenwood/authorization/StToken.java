/*
 * Wraps the stored JSON credentials as an IToken: the string is parsed once in the constructor,
 * and the access token handed out is that same data serialized back to JSON, so the credentials
 * themselves act as the token.
 */
package com.calredor.framework.greenwood.authorization;

import com.calredor.framework.greenwood.utils.JsonUtils;

/**
 * Реализация токена для стартовых платформ
 */
public class StToken implements IToken {

    private StPlatformData mPlatformData;

    public StToken(String stPlatformDataJson) {
        mPlatformData = JsonUtils.fromJson(stPlatformDataJson, StPlatformData.class);
    }

    @Override
    public String getAccessToken() {
        return JsonUtils.toJson(mPlatformData);
    }

    @Override
    public String getSocialId() {
        return null;
    }

    @Override
    public PlatformType getPlatformType() {
        return PlatformType.ST;
    }

    public boolean isForRegistration() {
        return mPlatformData.isForRegistration();
    }

    public StPlatformData getStPlatformData() {
        return mPlatformData;
    }
}
