/*
 * Checks how MarkersClusterizer.clusterMarkers turns MarkerOptions into markers on a second layer
 * at the marker z-index. Markers close on screen share one round count icon placed at the first
 * marker's point, lone markers keep their own icon, and each call replaces the groups of the call
 * before. Results are awaited with waitFor because clustering completes after the call returns.
 * The tests also cover a wider grouping interval, a call that cancels one still running, a group
 * splitting after zoom, and clustering again after reset.
 */
package com.jalrolix.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.jalrolix.maps.clusterAlgorithm.MarkersClusterizer;
import com.jalrolix.maps.layers.MapLayer;
import com.jalrolix.maps.layers.MarkerLayer;
import com.jalrolix.maps.objects.Marker;
import com.jalrolix.maps.objects.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * NATIVE graphics mode makes Robolectric really draw into bitmaps, so the generated icon's pixels
 * can be read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClusteringTest extends MapTestSupport {

    /**
     * One shared icon for every test marker, so assertSame tells a marker shown alone (its own
     * icon) from a group (a generated icon).
     */
    private final Bitmap pin = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);

    @Test
    public void markersInViewAreGroupedUnderCountIcons() throws Exception {
        MapView map = showMap();
        int cx = map.getMapWidth() / 2, cy = map.getMapHeight() / 2;
        // Three markers within 25 px, one 100 px away and one out of view.
        MarkersClusterizer.clusterMarkers(activity, map, markersAt(map, cx, cy, cx + 10, cy + 10, cx - 15, cy,
                cx + 100, cy, cx + 10 * map.getMapWidth(), cy));
        // Index 1 is the clusterer's layer after the default marker layer; the later check that
        // this z-index still holds two layers shows a second call reuses it.
        MarkerLayer layer = (MarkerLayer) map.getLayers(MapLayer.LAYER_MARKER_ZINDEX).get(1);
        // Two objects: one group for the three markers within 25 px, plus the marker 100 px away
        // alone; the out-of-view marker is not shown at all.
        waitFor(() -> layer.getMapObjectTotal() == 2);
        List<Marker> shown = layer.getLstMapObject(0);
        // The group stands at its first marker's point (cx, cy), not at the mean of the three,
        // which would be about (cx - 2, cy + 3).
        assertEquals(map.getProjection().fromViewPixel(cx, cy), shown.get(0).getPosition());
        assertSame(pin, shown.get(1).getIcon());

        // A round icon in the group's colour, its corners clear, with the count in white on it.
        Bitmap icon = shown.get(0).getIcon();
        assertEquals(icon.getWidth(), icon.getHeight());
        // Pixel (1, 1) lies outside the inscribed circle, so a transparent corner shows the icon
        // is round.
        assertEquals(0, Color.alpha(icon.getPixel(1, 1)));
        // A fifth of the width in from the left on the middle row is inside the disc but off the
        // centred count, so it must be the opaque group colour.
        int disc = icon.getPixel(icon.getWidth() / 5, icon.getHeight() / 2);
        assertEquals(255, Color.alpha(disc));
        assertNotEquals(Color.WHITE, disc);
        int[] pixels = new int[icon.getWidth() * icon.getHeight()];
        icon.getPixels(pixels, 0, icon.getWidth(), 0, 0, icon.getWidth(), icon.getHeight());
        // More than ten pure white pixels stand for the drawn count.
        assertTrue(Arrays.stream(pixels).filter(p -> p == Color.WHITE).count() > 10);

        // A second call, with a wider interval, replaces the first call's groups.
        MarkersClusterizer.clusterMarkers(activity, map, markersAt(map, cx, cy, cx + 100, cy, cx, cy + 150, cx - 100,
                cy - 150), 120);
        // With interval 120, (cx, cy) and (cx + 100, cy) fall into one group, while the markers
        // 150 px below and 180 px away stay alone: three objects in all.
        waitFor(() -> layer.getMapObjectTotal() == 3);
        assertNotEquals(pin, layer.getLstMapObject(0).get(0).getIcon());
        assertSame(pin, layer.getLstMapObject(0).get(2).getIcon());
        // Still two layers, and the captured layer shows the new total, so the second call reused
        // the clusterer's layer instead of adding one.
        assertEquals(2, map.getLayers(MapLayer.LAYER_MARKER_ZINDEX).size());

        // A call made while the one before still runs cancels it: only the last call's groups show.
        MarkersClusterizer.clusterMarkers(activity, map, markersAt(map, cx, cy, cx + 100, cy));
        MarkersClusterizer.clusterMarkers(activity, map, markersAt(map, cx, cy));
        // The first of these two calls would give two lone markers 100 px apart, the second a
        // single one.
        waitFor(() -> layer.getMapObjectTotal() > 0);
        // The pause and idle give the first call time to finish had it not been cancelled; its two
        // markers would then show instead of one.
        Thread.sleep(300);
        idle();
        assertEquals(1, layer.getMapObjectTotal());
    }

    @Test
    public void aGroupThatSplitsAfterZoomingInShowsItsMarkersOwnIcons() throws Exception {
        MapView map = showMap();
        map.setZoom(16);
        int cx = map.getMapWidth() / 2, cy = map.getMapHeight() / 2;
        ArrayList<MarkerOptions> markers = markersAt(map, cx, cy, cx + 10, cy + 10, cx - 15, cy);
        MarkersClusterizer.clusterMarkers(activity, map, markers);
        MarkerLayer layer = (MarkerLayer) map.getLayers(MapLayer.LAYER_MARKER_ZINDEX).get(1);
        waitFor(() -> layer.getMapObjectTotal() == 1);
        assertNotEquals(pin, layer.getLstMapObject(0).get(0).getIcon());

        // At zoom 18 the markers stand 40 px and more apart, each alone.
        map.setZoom(18);
        // The same options keep the same points; each zoom level doubles pixel distances, so from
        // 16 to 18 the 15 px gap becomes 60 px, past the grouping interval.
        MarkersClusterizer.clusterMarkers(activity, map, markers);
        waitFor(() -> layer.getMapObjectTotal() == 3);
        for (Marker marker : layer.getLstMapObject(0)) {
            assertSame(pin, marker.getIcon());
        }
    }

    @Test
    public void clusteringWorksAgainAfterTheMapIsReset() throws Exception {
        MapView map = showMap();
        int cx = map.getMapWidth() / 2, cy = map.getMapHeight() / 2;
        ArrayList<MarkerOptions> markers = markersAt(map, cx, cy, cx + 10, cy);
        MarkersClusterizer.clusterMarkers(activity, map, markers);
        List<? extends MapLayer<?>> layers = map.getLayers(MapLayer.LAYER_MARKER_ZINDEX);
        waitFor(() -> ((MarkerLayer) layers.get(1)).getMapObjectTotal() == 1);

        map.reset();
        MarkersClusterizer.clusterMarkers(activity, map, markers);
        // The wait needs two layers at this z-index again, the second holding one group for the
        // two markers 10 px apart.
        waitFor(() -> layers.size() == 2 && ((MarkerLayer) layers.get(1)).getMapObjectTotal() == 1);
    }

    /**
     * Reads xy as (x, y) view-pixel pairs and turns each into a point through the current
     * projection, so a later zoom moves their pixels but not their points; an odd count indexes
     * past the end.
     */
    private ArrayList<MarkerOptions> markersAt(MapView map, int... xy) {
        ArrayList<MarkerOptions> markers = new ArrayList<>();
        for (int i = 0; i < xy.length; i += 2) {
            markers.add(new MarkerOptions().position(map.getProjection().fromViewPixel(xy[i], xy[i + 1])).icon(pin));
        }
        return markers;
    }
}
