// Stand-in for the app's API server, which can't be had here: a small working replacement on the
// JDK's HTTP server and Gson, with in-memory state seeded from data.json beside this file.
// Run from the project root (it reads src/main/res/values/strings.xml and stubs/...):
//   java -cp <classes>:<gson jar> com.telmerio.apiserver.ApiServer
package com.telmerio.apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves HTTP on the host and port of TELMERIO_API_BASE_URL from strings.xml, with state loaded
 * from data.json and changed in place by the endpoints. GET under /files/ reads files under the
 * files folder, /storage/ keeps PUT bodies in memory for later GETs, and a POST under the base
 * path must carry the api_user and an HMAC-SHA256 request_token over the base URL plus the raw
 * path and query; every action but login.json also needs a user_token found in tokens. The first
 * registered regex that matches the whole action gets a Request with its capture groups. Its
 * result is sent as {"code":200,"data":...} plus any extra fields, and an ApiException as
 * {"code":...,"error":...}, both with HTTP status 200, while any other RuntimeException gives a
 * 500.
 */
public class ApiServer {

    static final String STRINGS = "src/main/res/values/strings.xml";
    static final String DIR = "stubs/com/telmerio/apiserver/";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** The app's strings.xml values, e.g. TELMERIO_API_BASE_URL. */
    public final Map<String, String> strings = new HashMap<>();
    public final String base;
    /** All state, one object of sections (users, clubs, ...), changed in place by the endpoints. */
    public final JsonObject data;
    /** user_token to user_id, for this server instance. */
    public final Map<String, Integer> tokens = new HashMap<>();
    /** Storage stand-in: "bucket/key" to the PUT body. */
    public final Map<String, byte[]> storage = new HashMap<>();

    private final Map<Pattern, Endpoint> routes = new LinkedHashMap<>();
    private final String basePath;
    private HttpServer server;

    ApiServer() throws IOException {
        String xml = new String(Files.readAllBytes(Paths.get(STRINGS)), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<string name=\"([^\"]+)\">([^<]*)</string>").matcher(xml);
        while (m.find()) {
            strings.put(m.group(1), m.group(2));
        }
        base = strings.get("TELMERIO_API_BASE_URL");
        basePath = URI.create(base).getPath();
        try (Reader r = Files.newBufferedReader(Paths.get(DIR + "data.json"), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(r, JsonObject.class);
        }
        // Every endpoint group registers here.
        NetworkEndpoints.register(this);
        MatchEndpoints.register(this);
        EventsEndpoints.register(this);
        MessagesEndpoints.register(this);
        FeedEndpoints.register(this);
        CommentsEndpoints.register(this);
    }

    public static ApiServer start() throws IOException {
        ApiServer s = new ApiServer();
        URI uri = URI.create(s.base);
        s.server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = start();
        System.out.println("Stand-in API server at " + s.base);
    }

    /** Registers an endpoint for the action paths (after the base URL) that the regex matches. */
    public void route(String regex, Endpoint endpoint) {
        routes.put(Pattern.compile(regex), endpoint);
    }

    // ---- lookups for the endpoints ----

    public JsonArray list(String section) {
        return data.getAsJsonArray(section);
    }

    /** The element of a section whose idKey equals id, or null. */
    public JsonObject find(String section, String idKey, int id) {
        for (JsonElement e : list(section)) {
            if (e.getAsJsonObject().get(idKey).getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Like find, but a missing element answers the request with a 404 error. */
    public JsonObject get(String section, String idKey, int id) {
        JsonObject o = find(section, idKey, id);
        if (o == null) {
            throw new ApiException(404, "Not found");
        }
        return o;
    }

    /** A user as other people see them (the app's User model), without email, password or state. */
    public JsonObject userView(JsonObject u) {
        JsonObject v = new JsonObject();
        v.add("user_id", u.get("user_id"));
        v.addProperty("fullname", u.get("first_name").getAsString() + " " + u.get("last_name").getAsString());
        v.add("first_name", u.get("first_name"));
        v.add("last_name", u.get("last_name"));
        v.add("avatar", u.get("avatar"));
        v.add("avatar_small", u.get("avatar"));
        return v;
    }

    public String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod();
            if (path.startsWith("/files/") && method.equals("GET")) {
                Path file = Paths.get(DIR + "files", path.substring(7)).normalize();
                if (file.startsWith(Paths.get(DIR + "files")) && Files.isRegularFile(file)) {
                    send(ex, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(file));
                } else {
                    send(ex, 404, "text/plain", "Not found".getBytes());
                }
            } else if (path.startsWith("/storage/") && method.equals("PUT")) {
                storage.put(path.substring(9), ex.getRequestBody().readAllBytes());
                send(ex, 200, "text/plain", new byte[0]);
            } else if (path.startsWith("/storage/") && method.equals("GET")) {
                byte[] body = storage.get(path.substring(9));
                send(ex, body == null ? 404 : 200, "application/octet-stream", body == null ? new byte[0] : body);
            } else if (method.equals("POST") && path.startsWith(basePath)) {
                String json = answer(ex).replace("\"files/", "\"" + base + "files/");
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes());
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes());
        }
    }

    /** The JSON answer to an API POST. Relative "files/..." strings in it become absolute URLs. */
    private String answer(HttpExchange ex) throws IOException {
        try {
            String uri = ex.getRequestURI().toString();
            String action = ex.getRequestURI().getRawPath().substring(basePath.length());
            Request r = new Request(action, parse(ex.getRequestURI().getRawQuery()),
                    parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            // The app signs base + action + "?name=value&..." exactly as it sends it.
            if (!strings.get("TELMERIO_API_USER").equals(r.param("api_user"))
                    || !hmac(base + uri.substring(basePath.length())).equals(r.param("request_token"))) {
                throw new ApiException(401, "Invalid API credentials");
            }
            if (!action.equals("login.json")) {
                Integer userId = tokens.get(r.param("user_token"));
                if (userId == null) {
                    throw new ApiException(401, "Invalid user token, please sign in again");
                }
                r.user = find("users", "user_id", userId);
            }
            for (Map.Entry<Pattern, Endpoint> route : routes.entrySet()) {
                Matcher m = route.getKey().matcher(action);
                if (m.matches()) {
                    for (int i = 1; i <= m.groupCount(); i++) {
                        r.groups.add(m.group(i));
                    }
                    Object result = route.getValue().handle(r);
                    JsonObject out = new JsonObject();
                    out.addProperty("code", 200);
                    out.add("data", GSON.toJsonTree(result));
                    for (Map.Entry<String, JsonElement> e : r.extra.entrySet()) {
                        out.add(e.getKey(), e.getValue());
                    }
                    return GSON.toJson(out);
                }
            }
            throw new ApiException(404, "Unknown action " + action);
        } catch (ApiException e) {
            JsonObject out = new JsonObject();
            out.addProperty("code", e.code);
            out.addProperty("error", e.getMessage());
            return GSON.toJson(out);
        }
    }

    /** Decodes a=1&b=2&b=3 into multi-valued params; null gives none. */
    static Map<String, List<String>> parse(String s) {
        Map<String, List<String>> params = new LinkedHashMap<>();
        if (s != null) {
            for (String pair : s.split("&")) {
                if (!pair.isEmpty()) {
                    String[] kv = pair.split("=", 2);
                    params.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                            .add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
        }
        return params;
    }

    String hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(strings.get("TELMERIO_API_KEY").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
