/*
 * Tests LocationControl on an SDK MapView held by a Robolectric activity. Before each test, the
 * activity is set up, the SDK is initialised with a token, and the map is obtained. The control's
 * click listener records each outcome as a word in heard, which the tests compare against the
 * expected order. The fix helper feeds a simulated GPS location through the shadow
 * LocationManager. Across the tests, the control is checked for whether location reaches the map
 * with and without permission, whether the button moves the camera, whether updates stop when the
 * activity is destroyed, and how the widget looks and where it is placed.
 */
package com.jalrolix.maps.v3.control.maptype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalrolix.vtmsdk.MapVT;
import com.jalrolix.vtmsdk.camera.CameraPosition;
import com.jalrolix.vtmsdk.maps.MapView;
import com.jalrolix.vtmsdk.maps.VTMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationControlTest {
    /**
     * This controller gives the test control of the activity's lifecycle;
     * updatesEndWithTheMapScreen destroys the activity through it.
     */
    private ActivityController<Activity> screen;
    private Activity activity;
    private MapView mapView;
    private VTMap map;
    private LocationControl control;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void startMap() {
        // setup() takes the activity through create, start and resume, so it is ready to take a
        // content view.
        screen = Robolectric.buildActivity(Activity.class).setup();
        activity = screen.get();
        MapVT.getInstance(activity, "tok");
        mapView = new MapView(activity);
        activity.setContentView(mapView);
        // The callback has already run by the next line, which uses map at once; the style is
        // loaded with a callback that does nothing.
        mapView.getMapAsync(m -> map = m);
        map.setStyle("v4-style.json", style -> { });
        // The control needs both the view, to hold its widget, and the map, for its camera and
        // location component.
        control = new LocationControl(mapView, map);
        control.setOnLocationClickListener(new LocationControl.OnLocationClickListener() {
            @Override
            public void onLocationClick() {
                heard.add("click");
            }

            @Override
            public void onLocationNotFound() {
                heard.add("not found");
            }
        });
    }

    /**
     * Each fix is stamped with the current time and an accuracy of 5 metres; idling the main
     * looper delivers it before the method returns.
     */
    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fixesReachTheMapAndTheButtonGoesThere() {
        // Both permissions are granted before addToMap, which is the point where the location
        // component is activated.
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // addToMap returns the widget it has placed inside the MapView.
        LocationWidget widget = control.addToMap(activity);
        assertSame(mapView, widget.getParent());
        assertTrue(map.getLocationComponent().isLocationComponentActivated());
        assertTrue(map.getLocationComponent().isLocationComponentEnabled());

        // With no fix yet, a click reports not found and leaves the camera untouched, still null.
        widget.getBtnMyLocation().performClick();
        assertEquals(Arrays.asList("not found"), heard);
        assertNull(map.getCameraPosition());

        fix(21.0285, 105.8542);
        assertEquals(21.0285, control.getMyLocation().getLatitude(), 1e-9);
        assertEquals(105.8542, control.getMyLocation().getLongitude(), 1e-9);

        // The zoom set on the control is the zoom the camera takes on the next successful click.
        control.setZoom(12);
        widget.getBtnMyLocation().performClick();
        assertEquals(Arrays.asList("not found", "click"), heard);
        CameraPosition camera = map.getCameraPosition();
        assertEquals(21.0285, camera.target.getLatitude(), 1e-9);
        assertEquals(105.8542, camera.target.getLongitude(), 1e-9);
        assertEquals(12, camera.zoom, 0);
    }

    @Test
    public void updatesEndWithTheMapScreen() {
        shadowOf(activity.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager manager = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        // Off the window, as in onCreate, a second addToMap replaces the first one's updates.
        ((ViewGroup) mapView.getParent()).removeView(mapView);
        control.addToMap(activity);
        control.addToMap(activity);
        assertEquals(1, manager.getLocationRequests(LocationManager.GPS_PROVIDER).size());
        activity.setContentView(mapView);
        // Destroying the activity while the view is attached removes every GPS request.
        screen.destroy();
        assertTrue(manager.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void withoutPermissionNothingIsActivated() {
        // No permission was granted here, so the component is never activated and a simulated fix
        // does not reach getMyLocation.
        LocationWidget widget = control.addToMap(activity);
        assertFalse(map.getLocationComponent().isLocationComponentActivated());
        fix(21.0285, 105.8542);
        assertNull(control.getMyLocation());
        // A click still reports not found and moves no camera.
        widget.getBtnMyLocation().performClick();
        assertEquals(Arrays.asList("not found"), heard);
        assertNull(map.getCameraPosition());
    }

    @Test
    public void lookAndPlacement() {
        LocationWidget widget = control.addToMap(activity);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) widget.getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, params.gravity);
        // By default the widget sits at the bottom right, with a right margin of 60 and a bottom
        // margin of 150, in the layout params' pixels.
        assertEquals(Arrays.asList(60, 150), Arrays.asList(params.rightMargin, params.bottomMargin));
        control.setLocationControlGravity(Gravity.TOP | Gravity.LEFT);
        // The margins are given as left, top, right, bottom, which is the order the check below
        // reads them in.
        control.setLocationControlMargins(1, 2, 3, 4);
        params = (FrameLayout.LayoutParams) widget.getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.LEFT, params.gravity);
        assertEquals(Arrays.asList(1, 2, 3, 4),
                Arrays.asList(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin));

        // The default icon takes a tint; a given image replaces it.
        control.setImageColorTint(Color.RED);
        ColorDrawable image = new ColorDrawable(Color.GREEN);
        control.setImage(image);
        // The given drawable becomes the background of the location image view itself, the very
        // same object.
        assertSame(image, widget.getLocationImage().getBackground());
        // The button takes the size in dp and the ripple colour.
        control.setCustomSize(40);
        control.setRippleColor(Color.RED);
        // Idling the main looper lets layout run, so the button has a measured width and height to
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        // The dp size is multiplied by the display density and rounded; at a density of 2.0, for
        // example, 40 becomes 80 pixels.
        int size = Math.round(40 * activity.getResources().getDisplayMetrics().density);
        assertEquals(Arrays.asList(size, size), Arrays.asList(widget.getBtnMyLocation().getWidth(), widget.getBtnMyLocation().getHeight()));
        // The ripple colour is read by reflection from the background's private state, so this
        // check depends on the platform's field names mState and mColor.
        Object ripple = ReflectionHelpers.getField(widget.getBtnMyLocation().getBackground(), "mState");
        assertEquals(Color.RED, ((ColorStateList) ReflectionHelpers.getField(ripple, "mColor")).getDefaultColor());

        // Disabling sets the widget to GONE, so it takes no layout space; enabling makes it
        // VISIBLE again.
        control.setEnabled(false);
        assertEquals(View.GONE, widget.getVisibility());
        control.setEnabled(true);
        assertEquals(View.VISIBLE, widget.getVisibility());
    }
}
