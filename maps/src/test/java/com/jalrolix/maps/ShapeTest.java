package com.jalrolix.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.layers.MapLayer;
import com.jalrolix.maps.layers.VectorLayer;
import com.jalrolix.maps.objects.Circle;
import com.jalrolix.maps.objects.CircleOptions;
import com.jalrolix.maps.objects.MapObject;
import com.jalrolix.maps.objects.Polygon;
import com.jalrolix.maps.objects.PolygonOptions;
import com.jalrolix.maps.objects.Polyline;
import com.jalrolix.maps.objects.PolylineOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeTest extends MapTestSupport {

    @Test
    public void shapesAreDrawnTappedMeasuredAndRemoved() {
        MapView map = showMap();
        int cx = map.getMapWidth() / 2, cy = map.getMapHeight() / 2;

        Circle circle = map.addCircle(new CircleOptions().center(at(map, cx - 60, cy - 60)).radius(150)
                .fillColor(0xFF00FF00).strokeColor(0xFF0000FF).strokeWidth(6));
        LatLng sw = at(map, cx + 20, cy - 20), ne = at(map, cx + 100, cy - 100);
        Polygon polygon = map.addPolygon(new PolygonOptions().add(sw).add(new LatLng(ne.getLatitude(), sw.getLongitude()))
                .add(ne).add(new LatLng(sw.getLatitude(), ne.getLongitude())).fillColor(0xFFFF00FF)
                .strokeColor(0xFFFFFF00).strokeWidth(4));
        VectorLayer layer = new VectorLayer();
        map.addLayer(layer);
        Polyline line = layer.addPolyline(new PolylineOptions().add(at(map, cx - 100, cy + 60))
                .add(at(map, cx + 100, cy + 60)).strokeColor(0xFFFF0000).strokeWidth(6));

        // Each is drawn with its fill inside and its stroke on its edge.
        Bitmap drawn = draw(map);
        Point east = map.getProjection().toViewPixel(circle.getBoundary().getNorthEast());
        assertEquals(0x00FF00, rgb(drawn, cx - 60, cy - 60));
        assertEquals(0x0000FF, rgb(drawn, east.x, cy - 60));
        assertEquals(0xFF00FF, rgb(drawn, cx + 60, cy - 60));
        assertEquals(0xFFFF00, rgb(drawn, cx + 100, cy - 60));
        assertEquals(0xFF0000, rgb(drawn, cx, cy + 60));

        // A tap on a shape reaches the vector click listeners with that shape.
        List<Object> heard = new ArrayList<>();
        MapLayer.OnClickListener listener = (pt, latLng, object) -> heard.add(object);
        map.setVectorClickListener(listener);
        layer.setOnClickListener(listener);
        tap(map, cx - 60, cy - 60);
        tap(map, cx + 60, cy - 60);
        tap(map, cx, cy + 63);
        tap(map, cx, cy + 120);
        assertEquals(List.of(circle, polygon, line), heard);

        // The polygon's perimeter and area, in metres, are those of its sides on the ground.
        double metresPerDegree = Math.PI * 6378137 / 180;
        double height = (ne.getLatitude() - sw.getLatitude()) * metresPerDegree;
        double width = (ne.getLongitude() - sw.getLongitude()) * metresPerDegree
                * Math.cos(Math.toRadians(sw.getLatitude()));
        assertEquals(2 * (width + height), polygon.getPerimeter(), 2 * (width + height) * 0.002);
        assertEquals(width * height, polygon.getArea(), width * height * 0.005);
        // The circle's are those of its radius.
        assertEquals(2 * Math.PI * 150, circle.getPerimeter(), 1e-9);
        assertEquals(Math.PI * 150 * 150, circle.getArea(), 1e-9);

        // A drag that begins on a shape reaches the drag listener with that shape, each move at the
        // finger, and ends with the gesture: the next tap is a tap again. The listener's answer
        // keeps the map still, here for the polygon and not for the circle.
        heard.clear();
        map.setVectorDragListener(new MapLayer.OnDragListener() {
            public boolean onDragStart(Point pt, LatLng latLng, MapObject object) {
                return heard.add("start") && heard.add(object);
            }

            public boolean onDrag(Point pt, LatLng latLng, MapObject object) {
                heard.add(pt.x - cx);
                // The object, when the LatLng is the point's on the map.
                heard.add(map.getProjection().toViewPixel(latLng).equals(pt) ? object : latLng);
                return object == polygon;
            }

            public boolean onDragEnd(Point pt, LatLng latLng, MapObject object) {
                return heard.add("end") && heard.add(object);
            }
        });
        LatLng grabbed = at(map, cx + 60, cy - 60);
        drag(map, cx + 60, cy - 60, 60, 0);
        assertAt(map, grabbed, cx + 60, cy - 60);
        tap(map, cx - 60, cy - 60);
        assertEquals(List.of("start", polygon, 105, polygon, 120, polygon, "end", polygon, circle), heard);
        heard.clear();
        drag(map, cx - 60, cy - 60, 60, 0);
        assertAt(map, grabbed, cx + 90, cy - 60);
        assertEquals(List.of("start", circle, -15, circle, 0, circle, "end", circle), heard);

        // A removed shape is no longer drawn nor tapped.
        map.removeVector(circle);
        heard.clear();
        assertNotEquals(0x00FF00, rgb(draw(map), cx - 60, cy - 60));
        tap(map, cx - 60, cy - 60);
        assertEquals(List.of(), heard);
    }
}
