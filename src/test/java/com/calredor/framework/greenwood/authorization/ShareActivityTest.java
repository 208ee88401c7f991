/*
 * Checks a VK share end to end. The helper is configured and signed in to VK, ShareActivity shares
 * a title, text and link, and the post is read back from the vk_sdk_stub_wall shared preferences.
 */
package com.calredor.framework.greenwood.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.elvelia.R;
import com.vk.sdk.VKSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void vkSharePostsTheTextWithTheLinkAttached() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AuthorizationHelper helper = AuthorizationHelper.obtainHelper(app);
        // The share options give the VK button its text and background before the activity is
        // built.
        helper.setOptions(new AuthorizationHelper.Options()
                .addShareButtonText(PlatformType.VK, R.string.app_name)
                .addShareButtonBackground(PlatformType.VK, R.drawable.ic_auc_smile));
        // A VK sign-in: the platform stored and a token granted by the VK SDK stand-in.
        helper.setAuthPlatformType(PlatformType.VK);
        VkPlatform.getToken(app, helper);
        VKSdk.authorize();

        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        final boolean[] success = new boolean[1];
        activity.share("My auction", "Join my auction", "http://example.org/auction/1", new ShareHelper.IShareResultListener() {
            @Override
            public void onSuccess() {
                success[0] = true;
            }

            @Override
            public void onError() {
                fail("share failed");
            }
        });
        // Runs the posted work on the main looper so the share completes and the listener is
        // called before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(success[0]);
        // The post is stored as JSON under the vk_user_id string plus "_1". The text becomes its
        // message and the link its attachments; the title is not checked.
        JSONObject post = new JSONObject(app.getSharedPreferences("vk_sdk_stub_wall", Context.MODE_PRIVATE)
                .getString(app.getString(R.string.vk_user_id) + "_1", null));
        assertEquals("Join my auction", post.getString("message"));
        assertEquals("http://example.org/auction/1", post.getString("attachments"));
    }
}
