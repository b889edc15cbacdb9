/*
 * Checks that MapConfig builds each service URL from the scheme, host, port and app key set
 * through AppInfo, and that AppInfo's setters ignore values outside their range. Points are
 * written latitude first, joined by semicolons, and text is percent-encoded. The tile checks cover
 * both spatial reference systems, including the order of box coordinates in each. AppInfo is
 * driven through static methods, so its state lives beyond one test, and the @After method puts
 * back the settings that this test changes.
 */
package com.jalrolix.maps.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.base.LatLngBounds;
import com.jalrolix.maps.objects.Polygon;
import com.jalrolix.maps.services.RoutingOptions;
import com.jalrolix.maps.v3.services.AdminLevelType;
import com.jalrolix.maps.v3.services.GeoObjType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MapConfigTest {
    private static final LatLng HANOI = new LatLng(21.0285, 105.8542);
    private static final LatLng SAIGON = new LatLng(10.7626, 106.6602);

    /**
     * These settings are static and shared by every test in the run, so the SRS, thread count and
     * memory tile limit are reset after each test.
     */
    @After
    public void restoreDefaults() {
        AppInfo.changeSRS(MapConfig.SRSType.SRS_900913);
        AppInfo.setLoadTileThread(5);
        AppInfo.setMemoryTileMax(MapConfig.Cache.MAX_CACHE_SIZE_DEFAULT);
    }

    @Test
    public void settingsShapeTheServiceUrls() {
        AppInfo.setServerAddress("http", "127.0.0.1", 8081);
        // An empty scheme is ignored, so the base below still uses the address set on the line
        // before.
        AppInfo.setServerAddress("", "ignored", 1);
        AppInfo.setAppKey("key1");
        String base = "http://127.0.0.1:8081/VTMapService/";

        // A single point becomes f=getaddr, and a list of points becomes f=getmultiaddr with the
        // points joined by semicolons.
        assertEquals(base + "geoprocessing?k=key1&f=getaddr&pt=21.0285,105.8542", MapConfig.getGeoProcessURL(HANOI));
        assertEquals(base + "geoprocessing?k=key1&f=getmultiaddr&pt=21.0285,105.8542;10.7626,106.6602",
                MapConfig.getGeoProcessURL(new ArrayList<>(Arrays.asList(HANOI, SAIGON))));
        // The radius is printed as a double, types are sent as their numeric codes joined by
        // commas, and a space is encoded as %20 rather than +.
        assertEquals(base + "geoprocessing?k=key1&f=search&pt=21.0285,105.8542&r=500.0&t=3,4&text=c%C3%A0%20ph%C3%AA&off=0&lm=10",
                MapConfig.getGeoProcessURL(HANOI, 500, new ArrayList<>(Arrays.asList(GeoObjType.toType(3), GeoObjType.toType(4))), "cà phê", 0, 10));
        // Corners given in any order make the same box.
        assertEquals(base + "geoprocessing?k=key1&f=search&b=10.7626,105.8542;21.0285,106.6602&t=0&off=5&lm=5",
                MapConfig.getGeoProcessURL(new LatLngBounds(new LatLng(10.7626, 106.6602), new LatLng(21.0285, 105.8542)), null, null, 5, 5));
        // An empty type list gives an empty t=, while the null list in the box search gives t=0;
        // the polygon's vertices are listed in their given order, with no closing point added.
        assertEquals(base + "geoprocessing?k=key1&f=polysearch&poly=21.0285,105.8542;10.7626,106.6602;10.0,105.0&t=&off=0&lm=1",
                MapConfig.getGeoProcessURL(new Polygon(new ArrayList<>(Arrays.asList(HANOI, SAIGON, new LatLng(10, 105)))), new ArrayList<GeoObjType>(), null, 0, 1));
        assertEquals(base + "geocoding?k=key1&t=H%C3%A0%20N%E1%BB%99i&off=0&lm=10&up=21.0285,105.8542",
                MapConfig.getGeoCodingURL("Hà Nội", 0, 10, HANOI));
        // DISTRICT is sent as l=2, and PROVINCE as l=1 in the next check.
        assertEquals(base + "administrationService?k=key1&f=circle&pt=21.0285,105.8542&r=1000.0&l=2&rt=255",
                MapConfig.getAdminServiceURL(HANOI, 1000, AdminLevelType.DISTRICT, 255));
        assertEquals(base + "administrationService?k=key1&f=code&code=01&l=1&rt=3",
                MapConfig.getAdminServiceURL("01", AdminLevelType.PROVINCE, 3));
        // A true second argument is sent as fullimage=false.
        assertEquals(base + "imageService?k=key1&id=7&fullimage=false", MapConfig.getImageServiceURL(7, true));

        RoutingOptions options = new RoutingOptions();
        options.setWaypoints(new ArrayList<>(Arrays.asList(new LatLng(16.0, 108.0), new LatLng(12.0, 109.0))));
        // Only the prefix is checked; the waypoints are joined with semicolons like any other
        // point list.
        assertTrue(MapConfig.getRoutingURL(HANOI, SAIGON, options).startsWith(
                base + "routing?k=key1&sp=21.0285,105.8542&ep=10.7626,106.6602&wp=16.0,108.0;12.0,109.0&tt="));

        // Tiles: 900913 gives metres without exponents; 4326 gives degrees and its own layer names.
        String wms = MapConfig.getWMSURL(-20037508.342789244, -20037508.342789244, 20037508.342789244, 20037508.342789244, MapConfig.MapType.ADMIN);
        // The format is URL-encoded, so image/png8 appears as image%2Fpng8, and tiles are 256 by
        // 256.
        assertEquals(base + "wms?k=key1&LAYERS=VAdmin&FORMAT=image%2Fpng8&TILED=true&SERVICE=WMS&VERSION=1.1.1&REQUEST=GetMap"
                + "&SRS=EPSG:900913&WIDTH=256&HEIGHT=256&BBOX=-20037508.342789244,-20037508.342789244,0.0,0.0", wms);
        // Here changeSRS takes an EPSG code as an int; the @After method passes an enum constant
        // instead.
        AppInfo.changeSRS(4326);
        // In 4326 the box is written as minimum longitude, minimum latitude, maximum longitude,
        // maximum latitude, and v=v2.0 comes before BBOX.
        assertTrue(MapConfig.getWMSURL(new LatLngBounds(new LatLng(-90, -180), new LatLng(90, 0)), MapConfig.MapType.TRANSPORT)
                .endsWith("LAYERS=Trans_02&FORMAT=image%2Fpng8&TILED=true&SERVICE=WMS&VERSION=1.1.1&REQUEST=GetMap"
                        + "&SRS=EPSG:4326&WIDTH=256&HEIGHT=256&v=v2.0&BBOX=-180.0,-90.0,0.0,90.0"));

        AppInfo.setServerAddress("https", "maps.example", 80);
        // Port 80 is left out of the base even with https, and the base still ends with a slash.
        assertEquals("https://maps.example/", MapConfig.getServerBaseURL());

        AppInfo.setLoadTileThread(8);
        // 101 is refused and the earlier 8 stays; the setter's value is read back from
        // MapConfig.MAPTILE_THREAD_MAX.
        AppInfo.setLoadTileThread(101);
        assertEquals(8, MapConfig.MAPTILE_THREAD_MAX);
        AppInfo.setMemoryTileMax(64);
        // -1 is refused, so the memory tile limit stays at 64.
        AppInfo.setMemoryTileMax(-1);
        assertEquals(64, AppInfo.getMemoryTileMax());
    }
}
