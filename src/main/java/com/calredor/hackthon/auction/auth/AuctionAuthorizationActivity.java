/*
 * Sign-in screen built on the framework's AuthorizationActivity. It supplies the layout, the
 * container and progress views, the login fragment, and the two platforms, VK and Facebook. The
 * login fragment's buttons pass the chosen platform back to the activity through ILoginListener.
 * Once connected, the activity opens AuctionsActivity and finishes itself. Connection errors and
 * login failures are shown as short toasts.
 */
package com.calredor.hackthon.auction.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.calredor.framework.greenwood.api.ApiError;
import com.calredor.framework.greenwood.api.fatwood.responses.FatwoodApiResponse;
import com.calredor.framework.greenwood.authorization.AuthorizationActivity;
import com.calredor.framework.greenwood.authorization.ILoginListener;
import com.calredor.framework.greenwood.authorization.PlatformType;
import com.calredor.hackthon.auction.AuctionsActivity;
import com.elvelia.R;

/**
 * Sign-in screen with VK and Facebook; a started session opens the auctions list.
 */
public class AuctionAuthorizationActivity extends AuthorizationActivity {

    @Override
    protected int getProgressBarResId() {
        return R.id.auth_progress;
    }

    @Override
    protected int getContainerResId() {
        return R.id.auth_container;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_authorization;
    }

    @Override
    protected Fragment createLoginFragment() {
        return new LoginFragment();
    }

    @Override
    protected void onConnected(FatwoodApiResponse loginResponse) {
        startActivity(new Intent(this, AuctionsActivity.class));
        // Finished, so that going back from the auctions list does not return to sign-in.
        finish();
    }

    @Override
    protected void onConnectionError(ApiError error) {
        // Shows the server's description when an error object is given, and the generic connection
        // message when it is null.
        Toast.makeText(this, error != null ? error.getDescription() : getString(R.string.connection_error),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void loginFailed() {
        Toast.makeText(this, R.string.login_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected PlatformType[] getAvailablePlatforms() {
        return new PlatformType[]{PlatformType.VK, PlatformType.FB};
    }

    /**
     * A button for each platform; a tap hands the platform to the activity's ILoginListener.
     */
    public static class LoginFragment extends Fragment implements View.OnClickListener {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.fragment_login, container, false);
            root.findViewById(R.id.login_btn_vk).setOnClickListener(this);
            root.findViewById(R.id.login_btn_fb).setOnClickListener(this);
            return root;
        }

        /**
         * Any clicked view other than the VK button counts as Facebook.
         */
        @Override
        public void onClick(View v) {
            ((ILoginListener) getActivity()).onLogin(v.getId() == R.id.login_btn_vk ? PlatformType.VK : PlatformType.FB);
        }
    }
}
