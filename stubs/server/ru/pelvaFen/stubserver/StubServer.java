/*
 * Stand-in for the wallpaper server (not reachable here): a small working replacement, run
 * in-process on a port of this machine by the tests and the start command. It reads its data from
 * stubs/server/data.json (sections, wallpapers with section, likes, vote and age in days, apps with
 * market and latest version, config) and computes every answer from it and its clock.
 */
package ru.pelvaFen.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class StubServer {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private final JsonObject data;
    private final HttpServer server;
    /** Each user's last returning-user call (ms), by the "user" param. */
    private final Map<String, Long> lastCalls = new HashMap<>();
    /** The users that have called, by the "user" param. */
    private final Set<String> users = new HashSet<>();
    private final long started = System.currentTimeMillis();

    private StubServer(JsonObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on the data file stubs/server/data.json. */
    public static StubServer start() throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(new File("stubs/server/data.json").toPath()),
                StandardCharsets.UTF_8)) {
            return new StubServer(new JsonParser().parse(reader).getAsJsonObject());
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds a wallpaper to the data, added ageDays ago, as the server's editors would. */
    public synchronized void addWallpaper(String id, String section, int likes, double ageDays) {
        JsonObject w = new JsonObject();
        w.addProperty("id", id);
        w.addProperty("section", section);
        w.addProperty("likes", likes);
        w.addProperty("vote", 5);
        w.addProperty("daysAgo", ageDays - (System.currentTimeMillis() - started) / (double) DAY);
        data.getAsJsonArray("wallpapers").add(w);
    }

    /** Whether the server holds anything for this user. */
    public synchronized boolean knowsUser(String user) {
        return users.contains(user);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = params(exchange);
            String path = exchange.getRequestURI().getPath();
            Object answer;
            synchronized (this) {
                if (params.get("user") != null && !path.equals("/user/delete")) {
                    users.add(params.get("user"));
                }
                if (path.startsWith("/thumb/") && path.endsWith(".jpg")) {
                    JsonObject w = wallpaper(path.substring(7, path.length() - 4));
                    if (w == null) {
                        send(exchange, 404, "text/plain", "no such wallpaper".getBytes(StandardCharsets.UTF_8));
                    } else {
                        send(exchange, 200, "image/jpeg", thumb(w));
                    }
                    return;
                }
                switch (path) {
                    case "/sections": answer = sections(params); break;
                    case "/best/day": answer = best(params.get("app"), 1); break;
                    case "/best/week": answer = best(params.get("app"), 7); break;
                    case "/best/month": answer = best(params.get("app"), 30); break;
                    case "/app": answer = app(params); break;
                    case "/user/delete": answer = deleteUser(params.get("user")); break;
                    default:
                        send(exchange, 404, "text/plain", "unknown call".getBytes(StandardCharsets.UTF_8));
                        return;
                }
            }
            send(exchange, 200, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Map<String, Object> sections(Map<String, String> p) {
        String lang = p.getOrDefault("lang", "en");
        String appName = p.get("app");
        JsonArray sort = new JsonArray();
        int nice = 0;
        int fresh = 0;
        int niceLikes = data.get("niceLikes").getAsInt();
        for (JsonElement e : data.getAsJsonArray("sections")) {
            JsonObject s = e.getAsJsonObject();
            int count = 0;
            for (JsonElement we : data.getAsJsonArray("wallpapers")) {
                JsonObject w = we.getAsJsonObject();
                if (forApp(w, appName) && w.get("section").getAsString().equals(s.get("rzr").getAsString())) {
                    count++;
                }
            }
            JsonObject titles = s.getAsJsonObject("title");
            JsonObject row = new JsonObject();
            row.addProperty("rzr", s.get("rzr").getAsString());
            row.addProperty("title", (titles.has(lang) ? titles.get(lang) : titles.get("en")).getAsString());
            row.addProperty("count", count);
            row.addProperty("type", 0);
            sort.add(row);
        }
        for (JsonElement we : data.getAsJsonArray("wallpapers")) {
            JsonObject w = we.getAsJsonObject();
            if (!forApp(w, appName)) {
                continue;
            }
            if ((w.has("best") && w.get("best").getAsBoolean()) || w.get("likes").getAsInt() >= niceLikes) {
                nice++;
            }
            if (ageDays(w) <= data.get("newDays").getAsDouble()) {
                fresh++;
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("sort", sort);
        answer.put("nice", nice);
        answer.put("newCountItem", fresh);
        JsonObject app = appByName(appName);
        answer.put("app", appName);
        answer.put("version", app == null ? 0 : app.get("version").getAsInt());
        answer.put("pro", app != null && app.has("pro") ? app.get("pro").getAsString() : null);
        JsonObject newApp = otherApp(appName, p.get("market"));
        answer.put("newApp", newApp == null ? null : newApp.get("name").getAsString());
        for (Map.Entry<String, JsonElement> c : data.getAsJsonObject("config").entrySet()) {
            answer.put(c.getKey(), c.getValue());
        }
        answer.put("utime", System.currentTimeMillis() / 1000);
        return answer;
    }

    /** The most liked wallpaper for the app added within the last days, or an empty answer. */
    private Map<String, Object> best(String appName, int days) {
        JsonObject top = null;
        for (JsonElement we : data.getAsJsonArray("wallpapers")) {
            JsonObject w = we.getAsJsonObject();
            if (forApp(w, appName) && ageDays(w) <= days
                    && (top == null || w.get("likes").getAsInt() > top.get("likes").getAsInt())) {
                top = w;
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        if (top != null) {
            Map<String, Object> id = new LinkedHashMap<>();
            id.put("id", top.get("id").getAsString());
            id.put("likes", top.get("likes").getAsInt());
            id.put("vote", top.get("vote").getAsInt());
            answer.put("id", id);
        }
        return answer;
    }

    private Map<String, Object> app(Map<String, String> p) {
        String tip = p.getOrDefault("tip", "");
        String appName = p.get("app");
        Map<String, Object> answer = new LinkedHashMap<>();
        if (tip.equals("new")) {
            JsonObject other = otherApp(appName, p.get("market"));
            if (other != null) {
                answer.put("name", other.get("name").getAsString());
            }
        } else if (tip.equals("old")) {
            String user = p.get("user");
            Long previous = lastCalls.get(user);
            long now = System.currentTimeMillis();
            boolean added = false;
            if (previous != null) {
                for (JsonElement we : data.getAsJsonArray("wallpapers")) {
                    if (addedAt(we.getAsJsonObject()) > previous) {
                        added = true;
                    }
                }
            }
            lastCalls.put(user, now);
            answer.put("old", added);
        } else if (tip.equals("up")) {
            JsonObject app = appByName(appName);
            if (app != null) {
                JsonObject target = app.has("replacedBy") ? appByName(app.get("replacedBy").getAsString()) : app;
                answer.put("name", target.get("name").getAsString());
                answer.put("ver", app.get("version").getAsInt());
            }
        }
        return answer;
    }

    private Map<String, Object> deleteUser(String user) {
        Map<String, Object> answer = new LinkedHashMap<>();
        lastCalls.remove(user);
        answer.put("mess", user != null && users.remove(user) ? "ok" : "no such user");
        return answer;
    }

    /** Another app of the same market than the asking one, or null. */
    private JsonObject otherApp(String appName, String market) {
        for (JsonElement e : data.getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject();
            if (!app.get("name").getAsString().equals(appName) && !app.has("replacedBy")
                    && app.get("market").getAsString().equals(market)) {
                return app;
            }
        }
        return null;
    }

    private JsonObject appByName(String name) {
        for (JsonElement e : data.getAsJsonArray("apps")) {
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject wallpaper(String id) {
        for (JsonElement e : data.getAsJsonArray("wallpapers")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean forApp(JsonObject w, String appName) {
        if (!w.has("apps")) {
            return true;
        }
        for (JsonElement a : w.getAsJsonArray("apps")) {
            if (a.getAsString().equals(appName)) {
                return true;
            }
        }
        return false;
    }

    private long addedAt(JsonObject w) {
        return started - (long) (w.get("daysAgo").getAsDouble() * DAY);
    }

    private double ageDays(JsonObject w) {
        return (System.currentTimeMillis() - addedAt(w)) / (double) DAY;
    }

    /** A 64x96 JPEG in a colour made from the wallpaper's id and section. */
    private static byte[] thumb(JsonObject w) throws IOException {
        BufferedImage image = new BufferedImage(64, 96, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((w.get("id").getAsString().hashCode() % 360) / 360f, 0.6f, 0.8f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 96; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String all = (query == null ? "" : query) + "&" + new String(body, StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String pair : all.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
