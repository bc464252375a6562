/*
 * Stand-in for the app's account server, on the JDK's HttpServer at 127.0.0.1. It reads the header
 * (phead) each JSON request carries and answers {"code","message","data"} the way the app reads it:
 * the update check against the version it was started with (and serves that APK), setDeviceInfo
 * keeping each device's first channel as its original channel, the WeChat bind (one device per
 * union id), eCPM reports and feedback. Every request is printed.
 *
 * Start: AccountServer <port> [<version> <apk file> [<update notes>]]
 */
package accountserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountServer {

    /** One request as the server read it: its path and JSON body (phead included). */
    public static class Request {
        public final String path;
        public final JsonObject body;

        Request(String path, JsonObject body) {
            this.path = path;
            this.body = body;
        }

        public String phead(String key) {
            JsonObject phead = body.getAsJsonObject("phead");
            JsonElement value = phead == null ? null : phead.get(key);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }
    }

    private final HttpServer server;
    private final String version;
    private final File apk;
    private final String notes;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> originalChannels = new ConcurrentHashMap<>();
    private final Map<String, String> wechatDevices = new ConcurrentHashMap<>();

    public AccountServer(int port, String version, File apk, String notes) throws IOException {
        this.version = version;
        this.apk = apk;
        this.notes = notes;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        AccountServer server = new AccountServer(Integer.parseInt(args[0]), args.length > 2 ? args[1] : null,
                args.length > 2 ? new File(args[2]) : null, args.length > 3 ? args[3] : "修复已知问题，提升游戏体验");
        server.start();
        System.out.println("account server on http://127.0.0.1:" + server.getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        synchronized (requests) {
            for (Request request : requests) {
                if (request.path.equals(path)) found.add(request);
            }
        }
        return found;
    }

    public String originalChannelOf(String phoneId) {
        return originalChannels.get(phoneId);
    }

    public String deviceBoundTo(String unionId) {
        return wechatDevices.get(unionId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                System.out.println("GET " + path + " " + exchange.getRequestHeaders().getFirst("Range"));
                requests.add(new Request(path, new JsonObject()));
                serveApk(exchange, path);
                return;
            }
            String text = read(exchange.getRequestBody());
            JsonElement json = text.isEmpty() ? null : JsonParser.parseString(text);
            Request request = new Request(path, json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject());
            requests.add(request);
            System.out.println("POST " + path + " " + text);
            answer(exchange, request);
        } catch (RuntimeException e) {
            reply(exchange, 400, result(-1, "请求格式错误：" + e.getMessage(), null));
        }
    }

    private void answer(HttpExchange exchange, Request request) throws IOException {
        String phoneId = request.phead("phoneid");
        switch (request.path) {
            case "/callshow-account/api/sys/app/update":
                reply(exchange, 200, result(0, "", checkUpdate(request, exchange.getRequestHeaders().getFirst("Host"))));
                break;
            case "/callshow-account/api/user/setDeviceInfo": {
                String channel = request.phead("channel");
                if (phoneId == null || channel == null) {
                    reply(exchange, 200, result(-1, "缺少设备信息", null));
                    break;
                }
                originalChannels.putIfAbsent(phoneId, channel);
                JsonObject data = new JsonObject();
                data.addProperty("originalChannel", originalChannels.get(phoneId));
                reply(exchange, 200, result(0, "", data));
                break;
            }
            case "/amuse-account/api/user/bindWeChat": {
                String unionId = string(request.body, "unionId");
                if (unionId.isEmpty()) {
                    reply(exchange, 200, result(1, "微信授权信息为空，请重新授权", null));
                } else if (!phoneId.equals(wechatDevices.computeIfAbsent(unionId, id -> phoneId))) {
                    reply(exchange, 200, result(2, "该微信已绑定其他账号", null));
                } else {
                    reply(exchange, 200, result(0, "绑定成功", null));
                }
                break;
            }
            case "/amuse-account/api/watchAdVideo/adStat":
            case "/callshow-account/api/user/openScreenECPM":
                reply(exchange, 200, result(0, "", null));
                break;
            case "/callshow-account/api/user/feedback":
                if (string(request.body, "content").trim().isEmpty()) {
                    reply(exchange, 200, result(-1, "反馈内容不能为空", null));
                } else {
                    reply(exchange, 200, result(0, "", null));
                }
                break;
            default:
                reply(exchange, 404, result(404, "接口不存在", null));
        }
    }

    /** An update when the server's version is newer than the app's cversionname. */
    private JsonObject checkUpdate(Request request, String host) {
        JsonObject data = new JsonObject();
        boolean newer = version != null && apk != null && compareVersions(version, request.phead("cversionname")) > 0;
        data.addProperty("updateFlag", newer);
        if (newer) {
            JsonObject config = new JsonObject();
            config.addProperty("versionName", version);
            config.addProperty("updateContent", notes);
            config.addProperty("downloadUrl", "http://" + host + "/download/app-" + version + ".apk");
            data.add("config", config);
        }
        return data;
    }

    /** The APK of the version the server was started with, under its own and the latest name. */
    private void serveApk(HttpExchange exchange, String path) throws IOException {
        if (apk == null || !(path.equals("/download/app-" + version + ".apk") || path.equals("/download/app.apk"))) {
            reply(exchange, 404, result(404, "文件不存在", null));
            return;
        }
        byte[] bytes = Files.readAllBytes(apk.toPath());
        // A "Range: bytes=from-[to]" request (resumed downloads) gets that part of the file.
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        int to = bytes.length - 1;
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", 2);
            from = Integer.parseInt(bounds[0]);
            if (bounds.length > 1 && !bounds[1].isEmpty()) to = Math.min(Integer.parseInt(bounds[1]), to);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes, from, to - from + 1);
        }
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = (b == null ? "0" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static String string(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject result(int code, String message, JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("message", message);
        result.add("data", data);
        return result;
    }

    private static void reply(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
