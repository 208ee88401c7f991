/*
 * One transformation step that maps a bitmap to a processed bitmap.
 */
package com.calredor.framework.greenwood.imageloader.processor;

import android.graphics.Bitmap;

public interface BitmapProcessor {
    Bitmap process(Bitmap bitmap);
}
