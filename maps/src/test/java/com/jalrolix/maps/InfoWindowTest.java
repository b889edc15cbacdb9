package com.jalrolix.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.layers.MapLayer;
import com.jalrolix.maps.objects.InfoWindow;
import com.jalrolix.maps.objects.InfoWindowOptions;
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
public class InfoWindowTest extends MapTestSupport {

    @Test
    public void infoWindowsAreShownTappedAndHidden() {
        MapView map = showMap();
        int cx = map.getMapWidth() / 2, cy = map.getMapHeight() / 2;

        // Shown from options and not moved to: the callout's tip is on its point, title and text in it.
        LatLng point = at(map, cx + 40, cy + 60);
        InfoWindow window = map.showInfoWindow(new InfoWindowOptions("Ho Guom", point)
                .snippet("Lake<br>see <a href=\"lake.html\">more</a>"), false);
        Bitmap drawn = draw(map);
        Rect rect = window.getRect();
        assertEquals(new Point(cx + 40, cy + 60), new Point(rect.centerX(), rect.bottom));
        Rect link = window.getMapHyperlink().keySet().iterator().next();
        int lake = rect.top + link.top - link.height(); // the top of the snippet's first line
        assertTrue(count(drawn, rect.left, rect.top, rect.right, lake, 0x000000) > 20);
        assertTrue(count(drawn, rect.left, lake, rect.right, rect.top + link.top, 0x444444) > 10);
        assertTrue(count(drawn, rect.left + link.left, rect.top + link.top, rect.left + link.right,
                rect.top + link.bottom, 0x0000FF) > 10);

        // A tap on the link reaches the hyperlink listener; elsewhere on it, the click listener.
        List<Object> heard = new ArrayList<>();
        map.setInfoWindowHyperlinkListener((infoBox, href) -> heard.add(infoBox) && heard.add(href));
        map.setInfoWindowClickListener((pt, latLng, object) -> heard.add(object));
        tap(map, rect.left + link.centerX(), rect.top + link.centerY());
        tap(map, rect.left + 4, rect.top + 4);
        assertEquals(List.of(window, "lake.html", window), heard);

        // hideInfoWindow takes it off the map.
        map.hideInfoWindow();
        assertEquals(0, count(draw(map), rect.left, rect.top, rect.right, rect.bottom, 0x000000));
        assertNull(window.getLayer());

        // A tapped marker shows its own window above its icon; a tap elsewhere hides it.
        Marker marker = map.addMarker(new MarkerOptions().position(at(map, cx, cy)).title("Pin").description("here"));
        draw(map);
        // Showing it moves the map to it: frames() runs that glide, where idling would never end.
        touch(map, MotionEvent.ACTION_DOWN, cx, cy - 10);
        touch(map, MotionEvent.ACTION_UP, cx, cy - 10);
        frames(1500);
        assertTrue(marker.isInfoWindowShown());
        draw(map);
        InfoWindow own = shown(map);
        assertEquals("Pin", own.getTitle());
        assertEquals(cy - 32, own.getRect().bottom);
        tap(map, 20, 20);
        assertFalse(marker.isInfoWindowShown());

        // Shown as an InfoWindow and moved to: the map glides until its point is the centre.
        InfoWindow far = new InfoWindow(new InfoWindowOptions("Far", at(map, cx + 200, cy - 150)));
        assertSame(far, map.showInfoWindow(far));
        frames(2000);
        assertEquals(new Point(cx, cy), map.getProjection().toViewPixel(far.getPosition()));
    }

    @Test
    public void markerWindowsFollowTheInfoWindowAnchorAndTheAdapter() {
        MapView map = showMap();
        int cx = map.getMapWidth() / 2, cy = map.getMapHeight() / 2;
        LatLng centre = at(map, cx, cy);
        // The tip points at the icon's pixel that infoWindowAnchor names: on a 20x30 icon anchored
        // at (10,30), (0,15) is 10 px left of and 15 px above the marker's point.
        Marker marker = map.addMarker(new MarkerOptions().position(centre).title("Pin")
                .icon(Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888)).anchor(new Point(10, 30))
                .infoWindowAnchor(new Point(0, 15)));
        marker.showInfoWindow(map);
        frames(500);
        draw(map);
        Rect rect = shown(map).getRect();
        assertEquals(new Point(cx - 10, cy - 15), new Point(rect.centerX(), rect.bottom));

        // An adapter's window is the whole window, its bottom centre on the tip; else its content
        // takes the place of title and snippet in the default window.
        View whole = box(Color.CYAN, 40, 20), content = box(Color.MAGENTA, 30, 10);
        map.setInfoWindowAdapter(new MapView.InfoWindowAdapter() {
            public View getInfoWindow(Marker shown) {
                return shown == marker ? whole : null;
            }

            public View getInfoContent(Marker shown) {
                return content;
            }
        });
        marker.showInfoWindow(map);
        frames(500);
        Bitmap drawn = draw(map);
        assertEquals(new Rect(cx - 30, cy - 35, cx + 10, cy - 15), shown(map).getRect());
        assertEquals(0x00FFFF, rgb(drawn, cx - 10, cy - 25));
        map.addMarker(new MarkerOptions().position(centre).title("Other")).showInfoWindow(map);
        frames(500);
        drawn = draw(map);
        rect = shown(map).getRect();
        assertEquals(0xFF00FF, rgb(drawn, rect.centerX(), rect.top + 13));
        assertEquals(0, count(drawn, rect.left, rect.top, rect.right, rect.bottom, 0x000000));
    }

    private static InfoWindow shown(MapView map) {
        return (InfoWindow) map.getLayers(MapLayer.LAYER_INFOBOX_ZINDEX).get(0).getMapObject(0, 0);
    }

    private View box(int colour, int width, int height) {
        View view = new View(activity);
        view.setBackgroundColor(colour);
        view.setMinimumWidth(width);
        view.setMinimumHeight(height);
        return view;
    }

    /** Pixels of the colour 0xRRGGBB in the box [left, right) × [top, bottom). */
    private static int count(Bitmap bitmap, int left, int top, int right, int bottom, int colour) {
        int count = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                count += rgb(bitmap, x, y) == colour ? 1 : 0;
            }
        }
        return count;
    }
}
