// Stand-in for the VK Android SDK 1.x (com.vk.sdk.api.VKParameters): a plain local sign-in, no VK servers.
package com.vk.sdk.api;

import java.util.LinkedHashMap;

/**
 * Parameters of an API request, name -> value.
 */
public class VKParameters extends LinkedHashMap<String, Object> {

    /**
     * @param args name, value, name, value...
     */
    public static VKParameters from(Object... args) {
        VKParameters params = new VKParameters();
        for (int i = 0; i + 1 < args.length; i += 2) {
            params.put(String.valueOf(args[i]), args[i + 1]);
        }
        return params;
    }
}
