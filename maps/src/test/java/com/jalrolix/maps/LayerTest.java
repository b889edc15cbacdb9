/*
 * Checks how map layers order drawing and taps by z-index, and how layers are added, found,
 * removed, cleared and reset. Custom VectorLayer and MarkerLayer objects sit beside the default
 * layers the map keeps at LAYER_MARKER_ZINDEX and LAYER_VECTOR_ZINDEX. Removal, clear and reset
 * empty a default layer but leave it in place, while custom layers are dropped and lose their map.
 * Colours are read from draw(map), and taps go through tap(map, x, y).
 */
package com.jalrolix.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.layers.MapLayer;
import com.jalrolix.maps.layers.MarkerLayer;
import com.jalrolix.maps.layers.VectorLayer;
import com.jalrolix.maps.objects.Circle;
import com.jalrolix.maps.objects.CircleOptions;
import com.jalrolix.maps.objects.Marker;
import com.jalrolix.maps.objects.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LayerTest extends MapTestSupport {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawingAndTapsFollowTheZOrder() {
        MapView map = showMap();
        int cx = map.getMapWidth() / 2, cy = map.getMapHeight() / 2;
        LatLng centre = at(map, cx, cy);
        // The higher layer is drawn on top and offered a tap first; setZIndex reorders both.
        List<Object> heard = new ArrayList<>();
        VectorLayer green = new VectorLayer(), red = new VectorLayer();
        // Red at 250 starts above green at 200, and both circles cover the centre.
        green.setZIndex(200);
        red.setZIndex(250);
        Circle under = green.addCircle(new CircleOptions().center(centre).radius(100).fillColor(0xFF00FF00));
        Circle over = red.addCircle(new CircleOptions().center(centre).radius(100).fillColor(0xFFFF0000));
        green.setOnClickListener((pt, latLng, object) -> heard.add(object));
        red.setOnClickListener((pt, latLng, object) -> heard.add(object));
        map.addLayer(green);
        map.addLayer(red);
        assertEquals(0xFF0000, rgb(draw(map), cx, cy));
        // Each tap in this test reaches only one layer's listener, so the first tap adds over
        // alone.
        tap(map, cx, cy);

        // At 260 green rises above red for both drawing and taps, and getLayers(260) lists it
        // alone.
        green.setZIndex(260);
        assertEquals(List.of(green), map.getLayers(260));
        assertEquals(0x00FF00, rgb(draw(map), cx, cy));
        tap(map, cx, cy);
        // over is from the first tap; under is from the second, after the reorder.
        assertEquals(List.of(over, under), heard);

        // An object's setZIndex moves it, whole, above or below the others in its layer.
        Circle blue = green.addCircle(new CircleOptions().center(centre).radius(100).fillColor(0xFF0000FF));
        // blue is added last to green, so it draws over under.
        assertEquals(0x0000FF, rgb(draw(map), cx, cy));
        // under at z-index 1 rises above blue, which stays at 0; getLstMapObject(0) then lists
        // blue alone, so objects are grouped by their own z-index inside a layer.
        under.setZIndex(1);
        assertEquals(0x00FF00, rgb(draw(map), cx, cy));
        assertEquals(List.of(blue), green.getLstMapObject(0));
        Marker pin = map.addMarker(new MarkerOptions().position(centre));
        pin.setZIndex(5);
        // 16 px above its point the marker's icon, not the green circle, shows.
        assertEquals(MarkerTest.RED, rgb(draw(map), cx, cy - 16));
    }

    @Test
    public void layersAreAddedFoundRemovedClearedAndReset() {
        MapView map = showMap();
        LatLng centre = map.getCenter();
        // Three custom marker layers, each given one marker at the centre.
        MarkerLayer mine = new MarkerLayer(), other = new MarkerLayer(), third = new MarkerLayer();
        for (MarkerLayer layer : List.of(mine, other, third)) {
            map.addLayer(layer);
            layer.addMarker(new MarkerOptions().position(centre));
        }
        assertSame(mine, map.getLayer(mine.getId()));
        // Removing by id returns the layer removed, and that layer no longer has a map.
        assertSame(mine, map.removeLayer(mine.getId()));
        assertNull(map.getLayer(mine.getId()));
        assertNull(mine.getMapView());
        assertTrue(map.removeLayer(other));
        // Removing a layer that is already gone returns false.
        assertFalse(map.removeLayer(other));

        // A default layer stays where it is: removing it only empties it.
        map.addMarker(new MarkerOptions().position(centre));
        MapLayer<?> markers = map.getLayers(MapLayer.LAYER_MARKER_ZINDEX).get(0);
        assertNull(map.removeLayer(markers.getId()));
        assertEquals(0, markers.getMapObjectTotal());
        // removeLayers returns the others at that z-index and leaves the default layer there, emptied.
        map.addMarker(new MarkerOptions().position(centre));
        // Of the custom layers only third is still at this z-index, so only it is returned, and it
        // keeps its marker.
        assertEquals(List.of(third), map.removeLayers(MapLayer.LAYER_MARKER_ZINDEX));
        assertEquals(List.of(markers), map.getLayers(MapLayer.LAYER_MARKER_ZINDEX));
        assertEquals(0, markers.getMapObjectTotal());
        assertEquals(1, third.getMapObjectTotal());

        // removeAndDestroyLayers drops and destroys the others at that z-index, their markers too.
        map.addLayer(mine);
        map.addLayer(other);
        Marker mark = mine.addMarker(new MarkerOptions().position(centre));
        // True because layers were dropped; mark loses its layer and other loses its map.
        assertTrue(map.removeAndDestroyLayers(MapLayer.LAYER_MARKER_ZINDEX));
        assertEquals(List.of(markers), map.getLayers(MapLayer.LAYER_MARKER_ZINDEX));
        assertNull(mark.getLayer());
        assertNull(other.getMapView());

        // clearVectorLayer, clearDefault and clear empty ever more layers.
        map.addLayer(third);
        map.addMarker(new MarkerOptions().position(centre));
        map.addCircle(new CircleOptions().center(centre).radius(100));
        MapLayer<?> vectors = map.getLayers(MapLayer.LAYER_VECTOR_ZINDEX).get(0);
        map.clearVectorLayer();
        // In the order vectors, markers, third: clearVectorLayer empties only the default vector
        // layer.
        assertEquals(List.of(0, 1, 1), totals(vectors, markers, third));
        map.clearDefault();
        // clearDefault then empties the default marker layer and leaves the custom third.
        assertEquals(List.of(0, 0, 1), totals(vectors, markers, third));
        map.clear();
        assertEquals(List.of(0, 0, 0), totals(vectors, markers, third));
        // A cleared layer's boundary, once computed, holds only what is added after.
        LatLng hcm = new LatLng(10.77, 106.70);
        third.addMarker(new MarkerOptions().position(new LatLng(21.02, 105.85)));
        third.addMarker(new MarkerOptions().position(new LatLng(21.04, 105.87)));
        // The boundary is computed over the two northern points before clear; afterwards its
        // north-east corner is hcm alone, not 21.04, 105.87.
        third.getBoundary();
        third.clear();
        Marker moving = third.addMarker(new MarkerOptions().position(hcm));
        assertEquals(hcm, third.getBoundary().getNorthEast());
        // It follows an object that moves.
        moving.setPosition(new LatLng(11.0, 107.0));
        assertEquals(new LatLng(11.0, 107.0), third.getBoundary().getNorthEast());

        // reset drops and destroys every custom layer and keeps the default ones, emptied.
        third.addMarker(new MarkerOptions().position(centre));
        map.addMarker(new MarkerOptions().position(centre));
        // reset drops third, so it is no longer found by id and has no map.
        map.reset();
        assertNull(map.getLayer(third.getId()));
        assertNull(third.getMapView());
        assertEquals(List.of(markers), map.getLayers(MapLayer.LAYER_MARKER_ZINDEX));
        assertEquals(0, markers.getMapObjectTotal());
    }

    /**
     * Object counts of the given layers in argument order, so one list comparison checks them all.
     */
    private static List<Integer> totals(MapLayer<?>... layers) {
        List<Integer> totals = new ArrayList<>();
        for (MapLayer<?> layer : layers) {
            totals.add(layer.getMapObjectTotal());
        }
        return totals;
    }
}
