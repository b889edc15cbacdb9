// Stand-in for the map server's router, which cannot be had here (a real router would outgrow its
// callers): the route runs in straight legs from the start through the waypoints to the end, with
// great-circle lengths, one direction per leg and the via points.
package com.jalrolix.mapserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Routing {
    /** More waypoints than this are refused with status 6 (too many points). */
    static final int MAX_WAYPOINTS = 8;
    static final double EARTH_RADIUS = 6378137;

    /** The JSON answer to a routing request: sp, ep, wp (lat,lng;...), at, tt, instruction. */
    static String route(Map<String, String> query) {
        List<double[]> points = new ArrayList<>();
        points.add(point(query.get("sp")));
        String waypoints = query.get("wp");
        if (waypoints != null && !waypoints.isEmpty()) {
            for (String wp : waypoints.split(";")) {
                points.add(point(wp));
            }
        }
        points.add(point(query.get("ep")));
        boolean osrm = "2".equals(query.get("at"));
        String algo = osrm ? "\"algo\":2," : "";
        if (points.size() - 2 > MAX_WAYPOINTS) {
            return "{\"status\":6," + algo + "\"path\":\"\"}";
        }
        StringBuilder directions = new StringBuilder();
        StringBuilder via = new StringBuilder();
        double length = 0;
        for (int i = 0; i < points.size(); i++) {
            double[] p = points.get(i);
            via.append(i > 0 ? "," : "").append('[').append(p[0]).append(',').append(p[1]).append(']');
            if (i > 0) {
                double leg = distance(points.get(i - 1), p);
                length += leg;
                directions.append(i > 1 ? "," : "").append("{\"name\":\"Chặng ").append(i)
                        .append("\",\"distance\":").append(leg).append(",\"turn\":")
                        .append(i == points.size() - 1 ? 8 : 0).append(",\"roundAbout\":false,\"index\":")
                        .append(i - 1).append('}');
            }
        }
        return "{\"status\":0," + algo + "\"length\":" + length + ",\"path\":\""
                + (osrm ? Polyline.encodeDeltas(points, 1e5) : Polyline.encode(points)) + "\""
                + ("true".equals(query.get("instruction")) ? ",\"directions\":[" + directions + "]" : "")
                + ",\"via_points\":[" + via + "]}";
    }

    private static double[] point(String latLng) {
        String[] parts = latLng.split(",");
        return new double[] {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    static double distance(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[0]), lat2 = Math.toRadians(b[0]);
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(Math.toRadians(b[1] - a[1]) / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
