/*
 * Base of the screens that need a signed-in user. onCreate starts authorization and finishes the
 * screen when no user is signed in. While resumed, it listens for the local connection-change
 * broadcast and shows a single NoConnectionDialog when the connection is reported lost. It also
 * inflates the profile menu item: a tap opens ProfileActivity for a result, and a logout result is
 * passed to the application's IAuthorizer.
 */
package com.calredor.hackthon.auction.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.calredor.framework.greenwood.api.fatwood.FatwoodRequestManager;
import com.calredor.framework.greenwood.authorization.AuthorizationHelper;
import com.calredor.hackthon.auction.App;
import com.calredor.hackthon.auction.NoConnectionDialog;
import com.calredor.hackthon.auction.profile.ProfileActivity;
import com.elvelia.R;

/**
 * Base of the screens that need a signed-in user: without one it starts authorization and
 * finishes. While resumed it shows NoConnectionDialog when the connection is lost.
 */
public abstract class AuthorizedActivity extends ActionBarActivity {

    private BroadcastReceiver mConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that lacks the extra counts as a lost connection.
            if (!intent.getBooleanExtra(FatwoodRequestManager.CONNECTION_ESTABLISHED, false)) {
                showNoConnectionDialog();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AuthorizationHelper helper = AuthorizationHelper.obtainHelper(this);
        if (!helper.isAuthorized()) {
            // finish does not end onCreate, so a subclass's onCreate still goes on running after
            // this call returns.
            helper.startAuthorization(this);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed and unregistered in onPause, so a paused screen never
        // shows the dialog.
        LocalBroadcastManager.getInstance(this).registerReceiver(mConnectionReceiver,
                new IntentFilter(FatwoodRequestManager.CONNECTION_CHANGED_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mConnectionReceiver);
    }

    private void showNoConnectionDialog() {
        // The tag lookup keeps at most one NoConnectionDialog on screen at a time.
        if (getSupportFragmentManager().findFragmentByTag(NoConnectionDialog.TAG) == null) {
            new NoConnectionDialog().show(getSupportFragmentManager(), NoConnectionDialog.TAG);
            // At once, so that a second loss delivered in the same batch finds it by its tag.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    /**
     * The profile item of menu_auctions, with the user's avatar; a tap opens the own profile for
     * result.
     */
    protected void inflateProfileMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_auctions, menu);
        MenuItem item = menu.findItem(R.id.action_profile);
        // A menu without the profile item is left as it is.
        if (item != null) {
            item.setIcon(App.getProfileIcon());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_profile) {
            startActivityForResult(ProfileActivity.createIntent(this), ProfileActivity.REQUEST_CODE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Logout asked for by a screen opened with ProfileActivity.REQUEST_CODE goes through the
     * application's IAuthorizer.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The application must implement AuthorizationHelper.IAuthorizer; every other result goes
        // to the default handling.
        if (requestCode == ProfileActivity.REQUEST_CODE && resultCode == ProfileActivity.RESULT_DO_LOGOUT) {
            ((AuthorizationHelper.IAuthorizer) getApplication()).logout(this);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
