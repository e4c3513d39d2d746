// Stand-in for the survey web service: the OAuth token endpoint and the survey API that the app's
// DataRequester calls. Users, arcades and checks come from a JSON data file and are kept in memory.
package surveyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes: POST /oauth/token; GET /api/user, /api/arcades, /api/checks, /api/ranking; POST /api/close,
 * /api/check, /api/create; GET /images/{arcade id}. Every /api call needs an access token the server issued
 * (form or query field access_token). Tokens stay valid while the server runs, because the app keeps using
 * the ones it stored at login.
 */
public final class SurveyServer {
    public static final int DEFAULT_PORT = 8089;
    public static final String DEFAULT_DATA = "stubs/survey-data.json";
    private static final Pattern PARAM = Pattern.compile("\\[params]\\[([^\\]]+)]");
    private static final double EARTH_RADIUS_KM = 6371.0;
    private static HttpServer running;
    private static SurveyServer current;

    private final JsonObject users;
    private final JsonObject arcades;
    private final JsonArray checks;
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();

    private SurveyServer(JsonObject data) {
        users = data.getAsJsonObject("users");
        arcades = data.getAsJsonObject("arcades");
        checks = data.getAsJsonArray("checks");
    }

    /** Usage: SurveyServer [port] [data file]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String data = args.length > 1 ? args[1] : DEFAULT_DATA;
        start(port, data);
        System.out.println("Survey stand-in listening on port " + port + " with " + data);
    }

    public static HttpServer start() throws IOException {
        return start(DEFAULT_PORT, DEFAULT_DATA);
    }

    /** Starts the server once; later calls return the one already running. */
    public static synchronized HttpServer start(int port, String dataFile) throws IOException {
        if (running != null) return running;
        String json = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        SurveyServer survey = new SurveyServer(JsonParser.parseString(json).getAsJsonObject());
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", survey::handle);
        server.start();
        running = server;
        current = survey;
        return server;
    }

    /** A copy of the stored arcades by id, as the data file has them plus what surveys and new arcades stored. */
    public static synchronized JsonObject arcades() {
        return current.arcades.deepCopy();
    }

    public static synchronized void stop() {
        if (running != null) running.stop(0);
        running = null;
    }

