package com.calredor.hackthon.auction.base;

import android.support.v4.app.Fragment;

/**
 * Common base of the app's support-library fragments (the auction lists and the auction tabs).
 */
public class BaseSupportFragment extends Fragment {
}
