/*
 * Calls GeoService and AdminService against the local HTTP server from MapTestSupport and checks
 * the decoded results. It covers forward geocoding with paging, local search by type, text and
 * radius, reverse geocoding for one or many points, administrative units by point, code, box and
 * circle, and the refusal to send anything without a token. Each call goes through geo or admin.
 * These hand a fresh Heard to the service and block in waitFor until the matching completion
 * callback has stored its result, so assertions only ever see delivered results.
 */
package com.jalrolix.maps.v3.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.jalrolix.maps.MapTestSupport;
import com.jalrolix.vtmsdk.geometry.LatLng;
import com.jalrolix.vtmsdk.geometry.LatLngBounds;
import com.mapbox.core.exceptions.ServicesException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/** The place services against the place API of the map server stand-in (stubs/.../mapserver/places.json). */
@RunWith(RobolectricTestRunner.class)
public class PlaceServicesTest extends MapTestSupport {
    /**
     * The centre for the local searches, which use radii of 1000 m and 300 m around it.
     */
    private static final LatLng LAKE = new LatLng(21.0288, 105.8525);

    /** What a service told its listener. */
    private static class Heard implements GeoService.GeoServiceListener, AdminService.AdminServiceListener {
        /**
         * Either service's pre-process hook sets it; the no-token test checks that it stays false.
         */
        volatile boolean preProcess;
        volatile GeoServiceResult geo;
        volatile AdminServiceResult admin;

        public void onGeoServicePreProcess(GeoService service) {
            preProcess = true;
        }

        public void onGeoServiceCompleted(GeoServiceResult result) {
            geo = result;
        }

        public void onAdminServicePreProcess(AdminService service) {
            preProcess = true;
        }

        public void onAdminServiceCompleted(AdminServiceResult result) {
            admin = result;
        }
    }

    private String url() {
        // The loopback address and the port the inherited server bound.
        return "http://127.0.0.1:" + server.getPort();
    }

    /**
     * Polls until onGeoServiceCompleted has stored a result; a service that completes with null
     * would keep waitFor polling.
     */
    private static GeoServiceResult geo(Consumer<Heard> call) throws InterruptedException {
        Heard heard = new Heard();
        call.accept(heard);
        waitFor(() -> heard.geo != null);
        return heard.geo;
    }

    private static AdminServiceResult admin(Consumer<Heard> call) throws InterruptedException {
        Heard heard = new Heard();
        call.accept(heard);
        waitFor(() -> heard.admin != null);
        return heard.admin;
    }

    /**
     * Names in the order the result lists its items.
     */
    private static List<String> names(GeoServiceResult result) {
        List<String> names = new ArrayList<>();
        for (GeoObjItem item : result.getItems()) {
            names.add(item.getName());
        }
        return names;
    }

    private static List<String> names(AdminServiceResult result) {
        List<String> names = new ArrayList<>();
        for (AdminItem item : result.getItems()) {
            names.add(item.getName());
        }
        return names;
    }

    private static void assertPoint(double latitude, double longitude, LatLng point) {
        // A tolerance of 1e-6 degrees is about 0.11 m of latitude.
        assertEquals(latitude, point.getLatitude(), 1e-6);
        assertEquals(longitude, point.getLongitude(), 1e-6);
    }

    @Test
    public void forwardGeocodingMatchesNameOrAddressPageByPage() throws Exception {
        // With limit(1), each page holds one item. The lowercase query matches regardless of case,
        // in either the name or the address, so it finds two places split over two pages.
        GeoService service = new GeoService().accessToken("tok").baseUrl(url()).limit(1);
        GeoServiceResult first = geo(heard -> service.getLocations("hồ chí minh", heard));
        assertEquals(ServiceStatus.OK, first.getStatus());
        assertEquals(Arrays.asList("Lăng Chủ tịch Hồ Chí Minh"), names(first));
        assertEquals("2 Hùng Vương, Ba Đình, Hà Nội", first.getItem(0).getAddress());
        assertPoint(21.0368, 105.8346, first.getItem(0).getLocation());

        // Offset 1 skips the first match while the limit of 1 still applies, and getLocationsV2
        // reads the same offset.
        service.offset(1);
        GeoServiceResult second = geo(heard -> service.getLocationsV2("hồ chí minh", heard));
        assertEquals(Arrays.asList("Chợ Bến Thành"), names(second));

        GeoServiceResult none = geo(heard -> service.getLocations("Đà Nẵng", heard));
        // No place mentions the text, so the status is ZERO_RESULTS and the page is empty.
        assertEquals(ServiceStatus.ZERO_RESULTS, none.getStatus());
        assertEquals(0, none.getItemSize());
    }

