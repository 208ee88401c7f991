package com.calredor.framework.greenwood.authorization;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.elvelia.R;
import com.vk.sdk.VKSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Test
    public void vkShareReportsSuccess() {
        Application app = RuntimeEnvironment.getApplication();
        AuthorizationHelper helper = AuthorizationHelper.obtainHelper(app);
        helper.setOptions(new AuthorizationHelper.Options()
                .addShareButtonText(PlatformType.VK, R.string.app_name)
                .addShareButtonBackground(PlatformType.VK, R.drawable.ic_auc_smile));
        // A VK sign-in: the platform stored and a token granted by the VK SDK stand-in.
        helper.setAuthPlatformType(PlatformType.VK);
        VkPlatform.getToken(app, helper);
        VKSdk.authorize();

        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        final boolean[] success = new boolean[1];
        activity.share("http://example.org/auction/1", "My auction", "", new ShareHelper.IShareResultListener() {
            @Override
            public void onSuccess() {
                success[0] = true;
            }

            @Override
            public void onError() {
                fail("share failed");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(success[0]);
    }
}
