/*
 * Holds process-wide offer wall settings in static fields and launches TFOfferwallActivity with
 * them. A caller must initialize first, which stores the publisher and user ids and the locale
 * country and then starts TFCredentials initialization. showOffers opens the screen only when
 * initialization has run and credentials are verified. The activity builds its URL from the static
 * getters and saves and restores them itself, since nothing here persists across a process
 * restart, and Target is parcelable so it can go into that saved state.
 */
package com.calredor.offerwall.publisher;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calredor.offerwall.common.OfferwallPayload;
import com.calredor.offerwall.common.TFCredentials;
import com.calredor.offerwall.common.TFLogger;

import java.util.Locale;

public class TFOfferwallSDK {

    /**
     * Set true only by initializeWithoutCredentials and never reset.
     */
    private static boolean mIsInitialized = false;
    private static String mUserId;
    private static String mPublisherId;
    private static String mCountryCode;
    private static Target mTarget;

    public static final String TITLE = "title";
    public static final String SHOW_ACTIONBAR = "showActionbar";

    public static void initialize(Context context, String userId, String publisherId,
                                  TFCredentials.OnInitializeListener initializeListener) {
        // Local fields are set first so TFCredentials.initialize receives the checked publisher
        // id; an empty id throws before credentials are touched.
        initializeWithoutCredentials(userId, publisherId);
        TFCredentials.initialize(context, mPublisherId, initializeListener);
    }

    public static void initializeWithoutCredentials(String userId, String publisherId) {
        // Only the publisher id is checked; the user id is stored as given, null included.
        if (TextUtils.isEmpty(publisherId)) {
            throw new IllegalArgumentException("Argument publisherId can not be empty or null");
        }
        mPublisherId = publisherId;
        mUserId = userId;
        // Country is read once here from the default locale; later locale changes are not seen
        // until the next initialize.
        mCountryCode = Locale.getDefault().getCountry();

        mIsInitialized = true;
    }

    public static void initialize(Context context, String userId, String publisherId) {
        // Same as the four-argument form with a null listener.
        initialize(context, userId, publisherId, null);
    }

    public static void setTarget(Target target) {
        mTarget = target;
    }

    public static void showOffers(Context context) {
        showOffers(context, false, null);
    }

    public static void showOffers(Context context, boolean showActionBar, String screenTitle) {
        showOffers(context, getIntent(context, showActionBar, screenTitle));
    }

    public static void showOffers(Context context, boolean showActionBar, String screenTitle, OfferwallPayload payload) {
        showOffers(context, getIntent(context, showActionBar, screenTitle, payload));
    }

    private static void showOffers(Context context, Intent intent) {
        // When the SDK is uninitialized or credentials are unverified the call only logs at debug
        // level and nothing opens.
        if (canShowOffers()) {
            context.startActivity(intent);
        } else {
            TFLogger.d("Sorry, but we can not show offerwall on this device.");
        }
    }

    public static boolean canShowOffers() {
        return isInitialized() && TFCredentials.isVerified();
    }

    public static Intent getIntent(Context context, boolean showActionBar, String screenTitle) {
        // Explicit intent whose extra keys match what TFOfferwallActivity.onCreate reads.
        final Intent resultIntent = new Intent(context, TFOfferwallActivity.class);
        resultIntent.putExtra(SHOW_ACTIONBAR, showActionBar);
        resultIntent.putExtra(TITLE, screenTitle);
        return resultIntent;
    }

    public static Intent getIntent(Context context, boolean showActionBar, String screenTitle, OfferwallPayload payload) {
        final Intent resultIntent = getIntent(context, showActionBar, screenTitle);
        // Stored as a parcelable extra under the activity's PAYLOAD key; a null payload makes the
        // activity skip the payload parameter.
        resultIntent.putExtra(TFOfferwallActivity.PAYLOAD, payload);
        return resultIntent;
    }

    public static String getUserId() {
        return mUserId;
    }

    public static String getPublisherId() {
        return mPublisherId;
    }

    public static String getCountryCode() {
        return mCountryCode;
    }

    public static boolean isInitialized() {
        return mIsInitialized;
    }

    public static Target getTarget() {
        return mTarget;
    }


    public static class Target implements Parcelable {
        public int age;
        public int sex;

        /**
         * FEMALE equals the default 0, so isEmpty cannot tell it apart from an unset sex.
         */
        public static int FEMALE = 0;
        public static int MALE = 1;

        public Target() {
        }

        public Target setAge(int age) {
            this.age = age;
            return this;
        }

        public Target setSex(int sex) {
            this.sex = sex;
            return this;
        }

        /**
         * Empty means both fields are zero, the values a new Target starts with.
         */
        public boolean isEmpty() {
            return age == 0 && sex == 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order, age then sex, must match the read order in Target(Parcel).
            dest.writeInt(this.age);
            dest.writeInt(this.sex);
        }

        protected Target(Parcel in) {
            this.age = in.readInt();
            this.sex = in.readInt();
        }

        /**
         * Used by Bundle.getParcelable to rebuild the Target saved by the activity.
         */
        public static Parcelable.Creator<Target> CREATOR = new Parcelable.Creator<Target>() {
            public Target createFromParcel(Parcel source) {
                return new Target(source);
            }

            public Target[] newArray(int size) {
                return new Target[size];
            }
        };
    }


}