    @Test
    public void localSearchFiltersByTypeTextAndRadiusNearestFirst() throws Exception {
        GeoService service = new GeoService().accessToken("tok").baseUrl(url());
        List<GeoObjType> money = Arrays.asList(GeoObjType.ATM, GeoObjType.BANK);
        // Only ATMs and banks within 1000 m of LAKE qualify, and they come back nearest first.
        assertEquals(Arrays.asList("ATM Tràng Tiền", "Ngân hàng Hàng Bài"),
                names(geo(heard -> service.getLocations("", money, LAKE, 1000, heard))));
        assertEquals(Arrays.asList("Hồ Hoàn Kiếm"),
                names(geo(heard -> service.getLocationsV2("", GeoObjType.SIGHT.toInt(), LAKE, 1000, heard))));
        List<GeoObjType> all = Arrays.asList(GeoObjType.ALL);
        // With any type allowed, the text alone narrows the results to the opera house.
        GeoServiceResult opera = geo(heard -> service.getLocationsV2("nhà hát", all, LAKE, 1000, heard));
        assertEquals(Arrays.asList("Nhà hát Lớn Hà Nội"), names(opera));
        assertPoint(21.0243, 105.8576, opera.getItem(0).getLocation());

        // The bank found at 1000 m lies farther than 300 m away, so nothing qualifies.
        GeoServiceResult none = geo(heard -> service.getLocations("", GeoObjType.BANK.toInt(), LAKE, 300, heard));
        assertEquals(ServiceStatus.ZERO_RESULTS, none.getStatus());
        assertEquals(0, none.getItemSize());
    }

    @Test
    public void reverseGeocodingGivesTheNearestAddresses() throws Exception {
        GeoService service = new GeoService().accessToken("tok").baseUrl(url());
        LatLng opera = new LatLng(21.0244, 105.8575);
        GeoServiceResult one = geo(heard -> service.getAddress(opera, heard));
        assertEquals(ServiceStatus.OK, one.getStatus());
        // Reverse geocoding names the item after the queried point's toString and takes the
        // address from the nearest place.
        assertEquals(opera.toString(), one.getItem(0).getName());
        assertEquals("1 Tràng Tiền, Hoàn Kiếm, Hà Nội", one.getItem(0).getAddress());

        List<LatLng> points = Arrays.asList(new LatLng(21.0368, 105.8347), new LatLng(10.77, 106.7));
        // One address per point, in input order; each item's location is the input point, e.g.
        // (10.77, 106.7) for the second.
        GeoServiceResult two = geo(heard -> service.getAddresses(points, heard));
        assertEquals(2, two.getTotal());
        assertEquals("2 Hùng Vương, Ba Đình, Hà Nội", two.getItem(0).getAddress());
        assertEquals("Lê Lợi, Quận 1, Hồ Chí Minh", two.getItem(1).getAddress());
        assertPoint(10.77, 106.7, two.getItem(1).getLocation());

        // Nothing lies within 100 m of a point in Đà Nẵng.
        service.radius(100);
        LatLng daNang = new LatLng(16.05, 108.2);
        GeoServiceResult far = geo(heard -> service.getAddressV2(daNang, heard));
        assertEquals(ServiceStatus.ZERO_RESULTS, far.getStatus());
        // The single-point form still returns one item at ZERO_RESULTS, with a null address, while
        // the list form below returns no items at all.
        assertNull(far.getItem(0).getAddress());
        GeoServiceResult farAll = geo(heard -> service.getAddressesV2(Arrays.asList(daNang), heard));
        assertEquals(ServiceStatus.ZERO_RESULTS, farAll.getStatus());
        assertEquals(0, farAll.getItemSize());
    }

