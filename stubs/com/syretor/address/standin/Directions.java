/*
 * Answers a Directions request with one straight two-point route from origin to destination,
 * whereas Google's Directions API follows roads and also accepts place names; here both must be
 * "lat,lng", and other parameters such as key are ignored.
 */
package com.syretor.address.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Google's Directions API that fragment/map/FragmentMap asks
 * (/maps/api/directions/json?origin=lat,lng&amp;destination=lat,lng): answers one straight route
 * from origin to destination in routes[0].overview_polyline.points, as an encoded polyline.
 */
class Directions implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String origin = "", destination = "";
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] keyValue = pair.split("=", 2);
            String value = keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "";
            if (keyValue[0].equals("origin"))
                origin = value;
            else if (keyValue[0].equals("destination"))
                destination = value;
        }
        byte[] bytes;
        try {
            JSONObject polyline = new JSONObject().put("points", encode(point(origin), point(destination)));
            bytes = new JSONObject().put("status", "OK")
                    .put("routes", new JSONArray().put(new JSONObject().put("overview_polyline", polyline)))
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static double[] point(String latLng) {
        String[] parts = latLng.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    /** The encoded-polyline form of the points: deltas of 1e-5 degrees, 5 bits a character. */
    static String encode(double[]... points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
            encode(lat - lastLat, out);
            encode(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encode(long delta, StringBuilder out) {
        long value = delta < 0 ? ~(delta << 1) : delta << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }
}
