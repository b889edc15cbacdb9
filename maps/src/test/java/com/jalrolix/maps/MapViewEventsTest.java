package com.jalrolix.maps;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.view.MotionEvent;

import com.jalrolix.maps.base.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapViewEventsTest extends MapTestSupport implements MapView.MapEventListener, MapView.MapEventListenerEx {
    private final List<String> heard = new ArrayList<>();
    private LatLng tappedAt;
    private Point tappedPoint;
    private boolean passDoubleTap;

    @Test
    public void listenersHearZoomsMovesTapsAndIdle() throws Exception {
        MapView map = showMap();
        draw(map);
        map.setMapEventListener(this);
        map.setMapEventListenerEx(this);
        int cx = map.getMapWidth() / 2, cy = map.getMapHeight() / 2;

        // A zoom about the centre changes the bounds only; the map goes idle after it.
        map.zoomIn();
        waitFor(() -> heard.contains("idle"));
        assertHeard("zoomStart", "bound", "zoomEnd", "idle");

        // A drag tells of the new centre and bounds when the finger lifts.
        drag(map, cx, cy, 60, 0);
        assertHeardUntilIdle("centre", "bound", "idle");
        // So does a drag released too slowly to fling, at 100 px/s.
        touch(map, MotionEvent.ACTION_DOWN, cx, cy);
        for (int i = 1; i <= 20; i++) {
            later(20);
            touch(map, MotionEvent.ACTION_MOVE, cx - 2 * i, cy);
        }
        touch(map, MotionEvent.ACTION_UP, cx - 40, cy);
        assertHeardUntilIdle("centre", "bound", "idle");

        // An animated move starts, ends, then tells of the new centre and bounds.
        map.moveTo(map.getProjection().fromViewPixel(cx + 100, cy));
        frames(2000);
        assertHeard("moveStart", "moveEnd", "centre", "bound");
        // A tap during it leaves it moving, and no idle comes before it ends.
        map.moveTo(map.getProjection().fromViewPixel(cx + 400, cy + 300));
        frames(400);
        touch(map, MotionEvent.ACTION_DOWN, cx, cy);
        touch(map, MotionEvent.ACTION_UP, cx, cy);
        frames(100);
        Thread.sleep(400);
        frames(2000);
        assertHeard("moveStart", "centre", "bound", "single", "moveEnd", "centre", "bound");
        // A fling that a tap stops ends too.
        fling(map, cx, cy);
        frames(100);
        tap(map, cx, cy);
        assertHeardUntilIdle("moveStart", "centre", "bound", "moveEnd", "single", "idle");

        // Taps tell the point under the finger, in the view and on the map.
        // After each the map is at rest again, and a zoom then ends idle too.
        touch(map, MotionEvent.ACTION_DOWN, cx, cy);
        touch(map, MotionEvent.ACTION_UP, cx, cy);
        later(400);
        assertHeardUntilIdle("single", "idle");
        assertEquals(new Point(cx, cy), tappedPoint);
        assertEquals(map.getCenter(), tappedAt);
        map.zoomOut();
        assertHeardUntilIdle("zoomStart", "bound", "zoomEnd", "idle");
        touch(map, MotionEvent.ACTION_DOWN, cx + 50, cy + 30);
        later(600);
        touch(map, MotionEvent.ACTION_UP, cx + 50, cy + 30);
        assertHeardUntilIdle("long", "idle");
        assertEquals(new Point(cx + 50, cy + 30), tappedPoint);
        assertEquals(tappedPoint, map.getProjection().toViewPixel(tappedAt));
        // A double tap the listener takes does not zoom.
        for (int i = 0; i < 2; i++) {
            touch(map, MotionEvent.ACTION_DOWN, cx - 40, cy + 70);
            touch(map, MotionEvent.ACTION_UP, cx - 40, cy + 70);
            later(100);
        }
        later(400);
        assertHeardUntilIdle("double", "idle");
        assertEquals(new Point(cx - 40, cy + 70), map.getProjection().toViewPixel(tappedAt));
        assertEquals(15, map.getZoom());
        // One it lets pass zooms in, and the map goes idle once the zoom ends.
        passDoubleTap = true;
        for (int i = 0; i < 2; i++) {
            touch(map, MotionEvent.ACTION_DOWN, cx, cy);
            touch(map, MotionEvent.ACTION_UP, cx, cy);
            later(100);
        }
        assertHeardUntilIdle("double", "zoomStart", "bound", "zoomEnd", "idle");
        assertEquals(16, map.getZoom());
    }

    private void assertHeardUntilIdle(String... events) throws InterruptedException {
        waitFor(() -> heard.contains("idle"));
        assertHeard(events);
    }

    private void assertHeard(String... events) {
        assertEquals(Arrays.asList(events), heard);
        heard.clear();
    }

    private boolean tap(String kind, LatLng at, Point pt) {
        heard.add(kind);
        tappedAt = at;
        tappedPoint = pt;
        return true;
    }

    @Override public boolean onSingleTap(LatLng at, Point pt) { return tap("single", at, pt); }
    @Override public boolean onLongTap(LatLng at, Point pt) { return tap("long", at, pt); }
    @Override public boolean onDoubleTap(LatLng at, Point pt) { return tap("double", at, pt) && !passDoubleTap; }
    @Override public void onCenterChanged() { heard.add("centre"); }
    @Override public void onBoundChanged() { heard.add("bound"); }
    @Override public void onMapUpdateData(int type, String packageName) { heard.add("update " + type); }
    @Override public void onIdle() { heard.add("idle"); }
    @Override public void onMoveStart() { heard.add("moveStart"); }
    @Override public void onMoveEnd() { heard.add("moveEnd"); }
    @Override public void onZoomStart() { heard.add("zoomStart"); }
    @Override public void onZoomEnd() { heard.add("zoomEnd"); }
}
