package com.jalrolix.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.jalrolix.mapserver.MapServer;
import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.util.AppInfo;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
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

    protected static void assertAt(MapView map, LatLng point, int x, int y) {
        Point at = map.getProjection().toViewPixel(point);
        assertEquals(x, at.x, 1);
        assertEquals(y, at.y, 1);
    }

    private static long downTime;

    /** Sends the map a touch event at the looper's clock: one finger, or two with x, y, x2, y2. */
    protected static void touch(MapView map, int action, float... xy) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        MotionEvent event = MotionEvent.obtain(downTime, now, action, properties.length, properties, coords, 0, 0, 1,
                1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        map.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Runs the main looper for the given milliseconds. */
    protected static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Runs the main looper one task a frame, 16 ms apart, for the given milliseconds: the map's
     * animations post their next frame at once, which would keep idle() busy for ever.
     */
    protected static void frames(long ms) {
        for (long end = SystemClock.uptimeMillis() + ms; SystemClock.uptimeMillis() < end;) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    protected static LatLng at(MapView map, int x, int y) {
        return map.getProjection().fromViewPixel(x, y);
    }

    /** A drag by (dx, dy) in four moves that rests before the finger lifts, so it does not fling. */
    protected static void drag(MapView map, int x, int y, int dx, int dy) {
        touch(map, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 4; i++) {
            later(10);
            touch(map, MotionEvent.ACTION_MOVE, x + dx * i / 4f, y + dy * i / 4f);
        }
        later(300);
        touch(map, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(map, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /** A fling east from the point: three quick 30 px moves, lifted 100 px on. */
    protected static void fling(MapView map, int x, int y) {
        touch(map, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 3; i++) {
            later(10);
            touch(map, MotionEvent.ACTION_MOVE, x + 30 * i, y);
        }
        later(10);
        touch(map, MotionEvent.ACTION_UP, x + 100, y);
    }

    /** A single tap, confirmed once the double-tap time has passed. */
    protected static void tap(MapView map, int x, int y) {
        touch(map, MotionEvent.ACTION_DOWN, x, y);
        touch(map, MotionEvent.ACTION_UP, x, y);
        later(400);
    }
}
