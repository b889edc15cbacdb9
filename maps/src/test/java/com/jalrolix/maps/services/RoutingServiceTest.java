/*
 * Tests the routing service against the test server inherited from MapTestSupport, checking each
 * result against the request URLs that server records. The first test routes through one waypoint,
 * checks the returned path, length, legs and query string, then checks that repeated calls release
 * their sockets and that the listener form reports through callbacks. The second test walks
 * through failures: a missing end point, an OSRM answer, too many waypoints, a stopped server and
 * a plain-text reply, each giving its own status.
 */
package com.jalrolix.maps.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrolix.maps.MapTestSupport;
import com.jalrolix.maps.base.LatLng;
import com.jalrolix.maps.util.AppInfo;
import com.jalrolix.maps.util.GeometryUtils;
import com.jalrolix.maps.v3.services.ServiceStatus;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoutingServiceTest extends MapTestSupport {
    /**
     * Three fixed points; the first test routes from the first to the third through the second, so
     * the expected path is exactly these three in order.
     */
    private static final LatLng HANOI = new LatLng(21.0285, 105.8542);
    private static final LatLng DANANG = new LatLng(16.0544, 108.2022);
    private static final LatLng SAIGON = new LatLng(10.7626, 106.6602);

    @Test
    public void routeRunsThroughTheWaypoints() throws Exception {
        RoutingOptions options = new RoutingOptions();
        options.setWaypoints(new ArrayList<>(Arrays.asList(DANANG)));
        options.setTravelMode(TravelModeType.MOTOR);
        RoutingService service = new RoutingService(options);

        // Without a listener, routing returns its result from the call itself, so the assertions
        // below can read it at once.
        RoutingServiceResult result = service.routing(HANOI, SAIGON);
        assertEquals(ServiceStatus.OK, result.getStatus());
        assertEquals(Arrays.asList(HANOI, DANANG, SAIGON), result.getPath());
        // The reported length must equal the geometric length of the returned path, to within
        // 1e-6.
        assertEquals(GeometryUtils.getLength(result.getPath(), false), result.getLength(), 1e-6);
        assertEquals(Arrays.asList(DANANG), result.getWaypoints());
        // Two directions, one per leg: the second runs from the waypoint to the end, and its
        // distance equals the straight length between those two points.
        assertEquals(2, result.getDirections().size());
        assertEquals(GeometryUtils.getLength(DANANG, SAIGON), result.getDirections().get(1).getDistance(), 1e-6);
        List<String> requests = server.getRequests();
        // The start, end and waypoint are sent as latitude,longitude, and the MOTOR travel mode
        // appears as tt=1.
        assertTrue(requests.get(0).endsWith("&sp=21.0285,105.8542&ep=10.7626,106.6602&wp=16.0544,108.2022&tt=1&instruction=true&alt=false"));
        // Each request closes its connection: ten more leave no more sockets open.
        int open = openFiles();
        for (int i = 0; i < 10; i++) {
            service.routing(HANOI, SAIGON);
        }
        waitFor(() -> openFiles() < open + 5);

        List<Object> heard = new ArrayList<>();
        // With a listener, the result arrives through callbacks: first the pre-process call with
        // the service itself, then completion with the result, so the test waits for both entries.
        service.routing(HANOI, SAIGON, new RoutingService.RoutingServiceListener() {
            @Override
            public void onRoutingServicePreProcess(RoutingService s) {
                heard.add(s);
            }

            @Override
            public void onRoutingServiceCompleted(RoutingServiceResult r) {
                heard.add(r.getStatus());
            }
        });
        waitFor(() -> heard.size() == 2);
        assertEquals(Arrays.asList(service, ServiceStatus.OK), heard);
    }

    @Test
    public void failedRoutesGiveTheirStatus() throws Exception {
        RoutingService service = new RoutingService();
        // A null end point is refused before any request goes out, which is why the server has
        // recorded nothing.
        assertEquals(ServiceStatus.INVALID_REQUEST, service.routing(HANOI, null).getStatus());
        assertTrue(server.getRequests().isEmpty());

        // The OSRM algorithm's answer is decoded as its own polyline.
        RoutingOptions options = new RoutingOptions();
        options.setAlgoType(RoutingAlgoType.OSRM);
        service.setOptions(options);
        RoutingServiceResult osrm = service.routing(HANOI, SAIGON);
        // The OSRM algorithm is reported as algo 2, and the 1e-5 tolerance allows for rounding in
        // the decoded coordinates.
        assertEquals(Integer.valueOf(2), osrm.getAlgo());
        assertEquals(SAIGON.getLatitude(), osrm.getPath().get(1).getLatitude(), 1e-5);

        // Too many waypoints: the server refuses, and an OSRM refusal becomes ERROR.
        options.setWaypoints(new ArrayList<>(Collections.nCopies(9, DANANG)));
        assertEquals(ServiceStatus.ERROR, service.routing(HANOI, SAIGON).getStatus());
        options.setAlgoType(null);
        RoutingServiceResult refused = service.routing(HANOI, SAIGON);
        // With the algo type cleared, the same refusal is reported as MAX_POINTS_EXCEEDED, and the
        // path is empty rather than null.
        assertEquals(ServiceStatus.MAX_POINTS_EXCEEDED, refused.getStatus());
        assertTrue(refused.getPath().isEmpty());

        // No answer at all.
        server.stop();
        // With nothing listening, the failed connection yields INVALID_REQUEST, not ERROR.
        assertEquals(ServiceStatus.INVALID_REQUEST, service.routing(HANOI, SAIGON).getStatus());

        // An answer in plain text is an error.
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 lets the system pick a free port, and this handler answers every path with status
        // 200 and a five-byte body.
        plain.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("Error".getBytes());
            exchange.close();
        });
        plain.start();
        // From here on, the service sends its requests to this plain-text server.
        AppInfo.setServerAddress("http", "127.0.0.1", plain.getAddress().getPort());
        assertEquals(ServiceStatus.ERROR, service.routing(HANOI, SAIGON).getStatus());
        plain.stop(0);
    }

    /**
     * Counts the entries in /proc/self/fd, one per open descriptor; this needs a procfs, as on
     * Linux.
     */
    private static int openFiles() {
        return new File("/proc/self/fd").list().length;
    }
}
