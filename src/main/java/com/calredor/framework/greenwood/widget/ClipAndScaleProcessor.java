/*
 * Implements BitmapProcessor in two steps. It first crops the source around its centre to the
 * view's aspect ratio with Bitmap.createBitmap. It then scales that crop to exactly the view's
 * size with filtering. The intermediate crop is recycled when it is neither the input nor the
 * output.
 */
package com.calredor.framework.greenwood.widget;

import android.graphics.Bitmap;

import com.calredor.framework.greenwood.imageloader.processor.BitmapProcessor;

/**
 * Cuts the largest centred part with the view's aspect ratio out of the bitmap and scales it to
 * the view's size. The size is asked from the ISizeWrapper on every call.
 */
public class ClipAndScaleProcessor implements BitmapProcessor {

    protected final ISizeWrapper mSizeWrapper;

    public ClipAndScaleProcessor(ISizeWrapper sizeWrapper) {
        mSizeWrapper = sizeWrapper;
    }

    /**
     * Returns the bitmap as it is when it is null or the view has no size yet.
     */
    @Override
    public Bitmap process(Bitmap bitmap) {
        int viewWidth = mSizeWrapper.getViewWidth();
        int viewHeight = mSizeWrapper.getViewHeight();
        if (bitmap == null || viewWidth <= 0 || viewHeight <= 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int clipWidth = width;
        int clipHeight = height;
        // The ratios are compared by cross-multiplying in long, which avoids both division and int
        // overflow. For 400x300 into a 100x100 view, 40000 > 30000, so the width is cut to 300 and
        // the crop starts at x = 50.
        if ((long) width * viewHeight > (long) height * viewWidth) {
            // Math.max keeps the crop at least one pixel wide, since createBitmap rejects a size
            // of zero.
            clipWidth = Math.max(1, (int) ((long) height * viewWidth / viewHeight));
        } else {
            clipHeight = Math.max(1, (int) ((long) width * viewHeight / viewWidth));
        }
        Bitmap clipped = Bitmap.createBitmap(bitmap, (width - clipWidth) / 2, (height - clipHeight) / 2,
                clipWidth, clipHeight);
        Bitmap result = Bitmap.createScaledBitmap(clipped, viewWidth, viewHeight, true);
        // createBitmap can return its source and createScaledBitmap can return its input, so the
        // crop is recycled only when it is a separate bitmap.
        if (clipped != bitmap && clipped != result) {
            clipped.recycle();
        }
        return result;
    }

    /**
     * Reports the size of the view the bitmap is drawn in.
     */
    public interface ISizeWrapper {
        int getViewWidth();

        int getViewHeight();
    }
}
