// Stands in for the app's server, which is not rebuilt here. It serves the few endpoints the app
// calls from a small data file. The one-button sign-in answer is a stand-in for a carrier sign-in
// service: it always signs in the user whose phone is the file's devicePhone.
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Loopback-only HTTP server answering the app's sign-in, track, stay point and guidance calls.
 * Times in the data file are minutes before the server started.
 */
public class StandInServer {

    private static class Data {
        String devicePhone;
        List<User> users;
        Map<String, List<Map<String, String>>> guidance;
    }

    private static class User {
        String phone;
        String refid;
        /**
         * Each one longitude, latitude and minutes before the start.
         */
        List<double[]> positions;
        List<StayPoint> stayPoints;
    }

    /**
     * A stay (type 1) or a move, as the app reads it. The times are worked out from the minutes.
     */
    private static class StayPoint {
        int type;
        String typeText;
        String position;
        double arrivMinutes;
        double leaveMinutes;
        double speed;
        long moveDistance;
        long arrivTime;
        long leaveTime;
        long duration;
        long moveTime;
    }

    private final Gson gson = new Gson();
    private final long startMillis = System.currentTimeMillis();
    private final Data data;
    /**
     * Tokens handed out by the sign-in, with their user. Requests are served on one thread.
     */
    private final Map<String, User> tokens = new HashMap<>();

    private StandInServer(String json) {
        data = gson.fromJson(json, Data.class);
        for (User user : data.users) {
            user.positions.sort(Comparator.comparingDouble(p -> -p[2]));
            user.stayPoints.sort(Comparator.comparingDouble(s -> -s.arrivMinutes));
            for (StayPoint s : user.stayPoints) {
                s.arrivTime = timeOf(s.arrivMinutes);
                s.leaveTime = timeOf(s.leaveMinutes);
                s.duration = s.type == 1 ? s.leaveTime - s.arrivTime : 0;
                s.moveTime = s.type == 1 ? 0 : s.leaveTime - s.arrivTime;
            }
        }
    }

    /**
     * Starts the server on 127.0.0.1 at the given port and returns it.
     */
    public static HttpServer start(int port, File dataFile) throws IOException {
        StandInServer standIn = new StandInServer(Files.readString(dataFile.toPath()));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", standIn::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port, new File(args.length > 1 ? args[1] : "stubs/server/data.json"));
        System.out.println("stand-in server on http://127.0.0.1:" + port + "/");
    }

    private long timeOf(double minutesBeforeStart) {
        return startMillis - Math.round(minutesBeforeStart * 60000);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int i = pair.indexOf('=');
            query.put(pair.substring(0, Math.max(i, 0)), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        String path = exchange.getRequestURI().getPath();
        String refId = path.substring(path.lastIndexOf('/') + 1);
        if (path.equals("/login/one_button") && exchange.getRequestMethod().equals("POST")) {
            User user = find(u -> u.phone.equals(data.devicePhone));
            String token = UUID.randomUUID().toString();
            tokens.put(token, user);
            send(exchange, 200, Map.of("phone", user.phone, "token", token, "refid", user.refid));
        } else if (path.equals("/location/mine")) {
            User user = tokens.get(String.valueOf(exchange.getRequestHeaders().getFirst("token")));
            if (user == null) {
                send(exchange, 401, Map.of("message", "invalid or missing token"));
            } else {
                send(exchange, 200, positions(user, query, 0));
            }
        } else if (path.startsWith("/location/")) {
            long offset = Long.parseLong(query.getOrDefault("offset", "0"));
            send(exchange, 200, positions(find(u -> u.refid.equals(refId)), query, offset));
        } else if (path.startsWith("/stay_points/")) {
            User user = find(u -> u.refid.equals(refId));
            long from = Long.parseLong(query.get("from"));
            long to = Long.parseLong(query.get("to"));
            List<StayPoint> list = new ArrayList<>();
            for (StayPoint s : user == null ? List.<StayPoint>of() : user.stayPoints) {
                if (s.arrivTime <= to && s.leaveTime >= from) {
                    list.add(s);
                }
            }
            send(exchange, 200, Map.of("positions", list));
        } else if (path.equals("/guidance")) {
            send(exchange, 200, data.guidance.getOrDefault(query.getOrDefault("mobile", ""), data.guidance.get("default")));
        } else {
            send(exchange, 404, Map.of("message", "not found"));
        }
    }

    /**
     * Positions with from <= time <= to in time order, after skipping offset, at most limit.
     */
    private Map<String, Object> positions(User user, Map<String, String> query, long offset) {
        long from = Long.parseLong(query.get("from"));
        long to = Long.parseLong(query.get("to"));
        long limit = Long.parseLong(query.getOrDefault("limit", String.valueOf(Long.MAX_VALUE)));
        List<Map<String, Object>> list = new ArrayList<>();
        for (double[] p : user == null ? List.<double[]>of() : user.positions) {
            long time = timeOf(p[2]);
            if (time >= from && time <= to && offset-- <= 0 && list.size() < limit) {
                list.add(Map.of("longitude", p[0], "latitude", p[1], "time", time));
            }
        }
        return Map.of("positions", list);
    }

    private User find(java.util.function.Predicate<User> test) {
        return data.users.stream().filter(test).findFirst().orElse(null);
    }

    private void send(HttpExchange exchange, int code, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
