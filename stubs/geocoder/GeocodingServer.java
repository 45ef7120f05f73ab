/*
 * Stand-in for the geocoding servers the app asks (Nominatim's search and reverse, the ArcGIS World
 * geocoder's suggest and findAddressCandidates), which this machine can't reach: a small HTTP
 * server on 127.0.0.1 that answers from the places listed in places.tsv beside this file.
 * Run alone: java geocoder.GeocodingServer PORT
 */
package geocoder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

public class GeocodingServer {
    /** places.tsv columns: lat, lon, south, north, west, east, then the address parts. */
    private static final String[] PARTS = {"road", "house_number", "postcode", "village", "town", "city", "county", "country"};

    private final List<String[]> places = new ArrayList<>();
    private final HttpServer server;

    public GeocodingServer(int port) throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/geocoder/places.tsv"), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                places.add(line.split("\t", -1));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("geocoder on port " + new GeocodingServer(Integer.parseInt(args[0])).getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String body;
        String type = "application/json";
        // This search always answers JSON with only display_name, lat, lon and boundingbox, and
        // needs every query word to occur as a substring of a listed row, with no ranking;
        // Nominatim honours the format parameter and returns more fields, such as place_id and
        // importance.
        if (path.endsWith("/search")) {
            StringJoiner out = new StringJoiner(",", "[", "]");
            for (int i : matches(q.get("q"), Integer.parseInt(q.getOrDefault("limit", "10")))) {
                String[] p = places.get(i);
                out.add("{\"display_name\":" + json(name(p)) + ",\"lat\":" + json(p[0]) + ",\"lon\":" + json(p[1])
                        + ",\"boundingbox\":[" + json(p[2]) + "," + json(p[3]) + "," + json(p[4]) + "," + json(p[5]) + "]}");
            }
            body = out.toString();
        } else if (path.endsWith("/reverse")) {
            // The reverse reply is always XML, whatever format is asked, unlike Nominatim, whose
            // reverse also serves JSON on request.
            body = reverse(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon")));
            type = "text/xml";
        } else if (path.endsWith("/suggest")) {
            StringJoiner out = new StringJoiner(",", "{\"suggestions\":[", "]}");
            for (int i : matches(q.get("text"), Integer.parseInt(q.getOrDefault("maxSuggestions", "5")))) {
                // The magic key is p plus the row index, which findAddressCandidates reads back,
                // whereas the ArcGIS service hands out opaque keys.
                out.add("{\"text\":" + json(name(places.get(i))) + ",\"magicKey\":" + json("p" + i) + ",\"isCollection\":false}");
            }
            body = out.toString();
        } else if (path.endsWith("/findAddressCandidates")) {
            StringJoiner out = new StringJoiner(",", "{\"candidates\":[", "]}");
            String key = q.getOrDefault("magicKey", "");
            // Without a valid magic key, only the first row matching singleLine comes back, and
            // candidates carry no score, which the ArcGIS service returns with each candidate.
            List<Integer> found = key.matches("p\\d+") && Integer.parseInt(key.substring(1)) < places.size()
                    ? List.of(Integer.parseInt(key.substring(1))) : matches(q.get("singleLine"), 1);
            for (int i : found) {
                String[] p = places.get(i);
                out.add("{\"address\":" + json(name(p)) + ",\"location\":{\"x\":" + p[1] + ",\"y\":" + p[0]
                        + "},\"extent\":{\"xmin\":" + p[4] + ",\"ymin\":" + p[2] + ",\"xmax\":" + p[5] + ",\"ymax\":" + p[3] + "}}");
            }
            body = out.toString();
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    /** The places whose text holds every word of the query, case aside; at most limit. */
    private List<Integer> matches(String text, int limit) {
        String query = (text == null ? "" : text).toLowerCase(Locale.ROOT).replaceAll("[\\s+,]+", " ").trim();
        List<Integer> found = new ArrayList<>();
        for (int i = 0; i < places.size() && found.size() < limit && !query.isEmpty(); i++) {
            String hay = String.join(" ", places.get(i)).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : query.split(" ")) {
                all &= hay.contains(word);
            }
            if (all) {
                found.add(i);
            }
        }
        return found;
    }

    /**
     * The nearest listed row wins at any distance, so a point far from every row still gets an
     * address, whereas Nominatim answers with an error when nothing lies near the point.
     */
    private String reverse(double lat, double lon) {
        String[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String[] p : places) {
            double dLat = Double.parseDouble(p[0]) - lat;
            double dLon = (Double.parseDouble(p[1]) - lon) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLon * dLon;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = p;
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><reversegeocode><result lat=\"")
                .append(best[0]).append("\" lon=\"").append(best[1]).append("\">").append(xml(name(best)))
                .append("</result><addressparts>");
        for (int i = 0; i < PARTS.length; i++) {
            if (!best[6 + i].isEmpty()) {
                xml.append('<').append(PARTS[i]).append('>').append(xml(best[6 + i])).append("</").append(PARTS[i]).append('>');
            }
        }
        return xml.append("</addressparts></reversegeocode>").toString();
    }

    /** road house_number, postcode place, county, country */
    private static String name(String[] p) {
        StringJoiner name = new StringJoiner(", ");
        String road = (p[6] + " " + p[7]).trim();
        String place = (p[8] + " " + (!p[9].isEmpty() ? p[9] : !p[10].isEmpty() ? p[10] : p[11])).trim();
        for (String part : new String[]{road, place, p[12], p[13]}) {
            if (!part.isEmpty()) {
                name.add(part);
            }
        }
        return name.toString();
    }

    private static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
