/*
 * Holds the session answer: a user id and an options block with share links, a photo limit, a
 * typing timeout, chat rates, languages and store products. Every getter reads through options, so
 * that block must have been parsed. A missing photosMaxCount reads as 0, and missing products read
 * as an empty array. After parsing, the product list is copied into the app config and saved.
 */
package com.calredor.hackthon.auction.api.response;

import com.calredor.framework.greenwood.api.fatwood.responses.FatwoodApiResponse;
import com.calredor.hackthon.auction.App;

import java.util.HashMap;

public class SessionResponse extends FatwoodApiResponse {
    private String userId;
    private Options options;

    class Options {
        private String shareLink;
        private String shareImageLink;
        /**
         * Boxed so an absent limit can be told apart, and getMaxPhotosCount reports it as 0.
         */
        Integer photosMaxCount;
        private int typingTimeout;
        Rates rates;
        private HashMap<String, String> availableLanguages;
        private GooglePlayProduct[] products;

        String supportedLocale;

        private class Rates {
            int costOnlineChat;
            int costOfflineChat;
        }

        private class Strings {
            String costOfflineChatMessage;
            String costOnlineChatMessage;
            String inviteMessage;
            String shareText;
        }
    }

    public int getMaxPhotosCount() {
        return options.photosMaxCount != null ? options.photosMaxCount : 0;
    }

    public String getShareLink() {
        return options.shareLink;
    }

    public String getShareImageLink() {
        return options.shareImageLink;
    }

    public int getTypingTimeout() {
        return options.typingTimeout;
    }

    /**
     * Package-private; reads rates, which must be present in options.
     */
    int getOfflineCost() {
        return options.rates.costOfflineChat;
    }

    int getOnlineCost() {
        return options.rates.costOnlineChat;
    }

    public HashMap<String, String> getAvailableLanguages() {
        return options.availableLanguages;
    }


    public GooglePlayProduct[] getGooglePlayProducts() {
        return options.products != null ? options.products : GooglePlayProduct.createEmptyProductList();
    }

    @Override
    public void afterDataParsed() {
        // The super call runs first. Then the product list, which is never null here, is stored
        // and the config is saved in one chain.
        super.afterDataParsed();
        App.getAppConfig()
                .setGooglePlayProducts(getGooglePlayProducts())
                .saveConfig();
    }
}
