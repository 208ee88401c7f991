/*
 * Starts an AuctionServerStub with its default constructor and follows each activity start from
 * the launcher until one starts nothing more. It then dumps that last screen. The stub is stopped
 * in finally, so a failure while launching or drawing does not leave it running.
 */
package com.calredor.hackthon.auction;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvelia.stubs.AuctionServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would: the server stand-in, then the launcher activity, then each
 * activity that the shown one starts. Prints the screen's title and texts and saves a screenshot
 * to target/start.png. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AuctionServerStub server = new AuctionServerStub();
        server.start();
        try {
            Activity activity = Robolectric.buildActivity(AuctionsActivity.class).setup().get();
            Intent next;
            // Each screen is built from the intent that started it, as the system would do; the
            // loop ends at the first activity that starts nothing.
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(cls, next).setup().get();
            }
            // Runs posted work on the main looper so the final screen has its data and layout
            // before it is drawn.
            ShadowLooper.idleMainLooper();

            View root = activity.getWindow().getDecorView();
            // The decor view must already be laid out, because createBitmap rejects a zero width
            // or height.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
            printTexts(root);
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Buttons and other TextView subclasses are printed too; the walk is depth first in child
        // order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
