/*
 * Checks that the map fetches tiles from the local MapServer, stores them in the app's cache
 * directory and draws them. Each wait polls freshly drawn bitmaps until more than 90% of pixels
 * carry the colour MapServer gives a layer. The requests the server records are parsed to prove
 * which tile boxes were asked for. A second MapView on another Activity then proves that the disk
 * cache feeds it. Other tests cover switching layers by map type and taking snapshots both at once
 * and through a callback.
 */
package com.jalrolix.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.jalrolix.mapserver.MapServer;
import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.util.MapConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapViewShowTest extends MapTestSupport {

    @Test
    public void tilesAreFetchedCachedAndDrawn() throws Exception {
        MapView map = showMap();
        int colour = MapServer.layerColour("VTrans");
        waitFor(() -> share(draw(map), colour) > 0.9);
        assertTrue(askedForTileAt(new LatLng(21.0289442, 105.852731), 15));
        // Cached tiles go into a folder per layer and level under the cache directory, written
        // asynchronously, hence the wait.
        waitFor(() -> new File(activity.getCacheDir(), "VTrans/LEVEL_15").exists());

        // A new centre and level ask for and draw the tiles there.
        LatLng saigon = new LatLng(10.7626, 106.6602);
        map.setZoom(12);
        map.setCenter(saigon);
        waitFor(() -> share(draw(map), colour) > 0.9 && askedForTileAt(saigon, 12));

        // A second view of the same place reads the tiles from the disk cache.
        waitFor(() -> cachedFiles(activity.getCacheDir()) == new HashSet<>(server.getRequests()).size());
        // The wait above ends once each distinct request has one cached file, and the requests
        // known here are the baseline for the second view.
        List<String> asked = server.getRequests();
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        MapView again = new MapView(other);
        other.setContentView(again);
        again.setZoom(12);
        again.setCenter(saigon);
        idle();
        waitFor(() -> share(draw(again), colour) > 0.9);
        // Every request made after the baseline must be new, so no tile already on disk is fetched
        // again.
        for (String request : server.getRequests().subList(asked.size(), server.getRequests().size())) {
            assertFalse(asked.contains(request));
        }
    }

    /**
     * Recurses into folders and counts only files whose names are longer than 20 characters as
     * tiles, so short-named files are left out.
     */
    private static int cachedFiles(File dir) {
        int count = 0;
        for (File file : dir.listFiles()) {
            count += file.isDirectory() ? cachedFiles(file) : file.getName().length() > 20 ? 1 : 0;
        }
        return count;
    }

    @Test
    public void mapTypeChangesTheTilesAskedForAndDrawn() throws Exception {
        MapView map = showMap();
        waitFor(() -> share(draw(map), MapServer.layerColour("VTrans")) > 0.9);
        map.setMapType(MapConfig.MapType.GSATELLITE);
        assertEquals(MapConfig.MapType.GSATELLITE, map.getMapType());
        waitFor(() -> share(draw(map), MapServer.layerColour("GSat")) > 0.9);
        List<String> requests = server.getRequests();
        // The last request must name the GSat layer with URL-encoded JPEG format, so the switch
        // changed both.
        assertTrue(requests.get(requests.size() - 1).contains("LAYERS=GSat&FORMAT=image%2Fjpeg"));
    }

    @Test
    public void snapshotHoldsTheDrawnMap() throws Exception {
        MapView map = showMap();
        int colour = MapServer.layerColour("VTrans");
        waitFor(() -> share(draw(map), colour) > 0.9);
        Bitmap snapshot = map.snapshot();
        assertEquals(map.getWidth(), snapshot.getWidth());
        assertTrue(share(snapshot, colour) > 0.9);

        AtomicReference<Bitmap> later = new AtomicReference<>();
        // The callback form delivers its bitmap later, so the test keeps running the looper until
        // it arrives.
        map.snapshot(later::set);
        waitFor(() -> later.get() != null);
        assertTrue(share(later.get(), colour) > 0.9);
    }

    /** Whether a tile of the given level whose box holds the point was asked for. */
    private boolean askedForTileAt(LatLng point, int zoom) {
        // Tile boxes are in the map's own reference system, so the point is first turned from
        // latitude and longitude (4326) into it.
        LatLng p = point.clone().transform(4326, MapConfig.MAP_SRS_ID);
        // A tile edge spans 256 pixels times that level's resolution: at 2 units per pixel, 512
        // units.
        double size = 256 * MapConfig.RESOLUTIONS[zoom];
        for (String request : server.getRequests()) {
            // The text after BBOX= holds minX, minY, maxX and maxY.
            String[] box = request.substring(request.indexOf("BBOX=") + 5).split(",");
            double minX = Double.parseDouble(box[0]), minY = Double.parseDouble(box[1]);
            // A box whose width differs from the level's tile size belongs to another level and is
            // skipped. Edges are inclusive, so a point on a border matches both neighbours.
            if (Math.abs(Double.parseDouble(box[2]) - minX - size) < 1e-6 && minX <= p.getLongitude()
                    && p.getLongitude() <= minX + size && minY <= p.getLatitude() && p.getLatitude() <= minY + size) {
                return true;
            }
        }
        return false;
    }
}
