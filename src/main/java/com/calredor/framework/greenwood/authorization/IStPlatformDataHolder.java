/*
 * Stores and returns StPlatformData; the getter may throw IllegalStateException.
 */
package com.calredor.framework.greenwood.authorization;

public interface IStPlatformDataHolder {
    void setStPlatformData(StPlatformData stPlatformData);

    StPlatformData getStPlatformData() throws IllegalStateException;
}
