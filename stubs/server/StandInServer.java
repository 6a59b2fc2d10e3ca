// Stands in for the app's server, which is not rebuilt here. It serves the few endpoints the app
// calls from a small data file. The one-button sign-in answer is a stand-in for a carrier sign-in
// service: it always signs in the user whose phone is the file's devicePhone.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loopback-only HTTP server answering the app's sign-in, track, stay point and guidance calls.
 * Times in the data file are minutes before the server started.
 */
public class StandInServer {

    private static final int DEFAULT_PORT = 18080;
    private static final String DEFAULT_DATA = "stubs/server/data.json";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final long startMillis;
    private final String devicePhone;
    private final List<User> users = new ArrayList<>();
    private final JsonObject guidance;
    /**
     * Tokens handed out by the sign-in, mapped to their user.
     */
    private final Map<String, User> tokens = new ConcurrentHashMap<>();

    private static class Position {
        double longitude;
        double latitude;
        long time;
    }

    private static class StayPoint {
        int type;
        String typeText;
        String position;
        long arrivTime;
        long leaveTime;
        long duration;
        double speed;
        long moveTime;
        long moveDistance;
    }

    private static class User {
        String phone;
        String refid;
        final List<Position> positions = new ArrayList<>();
        final List<StayPoint> stayPoints = new ArrayList<>();
    }

    /**
     * Thrown for a query parameter that is not a number.
     */
    private static class BadRequest extends Exception {
        private static final long serialVersionUID = 1L;

        BadRequest(String message) {
            super(message);
        }
    }

    private StandInServer(JsonObject data, long startMillis) {
        this.startMillis = startMillis;
        this.devicePhone = data.get("devicePhone").getAsString();
        for (JsonElement e : data.getAsJsonArray("users")) {
            users.add(readUser(e.getAsJsonObject()));
        }
        this.guidance = data.has("guidance") ? data.getAsJsonObject("guidance") : new JsonObject();
    }

