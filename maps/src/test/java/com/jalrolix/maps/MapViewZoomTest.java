package com.jalrolix.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.base.LatLngBounds;
import com.jalrolix.maps.util.MapConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapViewZoomTest extends MapTestSupport {

    @Test
    public void zoomCallsAnimateToTheLevelWithinTheLimits() throws Exception {
        MapView map = showMap();
        draw(map);
        LatLng centre = map.getCenter().clone();
        assertTrue(map.zoomIn());
        assertFalse(map.zoomOut()); // one zoom at a time
        zoomsTo(map, 16);
        assertAt(map, centre, map.getMapWidth() / 2, map.getMapHeight() / 2);
        assertTrue(map.zoomOut());
        zoomsTo(map, 15);
        assertTrue(map.zoomBy(2));
        zoomsTo(map, 17);
        assertTrue(map.zoomTo(15));
        zoomsTo(map, 15);

        // Requests stop at the limits, and do nothing there.
        map.setZoom(map.getZoomMax() - 1);
        assertTrue(map.zoomBy(100));
        zoomsTo(map, map.getZoomMax());
        assertFalse(map.zoomIn() || map.zoomTo(100) || map.zoomBy(0));
        map.setZoom(1);
        assertTrue(map.zoomBy(-100));
        zoomsTo(map, 0);
        assertFalse(map.zoomOut() || map.zoomTo(0));
    }

    @Test
    public void doubleTapPinchAndTwoFingerTapZoom() throws Exception {
        MapView map = showMap();
        draw(map);
        int cx = map.getMapWidth() / 2, cy = map.getMapHeight() / 2;

        // A double tap zooms in about the tapped point, which stays under the finger.
        LatLng tapped = map.getProjection().fromViewPixel(cx + 80, cy - 60);
        touch(map, MotionEvent.ACTION_DOWN, cx + 80, cy - 60);
        later(50);
        touch(map, MotionEvent.ACTION_UP, cx + 80, cy - 60);
        later(100);
        touch(map, MotionEvent.ACTION_DOWN, cx + 80, cy - 60);
        touch(map, MotionEvent.ACTION_UP, cx + 80, cy - 60);
        zoomsTo(map, 16);
        assertAt(map, tapped, cx + 80, cy - 60);

        // Spreading two fingers to over twice their distance zooms in one level.
        LatLng centre = map.getCenter().clone();
        pinch(map, 20, 24, 30, 40, 50);
        zoomsTo(map, 17);
        assertAt(map, centre, cx, cy);

        // A tap with two fingers zooms out.
        twoFingerTap(map);
        zoomsTo(map, 16);

        // With zoom gestures off, a two-finger tap starts no zoom, so one asked for in code runs.
        map.setZoomGesturesEnabled(false);
        twoFingerTap(map);
        assertTrue(map.zoomOut());
        zoomsTo(map, 15);

        // A small spread snaps back to the level it started at, up to the last levels too.
        map.setZoomGesturesEnabled(true);
        map.setZoom(map.getZoomMax() - 1);
        pinch(map, 20, 24, 27);
        zoomsTo(map, map.getZoomMax() - 1);
    }

    @Test
    public void zoomBeforeTheFirstFrameLeavesTheMapWorking() throws Exception {
        MapView map = new MapView(activity);
        activity.setContentView(map);
        LatLng opened = map.getCenter().clone();
        assertTrue(map.zoomIn());
        waitFor(() -> map.getZoom() == 16 && map.getScaleMap() == 1f);
        // The map keeps the centre it opened on, though it was laid out smaller than the screen.
        assertEquals(opened, map.getCenter());
        assertAt(map, opened, map.getMapWidth() / 2, map.getMapHeight() / 2);
        LatLng saigon = new LatLng(10.7626, 106.6602);
        map.setCenter(saigon);
        assertEquals(saigon, map.getCenter());
        LatLng target = at(map, 100, 100);
        map.moveTo(target);
        frames(2000);
        assertAt(map, target, map.getMapWidth() / 2, map.getMapHeight() / 2);
    }

    @Test
    public void fitBoundsShowsTheBox() {
        MapView map = showMap();
        LatLngBounds box = new LatLngBounds(new LatLng(21.00, 105.80), new LatLng(21.05, 105.90));
        assertTrue(map.fitBounds(box));
        int level = map.getZoom();
        assertEquals(box.getCenter(), map.getCenter());
        assertTrue(map.getViewBoundary().contains(box.getSouthWest()));
        assertTrue(map.getViewBoundary().contains(box.getNorthEast()));
        // One level closer the box no longer fits.
        map.setZoom(level + 1);
        assertFalse(map.getViewBoundary().contains(box.getNorthEast()));

        // The best suit leaves a margin of a quarter of the view; limits win over the fit.
        assertTrue(map.fitBounds(box, true));
        assertEquals(level - 1, map.getZoom());
        assertTrue(map.fitBounds(box, level + 2, null, false));
        assertEquals(level + 2, map.getZoom());
        assertFalse(map.fitBounds(new LatLngBounds()));
    }

    private static int pointer(int action) {
        return action | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }

    /** Two fingers about the centre, 10 * k px apart at each step k, from the first to the last. */
    private static void pinch(MapView map, int... steps) {
        int cx = map.getMapWidth() / 2, cy = map.getMapHeight() / 2;
        int k = steps[0];
        touch(map, MotionEvent.ACTION_DOWN, cx - 3 * k, cy - 4 * k);
        touch(map, pointer(MotionEvent.ACTION_POINTER_DOWN), cx - 3 * k, cy - 4 * k, cx + 3 * k, cy + 4 * k);
        for (int i = 1; i < steps.length; i++) {
            k = steps[i];
            later(10);
            touch(map, MotionEvent.ACTION_MOVE, cx - 3 * k, cy - 4 * k, cx + 3 * k, cy + 4 * k);
        }
        touch(map, pointer(MotionEvent.ACTION_POINTER_UP), cx - 3 * k, cy - 4 * k, cx + 3 * k, cy + 4 * k);
        touch(map, MotionEvent.ACTION_UP, cx - 3 * k, cy - 4 * k);
    }

    private static void twoFingerTap(MapView map) {
        int cx = map.getMapWidth() / 2, cy = map.getMapHeight() / 2;
        touch(map, MotionEvent.ACTION_DOWN, cx - 50, cy);
        later(10);
        touch(map, pointer(MotionEvent.ACTION_POINTER_DOWN), cx - 50, cy, cx + 50, cy);
        later(100);
        touch(map, pointer(MotionEvent.ACTION_POINTER_UP), cx - 50, cy, cx + 50, cy);
        touch(map, MotionEvent.ACTION_UP, cx - 50, cy);
    }

    /**
     * Waits for the animated zoom to reach the scale of the level, drawing the map meanwhile as a
     * device would, then for the map to settle at the level.
     */
    private static void zoomsTo(MapView map, int level) throws InterruptedException {
        int from = map.getZoom();
        float scale = (float) (MapConfig.RESOLUTIONS[from] / MapConfig.RESOLUTIONS[level]);
        long end = System.currentTimeMillis() + 10000;
        while (map.getScaleMap() != scale) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            draw(map);
            Thread.sleep(5);
        }
        assertEquals(from, map.getZoom());
        draw(map);
        waitFor(() -> map.getZoom() == level && map.getScaleMap() == 1f);
    }
}
