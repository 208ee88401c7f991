/*
 * Shows a profile screen either for the signed-in user, taken from App.getProfile(), or for
 * another user passed as a parcelable User extra. initViews picks the source once: without the
 * extra it shows the stored profile's balance and wires the buy, logout and help buttons; with it,
 * those buttons and the balance are hidden. While the activity is resumed, two local broadcast
 * receivers refresh the balance on profile updates and re-enable the buy button after the buy
 * dialog closes. Activity results go first to a handler registered through
 * setActivityResultHandler, and logout is reported to the caller as RESULT_DO_LOGOUT.
 */
package com.calredor.hackthon.auction.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelia.R;
import com.squareup.picasso.Picasso;
import com.calredor.framework.greenwood.api.fatwood.responses.Photo;
import com.calredor.hackthon.auction.App;
import com.calredor.hackthon.auction.api.response.Profile;
import com.calredor.hackthon.auction.api.response.User;
import com.calredor.hackthon.auction.auth.AuthorizedActivity;
import com.calredor.hackthon.auction.billing.BuyCreditsDialog;
import com.calredor.hackthon.auction.billing.IActivityResultHandler;
import com.calredor.hackthon.auction.billing.IActivityResultProxy;
import com.calredor.hackthon.auction.utils.Utils;

public class ProfileActivity extends AuthorizedActivity implements View.OnClickListener, IActivityResultProxy {

    public static final String ACTION_SHOW = "com.calredor.PROFILE_SHOW_ACTION";
    public static final String EXTRA_USER_PROFILE = "extra_user_profile";

    public static final int REQUEST_CODE = 5;
    /**
     * Result code set just before finishing when logout is tapped; it shares the value 5 with
     * REQUEST_CODE, but request and result codes are compared separately.
     */
    public static final int RESULT_DO_LOGOUT = 5;

    private static final String URL_INFO = "https://community.example/info_page";
    /**
     * Null until setActivityResultHandler is called; while null, onActivityResult passes results
     * only to super.
     */
    private IActivityResultHandler mActivityResultHandler;
    /**
     * Re-reads the balance from the stored profile on each Profile.ACTION_UPDATED local broadcast;
     * it only receives between onResume and onPause.
     */
    private BroadcastReceiver mProfileLoadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateBalance(App.getProfile().getBalance());
        }
    };

    /**
     * A non-null User extra switches initViews into the mode that hides balance and account
     * buttons.
     */
    public static Intent createIntent(Context context, User profile) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra(EXTRA_USER_PROFILE, profile);
        return intent;
    }

    /**
     * With no extra, initViews shows the signed-in user's own stored profile.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, ProfileActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        initViews();
    }

    @SuppressWarnings("deprecation")
    private void initViews() {
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
        ab.setHomeAsUpIndicator(R.drawable.ic_action_navigation_arrow_back);

        Profile profile = App.getProfile();

        User user = getIntent().getParcelableExtra(EXTRA_USER_PROFILE);
        // The extra wins whenever present, even if a stored profile also exists.
        boolean fromProfile = user == null;

        // With neither source the screen closes; finish() does not stop this method, so the return
        // is needed before the profile is dereferenced below.
        if (profile == null && user==null) {
            finish();
            return;
        }

        ImageView iv = (ImageView) findViewById(R.id.profile_photo);

        //Set profile name and age
        ab.setTitle(fromProfile? profile.getNameAndAge() : user.getNameAndAge());

        //Set city if exists
        CharSequence city = fromProfile? profile.getCity() : user.getCity();
        // A null or empty city clears the subtitle instead of showing blank text.
        if (TextUtils.isEmpty(city)) {
            ab.setSubtitle(null);
        } else {
            ab.setSubtitle(city);
        }

        Point screenSize = Utils.getScreenSize(this);
        Photo photo = fromProfile? profile.getPhoto() : user.getPhoto();
        if (photo != null) {
            // The photo is loaded as a square whose both sides equal the screen width, e.g. 1080
            // px wide gives 1080x1080, centre-cropped; without a photo the view keeps its layout
            // image.
            Picasso.with(this)
                    .load(photo.getDefaultLink())
                    .resize(screenSize.x, screenSize.x)
                    .centerCrop()
                    .placeholder(R.drawable.ava_default)
                    .into(iv);
        }
        TextView tv = (TextView) findViewById(R.id.profile_about);
        tv.setText(fromProfile? profile.getAbout() : user.getAbout());

        // Passing -1 for another user makes updateBalance hide the balance view.
        updateBalance(fromProfile? profile.getBalance() : -1);

        Button btn = (Button) findViewById(R.id.profile_btn_buy);
        if(fromProfile) {
            btn.setOnClickListener(this);
        } else {
            btn.setVisibility(View.GONE);
        }

        btn = (Button) findViewById(R.id.profile_btn_logout);
        if (fromProfile) {
            btn.setOnClickListener(this);
        } else {
            btn.setVisibility(View.GONE);
        }

        btn = (Button) findViewById(R.id.profile_btn_help);
        if (fromProfile) {
            btn.setOnClickListener(this);
        } else {
            btn.setVisibility(View.GONE);
        }
    }

    private void updateBalance(int balance) {
        TextView tv = (TextView) findViewById(R.id.profile_balance);
        // Zero counts as a real balance and is shown as "0"; only negative values hide the view.
        if (balance >= 0) {
            tv.setText(String.valueOf(balance));
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.profile_btn_buy:
                // The button stays disabled while the dialog is open, so repeated taps cannot
                // stack dialogs; mBuyDialogDissmissReceiver re-enables it on
                // BuyCreditsDialog.ON_DISSMIS.
                enableBuyButton(false);
                BuyCreditsDialog.newInstance().show(getSupportFragmentManager(), BuyCreditsDialog.TAG);
                break;
            case R.id.profile_btn_help:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_INFO));
                startActivity(browserIntent);
                break;
            case R.id.profile_btn_logout:
                // Logout itself is not performed here; the launching activity reads this result
                // code.
                setResult(RESULT_DO_LOGOUT);
                finish();
                break;
        }
    }

    private void enableBuyButton(boolean isEnabled) {
        Button btn = (Button) findViewById(R.id.profile_btn_buy);
        if (btn != null) btn.setEnabled(isEnabled);
    }

    @Override
    public void setActivityResultHandler(IActivityResultHandler handler) {
        mActivityResultHandler = handler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The registered handler sees the result first, then super still gets it.
        if (mActivityResultHandler != null) {
            mActivityResultHandler.handleActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private BroadcastReceiver mBuyDialogDissmissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            enableBuyButton(true);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Broadcasts sent while the activity is paused are not received, so the shown balance
        // reflects only updates seen while resumed.
        LocalBroadcastManager.getInstance(this).registerReceiver(mProfileLoadReceiver, new IntentFilter(Profile.ACTION_UPDATED));
        LocalBroadcastManager.getInstance(this).registerReceiver(mBuyDialogDissmissReceiver, new IntentFilter(BuyCreditsDialog.ON_DISSMIS));

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each unregister matches a register in onResume, keeping the pair balanced across pause
        // and resume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBuyDialogDissmissReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mProfileLoadReceiver);
    }
}
