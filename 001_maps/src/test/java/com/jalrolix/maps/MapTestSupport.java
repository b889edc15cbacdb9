package com.jalrolix.maps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.jalrolix.mapserver.MapServer;
import com.jalrolix.maps.util.AppInfo;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

import java.util.function.BooleanSupplier;

/** Starts the map server stand-in, points the settings at it and gives each test an Activity. */
public abstract class MapTestSupport {
    protected MapServer server;
    protected Activity activity;

    @Before
    public void startServer() throws Exception {
        server = MapServer.start();
        AppInfo.setServerAddress("http", "127.0.0.1", server.getPort());
        // One tile thread: Robolectric's native graphics cannot decode on several threads at once.
        AppInfo.setLoadTileThread(1);
        // A device with 400 MB free, so the map keeps its memory and disk caches.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A map made in code, laid out in the Activity. */
    protected MapView showMap() {
        MapView map = new MapView(activity);
        activity.setContentView(map);
        idle();
        return map;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(condition, 10);
    }

    protected static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    private static Bitmap drawn;

    /**
     * Draws the view into one bitmap that each call reuses: a new bitmap per poll would leave
     * the native graphics' cleaner too much to free.
     */
    protected static Bitmap draw(View view) {
        if (drawn == null || drawn.getWidth() != view.getWidth() || drawn.getHeight() != view.getHeight()) {
            drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        }
        drawn.eraseColor(0);
        view.draw(new Canvas(drawn));
        return drawn;
    }

    protected static int rgb(Bitmap bitmap, int x, int y) {
        return bitmap.getPixel(x, y) & 0xFFFFFF;
    }

    /** The share of the bitmap's pixels that have the colour 0xRRGGBB. */
    protected static double share(Bitmap bitmap, int colour) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int count = 0;
        for (int pixel : pixels) {
            if ((pixel & 0xFFFFFF) == colour) {
                count++;
            }
        }
        return count / (double) pixels.length;
    }
}
