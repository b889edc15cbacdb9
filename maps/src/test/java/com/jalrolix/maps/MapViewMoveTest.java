package com.jalrolix.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.MotionEvent;

import com.jalrolix.maps.base.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapViewMoveTest extends MapTestSupport {

    @Test
    public void dragFlingMoveByAndMoveToPanTheMap() {
        MapView map = showMap();
        int cx = map.getMapWidth() / 2, cy = map.getMapHeight() / 2;

        // A drag that stops before the finger lifts pans by the dragged pixels, and no more.
        LatLng grabbed = map.getProjection().fromViewPixel(cx, cy);
        drag(map, cx, cy, -60, 40);
        frames(1000);
        assertAt(map, grabbed, cx - 60, cy + 40);

        // A fling keeps the map moving after the finger lifts.
        grabbed = map.getProjection().fromViewPixel(cx, cy);
        fling(map, cx, cy);
        Point lifted = map.getProjection().toViewPixel(grabbed);
        frames(3000);
        Point stopped = map.getProjection().toViewPixel(grabbed);
        assertTrue(stopped.x > lifted.x + 50);
        assertEquals(cy, stopped.y);

        // moveBy shifts by pixels at once.
        grabbed = map.getProjection().fromViewPixel(cx, cy);
        map.moveBy(30, -20);
        assertAt(map, grabbed, cx + 30, cy - 20);

        // moveTo glides to the point; the centre follows.
        LatLng target = map.getProjection().fromViewPixel(cx + 150, cy + 100);
        map.moveTo(target);
        frames(100);
        Point midway = map.getProjection().toViewPixel(target);
        assertTrue(midway.x > cx && midway.x < cx + 150 && midway.y > cy && midway.y < cy + 100);
        frames(2000);
        assertAt(map, target, cx, cy);

        // A point more than 5000 px away becomes the centre at once.
        LatLng far = new LatLng(10.7626, 106.6602);
        map.moveTo(far);
        idle();
        assertEquals(far, map.getCenter());
    }

    @Test
    public void dragAfterDoubleTapZoomPansTheMap() throws Exception {
        MapView map = showMap();
        draw(map);
        int cx = map.getMapWidth() / 2, cy = map.getMapHeight() / 2;
        // The second lift of the double tap comes while the zoom runs.
        touch(map, MotionEvent.ACTION_DOWN, cx, cy);
        touch(map, MotionEvent.ACTION_UP, cx, cy);
        later(100);
        touch(map, MotionEvent.ACTION_DOWN, cx, cy);
        touch(map, MotionEvent.ACTION_UP, cx, cy);
        waitFor(() -> map.getZoom() == 16 && map.getScaleMap() == 1f);

        LatLng grabbed = at(map, cx, cy);
        drag(map, cx, cy, -80, 50);
        assertAt(map, grabbed, cx - 80, cy + 50);
    }
}
