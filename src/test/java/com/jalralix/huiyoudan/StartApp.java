/*
 * Launches the home screen in a 360×640 dp mdpi window with native graphics, so a real screenshot
 * can be drawn. After setup it alternates short real sleeps with main-looper idling until any
 * image under the banner indicator has a drawable, so that network images have time to arrive. It
 * then walks the decor view once to gather visible texts and draws the same view into a bitmap
 * written as a PNG.
 */
package com.jalralix.huiyoudan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (mvn -B test -Dtest=StartApp): the host's part only. Starts the backend
 * stand-in, launches MainActivity, prints the texts the home screen shows and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before the activity, so the home screen's first requests reach the backend.
        backend.BackendServer.ensureStarted();
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // as on a device, time passes: layout passes run and the banner images arrive
        for (int i = 0; i < 500 && !hasImage(activity.findViewById(R.id.indicator_default_circle)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("Home screen:" + texts);
        // The decor view's laid-out size; at mdpi one dp is one pixel, so this is 360 × 640.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the file lands in the build's target
        // folder.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    /**
     * Depth-first search that returns at the first ImageView holding a drawable.
     */
    private static boolean hasImage(View view) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasImage(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is INVISIBLE or GONE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty texts are kept, one per line, indented.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
