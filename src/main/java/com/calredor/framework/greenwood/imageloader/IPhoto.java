/*
 * Describes an image source: a fake flag, links chosen by format or target size, preferred
 * dimensions, a cache key and a default link.
 */
package com.calredor.framework.greenwood.imageloader;

public interface IPhoto {
    boolean isFake();
    String getSuitableLink(String supportedFormat);

    String getSuitableLink(int idealHeight, int idealWidth);

    int getPreferredWidth();
    int getPreferredHeight();

    String getCacheKey();
    String getDefaultLink();
}
