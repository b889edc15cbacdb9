package com.jalrolix.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;

import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.layers.MapLayer;
import com.jalrolix.maps.layers.MarkerLayer;
import com.jalrolix.maps.objects.MapObject;
import com.jalrolix.maps.objects.Marker;
import com.jalrolix.maps.objects.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarkerTest extends MapTestSupport {
    static final int RED = 0xDC1E1E; // the default icon's colour

    @Test
    public void markersAreDrawnTappedDraggedAndRemoved() {
        MapView map = showMap();
        int cx = map.getMapWidth() / 2, cy = map.getMapHeight() / 2;

        // The default icon stands on its position, its bottom centre on the point.
        Marker pin = map.addMarker(new MarkerOptions().position(at(map, cx, cy)).draggable(true));
        // A given icon, green above blue, anchored at its top-left and turned 90° clockwise: its
        // left half comes on top, and the anchor at the rotated icon's top-right.
        Bitmap icon = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.GREEN);
        for (int x = 10; x < 20; x++) {
            for (int y = 0; y < 10; y++) {
                icon.setPixel(x, y, Color.BLUE);
            }
        }
        MarkerLayer layer = new MarkerLayer();
        map.addLayer(layer);
        layer.addMarker(new MarkerOptions().position(at(map, cx - 60, cy)).icon(icon)
                .anchor(new Point(0, 0)).rotation(90));
        Bitmap drawn = draw(map);
        assertEquals(RED, rgb(drawn, cx, cy - 16));
        assertEquals(0x00FF00, rgb(drawn, cx - 65, cy + 5));
        assertEquals(0x0000FF, rgb(drawn, cx - 65, cy + 15));

        // The listeners hear a tap, a double tap and a long press on the icon, with the marker.
        List<String> heard = new ArrayList<>();
        map.setMarkerClickListener((pt, latLng, object) -> heard(heard, "click", object, pin));
        map.setMarkerDoubleClickListener((pt, latLng, object) -> heard(heard, "double", object, pin));
        // A long-click listener that declines lets the draggable marker be dragged.
        map.setMarkerLongClickListener((pt, latLng, object) -> !heard(heard, "long", object, pin));
        LatLng[] dragged = new LatLng[2];
        map.setMarkerDragListener(new MapLayer.OnDragListener() {
            public boolean onDragStart(Point pt, LatLng latLng, MapObject object) {
                heard(heard, "start", object, pin);
                return true;
            }

            public boolean onDrag(Point pt, LatLng latLng, MapObject object) {
                dragged[0] = latLng;
                return heard(heard, "drag", object, pin);
            }

            public boolean onDragEnd(Point pt, LatLng latLng, MapObject object) {
                dragged[1] = latLng;
                return heard(heard, "end", object, pin);
            }
        });
        tap(map, cx, cy - 10);
        touch(map, MotionEvent.ACTION_DOWN, cx, cy - 10); // a double tap
        touch(map, MotionEvent.ACTION_UP, cx, cy - 10);
        later(100);
        tap(map, cx, cy - 10);
        touch(map, MotionEvent.ACTION_DOWN, cx, cy - 10); // a long press, then a drag
        later(1000);
        touch(map, MotionEvent.ACTION_MOVE, cx + 20, cy - 10);
        touch(map, MotionEvent.ACTION_MOVE, cx + 40, cy + 20);
        touch(map, MotionEvent.ACTION_UP, cx + 40, cy + 20);
        assertEquals(List.of("click", "double", "long", "start", "drag", "drag", "end"), heard);
        assertEquals(at(map, cx + 40, cy + 30), pin.getPosition());
        assertEquals(pin.getPosition(), dragged[0]);
        assertEquals(pin.getPosition(), dragged[1]);
        drawn = draw(map);
        assertEquals(RED, rgb(drawn, cx + 40, cy + 14));

        // A removed marker is no longer drawn nor heard; the other stays.
        map.removeMarker(pin);
        heard.clear();
        drawn = draw(map);
        assertEquals(0, share(drawn, RED), 0);
        assertEquals(0x00FF00, rgb(drawn, cx - 65, cy + 5));
        tap(map, cx + 40, cy + 14);
        assertEquals(List.of(), heard);
        assertNull(pin.getLayer());
    }

    @Test
    public void hiddenAndRemovedMarkersAreLeftAlone() {
        MapView map = showMap();
        int cx = map.getMapWidth() / 2, cy = map.getMapHeight() / 2;
        List<Marker> markers = new ArrayList<>();
        for (int x : new int[] {cx - 60, cx, cx + 60}) {
            markers.add(map.addMarker(new MarkerOptions().position(at(map, x, cy))));
        }
        List<Object> heard = new ArrayList<>();
        map.setMarkerClickListener((pt, latLng, object) -> heard.add(object));
        draw(map);

        // A marker hidden and drawn again takes no taps where it stood.
        markers.get(1).setVisible(false);
        draw(map);
        tap(map, cx, cy - 10);
        assertEquals(List.of(), heard);

        // Removing a marker twice takes no other marker with it.
        map.removeMarker(markers.get(0));
        map.removeMarker(markers.get(0));
        assertEquals(2, map.getLayers(MapLayer.LAYER_MARKER_ZINDEX).get(0).getMapObjectTotal());
    }

    private static boolean heard(List<String> heard, String what, MapObject object, Marker pin) {
        assertSame(pin, object);
        return heard.add(what);
    }
}
