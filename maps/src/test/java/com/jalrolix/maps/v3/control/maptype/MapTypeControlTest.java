/*
 * Drives a MapTypeControl on a Robolectric activity whose MapView already holds a map with a base
 * style. It checks that clicks on the widget cycle the control's style list, that the title
 * follows the loaded style, and how the list, placement and visibility can be changed. Each test
 * starts from the state built in addControlToStartedMap. The listener registered there appends
 * every announced style URI to heard, so the size of heard counts how many changes the control
 * announced.
 */
package com.jalrolix.maps.v3.control.maptype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalrolix.maps.v3.R;
import com.jalrolix.vtmsdk.MapVT;
import com.jalrolix.vtmsdk.maps.MapView;
import com.jalrolix.vtmsdk.maps.Style;
import com.jalrolix.vtmsdk.maps.VTMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapTypeControlTest {
    private Activity activity;
    private MapView mapView;
    private VTMap map;
    private MapTypeControl control;
    private MapTypeWidget widget;
    /**
     * Filled by the change listener in announcement order; compared whole or by size in the tests.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void addControlToStartedMap() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK is set up with the token before any MapView exists; that token later comes back
        // as the access_token query on loaded style URIs.
        MapVT.getInstance(activity, "tok");
        mapView = new MapView(activity);
        activity.setContentView(mapView);
        // The map is read on the next line, so this set-up relies on the callback being delivered
        // before getMapAsync returns.
        mapView.getMapAsync(m -> map = m);
        map.setStyle("v4-style.json", style -> { });
        // Built once the base style is set; the first test expects the widget to open with the
        // transport title for that style.
        control = new MapTypeControl(mapView, map);
        control.setOnMapTypeChangedListener(style -> heard.add(style.getUri()));
        // The returned widget is the view placed inside mapView, and the tests click and measure
        // it directly.
        widget = control.addToMap(activity);
    }

    private String title() {
        return ((TextView) widget.findViewById(R.id.tvTitle)).getText().toString();
    }

    /**
     * Strips the query that loaded URIs carry, e.g. v4-style-admin.json?access_token=tok gives
     * v4-style-admin.json; a URI with no '?' makes indexOf return -1, and substring then throws.
     */
    private String styleName() {
        String uri = map.getStyle().getUri();
        return uri.substring(0, uri.indexOf('?'));
    }

    @Test
    public void clickCyclesTheStylesAndShowsTheLoadedOne() {
        assertSame(mapView, widget.getParent());
        assertFalse(map.getUiSettings().isCompassEnabled());
        assertEquals(activity.getString(R.string.vtmap_trans), title());
        assertTrue(widget.findViewById(R.id.mapTypeView).getBackground() != null);
        // The icon view's background is the very drawable object the widget reports as its image.
        assertSame(widget.findViewById(R.id.mapTypeView).getBackground(), widget.getMapTypeViewImage());

        // One click moves from the base style to the admin style and is announced once, with the
        // full URI including the token query.
        widget.performClick();
        assertEquals("v4-style-admin.json", styleName());
        assertEquals(Arrays.asList("v4-style-admin.json?access_token=tok"), heard);
        assertEquals(activity.getString(R.string.vtmap_admin), title());

        // A second click returns to the base style, so the starting list holds exactly these two
        // styles.
        widget.performClick();
        assertEquals("v4-style.json", styleName());
        assertEquals(activity.getString(R.string.vtmap_trans), title());
    }

    @Test
    public void aStyleUrlWithoutATokenShowsItsType() {
        // A full URL with a host and no query still yields the admin title; the widget is added
        // again so it reads the new style.
        map.setStyle("https://styles.example/v4-style-admin.json", style -> { });
        widget = control.addToMap(activity);
        assertEquals(activity.getString(R.string.vtmap_admin), title());
    }

    @Test
    public void styleListRules() {
        control.addMapType("v4-gsat_style.json");
        control.addMapType("v4-style.json");
        // From the base style, two clicks pass admin and reach gsat, so added types follow the
        // first two; the third click lands on the base style again.
        widget.performClick();
        widget.performClick();
        assertEquals("v4-gsat_style.json", styleName());
        assertEquals(activity.getString(R.string.vtmap_gsat), title());
        widget.performClick();
        assertEquals("v4-style.json", styleName());

        // A new list loads its first entry at once.
        control.updateMapType(Arrays.asList("v4-gtrans_style.json", "v4-style-admin.json"));
        assertEquals("v4-gtrans_style.json", styleName());
        assertEquals(activity.getString(R.string.vtmap_gtrans), title());

        // An unknown current style goes first with the default look; no style is loaded.
        control.updateCurrentMapTypeSelected("custom.json");
        assertEquals("v4-gtrans_style.json", styleName());
        assertEquals(activity.getString(R.string.vtmap_trans), title());
        // The list is now custom.json, gtrans and admin, with custom.json current, so this click
        // moves to gtrans, which is already shown. The three earlier clicks gave three
        // announcements, so the new list and this click account for the other two of the five.
        widget.performClick();
        assertEquals("v4-gtrans_style.json", styleName());
        assertEquals(5, heard.size());

        // Selecting a style by name loads it after a short delay; an unknown one loads nothing.
        control.setMapTypeSelected("v4-style-admin.json");
        // Nothing is loaded yet, because the selection waits on the main looper.
        assertEquals("v4-gtrans_style.json", styleName());
        // Advancing the paused main looper by 300 ms lets the delayed load run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("v4-style-admin.json", styleName());
        assertEquals(activity.getString(R.string.vtmap_admin), title());
        control.setMapTypeSelected("nothing.json");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Five earlier announcements plus the admin selection make six, so the unknown name added
        // nothing.
        assertEquals(6, heard.size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCardShowsWholeAtTheTopRight() {
        control.updateMapType(Arrays.asList("v4-gtrans_style.json"));
        // Runs the pending layout so the views have their final bounds.
        shadowOf(Looper.getMainLooper()).idle();
        View card = widget.findViewById(R.id.parentLayout);
        TextView title = widget.findViewById(R.id.tvTitle);
        // 8 dp in pixels, rounded; at density 1.0 this is 8 px.
        int margin = Math.round(8 * activity.getResources().getDisplayMetrics().density);
        // The widget's right edge sits one margin in from the map's right edge, and its top sits
        // one margin down.
        assertEquals(Arrays.asList(mapView.getWidth() - margin, margin), Arrays.asList(widget.getRight(), widget.getTop()));
        assertEquals(Arrays.asList(0, 0, widget.getWidth(), widget.getHeight()),
                Arrays.asList(card.getLeft(), card.getTop(), card.getRight(), card.getBottom()));
        // The whole title stands on one line below the icon, inside the card.
        assertEquals(1, title.getLineCount());
        assertTrue(title.getPaint().measureText(title.getText().toString()) <= title.getWidth());
        assertTrue(widget.findViewById(R.id.mapTypeView).getBottom() <= title.getTop());
        // Every edge of the title lies within the card's bounds.
        assertTrue(title.getLeft() >= 0 && title.getRight() <= card.getWidth() && title.getBottom() <= card.getHeight());
    }

    @Test
    public void placementAndVisibility() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) widget.getLayoutParams();
        // The default placement is the top end corner.
        assertEquals(Gravity.TOP | Gravity.END, params.gravity);
        control.setMapTypeControlGravity(Gravity.BOTTOM | Gravity.START);
        control.setMapTypeControlMargins(1, 2, 3, 4);
        control.setMapTypeControlWidth(100);
        control.setMapTypeControlHeight(120);
        // Read again after the setters to show that the widget's layout params carry all the new
        // values.
        params = (FrameLayout.LayoutParams) widget.getLayoutParams();
        assertEquals(Gravity.BOTTOM | Gravity.START, params.gravity);
        assertEquals(Arrays.asList(1, 2, 3, 4, 100, 120),
                Arrays.asList(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin, params.width, params.height));

        // Disabling hides the widget with GONE, so it takes no layout space.
        control.setEnabled(false);
        assertFalse(control.isEnabled());
        assertEquals(View.GONE, widget.getVisibility());
        // A second addToMap replaces the widget and keeps the state.
        MapTypeWidget again = control.addToMap(activity);
        // Still one child, so the earlier widget left mapView before the new one was added.
        assertEquals(1, mapView.getChildCount());
        assertEquals(View.GONE, again.getVisibility());
        control.setEnabled(true);
        assertEquals(View.VISIBLE, again.getVisibility());
    }
}
