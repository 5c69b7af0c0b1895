// Stand-in for the app's backend server: the ssdf-* API of gaps/api.md and the object store, in memory on the JDK's HTTP server.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * One dispatcher maps each path (relative to the base URL, as in ApiUrls) to a handler method of {@link Api}.
 * Answers are {code, message, result}: 200 success, 1006 token missing or unknown, 400 a refusal with a message.
 * The public methods below the HTTP part are the back office that tests call.
 */
public class BackendServer {

    public static final int OK = 200, TOKEN_INVALID = 1006, REFUSED = 400;
    /** Paths answered without a token. */
    static final Set<String> OPEN = Set.of("ssdf-uaa/worker/version", "ssdf-uaa/worker/loginCode", "ssdf-uaa/worker/login/code");

    private final HttpServer http;
    final JsonObject data;
    final Api api;
    final Map<String, Handler> routes = new HashMap<>();
    /** Object store and served files, by path relative to the base URL ("oss/<key>", "files/<name>"). */
    final Map<String, byte[]> files = new HashMap<>();
    final SecureRandom random = new SecureRandom();

    interface Handler {
        Object handle(Call c) throws Exception;
    }

    /** A business refusal: answered with code 400 and the message. */
    static class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    /** One request: the merged parameters, the caller and the toast message of the answer. */
    static class Call {
        final String path;
        final JsonObject p;
        JsonObject user;
        String message = "操作成功";

        Call(String path, JsonObject p) {
            this.path = path;
            this.p = p;
        }

        boolean has(String k) {
            return p.has(k) && !p.get(k).isJsonNull();
        }

