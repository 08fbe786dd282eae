/*
 * Runs MainActivity's update check against a MockWebServer whose root URL replaces "update_host"
 * before each test. The dispatcher answers paths ending in /a.json with the JSON in answer, or
 * with a held-back 500 when answer is null, and any other path with image bytes chosen by the .png
 * suffix. Replies and downloads arrive on background threads, so the tests poll with waitFor,
 * which idles the main looper between checks, until preferences or cached files in the files
 * directory show the outcome. Every activity is started through start(), which clears AppSettings'
 * static lists first.
 */
package com.blogspot.fentaro.soundprofilestoggle;

import static com.blogspot.fentaro.soundprofilestoggle.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The update check, the picture cache and the promo area, against a local server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateCheckTest {

    static final String PKG = "com.blogspot.fentaro.soundprofilestoggle";
    static final String STORE = "https://play.google.com/store/apps/details?id=";
    /**
     * Served for every requested path ending in .png; the tests compare cached file lengths and
     * contents against these bytes.
     */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");
    /**
     * Served for every other image path, so a request for b.gif gets these bytes.
     */
    static final byte[] GIF = Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");

    final MockWebServer server = new MockWebServer();
    /** The config the server answers, or null for a server error. */
    volatile String answer;
    /** Holds the server error back until the test lets it go. */
    final CountDownLatch errorSent = new CountDownLatch(1);

    @Before
    public void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                String path = request.getPath();
                // With answer null the reply is held until errorSent is counted down or 60 s pass,
                // so serverErrorChangesNothing can release the 500 only after its activity has
                // been started.
                if (path.endsWith("/a.json") && answer == null) {
                    errorSent.await(60, TimeUnit.SECONDS);
                    return new MockResponse().setResponseCode(500);
                }
                if (path.endsWith("/a.json")) {
                    return new MockResponse().setBody(answer);
                }
                // c.png ends in .png, so it would get PNG too if it were ever requested.
                byte[] body = path.endsWith(".png") ? PNG : GIF;
                return new MockResponse().setBody(new Buffer().write(body));
            }
        });
        server.start();
        // start() writes no host of its own, so activities built in this class read this server's
        // root URL, which ends in a slash.
        prefs().edit().putString("update_host", server.url("/").toString()).putInt("s", 1).apply();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Version 5, the given image/link pairs, one extra pair, and this package one version ahead. */
    String config(String pairs) throws Exception {
        // This package's versionCode as Robolectric reports it; the "pa" entry lists it at code +
        // 1, so the config names a newer version of the running app, which the first test shows as
        // the update banner.
        int code = context().getPackageManager().getPackageInfo(PKG, 0).versionCode;
        // "bi" prefixes each image name and "bu" each package, giving pairs such as
        // server/img/a.png with STORE + com.example.one in the stored "ma".
        return "{\"v\":5,\"bi\":\"" + server.url("/img/") + "\",\"bu\":\"" + STORE + "\",\"ma\":[" + pairs
                + "],\"el\":[\"k\",\"id\"],\"pa\":[{\"n\":\"" + PKG + "\",\"c\":" + (code + 1)
                + ",\"r\":1,\"ma\":[\"c.png\",\"" + PKG + "\"]}]}";
    }

    /**
     * Image names and packages alternate; each image/package couple becomes one image|link pair in
     * the stored "ma".
     */
    static final String PAIRS = "\"a.png\",\"com.example.one\",\"b.gif\",\"com.example.two\"";

    static MainActivity start() {
        reset();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return m;
    }

    /** Runs the main looper until done holds; replies and downloads come from other threads. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round idles the main looper, tests the condition, then sleeps 20 ms so background
        // threads can post; after 60 s the assertion fails the test instead of looping forever.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    File cached(String name) {
        return new File(context().getFilesDir(), name);
    }

    @Test
    public void updateCheckStoresConfigAndShowsBanner() throws Exception {
        answer = config(PAIRS);
        MainActivity m = start();
        waitFor(() -> prefs().contains("el") && prefs().contains("mau"));
        // The config's "v" of 5 is stored as "versionId"; the default of 1 makes a missing key
        // fail.
        assertEquals(5, prefs().getLong("versionId", 1));
        String img = server.url("/img/").toString();
        // The four fields are joined with "|" in config order: img + a.png, STORE +
        // com.example.one, img + b.gif, STORE + com.example.two; the c.png pair from "pa" is not
        // among them.
        assertEquals(img + "a.png|" + STORE + "com.example.one|" + img + "b.gif|" + STORE + "com.example.two",
                prefs().getString("ma", null));
        // The "el" array ["k","id"] is stored joined the same way.
        assertEquals("k|id", prefs().getString("el", null));
        assertTrue(m.askForRate);
        View banner = m.findViewById(R.id.stub_update);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Robolectric resolves no activity for an intent unless one is registered, so this
        // resolver is what lets the update button start the store intent whose data is compared
        // below.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PKG));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store";
        info.activityInfo.name = "store.Main";
        shadowOf(m.getPackageManager()).addResolveInfoForIntent(store, info);
        m.findViewById(R.id.update).performClick();
        assertEquals(store.getData(), shadowOf(m).getNextStartedActivity().getData());
        // Skip hides the banner that the config made visible.
        m.findViewById(R.id.skip).performClick();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void picturesAreCachedThenRotated() throws Exception {
        answer = config(PAIRS);
        start();
        // Polling on exact lengths, not existence, waits until each download has been fully
        // written.
        waitFor(() -> cached("a.png").length() == PNG.length && cached("b.gif").length() == GIF.length
                && prefs().contains("mau"));
        assertArrayEquals(PNG, Files.readAllBytes(cached("a.png").toPath()));
        assertArrayEquals(GIF, Files.readAllBytes(cached("b.gif").toPath()));
        // c.png appears only in the "pa" entry and is never downloaded.
        assertFalse(cached("c.png").exists());
        // "mau" holds the URL of the picture a rotation chose, so it starts with the image base.
        assertTrue(prefs().getString("mau", "").startsWith(server.url("/img/").toString()));
    }

    @Test
    public void failedAdShowsCachedPictureThatOpensItsLink() throws Exception {
        // Each round serves a config with a single pair, so that pair's picture is the only one
        // the app can cache and choose.
        for (String pair : new String[] {"\"a.png\",\"com.example.one\"", "\"b.gif\",\"com.example.two\""}) {
            answer = config(pair);
            // substring(1, 6) takes the five characters inside the quotes, "a.png" or "b.gif",
            // which are also the cached file names.
            String image = server.url("/img/" + pair.substring(1, 6)).toString();
            int size = (image.endsWith(".gif") ? GIF : PNG).length;
            MainActivity first = start();
            waitFor(() -> cached(pair.substring(1, 6)).length() == size);
            // A rotation picks a pair at random and may miss the only one; the app rotates again each minute.
            waitFor(() -> {
                // rotateAd is called on every poll until the rotation has stored this round's
                // picture as "mau".
                first.rotateAd();
                return image.equals(prefs().getString("mau", ""));
            });

            // A second activity starts with the picture cached and "mau" already stored; adView is
            // GONE, so the cached-picture path is the one shown.
            MainActivity m = start();
            boolean gif = image.endsWith(".gif");
            assertEquals(View.GONE, m.adView.getVisibility());
            // A PNG goes to imageView and a GIF to gifView; the other view stays GONE.
            assertEquals(gif ? View.GONE : View.VISIBLE, m.imageView.getVisibility());
            assertEquals(gif ? View.VISIBLE : View.GONE, m.gifView.getVisibility());
            assertEquals(View.VISIBLE, m.overlayView.getVisibility());
            if (gif) {
                // A minute later a cached picture is shown again; a GIF asks for a new layout and redraw.
                m.gifView.setTag(null);
                // idleFor advances the paused looper's clock by 60 s and runs the delayed rotation
                // that idle() alone leaves queued.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
                assertNotNull(m.gifView.getTag());
                // Laying gifView out first clears any pending layout request, so isLayoutRequested
                // after rotateAd shows that rotateAd asked for a new one.
                m.gifView.layout(0, 0, 100, 50);
                m.rotateAd();
                assertTrue(m.gifView.isLayoutRequested());
            }
            (gif ? m.gifView : m.imageView).performClick();
            // The tap starts an ACTION_VIEW intent for STORE + the package paired with the picture
            // shown.
            Intent open = shadowOf(m).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals(STORE + (gif ? "com.example.two" : "com.example.one"), open.getDataString());
        }
    }

    @Test
    public void serverErrorChangesNothing() throws Exception {
        answer = null;
        // Seeded before start; all three values must still be there after the 500, proving the
        // error path stores nothing.
        prefs().edit().putLong("versionId", 3).putString("ma", "x|y").putString("el", "k|id").apply();
        MainActivity m = start();
        // The held 500 is released only after start() returned, so its handling cannot have run
        // during setup.
        errorSent.countDown();
        // The reply is handed to the main looper: wait until it is queued, then run it.
        long end = System.currentTimeMillis() + 60000;
        // The loop spins while the main queue is empty and ends once the reply's handling has been
        // posted; it fails after 60 s if nothing is ever posted.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        idle();
        assertEquals(3, prefs().getLong("versionId", 1));
        assertEquals("x|y", prefs().getString("ma", null));
        assertEquals("k|id", prefs().getString("el", null));
        // No config was accepted, so the banner stays GONE.
        assertEquals(View.GONE, m.findViewById(R.id.stub_update).getVisibility());
    }
}
