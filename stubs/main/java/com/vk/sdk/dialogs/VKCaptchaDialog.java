// Stand-in for the VK Android SDK 1.x (com.vk.sdk.dialogs.VKCaptchaDialog): a plain local sign-in,
// no VK servers. The local stand-in never asks for a captcha; the dialog only shows the error.
package com.vk.sdk.dialogs;

import android.app.Activity;
import android.app.AlertDialog;

import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;

public class VKCaptchaDialog {
    private final VKError mCaptchaError;

    public VKCaptchaDialog(VKError captchaError) {
        mCaptchaError = captchaError;
    }

    /**
     * Shows the error over the activity on top (VKUIHelper), if there is one.
     */
    public void show() {
        Activity activity = VKUIHelper.getTopActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Unlike the VK SDK's dialog, no captcha image or answer field: only the message.
        new AlertDialog.Builder(activity)
                .setMessage(mCaptchaError.errorMessage)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
