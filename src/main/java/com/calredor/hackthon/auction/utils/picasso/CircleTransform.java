/*
 * Adapts RoundProcessor to Picasso's Transformation interface so an image load can ask for a
 * circular result.
 */
package com.calredor.hackthon.auction.utils.picasso;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;
import com.calredor.framework.greenwood.imageloader.processor.RoundProcessor;

/**
 * Picasso transformation that crops the loaded image to a circle with the framework's
 * RoundProcessor.
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = new RoundProcessor().process(source);
        // Picasso requires the source to be recycled when another bitmap is returned.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        // Picasso uses this key in its cache key, so it must stay unique among transformations
        // whose outputs differ.
        return "circle";
    }
}
