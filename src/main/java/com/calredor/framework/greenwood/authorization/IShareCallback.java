/*
 * Contract for a share action plus the text and background for its share button.
 */
package com.calredor.framework.greenwood.authorization;

public interface IShareCallback {
    public void share(String name, String description, String url, final ShareHelper.IShareResultListener listener);

    public String getShareButtonText();

    public int getShareButtonBackground();

}
