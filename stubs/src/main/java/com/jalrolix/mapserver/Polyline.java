// Part of the map server stand-in: writes points in the text formats the library decodes
// (com.jalrolix.maps.util.MapUtils.decodePoints and decodePointsOSRM).
package com.jalrolix.mapserver;

import java.util.List;

final class Polyline {
    /** Every point absolute, latitude then longitude, in millionths of a degree (type 1). */
    static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        for (double[] p : points) {
            value(out, (int) Math.round(p[0] * 1e6));
            value(out, (int) Math.round(p[1] * 1e6));
        }
        return out.toString();
    }

    /** The first point absolute, each next one as the change from the one before, at the precision. */
    static String encodeDeltas(List<double[]> points, double precision) {
        StringBuilder out = new StringBuilder();
        long lat = 0, lng = 0;
        for (double[] p : points) {
            long nextLat = Math.round(p[0] * precision), nextLng = Math.round(p[1] * precision);
            value(out, (int) (nextLat - lat));
            value(out, (int) (nextLng - lng));
            lat = nextLat;
            lng = nextLng;
        }
        return out.toString();
    }

    private static void value(StringBuilder out, int v) {
        int u = v < 0 ? ~(v << 1) : v << 1;
        while (u >= 32) {
            out.append((char) (((u & 31) | 32) + 63));
            u >>>= 5;
        }
        out.append((char) (u + 63));
    }
}