    /**
     * Starts the server on 127.0.0.1 at the given port and returns it.
     */
    public static HttpServer start(int port, File dataFile) throws IOException {
        String json = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        JsonObject data = JsonParser.parseString(json).getAsJsonObject();
        StandInServer standIn = new StandInServer(data, System.currentTimeMillis());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", standIn::handle);
        server.setExecutor(null);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dataFile = new File(args.length > 1 ? args[1] : DEFAULT_DATA);
        HttpServer server = start(port, dataFile);
        System.out.println("stand-in server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private User readUser(JsonObject o) {
        User user = new User();
        user.phone = o.get("phone").getAsString();
        user.refid = o.get("refid").getAsString();
        if (o.has("positions")) {
            for (JsonElement e : o.getAsJsonArray("positions")) {
                JsonArray a = e.getAsJsonArray();
                Position p = new Position();
                p.longitude = a.get(0).getAsDouble();
                p.latitude = a.get(1).getAsDouble();
                p.time = timeOf(a.get(2).getAsDouble());
                user.positions.add(p);
            }
        }
        if (o.has("stayPoints")) {
            for (JsonElement e : o.getAsJsonArray("stayPoints")) {
                JsonObject s = e.getAsJsonObject();
                StayPoint sp = new StayPoint();
                sp.type = s.get("type").getAsInt();
                sp.typeText = s.get("typeText").getAsString();
                sp.position = s.get("position").getAsString();
                sp.arrivTime = timeOf(s.get("arrivMinutes").getAsDouble());
                sp.leaveTime = timeOf(s.get("leaveMinutes").getAsDouble());
                long span = sp.leaveTime - sp.arrivTime;
                sp.duration = sp.type == 1 ? span : 0;
                sp.moveTime = sp.type == 1 ? 0 : span;
                sp.speed = s.has("speed") ? s.get("speed").getAsDouble() : 0;
                sp.moveDistance = s.has("moveDistance") ? s.get("moveDistance").getAsLong() : 0;
                user.stayPoints.add(sp);
            }
        }
        user.positions.sort(Comparator.comparingLong(p -> p.time));
        user.stayPoints.sort(Comparator.comparingLong(s -> s.arrivTime));
        return user;
    }

    private long timeOf(double minutesBeforeStart) {
        return startMillis - Math.round(minutesBeforeStart * 60000);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            drain(exchange.getRequestBody());
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String[] parts = path.split("/", -1);
            if ("POST".equals(method) && "/login/one_button".equals(path)) {
                login(exchange);
            } else if ("GET".equals(method) && "/location/mine".equals(path)) {
                myLocation(exchange, query);
            } else if ("GET".equals(method) && parts.length == 3 && "location".equals(parts[1])
                    && !parts[2].isEmpty()) {
                personLocation(exchange, parts[2], query);
            } else if ("GET".equals(method) && parts.length == 3 && "stay_points".equals(parts[1])
                    && !parts[2].isEmpty()) {
                stayPoints(exchange, parts[2], query);
            } else if ("GET".equals(method) && "/guidance".equals(path)) {
                guidance(exchange, query);
            } else {
                sendError(exchange, 404, "not found");
            }
        } catch (BadRequest e) {
            sendError(exchange, 400, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendError(exchange, 500, "internal error");
        } finally {
            exchange.close();
        }
    }

    private void login(HttpExchange exchange) throws IOException {
        User user = findByPhone(devicePhone);
        if (user == null) {
            sendError(exchange, 404, "no user for this device");
            return;
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        tokens.put(token.toString(), user);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("phone", user.phone);
        body.put("token", token.toString());
        body.put("refid", user.refid);
        send(exchange, 200, body);
    }

    private void myLocation(HttpExchange exchange, Map<String, String> query)
            throws IOException, BadRequest {
        String token = exchange.getRequestHeaders().getFirst("token");
        User user = token == null ? null : tokens.get(token);
        if (user == null) {
            sendError(exchange, 401, "invalid or missing token");
            return;
        }
        sendPositions(exchange, user, query, false);
    }

    private void personLocation(HttpExchange exchange, String refId, Map<String, String> query)
            throws IOException, BadRequest {
        sendPositions(exchange, findByRefId(refId), query, true);
    }

    /**
     * Positions with from <= time <= to in time order, after skipping offset, at most limit.
     */
    private void sendPositions(HttpExchange exchange, User user, Map<String, String> query,
                               boolean useOffset) throws IOException, BadRequest {
        long from = number(query, "from", Long.MIN_VALUE);
        long to = number(query, "to", Long.MAX_VALUE);
        long offset = useOffset ? Math.max(0, number(query, "offset", 0)) : 0;
        long limit = number(query, "limit", -1);
        List<Map<String, Object>> list = new ArrayList<>();
        if (user != null) {
            long skipped = 0;
            for (Position p : user.positions) {
                if (p.time < from || p.time > to) {
                    continue;
                }
                if (skipped < offset) {
                    skipped++;
                    continue;
                }
                if (limit >= 0 && list.size() >= limit) {
                    break;
                }
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("latitude", p.latitude);
                item.put("longitude", p.longitude);
                item.put("time", p.time);
                list.add(item);
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("positions", list);
        send(exchange, 200, body);
    }

    /**
     * Stay points overlapping the window, in time order.
     */
    private void stayPoints(HttpExchange exchange, String refId, Map<String, String> query)
            throws IOException, BadRequest {
        long from = number(query, "from", Long.MIN_VALUE);
        long to = number(query, "to", Long.MAX_VALUE);
        User user = findByRefId(refId);
        List<Map<String, Object>> list = new ArrayList<>();
        if (user != null) {
            for (StayPoint s : user.stayPoints) {
                if (s.arrivTime > to || s.leaveTime < from) {
                    continue;
                }
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("type", s.type);
                item.put("typeText", s.typeText);
                item.put("position", s.position);
                item.put("arrivTime", s.arrivTime);
                item.put("leaveTime", s.leaveTime);
                item.put("duration", s.duration);
                item.put("speed", s.speed);
                item.put("moveTime", s.moveTime);
                item.put("moveDistance", s.moveDistance);
                item.put("selected", false);
                list.add(item);
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("positions", list);
        send(exchange, 200, body);
    }

    /**
     * The items for the brand in "mobile" when the file has them, else the "default" items.
     */
    private void guidance(HttpExchange exchange, Map<String, String> query) throws IOException {
        String mobile = query.get("mobile");
        String key = mobile == null ? "" : mobile.trim().toLowerCase();
        JsonElement items = guidance.has(key) ? guidance.get(key) : guidance.get("default");
        byte[] bytes = gson.toJson(items == null ? new JsonArray() : items).getBytes(StandardCharsets.UTF_8);
        sendBytes(exchange, 200, bytes);
    }

    private User findByPhone(String phone) {
        for (User user : users) {
            if (user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    private User findByRefId(String refId) {
        for (User user : users) {
            if (user.refid.equals(refId)) {
                return user;
            }
        }
        return null;
    }

    /**
     * Reads a whole number leniently: plain longs, decimals and exponent forms are all accepted,
     * and a fraction is cut off. A missing or empty value gives the default.
     */
    private static long number(Map<String, String> query, String name, long def) throws BadRequest {
        String value = query.get(name);
        if (value == null || value.trim().isEmpty()) {
            return def;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            try {
                return new BigDecimal(value.trim()).longValue();
            } catch (NumberFormatException e2) {
                throw new BadRequest("bad number for " + name + ": " + value);
            }
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return map;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String name = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            try {
                map.putIfAbsent(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                map.putIfAbsent(name, value);
            }
        }
        return map;
    }

    private static void drain(InputStream in) throws IOException {
        byte[] buffer = new byte[4096];
        while (in.read(buffer) != -1) {
            // discard
        }
    }

    private void sendError(HttpExchange exchange, int code, String message) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("message", message);
        send(exchange, code, body);
    }

    private void send(HttpExchange exchange, int code, Object body) throws IOException {
        sendBytes(exchange, code, gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
