/*
 * Passes the bitmap to BitmapUtils.getScaleAndRoundBitmapOut with its width as both size arguments
 * and a factor of 1.2. Null input, or an out-of-memory failure, returns the input unchanged.
 */
package com.calredor.framework.greenwood.imageloader.processor;

import android.graphics.Bitmap;

import com.calredor.framework.greenwood.imageloader.BitmapUtils;
import com.calredor.framework.greenwood.utils.Debug;

/**
 * Данный процессор масштабирует битмап и скругляет его по описанной окружности
 */
public class CircumCircleProcessor implements BitmapProcessor {
    @Override
    public Bitmap process(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                bitmap = BitmapUtils.getScaleAndRoundBitmapOut(bitmap, bitmap.getWidth(), bitmap.getWidth(), 1.2f);
            } catch (OutOfMemoryError e) {
                // Logging instead of rethrowing lets the caller continue with the unprocessed
                // bitmap.
                Debug.error(e);
            }
        }

        return bitmap;
    }
}