    @Test
    public void administrativeUnitsByPointCodeViewAndCircle() throws Exception {
        // The level set here applies to every later call until it is changed.
        AdminService service = new AdminService().accessToken("tok").baseUrl(url())
                .levelType(AdminLevelType.DISTRICT);
        AdminServiceResult atPoint = admin(heard -> service.getFeature(new LatLng(21.03, 105.85), heard));
        assertEquals(ServiceStatus.OK, atPoint.getStatus());
        AdminItem hoanKiem = atPoint.getItems().get(0);
        assertEquals(Arrays.asList("Hoàn Kiếm"), names(atPoint));
        assertEquals("002", hoanKiem.getCode());
        assertEquals(AdminLevelType.DISTRICT, hoanKiem.getLevel());
        // The bound's north-east corner is the largest latitude and longitude over the area's ring
        // points.
        assertPoint(21.04, 105.862, hoanKiem.getBound().getNorthEast());
        List<LatLng> ring = hoanKiem.getCoordinates().get(0);
        assertEquals(5, ring.size());
        assertPoint(21.03, 105.862, ring.get(2));

        // The mask asks only for code and name, so no paths and no bound come back, which gives a
        // path total of 0 and a null bound.
        service.levelType(AdminLevelType.PROVINCE)
                .returnType(AdminReturnType.joinReturnType(AdminReturnType.CODE, AdminReturnType.NAME));
        AdminServiceResult byCode = admin(heard -> service.getFeatureV2("79", heard));
        assertEquals(Arrays.asList("Hồ Chí Minh"), names(byCode));
        assertEquals(0, byCode.getItems().get(0).getPathTotal());
        assertNull(byCode.getItems().get(0).getBound());
        LatLngBounds south = new LatLngBounds(new LatLng(9.8, 105.8), new LatLng(11.2, 107.2));
        assertEquals(Arrays.asList("Hồ Chí Minh"), names(admin(heard -> service.getFeature(south, heard))));
        service.levelType(AdminLevelType.DISTRICT);
        LatLngBounds lake = new LatLngBounds(new LatLng(21.025, 105.85), new LatLng(21.03, 105.855));
        // This small box lies wholly within Hoàn Kiếm, so only that district meets it.
        assertEquals(Arrays.asList("Hoàn Kiếm"), names(admin(heard -> service.getFeatureV2(lake, heard))));
        assertEquals(Arrays.asList("Ba Đình", "Hoàn Kiếm"),
                names(admin(heard -> service.getFeatureV2(new LatLng(21.03, 105.848), 500, heard))));

        LatLng sea = new LatLng(15, 112);
        // Every query kind gives ZERO_RESULTS and an empty item list where nothing matches: a
        // point at sea, an unknown code, a box at sea and a circle at sea.
        for (Consumer<Heard> none : Arrays.<Consumer<Heard>>asList(
                heard -> service.getFeatureV2(sea, heard),
                heard -> service.getFeature("99", heard),
                heard -> service.getFeatureV2(new LatLngBounds(sea, new LatLng(16, 113)), heard),
                heard -> service.getFeature(sea, 1000, heard))) {
            AdminServiceResult result = admin(none);
            assertEquals(ServiceStatus.ZERO_RESULTS, result.getStatus());
            assertEquals(0, result.getItems().size());
        }
    }

    @Test
    public void withoutAnAccessTokenNothingIsSent() {
        Heard heard = new Heard();
        GeoService geo = new GeoService().baseUrl(url());
        // A missing token makes each call throw ServicesException at once, instead of reporting
        // failure through the listener.
        assertThrows(ServicesException.class, () -> geo.getLocations("hồ", heard));
        assertThrows(ServicesException.class, () -> geo.getLocationsV2("", 3, LAKE, 1000, heard));
        assertThrows(ServicesException.class, () -> geo.getAddress(LAKE, heard));
        // An empty token is refused the same way as a missing one.
        AdminService admin = new AdminService().accessToken("").baseUrl(url());
        assertThrows(ServicesException.class, () -> admin.getFeature(LAKE, heard));
        assertFalse(heard.preProcess);
        // No request reached the server, and no pre-process callback ran.
        assertEquals(0, server.getRequests().size());
    }
}
