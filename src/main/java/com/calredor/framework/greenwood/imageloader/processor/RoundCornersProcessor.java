package com.calredor.framework.greenwood.imageloader.processor;

import android.graphics.Bitmap;

import com.calredor.framework.greenwood.imageloader.BitmapUtils;
import com.calredor.framework.greenwood.widget.ClipAndScaleProcessor;

/**
 * Данный процессор придает битмапу скругленные углы.
 * Размеры берутся через ISizeWrapper - интерфейс, позволяющий запрашивать размеры необходимого для рисовки View.
 */
public class RoundCornersProcessor extends ClipAndScaleProcessor {
    /**
     * Rounds corners and sizes the result to the view reported by the size wrapper.
     */
    private final float mRadius;
    public static final float DEFAULT_RADIUS = 3f;

    public RoundCornersProcessor(ISizeWrapper sizeWrapper, float radius) {
        super(sizeWrapper);
        mRadius = radius;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        // The view size is read on every call, not at construction; a null bitmap is returned as
        // is.
        return bitmap != null ? BitmapUtils.getRoundedCornersBitmap(bitmap, mSizeWrapper.getViewWidth(), mSizeWrapper.getViewHeight(), mRadius) : bitmap;
    }
}
