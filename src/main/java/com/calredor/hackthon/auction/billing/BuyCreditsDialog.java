/*
 * Shows a floating dialog of credit packs and buys the chosen one through a child
 * ChatBillingFragment. Creating the view attaches that fragment, subscribes to its results and
 * builds one row per product from the app config. A tap disables the dialog and starts a buy. The
 * result re-enables it, and a success shows a toast and closes the dialog. Dismissal broadcasts
 * ON_DISSMIS and releases the billing helper.
 */
package com.calredor.hackthon.auction.billing;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elvelia.R;
import com.calredor.hackthon.auction.App;
import com.calredor.hackthon.auction.FloatDialogFragment;
import com.calredor.hackthon.auction.api.response.GooglePlayProduct;

public class BuyCreditsDialog extends FloatDialogFragment
        implements View.OnClickListener, GooglePlayProductAdapter.IProductChosenListener, BaseBillingFragment.IPurchaseResultListener {

    public static final String TAG = "com.calredor.amore.BuyCredits_TAG";
    /**
     * Intent action sent through LocalBroadcastManager each time onDismiss runs, so receivers in
     * the same process learn that the dialog closed.
     */
    public static final String ON_DISSMIS = "dialogActionOnDissmis";

    private LinearLayout mProductsListLayout;
    private ChatBillingFragment mBillingFragment;
    /**
     * Set when a buy starts and cleared in onPurchaseDone, so a second tap cannot start a parallel
     * purchase.
     */
    private boolean mIsBuyInProcess;
    private int mLastProductValue;

    @Override
    protected int getDialogThemeId() {
        return R.style.AppTheme_Dialog_Float_BuyCredits;
    }

    @Override
    protected void restoreArgs(Bundle args) {
        // do nothing
    }

    @Override
    protected int getDialogLayoutResId() {
        return R.layout.dialog_chat_buy;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.dialog_btn_close).setOnClickListener(this);
        mProductsListLayout = (LinearLayout) view.findViewById(R.id.gp_product_holder);
        // A new billing fragment is created on every view creation and hosted in
        // chat_billing_fragment_holder, and the result listener is registered before the
        // transaction commits.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        mBillingFragment = new ChatBillingFragment();
        mBillingFragment.setPurchaseResultListener(this);
        transaction.replace(R.id.chat_billing_fragment_holder, mBillingFragment);
        transaction.commit();
        initProductsList();
        mIsBuyInProcess = false;
    }

    private void initProductsList() {
        GooglePlayProductAdapter adapter = new GooglePlayProductAdapter(getActivity());
        adapter.setData(App.getAppConfig().getGooglePlayProducts());
        adapter.setOnProductChosenListener(this);
        // Rows go straight into a plain LinearLayout. Old rows are removed first, and each
        // product's view is requested with a null convertView, so getView inflates a new row every
        // time.
        mProductsListLayout.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            mProductsListLayout.addView(adapter.getView(i, null, mProductsListLayout));
        }
    }

    public static BuyCreditsDialog newInstance() {
        return new BuyCreditsDialog();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(ON_DISSMIS));
        if (mBillingFragment != null) {
            mBillingFragment.releaseHelper();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_btn_close:
                dismiss();
                break;
        }
    }

    @Override
    public void onGooglePlayProductChosen(GooglePlayProduct product) {
        if (!mIsBuyInProcess) {
            enableMe(false);
            mIsBuyInProcess = true;
            mLastProductValue = product.getValue();
            mBillingFragment.buy(product.getProductId());
        }
    }

    @Override
    public void onPurchaseDone(boolean success) {
        // Runs for both outcomes. The dialog is unlocked either way, but only a success shows the
        // toast with the saved pack value and closes it, so after a failure the user can pick
        // again.
        enableMe(true);
        mIsBuyInProcess = false;
        if (success) {
            Toast.makeText(getActivity(), String.format(getString(R.string.chat_buy_message_success), mLastProductValue),
                    Toast.LENGTH_LONG).show();
            dismiss();
        }
    }

    private void enableMe(boolean isEnabled) {
        View v = getView();
        if (v != null) {
            v.setEnabled(isEnabled);
        }
    }
}
