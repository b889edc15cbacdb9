/*
 * Checks ConvertUtils' spherical Mercator conversions: fixed degree values to metres, one metre
 * pair back to degrees, and a degree-to-metre-to-degree round trip on each axis.
 */
package com.jalrolix.maps.v3.util;

import static org.junit.Assert.assertEquals;

import com.jalrolix.vtmsdk.geometry.LatLng;

import org.junit.Test;

public class ConvertUtilsTest {

    @Test
    public void degreesGoToSphericalMercatorMetresAndBack() {
        // Northing in the latitude slot, easting in the longitude slot.
        LatLng m = ConvertUtils.degrees2meters(0, 180);
        assertEquals(0, m.getLatitude(), 1e-6);
        // 180 degrees of longitude is half the equator, π × 6378137 m ≈ 20037508.34 m.
        assertEquals(20037508.342789244, m.getLongitude(), 1e-6);
        assertEquals(20037508.342789244, ConvertUtils.convertLongitude(180), 1e-6);

        // 85.0511287798 degrees is where the square Mercator world ends.
        assertEquals(20037508.34, ConvertUtils.degrees2meters(85.0511287798, 0).getLatitude(), 0.01);
        assertEquals(20037508.34, ConvertUtils.convertLatitude(85.0511287798), 0.01);

        // The easting comes first here and the northing second, the reverse of degrees2meters'
        // latitude-then-longitude order.
        LatLng d = ConvertUtils.meters2degrees(11784036.39, 2395277.23);
        assertEquals(21.0285, d.getLatitude(), 1e-4);
        assertEquals(105.8578, d.getLongitude(), 1e-4);

        assertEquals(-33.5, ConvertUtils.revertLatitude(ConvertUtils.convertLatitude(-33.5)), 1e-9);
        assertEquals(-106.6, ConvertUtils.revertLongitude(ConvertUtils.convertLongitude(-106.6)), 1e-9);
    }
}
