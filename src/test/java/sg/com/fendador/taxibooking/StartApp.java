/*
 * Launches SplashScreenActivity with a launcher intent, waits until it starts the next activity,
 * and follows that intent to the screen the app settles on. It then prints every text on that
 * screen and renders the window's root view into a PNG, in that order, so the printout and the
 * picture show the same state.
 */
package sg.com.fendador.taxibooking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): does the launcher's part. It launches SplashScreenActivity against the
 * stub server, lets the app go on by itself, then prints the screen it lands on and saves it as
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("stub server: " + server.baseUrl());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // A one-slot array lets the lambda hand back the intent it finds, because a lambda may
        // only capture effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off Robolectric's queue, so the lambda keeps it
        // in the array instead of asking a second time.
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        Activity screen = follow(next[0]);

        View root = screen.getWindow().getDecorView();
        System.out.println("Landed on " + screen.getClass().getSimpleName() + ":");
        for (String text : texts(root)) {
            System.out.println("  " + text);
        }
        layOutOnScreen(root);
        // draw renders into a fixed 480 by 800 ARGB_8888 bitmap, so any part of the root outside
        // that area is cut off in the saved picture.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The stream is closed by try-with-resources even if compress fails, and the target
        // directory must already exist or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }
}