        String str(String k) {
            JsonElement e = p.get(k);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        long num(String k) {
            return (long) dbl(k);
        }

        double dbl(String k) {
            String s = str(k);
            try {
                return s == null || s.isBlank() ? 0 : Double.parseDouble(s.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        JsonObject obj(String k) {
            JsonElement e = p.get(k);
            if (e != null && e.isJsonPrimitive()) e = parse(e.getAsString());
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        }

        JsonArray arr(String k) {
            JsonElement e = p.get(k);
            if (e == null || e.isJsonNull()) return new JsonArray();
            if (e.isJsonArray()) return e.getAsJsonArray();
            if (e.isJsonPrimitive()) {
                JsonElement parsed = parse(e.getAsString());
                if (parsed != null && parsed.isJsonArray()) return parsed.getAsJsonArray();
                JsonArray a = new JsonArray();
                for (String s : e.getAsString().split(",")) if (!s.isBlank()) a.add(s.trim());
                return a;
            }
            JsonArray a = new JsonArray();
            a.add(e);
            return a;
        }

        /** A field of {@code conditions} (object or JSON text), else the top-level parameter. */
        String cond(String k) {
            JsonObject c = obj("conditions");
            if (c != null && c.has(k) && !c.get(k).isJsonNull()) return c.get(k).getAsString();
            return str(k);
        }

        int userId() {
            return user.get("id").getAsInt();
        }
    }

    private final String dataFile;

    private BackendServer(String dataFile, JsonObject data, int port) throws IOException {
        this.dataFile = dataFile;
        this.data = data;
        this.api = new Api(this);
        api.routes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::exchange);
        // One thread a connection: a client that stops mid-request holds up no other.
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free port), its state read from the JSON data file. */
    public static BackendServer start(String dataFile, int port) throws IOException {
        return new BackendServer(dataFile, read(dataFile), port);
    }

    private static JsonObject read(String dataFile) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** Back to the state of the data file, as at start (for tests that each begin afresh). */
    public synchronized void reset() throws IOException {
        for (String k : data.keySet().toArray(new String[0])) data.remove(k);
        for (Map.Entry<String, JsonElement> e : read(dataFile).entrySet()) data.add(e.getKey(), e.getValue());
        api.seedMessages();
        files.clear();
    }

    /** The base URL the app joins ApiUrls' paths to, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? args[0] : "stubs/server/data.json", args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Backend stand-in at " + server.baseUrl());
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            String method = ex.getRequestMethod();
            if (path.startsWith("oss/") || path.startsWith("files/")) {
                store(ex, path, method, body);
                return;
            }
            JsonObject p = new JsonObject();
            addForm(p, ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            type = type == null ? "" : type.toLowerCase();
            if (type.startsWith("multipart/")) {
                for (Part part : multipart(type, body)) if (part.fileName == null) put(p, part.name, new String(part.bytes, StandardCharsets.UTF_8));
            } else {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                JsonElement json = text.startsWith("{") ? parse(text) : null;
                if (json != null && json.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) p.add(e.getKey(), e.getValue());
                } else {
                    addForm(p, text);
                }
            }
            JsonObject answer = call(path, p, ex.getRequestHeaders().getFirst("token"));
            send(ex, answer == null ? 404 : 200, "application/json;charset=utf-8",
                    (answer == null ? envelope(404, "no such path: " + path, null) : answer).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, "application/json;charset=utf-8", envelope(500, String.valueOf(e), null).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Dispatches one API call; null when no handler takes the path. */
    synchronized JsonObject call(String path, JsonObject p, String token) throws Exception {
        Handler h = routes.get(path);
        if (h == null && path.startsWith(Api.TIP)) h = routes.get(Api.TIP);
        if (h == null) return null;
        Call c = new Call(path, p);
        c.user = token == null ? null : api.userByToken(token);
        if (c.user == null && !OPEN.contains(path)) return envelope(TOKEN_INVALID, "登录已失效，请重新登录", null);
        try {
            Object result = h.handle(c);
            return envelope(OK, c.message, result instanceof JsonElement ? (JsonElement) result : Api.GSON.toJsonTree(result));
        } catch (Refused r) {
            return envelope(REFUSED, r.getMessage(), null);
        }
    }

    static JsonObject envelope(int code, String message, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("result", result == null ? JsonNull.INSTANCE : result);
        return o;
    }

    /** The object store: PUT or POST (raw or multipart) keeps the bytes, GET gives them back. */
    private void store(HttpExchange ex, String path, String method, byte[] body) throws IOException {
        if (method.equals("GET") || method.equals("HEAD")) {
            byte[] bytes;
            synchronized (this) {
                bytes = files.get(path);
            }
            if (bytes == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, contentType(path), method.equals("HEAD") ? new byte[0] : bytes);
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            for (Part part : multipart(type, body)) {
                if (part.fileName != null) {
                    body = part.bytes;
                    break;
                }
            }
        }
        synchronized (this) {
            files.put(path, body);
        }
        send(ex, 200, "application/json;charset=utf-8", envelope(OK, "上传成功", new JsonPrimitive(baseUrl() + path)).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".pdf")) return "application/pdf";
        if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (p.endsWith(".json")) return "application/json";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static JsonElement parse(String text) {
        try {
            return text == null || text.isBlank() ? null : JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void addForm(JsonObject p, String form) {
        if (form == null || form.isBlank()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            put(p, k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** A repeated key (or "k[]") collects its values into an array. */
    private static void put(JsonObject p, String k, String v) {
        k = k.endsWith("[]") ? k.substring(0, k.length() - 2) : k;
        JsonElement old = p.get(k);
        if (old == null) {
            p.addProperty(k, v);
        } else {
            JsonArray a = old.isJsonArray() ? old.getAsJsonArray() : new JsonArray();
            if (!old.isJsonArray()) a.add(old);
            a.add(v);
            p.add(k, a);
        }
    }

    static class Part {
        String name, fileName;
        byte[] bytes;
    }

    private static List<Part> multipart(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        int b = contentType.indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            for (String h : head.split("\r\n")) {
                if (!h.toLowerCase().startsWith("content-disposition")) continue;
                for (String a : h.split(";")) {
                    a = a.trim();
                    if (a.startsWith("name=")) part.name = a.substring(5).replace("\"", "");
                    if (a.startsWith("filename=")) part.fileName = a.substring(9).replace("\"", "");
                }
            }
            int end = next - 2; // the CRLF before the delimiter
            part.bytes = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, end));
            if (part.name != null) parts.add(part);
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] a, byte[] sub, int from) {
        outer:
        for (int i = from; i <= a.length - sub.length; i++) {
            for (int j = 0; j < sub.length; j++) if (a[i + j] != sub[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- back office and state, for tests ----

    /** The SMS code last issued to the phone, as the SMS would show it (null if none). */
    public synchronized String smsCode(String phone) {
        JsonElement e = api.section("smsSent").get(phone);
        return e == null ? null : e.getAsString();
    }

    /** The token last issued to the phone at login (null if none). */
    public synchronized String token(String phone) {
        JsonObject u = api.userByPhone(phone);
        return u != null && u.has("token") ? u.get("token").getAsString() : null;
    }

    /** The customer paid the order: orders awaiting payment move on (1, 6 -> 13; 2-4 -> 11; 5 -> 7, as the offline voucher). */
    public synchronized void markOrderPaid(String orderId) {
        JsonObject o = api.findOrder(orderId);
        o.addProperty("paid", true);
        api.advancePaid(o);
    }

    public synchronized void markDepositPaid(String phone) {
        JsonObject u = api.userByPhone(phone);
        u.addProperty("depositState", Api.DEPOSIT_PAID);
        u.addProperty("payNo", "PAY" + System.currentTimeMillis());
        u.addProperty("tradeNo", "TR" + u.get("id").getAsString() + System.currentTimeMillis());
    }

    /** Ships a points exchange order: WAIT_DELIVER -> DELIVER. */
    public synchronized void shipPointsOrder(String id) {
        JsonObject o = Api.byId(api.list("pointsOrders"), id);
        if (!"WAIT_DELIVER".equals(o.get("status").getAsString())) throw new IllegalStateException("not WAIT_DELIVER: " + id);
        o.addProperty("status", "DELIVER");
        o.addProperty("deliverNo", "SF" + (100000000L + random.nextInt(900000000)));
        o.addProperty("updateTime", Api.time(System.currentTimeMillis()));
    }

    /** Decides the electrician application of the phone: "已通过" (the user becomes that electrician) or "未通过" with the reason. */
    public synchronized void approveApplication(String phone, boolean ok, String reason) {
        api.decideApplication(api.userByPhone(phone), ok, reason);
    }

    /** Decides a material apply, return or write-off record: state 1 已通过 or 2 已驳回 with the reason. */
    public synchronized void approveMaterialRecord(String id, boolean ok, String reason) {
        api.decideMaterialRecord(Api.byId(api.list("materialRecords"), id), ok, reason);
    }

    /** Closes an annual O&M order in service: 7 -> 13. */
    public synchronized void closeAnnualOrder(String orderId) {
        JsonObject o = api.findOrder(orderId);
        if (api.state(o) != 7) throw new IllegalStateException("annual order not in service: " + orderId);
        api.progress(o, 13);
    }

    /** The order as stored (live state; read it, do not change it). */
    public synchronized JsonObject order(String id) {
        return api.findOrder(id);
    }

    /** The electrician (user) as stored, by phone, or null. */
    public synchronized JsonObject electrician(String phone) {
        return api.userByPhone(phone);
    }

    /** Time (ms) of the phone's last online-status heartbeat, 0 if none. */
    public synchronized long lastHeartbeat(String phone) {
        JsonObject u = api.userByPhone(phone);
        return u != null && u.has("lastHeartbeat") ? u.get("lastHeartbeat").getAsLong() : 0;
    }

    /** The push registration id the phone's app uploaded, or null. */
    public synchronized String registrationId(String phone) {
        JsonObject u = api.userByPhone(phone);
        return u != null && u.has("auroraId") ? u.get("auroraId").getAsString() : null;
    }

    /** The whole state (electricians, orders, messages, pointsOrders, materialRecords, ...), live. */
    public synchronized JsonObject state() {
        return data;
    }

    /** Serves the bytes at baseUrl + "files/" + name (e.g. the update APK); returns that URL. */
    public synchronized String putFile(String name, byte[] bytes) {
        files.put("files/" + name, bytes);
        return baseUrl() + "files/" + name;
    }

    /** The bytes stored at a path relative to the base URL ("oss/<key>", "files/<name>") or at a full URL. */
    public synchronized byte[] file(String pathOrUrl) {
        return files.get(pathOrUrl.startsWith(baseUrl()) ? pathOrUrl.substring(baseUrl().length()) : pathOrUrl);
    }
}
