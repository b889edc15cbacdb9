package com.jalrolix.maps.autoupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.jalrolix.mapserver.MapServer;
import com.jalrolix.maps.MapTestSupport;
import com.jalrolix.maps.MapView;
import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.controls.UpdateControl;
import com.jalrolix.maps.util.MapTile;
import com.jalrolix.maps.util.MapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoUpdateTest extends MapTestSupport {
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());

    @Test
    public void updatedPackagesDeleteTheirCachedTilesOncePerWeek() throws Exception {
        MapView map = showMap();
        map.getMapOptions().autoUpdateEnabled(true).showUpdateControl(true);
        map.setMapEventListener(new Listener());
        // Tiles of central Hanoi at level 14, inside the box of the 2024-03-15 package.
        map.setZoom(14);
        map.setCenter(new LatLng(21.03, 105.84));
        waitFor(() -> share(draw(map), MapServer.layerColour("VTrans")) > 0.9);
        File root = map._getMapTileManager().getRootCache();
        File level = new File(root, "VTrans/LEVEL_14/P0_P0");
        waitFor(() -> level.list().length > 0);
        // The app has run before, long ago.
        File state = new File(root, "map-info.conf");
        Files.write(state.toPath(), "CreateDate=2024-01-01\nLastUpdate=2024-01-01\n".getBytes(StandardCharsets.UTF_8));

        // The update starts 5 s after the map is made.
        waitFor(() -> heard.contains("104 null"), 20);
        assertEquals(Arrays.asList("100 null", "101 2024-03-15", "102 2024-03-15", "101 2024-09-02",
                "102 2024-09-02", "103 2025-01-10", "104 null"), heard);
        assertEquals(0, level.list().length);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals("CreateDate=2024-01-01\nLastUpdate=" + today + "\nPackage=2024-03-15\nPackage=2024-09-02\n",
                new String(Files.readAllBytes(state.toPath()), StandardCharsets.UTF_8));
        UpdateControl control = (UpdateControl) map.getControl(5);
        assertEquals(activity.getString(com.jalrolix.maps.R.string.vtmap_autoupdate_finish),
                ((TextView) control.getChildAt(0)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(map.getControl(5));

        // Within 7 days nothing is asked again.
        heard.clear();
        int asked = server.getRequests().size();
        AutoUpdate.startUpdate(map);
        waitFor(() -> heard.contains("104 null"));
        assertEquals(Arrays.asList("104 null"), heard);
        assertEquals(asked, server.getRequests().size());

        // A week later only the package whose details could not be read is tried again; the
        // Hanoi package, some of whose levels (14 to 17) were never cached, is done and keeps the
        // tiles loaded since.
        LatLng again = new LatLng(21.024, 105.829);
        map.setCenter(again);
        List<MapTile> view = MapUtils.calculateTileGrid(map.getMapOptions().getMapType(), again,
                new Rect(0, 0, map.getMapWidth(), map.getMapHeight()), 14);
        // The whole view is loaded, some of its tiles anew onto the disk, and drawn with none left
        // to ask for.
        waitFor(() -> draw(map) != null && level.list().length > 0 && view.stream()
                .allMatch(tile -> map._getMapTileManager().loadTileNoBackground(tile, true) != null));
        draw(map);
        heard.clear();
        Files.write(state.toPath(), new String(Files.readAllBytes(state.toPath()), StandardCharsets.UTF_8)
                .replace("LastUpdate=" + today, "LastUpdate=2024-01-01").getBytes(StandardCharsets.UTF_8));
        AutoUpdate.startUpdate(map);
        waitFor(() -> heard.contains("104 null"));
        assertEquals(Arrays.asList("100 null", "103 2025-01-10", "104 null"), heard);
        assertTrue(server.getRequests().get(server.getRequests().size() - 1).endsWith("/update_20250110.xml"));
        assertTrue(level.list().length > 0);
    }

    @Test
    public void anUpdateDeletesItsTilesCachedFromEveryView() throws Exception {
        MapView map = showMap();
        map.setMapEventListener(new Listener());
        map.setZoom(14);
        File root = map._getMapTileManager().getRootCache();
        File level = new File(root, "VTrans/LEVEL_14/P0_P0");
        // Views inside the box of the 2024-03-15 package, whose grids start at other points.
        for (LatLng centre : Arrays.asList(new LatLng(21.03, 105.84), new LatLng(21.024, 105.829),
                new LatLng(21.037, 105.853))) {
            map.setCenter(centre);
            List<File> cached = new ArrayList<>();
            for (MapTile tile : MapUtils.calculateTileGrid(map.getMapOptions().getMapType(), centre,
                    new Rect(0, 0, map.getMapWidth(), map.getMapHeight()), 14)) {
                cached.add(new File(level, MapUtils.md5(tile.getUrl())));
            }
            // Each view draws until all its tiles are on disk.
            waitFor(() -> draw(map) != null && cached.stream().allMatch(File::exists));
        }
        // A last draw, with every tile in memory, drops the second loads queued for tiles that were
        // loading, and the update starts once no tile is asked for, so none is cached again after it.
        draw(map);
        for (int asked = -1; asked != server.getRequests().size(); Thread.sleep(300)) {
            asked = server.getRequests().size();
        }
        Files.write(new File(root, "map-info.conf").toPath(),
                "CreateDate=2024-01-01\nLastUpdate=2024-01-01\n".getBytes(StandardCharsets.UTF_8));

        AutoUpdate.startUpdate(map);
        waitFor(() -> heard.contains("104 null"));
        assertEquals(0, level.list().length);
    }

    @Test
    public void anUpdateRunsWithNoRoomForACache() throws Exception {
        // With under 10 MB free the map keeps no disk cache, and the update runs without a state file.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 1000, 1000);
        MapView map = showMap();
        map.setMapEventListener(new Listener());
        assertNull(map._getMapTileManager().getRootCache());
        AutoUpdate.startUpdate(map);
        waitFor(() -> heard.contains("104 null"));
        assertEquals(Arrays.asList("100 null", "104 null"), heard);
    }

    private class Listener implements MapView.MapEventListener {
        @Override
        public boolean onSingleTap(LatLng location, Point posInView) {
            return false;
        }

        @Override
        public boolean onLongTap(LatLng location, Point posInView) {
            return false;
        }

        @Override
        public boolean onDoubleTap(LatLng location, Point posInView) {
            return false;
        }

        @Override
        public void onCenterChanged() {
        }

        @Override
        public void onBoundChanged() {
        }

        @Override
        public void onMapUpdateData(int type, String packageName) {
            heard.add(type + " " + packageName);
        }

        @Override
        public void onIdle() {
        }
    }
}
