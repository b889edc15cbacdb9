// Stand-in for the place API of the map server (geocoding, local search, reverse geocoding and
// administrative units), part of MapServer. It answers the paths of the library's IGeoService and
// IAdminService from a small data file of places and areas, mapserver/places.json, by matching them
// for real. Points and rings go out encoded as MapUtils.decodePoints reads them (Polyline, type 1).
package com.jalrolix.mapserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PlaceApi {
    private static final Pattern PATH = Pattern.compile("/gateway/placeapi/v[24]-old/place-api/VTMapService/"
            + "(placeService/geocoding|placeService/geoprocessing|geoprocessing|administrationService)");
    /** Names of the administrative levels 1 to 3, as the library's AdminLevelType reads them. */
    private static final String[] LEVELS = {"PROVINCE", "DISTRICT", "COMMUNE"};

    /** Points are {latitude, longitude}; rings are open (the last point joins the first). */
    private static class Place {
        String name, address;
        int type;
        double[] point;
    }

    private static class Area {
        String id, code, name;
        int level, colorIndex;
        double[][][] rings;
    }

    private static class Data {
        List<Place> places;
        List<Area> areas;
    }

    private final Gson gson = new Gson();
    private final Data data;
    private final Function<HttpExchange, Map<String, String>> query;

    private PlaceApi(Function<HttpExchange, Map<String, String>> query) throws IOException {
        this.query = query;
        try (InputStreamReader in = new InputStreamReader(
                PlaceApi.class.getResourceAsStream("/mapserver/places.json"), StandardCharsets.UTF_8)) {
            data = gson.fromJson(in, Data.class);
        }
    }

    /** Answers the place API on the server; query reads a request's parameters. */
    static void register(HttpServer server, Function<HttpExchange, Map<String, String>> query) throws IOException {
        server.createContext("/gateway/placeapi/", new PlaceApi(query)::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = query.apply(exchange);
        Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
        if (!path.matches()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        JsonObject reply;
        switch (path.group(1)) {
            case "placeService/geocoding": reply = geocoding(q); break;
            case "placeService/geoprocessing": reply = search(q); break;
            case "geoprocessing": reply = "getmultiaddr".equals(q.get("f")) ? addresses(q) : address(q); break;
            default: reply = admin(q);
        }
        byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Places whose name or address holds the text t, in the file's order. */
    private JsonObject geocoding(Map<String, String> q) {
        List<Place> found = new ArrayList<>();
        for (Place place : data.places) {
            if (holds(place, q.get("t"))) {
                found.add(place);
            }
        }
        return page(found, q);
    }

    /**
     * Places of a type in t (none or 0: any type) that hold the text, within r metres of pt (r 0:
     * any distance), nearest first.
     */
    private JsonObject search(Map<String, String> q) {
        List<String> types = Arrays.asList(q.getOrDefault("t", "").split(","));
        boolean anyType = types.contains("") || types.contains("0");
        double[] pt = point(q.get("pt"));
        double r = radius(q);
        List<Place> found = new ArrayList<>();
        for (Place place : data.places) {
            if (holds(place, q.get("text")) && (anyType || types.contains(String.valueOf(place.type)))
                    && (r <= 0 || Routing.distance(pt, place.point) <= r)) {
                found.add(place);
            }
        }
        found.sort(Comparator.comparingDouble(place -> Routing.distance(pt, place.point)));
        return page(found, q);
    }

    /** The address of the place nearest to pt. */
    private JsonObject address(Map<String, String> q) {
        Place place = nearest(point(q.get("pt")), radius(q));
        JsonObject reply = status(place == null);
        if (place != null) {
            reply.addProperty("data", place.address);
        }
        return reply;
    }

    /** For each point of pt ("lat,lng;lat,lng..."), that point and the address of the place nearest it. */
    private JsonObject addresses(Map<String, String> q) {
        JsonArray addresses = new JsonArray();
        for (String each : q.get("pt").split(";")) {
            double[] pt = point(each);
            Place place = nearest(pt, radius(q));
            if (place != null) {
                JsonObject address = new JsonObject();
                address.addProperty("location", Polyline.encode(List.of(pt)));
                address.addProperty("address", place.address);
                addresses.add(address);
            }
        }
        JsonObject reply = status(addresses.isEmpty());
        reply.add("addresses", addresses);
        return reply;
    }

    /**
     * Areas at level l: containing pt (f=point), with the code (f=code), meeting the box b
     * "minLng,minLat,maxLng,maxLat" (f=view) or the circle of r metres around pt (f=circle). The
     * return-type mask rt picks the keys sent.
     */
    private JsonObject admin(Map<String, String> q) {
        int level = Integer.parseInt(q.getOrDefault("l", "1"));
        int rt = Integer.parseInt(q.getOrDefault("rt", "255"));
        JsonArray items = new JsonArray();
        for (Area area : data.areas) {
            if (area.level == level && hit(area, q)) {
                items.add(item(area, rt));
            }
        }
        JsonObject reply = status(items.isEmpty());
        reply.addProperty("total", items.size());
        reply.add("items", items);
        return reply;
    }

    private static boolean hit(Area area, Map<String, String> q) {
        String f = q.get("f");
        if (f.equals("code")) {
            return area.code.equals(q.get("code"));
        }
        for (double[][] ring : area.rings) {
            boolean inside = !f.equals("view") && inside(ring, point(q.get("pt")));
            if (f.equals("point") && inside || f.equals("view") && meets(ring, box(q.get("b")))
                    || f.equals("circle") && (inside || near(ring, point(q.get("pt")), radius(q)))) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject item(Area area, int rt) {
        JsonObject item = new JsonObject();
        item.addProperty("level", LEVELS[area.level - 1]);
        if ((rt & 16) != 0) item.addProperty("id", area.id);
        if ((rt & 1) != 0) item.addProperty("code", area.code);
        if ((rt & 2) != 0) item.addProperty("name", area.name);
        if ((rt & 8) != 0) item.addProperty("colorIndex", area.colorIndex);
        if ((rt & 4) != 0) {
            JsonArray paths = new JsonArray();
            for (double[][] ring : area.rings) {
                paths.add(Polyline.encode(Arrays.asList(ring)));
            }
            item.add("paths", paths);
        }
        if ((rt & 32) != 0) {
            double[] sw = {90, 180};
            double[] ne = {-90, -180};
            for (double[][] ring : area.rings) {
                for (double[] p : ring) {
                    sw = new double[] {Math.min(sw[0], p[0]), Math.min(sw[1], p[1])};
                    ne = new double[] {Math.max(ne[0], p[0]), Math.max(ne[1], p[1])};
                }
            }
            JsonObject bound = new JsonObject();
            bound.add("southwest", latLng(sw));
            bound.add("northeast", latLng(ne));
            item.add("bound", bound);
        }
        return item;
    }

    private static JsonObject latLng(double[] p) {
        JsonObject latLng = new JsonObject();
        latLng.addProperty("latitude", p[0]);
        latLng.addProperty("longitude", p[1]);
        return latLng;
    }

    /** Status ZERO_RESULTS (4) when nothing was found, else OK (0). */
    private static JsonObject status(boolean none) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", none ? 4 : 0);
        return reply;
    }

    /** The off/lm page of the places found; total counts them all. */
    private static JsonObject page(List<Place> found, Map<String, String> q) {
        int off = Math.min(Integer.parseInt(q.getOrDefault("off", "0")), found.size());
        int end = Math.min(off + Integer.parseInt(q.getOrDefault("lm", "10")), found.size());
        JsonArray items = new JsonArray();
        for (Place place : found.subList(off, end)) {
            JsonObject item = new JsonObject();
            item.addProperty("name", place.name);
            item.addProperty("address", place.address);
            item.addProperty("location", Polyline.encode(List.of(place.point)));
            items.add(item);
        }
        JsonObject reply = status(items.isEmpty());
        reply.addProperty("total", found.size());
        reply.add("items", items);
        return reply;
    }

    private static boolean holds(Place place, String text) {
        if (text == null) {
            return true;
        }
        String t = text.toLowerCase(Locale.ROOT);
        return place.name.toLowerCase(Locale.ROOT).contains(t)
                || place.address.toLowerCase(Locale.ROOT).contains(t);
    }

    /** The place nearest to pt, or null when r is above 0 and it lies farther than r metres. */
    private Place nearest(double[] pt, double r) {
        Place place = data.places.stream().min(Comparator.comparingDouble(p -> Routing.distance(pt, p.point))).get();
        return r <= 0 || Routing.distance(pt, place.point) <= r ? place : null;
    }

    private static double radius(Map<String, String> q) {
        return Double.parseDouble(q.getOrDefault("r", "0"));
    }

    /** "lat,lng" as {latitude, longitude}. */
    private static double[] point(String text) {
        String[] v = text.split(",");
        return new double[] {Double.parseDouble(v[0]), Double.parseDouble(v[1])};
    }

    /** "minLng,minLat,maxLng,maxLat" as a ring. */
    private static double[][] box(String text) {
        String[] v = text.split(",");
        double w = Double.parseDouble(v[0]), s = Double.parseDouble(v[1]);
        double e = Double.parseDouble(v[2]), n = Double.parseDouble(v[3]);
        return new double[][] {{s, w}, {s, e}, {n, e}, {n, w}};
    }

    /** Whether pt lies inside the ring (a ray cast along its latitude). */
    private static boolean inside(double[][] ring, double[] pt) {
        boolean in = false;
        for (int i = 0, j = ring.length - 1; i < ring.length; j = i++) {
            if ((ring[i][0] > pt[0]) != (ring[j][0] > pt[0]) && pt[1] < ring[j][1]
                    + (pt[0] - ring[j][0]) * (ring[i][1] - ring[j][1]) / (ring[i][0] - ring[j][0])) {
                in = !in;
            }
        }
        return in;
    }

    /** Whether two rings overlap: one holds a point of the other, or their edges cross. */
    private static boolean meets(double[][] a, double[][] b) {
        if (inside(a, b[0]) || inside(b, a[0])) {
            return true;
        }
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < b.length; j++) {
                double[] p = a[i], q = a[(i + 1) % a.length], r = b[j], s = b[(j + 1) % b.length];
                if (side(p, q, r) * side(p, q, s) < 0 && side(r, s, p) * side(r, s, q) < 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private static double side(double[] a, double[] b, double[] c) {
        return Math.signum((b[0] - a[0]) * (c[1] - a[1]) - (b[1] - a[1]) * (c[0] - a[0]));
    }

    /** Whether an edge of the ring comes within r metres of pt (on a plane around pt). */
    private static boolean near(double[][] ring, double[] pt, double r) {
        double k = Math.cos(Math.toRadians(pt[0]));
        for (int i = 0; i < ring.length; i++) {
            double[] a = ring[i], b = ring[(i + 1) % ring.length];
            double ax = (a[1] - pt[1]) * k, ay = a[0] - pt[0], dx = (b[1] - a[1]) * k, dy = b[0] - a[0];
            double t = Math.max(0, Math.min(1, -(ax * dx + ay * dy) / (dx * dx + dy * dy)));
            if (Math.toRadians(Math.hypot(ax + t * dx, ay + t * dy)) * Routing.EARTH_RADIUS <= r) {
                return true;
            }
        }
        return false;
    }
}
