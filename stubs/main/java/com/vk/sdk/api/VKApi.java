// Stand-in for the VK Android SDK 1.x (com.vk.sdk.api.VKApi): a plain local sign-in, no VK servers.
package com.vk.sdk.api;

public class VKApi {

    public static VKApiWall wall() {
        return new VKApiWall();
    }

    public static class VKApiWall {
        /**
         * A post on the signed-in user's wall.
         */
        public VKRequest post(VKParameters params) {
            return new VKRequest("wall.post", params);
        }
    }
}
