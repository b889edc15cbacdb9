/*
 * Drives the map's controls through their child views: zoom buttons and scale bar as the level
 * changes, the my-location button fed by simulated fixes, the map type button, and adding, finding
 * and removing controls by type number. The tests use 1 for zoom, 2 for map type, 3 for my
 * location and 4 for the scale bar. Robolectric shadows grant the location permission and deliver
 * fixes, and results that arrive later are awaited with waitFor or idle.
 */
package com.jalrolix.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.base.LatLngBounds;
import com.jalrolix.maps.controls.BaseControl;
import com.jalrolix.maps.util.MapConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest extends MapTestSupport {

    @Test
    public void zoomButtonsZoomAndShowTheLimitWhileTheScaleBarFollows() throws Exception {
        // The map sits under a 100 px bar; its controls are laid out over the map itself.
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        screen.addView(new View(activity), LinearLayout.LayoutParams.MATCH_PARENT, 100);
        // The 100 px bar above the map means a control laid out against the screen instead of the
        // map would be shifted, which the Rect check rules out.
        MapView map = new MapView(activity);
        screen.addView(map, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        activity.setContentView(screen);
        map.setZoomControlEnabled(true);
        map.setScaleControlEnabled(true);
        idle();
        BaseControl zoom = map.getControl(1), scale = map.getControl(4);
        assertEquals(100, map.getTop());
        assertEquals(new Rect(0, 0, map.getWidth(), map.getHeight()),
                new Rect(zoom.getLeft(), zoom.getTop(), zoom.getRight(), zoom.getBottom()));
        // Child 0 zooms in and child 1 zooms out.
        ImageButton in = (ImageButton) zoom.getChildAt(0), out = (ImageButton) zoom.getChildAt(1);
        TextView label = (TextView) scale.getChildAt(0);
        // 100 px at 21.03° and z15 cover 4.78 m * cos(21.03°) each: 446 m, shown as a 200 m ruler of
        // 100 * 200 / 446 px.
        assertEquals("200 m", label.getText().toString());
        // 100 * 200 / 446.2 = 44.8, kept as 44, so the ruler width is truncated, not rounded.
        assertEquals(44, scale.getChildAt(1).getLayoutParams().width);

        out.performClick();
        waitFor(() -> map.getZoom() == 14 && "500 m".equals(label.getText().toString()));
        // At z14 a pixel covers twice as much, so 100 px is about 892 m; the ruler drops to 500 m,
        // drawn 100 * 500 / 892 = 56 px.
        assertEquals(56, scale.getChildAt(1).getLayoutParams().width);

        // One level below the top, so one tap on the plus button reaches the limit.
        map.setZoom(map.getZoomMax() - 1);
        in.performClick();
        waitFor(() -> map.getZoom() == map.getZoomMax() && !in.isEnabled());
        assertTrue(out.isEnabled());
        out.performClick();
        waitFor(() -> in.isEnabled());
        assertEquals(map.getZoomMax() - 1, map.getZoom());

        // setZoom refreshes the buttons: from the top level to 10, "+" zooms in again.
        in.performClick();
        waitFor(() -> !in.isEnabled());
        map.setZoom(10);
        assertTrue(in.isEnabled());
        in.performClick();
        waitFor(() -> map.getZoom() == 11);

        // fitBounds about the centre changes the level only, and the scale bar follows it.
        map.setZoom(16);
        idle();
        // At z16, 100 px cover about 223 m: the ruler shows 200 m at 100 * 200 / 223 = 89 px.
        assertEquals(89, scale.getChildAt(1).getLayoutParams().width);
        LatLng centre = map.getCenter();
        // A box 0.1° wide each way about the centre; at the expected level 12, 100 px cover about
        // 3.57 km, so the ruler shows 2 km at 100 * 2000 / 3570 = 56 px.
        map.fitBounds(new LatLngBounds(new LatLng(centre.getLatitude() - 0.05, centre.getLongitude() - 0.05),
                new LatLng(centre.getLatitude() + 0.05, centre.getLongitude() + 0.05)));
        idle();
        assertEquals(12, map.getZoom());
        assertEquals("2 km", label.getText().toString());
        assertEquals(56, scale.getChildAt(1).getLayoutParams().width);
    }

    @Test
    public void myLocationControlFollowsTheDeviceFix() {
        // The permission is granted before the control is turned on, and the control later
        // registers listeners with the shadow location manager.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapView map = showMap();
        map.setGPSControlEnabled(true);
        ImageButton button = (ImageButton) map.getControl(3).getChildAt(0);
        LatLng start = map.getCenter();
        // Before any fix the button shows there is none, and a tap calls the listener only.
        AtomicInteger clicks = new AtomicInteger();
        AtomicBoolean handled = new AtomicBoolean(false);
        // The listener counts every tap (the sum is always above 0), and its result is whatever
        // handled holds, which decides whether the map moves.
        map.setOnMyLocationButtonClickListener(() -> clicks.incrementAndGet() > 0 && handled.get());
        // Alpha 0.4 marks the button as having no fix yet; after a fix it becomes 1.
        assertEquals(0.4f, button.getAlpha(), 0);
        button.performClick();
        idle();
        assertEquals(start, map.getCenter());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(10.7626);
        fix.setLongitude(106.6602);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The shadow manager hands the fix to the listeners the control registered.
        shadowOf(manager).simulateLocation(fix);
        idle();
        assertEquals(106.6602, map.getCurrentLocation().getLongitude(), 1e-9);
        assertEquals(1f, button.getAlpha(), 0);

        // A listener that handles the click keeps the map where it is; one that does not lets it move.
        handled.set(true);
        button.performClick();
        idle();
        assertEquals(start, map.getCenter());
        handled.set(false);
        button.performClick();
        idle();
        // Three: the tap before the fix and both taps after it each reached the listener.
        assertEquals(3, clicks.get());
        // With the listener returning false, the map centres on the fix.
        assertEquals(new LatLng(10.7626, 106.6602), map.getCenter());

        map.setGPSControlEnabled(false);
        assertNull(map.getControl(3));
        // Turning the control off also unregisters its location listener.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());

        // Destroying the map stops the updates that its my-location control asked for.
        map.setGPSControlEnabled(true);
        assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        // destroy alone, with the control still on, unregisters the listener.
        map.destroy();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void mapTypeControlCyclesTheTypesAndControlsAreAddedAndRemoved() {
        MapView map = showMap();
        map.setMapTypeControlEnabled(true);
        ImageButton button = (ImageButton) map.getControl(2).getChildAt(0);
        button.performClick();
        assertEquals(MapConfig.MapType.ADMIN, map.getMapType());
        for (int i = 0; i < 4; i++) {
            button.performClick();
        }
        assertEquals(MapConfig.MapType.TRANSPORT, map.getMapType());

        // One control a type, found and removed by type or by object.
        BaseControl scale = map.addControl(4);
        // Adding a type already present returns the existing control, not a second one.
        assertSame(scale, map.addControl(4));
        assertSame(scale, map.getControl(4));
        assertSame(map, scale.getParent());
        // Removing by object detaches the control's view from the map; removing by type once it is
        // gone then returns false.
        assertTrue(map.removeControl(scale, false));
        assertNull(scale.getParent());
        assertFalse(map.removeControl(4, true));
        // A removed control can be added back as the same object.
        assertSame(scale, map.addControl(scale));
        assertTrue(map.removeControl(4, true));
        assertNull(map.getControl(4));

        map.addControl(1);
        map.removeAllControl();
        assertNull(map.getControl(1));
        assertNull(map.getControl(2));
        // No child views remain, so removeAllControl took off every control on the map.
        assertEquals(0, map.getChildCount());
    }
}