    /** An error answered with its HTTP status and {"error": code}. */
    private static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String code) {
            super(code);
            this.status = status;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) p.putAll(form(read(ex.getRequestBody())));
            String path = ex.getRequestURI().getPath();
            Object answer;
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/images/")) {
                answer = image(path.substring("/images/".length()));
                type = "image/png";
            } else {
                answer = route(ex.getRequestMethod() + " " + path, p, "http://" + ex.getRequestHeaders().getFirst("Host"));
            }
            body = answer instanceof byte[] ? (byte[]) answer : answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
        } catch (HttpError e) {
            status = e.status;
            body = error(e.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            body = error("invalid_request").toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        ex.close();
    }

    private Object route(String route, Map<String, String> p, String base) {
        switch (route) {
            case "POST /oauth/token": return token(p);
            case "GET /api/user": return userData(user(p));
            case "GET /api/arcades": user(p); return nearby(p, base);
            case "POST /api/close": user(p); return close(p);
            case "POST /api/check": return check(p, user(p));
            case "POST /api/create": return create(p, user(p));
            case "GET /api/checks": return userChecks(user(p));
            case "GET /api/ranking": return ranking(user(p));
            default: throw new HttpError(404, "not_found");
        }
    }

    private JsonObject token(Map<String, String> p) {
        String grant = p.get("grant_type");
        String user;
        if ("password".equals(grant)) {
            user = p.getOrDefault("username", "");
            JsonObject u = users.getAsJsonObject(user);
            if (u == null || !u.get("password").getAsString().equals(p.get("password"))) throw new HttpError(400, "invalid_grant");
        } else if ("refresh_token".equals(grant)) {
            user = refreshTokens.get(p.get("refresh_token"));
            if (user == null) throw new HttpError(400, "invalid_grant");
        } else {
            throw new HttpError(400, "unsupported_grant_type");
        }
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        accessTokens.put(access, user);
        refreshTokens.put(refresh, user);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", access);
        o.addProperty("refresh_token", refresh);
        // The 3600 seconds that OAuth 2.0 reads as the token lifetime are only reported here,
        // because access tokens stay valid until the server stops.
        o.addProperty("expires_in", 3600);
        o.addProperty("token_type", "Bearer");
        return o;
    }

    private String user(Map<String, String> p) {
        String user = accessTokens.get(p.get("access_token"));
        if (user == null) throw new HttpError(401, "invalid_token");
        return user;
    }

    private JsonObject userData(String user) {
        JsonObject o = users.getAsJsonObject(user).deepCopy();
        o.remove("password");
        o.addProperty("username", user);
        return o;
    }

    /** Arcades within radius km of latitude/longitude by great-circle distance, keyed by id. */
    private JsonObject nearby(Map<String, String> p, String base) {
        double lat = Double.parseDouble(p.get("latitude")), lon = Double.parseDouble(p.get("longitude"));
        double radius = Double.parseDouble(p.get("radius"));
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : arcades.entrySet()) {
            JsonObject a = e.getValue().getAsJsonObject();
            double aLat = number(a.get("latitude")), aLon = number(a.get("longitude"));
            if (Double.isNaN(aLat) || Double.isNaN(aLon) || distanceKm(lat, lon, aLat, aLon) > radius) continue;
            JsonObject v = a.deepCopy();
            v.remove("image");
            v.remove("counts");
            v.remove("type");
            if (a.has("image")) {
                JsonArray images = new JsonArray();
                images.add(base + "/images/" + e.getKey());
                v.add("images", images);
            }
            long last = lastCheck(e.getKey());
            if (last > 0) v.addProperty("datetime", last);
            out.add(e.getKey(), v);
        }
        return out;
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static double number(JsonElement e) {
        return number(e == null || e.isJsonNull() ? null : e.getAsString());
    }

    private static double number(String s) {
        try {
            return s == null ? Double.NaN : Double.parseDouble(s.trim());
        } catch (NumberFormatException ex) {
            return Double.NaN;
        }
    }

    private long lastCheck(String arcadeId) {
        long last = 0;
        for (JsonElement c : checks) {
            JsonObject o = c.getAsJsonObject();
            if (arcadeId.equals(o.get("arcade").getAsString())) last = Math.max(last, o.get("time").getAsLong());
        }
        return last;
    }

    /** Reports an arcade closed, found by its id (uid) or else by its concession. */
    private JsonObject close(Map<String, String> p) {
        JsonObject a = p.containsKey("uid") ? arcades.getAsJsonObject(p.get("uid")) : null;
        if (a == null) {
            String id = byConcession(p.get("concession"));
            if (id == null) throw new HttpError(404, "locationNotFound");
            a = arcades.getAsJsonObject(id);
        }
        a.addProperty("closed", "1");
        return success();
    }

    private String byConcession(String concession) {
        if (concession == null) return null;
        for (Map.Entry<String, JsonElement> e : arcades.entrySet()) {
            if (concession.trim().equals(e.getValue().getAsJsonObject().get("concession").getAsString().trim())) return e.getKey();
        }
        return null;
    }

    /** A survey of a known arcade (the app's update request), found by concession. */
    private JsonObject check(Map<String, String> p, String user) {
        String id = byConcession(p.get("concession"));
        if (id == null) return error("locationNotFound");
        JsonObject a = arcades.getAsJsonObject(id);
        survey(a, p);
        if (p.containsKey("closed")) a.addProperty("closed", p.get("closed"));
        addCheck(user, id);
        return success();
    }

    /** A new arcade (the app's create request, type s or g), counted as the user's check. */
    private JsonObject create(Map<String, String> p, String user) {
        String type = p.get("type");
        if (!"s".equals(type) && !"g".equals(type)) throw new HttpError(400, "invalid_request");
        String address = normalize(p.get("address")), zip = normalize(p.get("zip"));
        int next = 1;
        for (Map.Entry<String, JsonElement> e : arcades.entrySet()) {
            JsonObject a = e.getValue().getAsJsonObject();
            if (address.equals(normalize(a.get("address").getAsString())) && zip.equals(normalize(a.get("zip").getAsString()))) {
                return error("locationAlreadyExists");
            }
            try {
                next = Math.max(next, Integer.parseInt(e.getKey()) + 1);
            } catch (NumberFormatException ignored) {
                // ids that are not numbers do not take part in numbering
            }
        }
        JsonObject a = new JsonObject();
        for (String f : new String[]{"title", "address", "zip", "city", "concession"}) a.addProperty(f, p.getOrDefault(f, "").trim());
        for (String f : new String[]{"latitude", "longitude"}) {
            double v = number(p.get(f));
            if (Double.isNaN(v)) a.addProperty(f, ""); else a.addProperty(f, v);
        }
        for (String f : new String[]{"name", "kunnr", "number"}) a.addProperty(f, "");
        a.addProperty("closed", "0");
        a.addProperty("type", type);
        survey(a, p);
        arcades.add(String.valueOf(next), a);
        addCheck(user, String.valueOf(next));
        return success();
    }

    private static String normalize(String s) {
        return s == null ? "" : s.trim().replaceAll("\\s+", " ").toLowerCase();
    }

    /** Stores the counts (machine..., moneychanger..., activationterminal...) and the image of a survey. */
    private static void survey(JsonObject a, Map<String, String> p) {
        JsonObject counts = new JsonObject();
        for (Map.Entry<String, String> e : p.entrySet()) {
            String k = e.getKey();
            if (k.startsWith("machine") || k.startsWith("moneychanger") || k.startsWith("activationterminal")) {
                counts.addProperty(k, Integer.parseInt(e.getValue().trim()));
            }
        }
        a.add("counts", counts);
        String image = p.get("images");
        if (image != null && image.contains("base64,")) {
            String data = image.substring(image.indexOf("base64,") + "base64,".length());
            a.addProperty("image", Base64.getEncoder().encodeToString(Base64.getMimeDecoder().decode(data)));
        }
    }

    private void addCheck(String user, String arcadeId) {
        JsonObject c = new JsonObject();
        c.addProperty("user", user);
        c.addProperty("arcade", arcadeId);
        c.addProperty("time", System.currentTimeMillis() / 1000);
        checks.add(c);
    }

    /** The user's checks keyed by check number; null (an empty body) when there are none. */
    private JsonObject userChecks(String user) {
        JsonObject out = new JsonObject();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (int i = 0; i < checks.size(); i++) {
            JsonObject c = checks.get(i).getAsJsonObject();
            JsonObject a = arcades.getAsJsonObject(c.get("arcade").getAsString());
            if (!user.equals(c.get("user").getAsString()) || a == null) continue;
            JsonObject v = new JsonObject();
            for (String f : new String[]{"title", "address", "city", "zip"}) v.add(f, a.get(f));
            JsonObject date = new JsonObject();
            date.addProperty("date", format.format(new Date(c.get("time").getAsLong() * 1000)) + ".000000");
            v.add("datetime", date);
            out.add(String.valueOf(i + 1), v);
        }
        return out.size() == 0 ? null : out;
    }

    /** The user's place among all users by number of checks (users with equal counts share a place). */
    private JsonObject ranking(String user) {
        Map<String, Integer> counts = new HashMap<>();
        for (String u : users.keySet()) counts.put(u, 0);
        for (JsonElement c : checks) counts.merge(c.getAsJsonObject().get("user").getAsString(), 1, Integer::sum);
        int mine = counts.get(user), place = 1;
        for (int n : counts.values()) if (n > mine) place++;
        JsonObject o = new JsonObject();
        o.addProperty("ranking", place);
        return o;
    }

    private byte[] image(String arcadeId) {
        JsonObject a = arcades.getAsJsonObject(arcadeId);
        if (a == null || !a.has("image")) throw new HttpError(404, "not_found");
        return Base64.getDecoder().decode(a.get("image").getAsString());
    }

    private static JsonObject error(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        return o;
    }

    private static JsonObject success() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return o;
    }

    /** Decodes a URL-encoded form; keys like x[params][name] or x[params][name][] become name. */
    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            Matcher m = PARAM.matcher(key);
            map.put(m.find() ? m.group(1) : key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return map;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
}
