/*
 * Each public method allocates a blank ARGB_8888 bitmap of the target size, wraps it in a Canvas
 * and draws one shape filled by the Paint from createShaderPaint. The shape is a circle or a
 * rounded rectangle. The paint's BitmapShader maps the source onto the target through a
 * centre-crop matrix. The shape decides which pixels appear, and every pixel outside it stays
 * transparent.
 */
package com.calredor.framework.greenwood.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Shapes a bitmap into a new ARGB_8888 bitmap of the requested size. The source is centre-cropped
 * and scaled to that size, and everything outside the shape is transparent. The source is left
 * as it is.
 */
public class BitmapUtils {

    /**
     * @return a width x height bitmap with the image inside the circle inscribed in it
     */
    public static Bitmap getRoundedBitmap(Bitmap bitmap, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The radius is half the shorter side. For 100x60 the circle has radius 30 and is centred
        // at (50, 30), so the left and right ends of the result stay transparent.
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f,
                createShaderPaint(bitmap, width, height, 1f));
        return result;
    }

    /**
     * @return a width x height bitmap with the image inside a rectangle whose corners are rounded
     * with the radius (in pixels)
     */
    public static Bitmap getRoundedCornersBitmap(Bitmap bitmap, int width, int height, float radius) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius,
                createShaderPaint(bitmap, width, height, 1f));
        return result;
    }

    /**
     * Zooms the image by scale about its centre and cuts it by a circle that reaches out past the
     * inscribed one by the same factor: its radius is scale * min(width, height) / 2, so with a
     * scale above 1 the sides stay straight and only the corners are rounded (at sqrt(2) for a
     * square it is the circumscribed circle and nothing is cut).
     *
     * @return a width x height bitmap
     */
    public static Bitmap getScaleAndRoundBitmapOut(Bitmap bitmap, int width, int height, float scale) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawCircle(width / 2f, height / 2f, scale * Math.min(width, height) / 2f,
                createShaderPaint(bitmap, width, height, scale));
        return result;
    }

    /**
     * Paint that fills with the bitmap centre-cropped to width x height, then zoomed by scale
     * about the centre.
     */
    private static Paint createShaderPaint(Bitmap bitmap, int width, int height, float scale) {
        // Taking the larger ratio makes the image cover both sides. For a 200x100 source into
        // 50x50, max(0.25, 0.5) = 0.5, so the image is drawn at 100x50. With scale 1.2 the factor
        // is 0.6, giving 120x60.
        float fit = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()) * scale;
        Matrix matrix = new Matrix();
        matrix.setScale(fit, fit);
        // The translate centres the scaled image on the target. In the 200x100 into 50x50 case it
        // is ((50 - 100) / 2, (50 - 50) / 2) = (-25, 0), so 25 pixels are cut from each side.
        matrix.postTranslate((width - bitmap.getWidth() * fit) / 2f, (height - bitmap.getHeight() * fit) / 2f);

        // CLAMP stretches the edge pixels over any area the scaled image leaves uncovered. That
        // can only happen when scale is below 1.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        // FILTER_BITMAP_FLAG smooths the scaled pixels, and ANTI_ALIAS_FLAG smooths the shape's
        // edge.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);
        return paint;
    }
}
