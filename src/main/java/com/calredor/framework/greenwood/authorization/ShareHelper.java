/*
 * Contract for a platform-specific share backend: the hosting activity forwards its lifecycle and
 * activity results to it, and each share request reports back asynchronously through
 * IShareResultListener with either onSuccess or onError.
 */
package com.calredor.framework.greenwood.authorization;

import android.content.Intent;
import android.os.Bundle;

public interface ShareHelper {

    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onSaveInstanceState(Bundle savedInstanceState);

    void onPause();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent intent);

    void share(String subj, String link, String text, IShareResultListener listener);

    void share(String subj, String link, String text, String image, IShareResultListener listener);

    String getShareButtonText();

    int getShareButtonBackground();

    public static interface IShareResultListener {
        void onSuccess();

        void onError();
    }
}
