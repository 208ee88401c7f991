/*
 * Pager adapter whose page count is the number of title resources and whose page titles are those
 * strings, looked up in the given context. Subclasses supply the fragment for each page.
 */
package com.calredor.hackthon.auction.base;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of tabs whose titles are string resources; subclasses make the fragment of each page.
 */
public abstract class TitledPagerAdapter extends FragmentPagerAdapter {
    private final Context mContext;
    private final int[] mTitles;

    public TitledPagerAdapter(FragmentManager fm, Context context, int[] titles) {
        super(fm);
        mContext = context;
        mTitles = titles;
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // position must be below getCount; any other value makes the array index throw.
        return mContext.getString(mTitles[position]);
    }
}
