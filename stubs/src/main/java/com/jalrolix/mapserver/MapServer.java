// Stand-in for the map server the library talks to, which cannot be had here: one small HTTP server
// on 127.0.0.1 and a free port. For WMS GetMap it draws a plain PNG from the request (a renderer is
// not rebuilt): one solid colour per LAYERS value, with the tile's edges drawn. It computes routes
// (Routing) and serves the auto-update files of its data folder.
package com.jalrolix.mapserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class MapServer {
    private static final int TILE_SIZE = 256;
    private static final int EDGE = 0x505050;
    /** Fill colour of each map layer; the 4326 layers share the colours of their 900913 twins. */
    private static final Map<String, Integer> LAYER_COLOURS = new HashMap<>();
    static {
        LAYER_COLOURS.put("VTrans", 0xF0C896);
        LAYER_COLOURS.put("Trans_02", 0xF0C896);
        LAYER_COLOURS.put("VAdmin", 0xBEE6BE);
        LAYER_COLOURS.put("Admin_02", 0xBEE6BE);
        LAYER_COLOURS.put("GTrans", 0xDCBEE6);
        LAYER_COLOURS.put("GSat", 0x5A6E96);
        LAYER_COLOURS.put("GHybrid", 0x78AAAA);
    }

    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private MapServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/VTMapService/wms", exchange -> respond(exchange, "image/png", tile(query(exchange))));
        server.createContext("/VTMapService/routing", exchange -> respond(exchange, "application/json",
                Routing.route(query(exchange)).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/map/data/", this::dataFile);
        PlaceApi.register(server, this::query);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts a server on 127.0.0.1 and a free port. */
    public static MapServer start() throws IOException {
        return new MapServer();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Path and query of every request answered so far, in order. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** The colour a layer's tiles are filled with, as 0xRRGGBB. */
    public static int layerColour(String layer) {
        return LAYER_COLOURS.getOrDefault(layer, 0xC8C8C8);
    }

    private Map<String, String> query(HttpExchange exchange) {
        requests.add(exchange.getRequestURI().toString());
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** A file of the auto-update data folder (stubs/src/main/resources/map/data), by its name. */
    private void dataFile(HttpExchange exchange) throws IOException {
        query(exchange);
        String path = exchange.getRequestURI().getPath();
        try (InputStream in = MapServer.class.getResourceAsStream("/map/data/" + path.substring(path.lastIndexOf('/') + 1))) {
            if (in == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            } else {
                respond(exchange, "text/xml", in.readAllBytes());
            }
        }
    }

    private static void respond(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A tile in the layer's colour with its edges drawn. */
    private static byte[] tile(Map<String, String> params) throws IOException {
        int fill = layerColour(params.get("LAYERS"));
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < TILE_SIZE; y++) {
            raw.write(0);
            for (int x = 0; x < TILE_SIZE; x++) {
                boolean edge = x == 0 || y == 0 || x == TILE_SIZE - 1 || y == TILE_SIZE - 1;
                int rgb = edge ? EDGE : fill;
                raw.write(rgb >> 16);
                raw.write(rgb >> 8 & 0xFF);
                raw.write(rgb & 0xFF);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeInt(header, TILE_SIZE);
        writeInt(header, TILE_SIZE);
        header.write(new byte[] {8, 2, 0, 0, 0});
        chunk(png, "IHDR", header.toByteArray());
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(data)) {
            raw.writeTo(deflater);
        }
        chunk(png, "IDAT", data.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        writeInt(png, data.length);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        png.write(name);
        png.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        writeInt(png, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16 & 0xFF);
        out.write(value >>> 8 & 0xFF);
        out.write(value & 0xFF);
    }
}
