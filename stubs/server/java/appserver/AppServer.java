/*
 * Stands in for the app's server, which can't be had: a small working server on loopback (JDK HttpServer,
 * JSON through org.json). Users, password-reset codes and synced notes are kept in memory; the articles,
 * their pages and images come from stubs/server/data. The port is that of serverUrl in
 * src/main/assets/appConfig.properties. Every API answer is a JSON array.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

public class AppServer {

    private static final Path DATA = Paths.get("stubs/server/data").toAbsolutePath().normalize();
    private static final String JSON = "application/json; charset=utf-8";
    private static final String[] PROFILE = {"contact", "name", "location", "sex", "interest", "article"};

    private static final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
    private static final Map<String, String> codes = new HashMap<String, String>();
    private static final Map<String, List<JSONObject>> records = new HashMap<String, List<JSONObject>>();
    private static final SecureRandom random = new SecureRandom();
    private static int lastRecordId = 0;
    private static JSONArray articles;
    private static HttpServer server;

    /** Starts the server once per JVM and returns its port. */
    public static synchronized int start() {
        if (server == null) {
            try {
                Properties config = new Properties();
                InputStream in = new FileInputStream("src/main/assets/appConfig.properties");
                try {
                    config.load(in);
                } finally {
                    in.close();
                }
                articles = new JSONArray(new String(Files.readAllBytes(DATA.resolve("articles.json")), StandardCharsets.UTF_8));
                int port = URI.create(config.getProperty("serverUrl")).getPort();
                HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
                s.createContext("/", new HttpHandler() {
                    @Override
                    public void handle(HttpExchange exchange) throws IOException {
                        serve(exchange);
                    }
                });
                s.setExecutor(Executors.newFixedThreadPool(4));
                s.start();
                server = s;
            } catch (Exception e) {
                throw new IllegalStateException("the app server stand-in could not start", e);
            }
        }
        return server.getAddress().getPort();
    }

    public static void main(String[] args) {
        System.out.println("App server stand-in on http://localhost:" + start() + "/");
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/pages/")) {
                file(exchange, "pages", path.substring(7), "text/html; charset=utf-8");
            } else if (path.startsWith("/images/")) {
                file(exchange, "images", path.substring(8), "image/png");
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String answer = answer(path, query(exchange), body);
                if (answer == null) {
                    send(exchange, 404, JSON, "[]");
                } else {
                    send(exchange, 200, JSON, answer);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, JSON, "[]");
        }
    }

    /** Does the work of one API call under the state's lock; null for an unknown path. */
    private static synchronized String answer(String path, Map<String, String> q, String body) throws Exception {
        String contact = q.get("contact");
        JSONObject user = users.get(contact);
        JSONObject o = new JSONObject();
        if (path.equals("/login")) {
            boolean right = user != null && user.getString("password").equals(q.get("password"));
            for (String key : PROFILE) {
                o.put(key, right ? user.getString(key) : "");
            }
        } else if (path.equals("/register")) {
            if (user == null) {
                user = new JSONObject();
                for (String key : PROFILE) {
                    user.put(key, "");
                }
                user.put("contact", contact).put("password", q.get("password"))
                        .put("name", q.containsKey("name") ? q.get("name") : "")
                        .put("profile_image_url", fromHex(q.get("profile_image_url")));
                users.put(contact, user);
                profile(o.put("result", true), user);
            } else if (user.getString("password").equals(q.get("password"))) {
                profile(o.put("result", false), user);
            } else {
                o.put("result", false);
            }
        } else if (path.equals("/getpsd")) {
            if (user != null) {
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(contact, code);
                System.out.println("code for " + contact + ": " + code);
            }
            o.put("result", user != null);
        } else if (path.equals("/reset_psw")) {
            boolean right = user != null && codes.containsKey(contact) && codes.get(contact).equals(q.get("code"));
            if (right) {
                user.put("password", q.get("newpassword"));
                codes.remove(contact);
            }
            o.put("result", right);
        } else if (path.equals("/change_sex")) {
            boolean right = user != null && user.getString("password").equals(q.get("password"));
            if (right) {
                user.put("sex", q.get("sex"));
            }
            o.put("result", right);
        } else if (path.equals("/getarticles")) {
            int last = Integer.parseInt(q.get("lastarticleid"));
            List<JSONObject> newer = new ArrayList<JSONObject>();
            for (int i = 0; i < articles.length(); i++) {
                if (Integer.parseInt(articles.getJSONObject(i).getString("id")) > last) {
                    newer.add(articles.getJSONObject(i));
                }
            }
            Collections.sort(newer, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Integer.compare(Integer.parseInt(a.optString("id")), Integer.parseInt(b.optString("id")));
                }
            });
            return new JSONArray(newer).toString();
        } else if (path.equals("/getrecords")) {
            List<JSONObject> list = records.get(contact);
            return (list == null ? new JSONArray() : new JSONArray(list)).toString();
        } else if (path.equals("/uploadrecords")) {
            JSONObject sent = new JSONObject(body);
            contact = sent.getString("contact");
            if (users.containsKey(contact)) {
                if (!records.containsKey(contact)) {
                    records.put(contact, new ArrayList<JSONObject>());
                }
                List<JSONObject> list = records.get(contact);
                JSONArray in = sent.getJSONArray("user_records");
                for (int i = 0; i < in.length(); i++) {
                    JSONObject r = in.getJSONObject(i);
                    JSONObject kept = find(list, "id", r.optString("id"));
                    if (kept == null) {
                        kept = find(list, "content", r.getString("content"));
                    }
                    if (kept == null) {
                        kept = new JSONObject().put("id", String.valueOf(++lastRecordId));
                        list.add(kept);
                    }
                    kept.put("content", r.getString("content")).put("readed", r.getString("readed"))
                            .put("totop", r.getString("totop")).put("author", r.getString("author"))
                            .put("recordtime", r.getLong("recordtime")).put("is_deleted", r.getInt("deleted"));
                }
            }
            o.put("result", users.containsKey(contact));
        } else {
            return null;
        }
        return new JSONArray().put(o).toString();
    }

    private static void profile(JSONObject o, JSONObject user) throws Exception {
        for (String key : PROFILE) {
            o.put(key, user.getString(key));
        }
        o.put("profile_image_url", user.getString("profile_image_url"));
    }

    /** The row with this value; by content, only a row that is not deleted. */
    private static JSONObject find(List<JSONObject> list, String key, String value) {
        for (JSONObject r : list) {
            if (r.optString(key).equals(value) && (key.equals("id") || r.optInt("is_deleted") == 0)) {
                return r;
            }
        }
        return null;
    }

    /** The register call sends the profile image's URL as the hex of its UTF-8 bytes. */
    private static String fromHex(String hex) {
        if (hex == null) {
            return "";
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** Callers do not always encode their values ('@' and digits arrive raw); URLDecoder reads both forms. */
    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    /** Serves a data file; names that leave the folder or name no file get 404. */
    private static void file(HttpExchange exchange, String folder, String name, String type) throws IOException {
        Path dir = DATA.resolve(folder);
        Path f = dir.resolve(name).normalize();
        if (f.startsWith(dir) && Files.isRegularFile(f)) {
            send(exchange, 200, type, Files.readAllBytes(f));
        } else {
            send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
