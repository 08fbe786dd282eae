/*
 * Stores the update host, then builds MainActivity and lets pending work run. It then renders the
 * decor view into an ARGB_8888 bitmap of the same size and saves it as a PNG.
 */
package com.blogspot.fentaro.soundprofilestoggle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as Android starts it, with Robolectric as its host, and draws the first screen
 * into target/main-screen.png. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The update check asks this machine, where nothing answers.
        TestApp.prefs().edit().putString("update_host", "http://127.0.0.1:9/").apply();
        // setup() takes the activity through its start-up lifecycle, so the decor view has a
        // laid-out size before it is drawn.
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.idle();
        View v = m.getWindow().getDecorView();
        // The bitmap takes the decor view's width and height, so the image matches the window
        // exactly.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality argument 100 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("First screen: target/main-screen.png");
    }
}
