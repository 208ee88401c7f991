package com.calredor.framework.greenwood.imageloader.processor;

import android.graphics.Bitmap;

import com.calredor.framework.greenwood.imageloader.BitmapUtils;

/**
 * Данный процессор срезает края битмапа и придает ему вид окружности.
 */
public class RoundProcessor implements BitmapProcessor {
    @Override
    public Bitmap process(Bitmap bitmap) {
        // The result keeps the bitmap's own size; a null bitmap is returned as is.
        return bitmap != null ? BitmapUtils.getRoundedBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight()) : bitmap;
    }
}
