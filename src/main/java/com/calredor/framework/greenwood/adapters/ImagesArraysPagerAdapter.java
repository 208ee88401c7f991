/*
 * Shows one page per pair of text and image resources taken from two typed arrays, each page
 * inflated from one layout with a text view and an image view. The constructor copies the resource
 * ids into int arrays so both typed arrays can be recycled right away.
 */
package com.calredor.framework.greenwood.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ImagesArraysPagerAdapter extends PagerAdapter {

	private Context mContext;
	private int mSize;
	private int[] mTextsRes;
	private int[] mImagesRes;
	private int mLayoutId;
	private int mTextLayoutId;
	private int mImageLayoutId;

	public ImagesArraysPagerAdapter(Context context, int layoutId, int layoutTextId, int arrayIdTexts, int layoutImageId, int arrayIdImages) {

		mContext = context;
		mLayoutId = layoutId;
		mTextLayoutId = layoutTextId;
		mImageLayoutId = layoutImageId;

		TypedArray imagesArray = mContext.getResources().obtainTypedArray(arrayIdImages);
		TypedArray textsArray = mContext.getResources().obtainTypedArray(arrayIdTexts);
		// The page count is the length of the shorter array, so extra entries in the longer one
		// are ignored; for example, 5 images and 3 texts give 3 pages.
		mSize = Math.min(imagesArray.length(), textsArray.length());
		mImagesRes = new int[mSize];
		mTextsRes = new int[mSize];

		for (int i = 0; i < mSize; i++) {
			// An entry that is not a resource reference is stored as -1.
			mImagesRes[i] = imagesArray.getResourceId(i, -1);
			mTextsRes[i] = textsArray.getResourceId(i, -1);
		}
		imagesArray.recycle();
		textsArray.recycle();

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The page is inflated without a parent and added to the container below. The view itself
		// is returned as the page key, which isViewFromObject then matches by identity.
		View layout = View.inflate(mContext, mLayoutId, null);
		((TextView) layout.findViewById(mTextLayoutId)).setText(mTextsRes[position]);
		((ImageView) layout.findViewById(mImageLayoutId)).setImageResource(mImagesRes[position]);
		container.addView(layout);
		return layout;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	@Override
	public int getCount() {
		return mSize;
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
