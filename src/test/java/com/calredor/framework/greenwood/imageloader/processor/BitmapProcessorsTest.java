/*
 * Checks the framework's bitmap processors on real pixels. NATIVE graphics mode makes drawing and
 * getPixel behave as on a device, and every source is opaque red, so any transparency comes from
 * the processor.
 */
package com.calredor.framework.greenwood.imageloader.processor;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.calredor.framework.greenwood.widget.ClipAndScaleProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapProcessorsTest {

    private static Bitmap opaque(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        return bitmap;
    }

    @Test
    public void roundResultsAreTransparentOutsideTheirCircle() {
        for (BitmapProcessor processor : new BitmapProcessor[]{new RoundProcessor(), new CircumCircleProcessor()}) {
            // For a 40 by 40 source, pixels (0, 0) and (39, 39) lie outside the circle inscribed
            // in the square, and (20, 20) lies at its centre. Both processors must give that
            // result.
            Bitmap result = processor.process(opaque(40, 40));
            assertEquals(0, Color.alpha(result.getPixel(0, 0)));
            assertEquals(0, Color.alpha(result.getPixel(39, 39)));
            assertEquals(255, Color.alpha(result.getPixel(20, 20)));
        }
    }

    @Test
    public void roundCornersResultHasTheViewSizeAndTransparentCorners() {
        Bitmap result = new RoundCornersProcessor(new ClipAndScaleProcessor.ISizeWrapper() {
            @Override
            public int getViewWidth() {
                return 30;
            }

            @Override
            public int getViewHeight() {
                return 20;
            }
        }, 6f).process(opaque(50, 50));

        // The 50 by 50 source comes out at the wrapper's 30 by 20 view size. With a corner radius
        // of 6 the extreme corner pixels are cut away, while the centre (15, 10) stays opaque.
        assertEquals(30, result.getWidth());
        assertEquals(20, result.getHeight());
        assertEquals(0, Color.alpha(result.getPixel(0, 0)));
        assertEquals(0, Color.alpha(result.getPixel(29, 19)));
        assertEquals(255, Color.alpha(result.getPixel(15, 10)));
    }
}
