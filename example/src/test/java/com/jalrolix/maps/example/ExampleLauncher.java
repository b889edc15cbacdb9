/*
 * Runs the example activity under Robolectric with a local MapServer, redraws the map into a
 * bitmap until the tile layer's colour fills most of it, then saves a PNG snapshot and asserts on
 * its pixels. AppInfo is configured before the activity is built, so the MapView that onCreate
 * creates starts with these settings. The server is stopped in the finally block, so it also stops
 * when an assertion fails.
 */
package com.jalrolix.maps.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;

import com.jalrolix.mapserver.MapServer;
import com.jalrolix.maps.MapView;
import com.jalrolix.maps.objects.Marker;
import com.jalrolix.maps.util.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Starts the example under Robolectric against the map server stand-in and writes a snapshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleLauncher {
    /**
     * Matched by share() against the low 24 bits only, so the pixel's alpha does not matter.
     */
    private static final int MARKER_RED = 0xDC1E1E; // vtmap_ic_marker_default

    @Test
    public void run() throws Exception {
        MapServer server = MapServer.start();
        try {
            AppInfo.setServerAddress("http", "127.0.0.1", server.getPort());
            // One tile thread: Robolectric's native graphics cannot decode on several threads at once.
            AppInfo.setLoadTileThread(1);
            // A device with 400 MB free, so the map keeps its memory and disk caches.
            ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            MapView map = activity.map;

            // Robolectric does not draw views by itself: drawing the map makes it load its tiles.
            Bitmap drawn = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
            int tile = MapServer.layerColour("VTrans");
            // Stops once 85% of the pixels have the tile colour, or after 10 s, whichever comes
            // first, with a 20 ms pause after each pass.
            for (long end = System.currentTimeMillis() + 10000; share(drawn, tile) < 0.85
                    && System.currentTimeMillis() < end; Thread.sleep(20)) {
                // Runs the messages queued on the main thread, such as the map handler's
                // invalidate after a tile loads, before the next draw.
                shadowOf(Looper.getMainLooper()).idle();
                // Clears the previous pass, so pixels it drew do not count toward this pass's
                // share.
                drawn.eraseColor(0);
                map.draw(new Canvas(drawn));
            }
            // The assertions check this drawing-cache snapshot, not the loop's bitmap.
            Bitmap snapshot = map.snapshot();
            File png = new File("target/example.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(png)) {
                snapshot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            List<String> asked = server.getRequests();
            Marker marker = activity.marker;
            System.out.println("centre " + map.getCenter().getLatitude() + ", " + map.getCenter().getLongitude()
                    + ", zoom " + map.getZoom() + ", map " + map.getWidth() + "x" + map.getHeight() + " px");
            System.out.println("tiles asked of the server: " + asked.size()
                    + (asked.isEmpty() ? "" : ", first " + asked.get(0)));
            System.out.println("marker \"" + marker.getTitle() + "\" at " + marker.getPosition().getLatitude() + ", "
                    + marker.getPosition().getLongitude() + ", pixel " + map.getProjection().toViewPixel(marker.getPosition()));
            // The marker count is the share times the pixel total, rounded; for example, a share
            // of 0.001 over 100000 pixels gives 100.
            System.out.printf("snapshot: %.0f%% tile colour, %d marker-red pixels, written to %s%n", share(snapshot, tile) * 100,
                    Math.round(share(snapshot, MARKER_RED) * snapshot.getWidth() * snapshot.getHeight()), png);
            assertTrue("no tiles drawn", share(snapshot, tile) > 0.85);
            assertTrue("marker missing", share(snapshot, MARKER_RED) > 0);
        } finally {
            server.stop();
        }
    }

    /** The share of the bitmap's pixels that have the colour 0xRRGGBB. */
    private static double share(Bitmap bitmap, int colour) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int count = 0;
        for (int pixel : pixels) {
            // The mask drops alpha, so colour must be given as 0xRRGGBB; a value with alpha bits
            // set never matches.
            count += (pixel & 0xFFFFFF) == colour ? 1 : 0;
        }
        return count / (double) pixels.length;
    }
}
