/*
 * Stands in for the app's server, which can't be had here: one small HTTP server on 127.0.0.1
 * that answers the API of ApiClient.BASE_URL, the story server of ApiUrls.BASE_URL, the upload
 * host of QiniuUploader, the payment charge, the web pages under WebUrls.baseUrl and the media
 * the content points at. Content comes from stubs/server/content.json, state is kept in memory.
 * The app is pointed at it with -Dniuwa.server=<url()>.
 */
package com.alvetro.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    /** The paths whose answers the app verifies (ApiClient's ChecksumInterceptor). */
    static final Set<String> SIGNED_PATHS = new HashSet<>(java.util.Arrays.asList("/api/lessons", "/api/lesson/roadmap"));
    static final int PAGE_SIZE = 10;
    static final Random RANDOM = new Random();

    interface Handler {
        Object handle(Call call) throws Exception;
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Set<String> nonces = Collections.synchronizedSet(new HashSet<String>());
    final String url;
    final Content content;
    final Store store = new Store();

    private StubServer(int port, File contentFile) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        content = new Content(contentFile, url);
        store.seed(content);
        AccountApi.register(this);
        MediaApi.register(this);
        LessonApi.register(this);
        ShopApi.register(this);
        Forum.register(this);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts the server on 127.0.0.1 and the given port (0 picks a free one). */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port, Content.locate());
    }

    /** "http://127.0.0.1:PORT", the value for -Dniuwa.server. */
    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS code issued for a phone number (also printed when it is issued). */
    public String smsCode(String phone) {
        return store.smsCode(phone);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("port", 8080);
        StubServer server = start(port);
        System.out.println("Stand-in server at " + server.url() + " (run the app with -Dniuwa.server=" + server.url()
                + "); SMS codes are printed here as they are issued.");
        Thread.currentThread().join();
    }

    void on(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    // ---- request handling ----

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(this, exchange);
            Object reply;
            try {
                reply = dispatch(call);
            } catch (Fail fail) {
                reply = new Reply(fail.status, "application/json; charset=utf-8",
                        o("code", fail.status, "msg", fail.getMessage()).toString().getBytes(StandardCharsets.UTF_8));
            }
            Reply r = reply instanceof Reply ? (Reply) reply
                    : new Reply(200, "application/json; charset=utf-8", String.valueOf(reply).getBytes(StandardCharsets.UTF_8));
            if (SIGNED_PATHS.contains(call.path) && r.status == 200) {
                String sum = pad() + md5(new String(r.body, StandardCharsets.UTF_8)) + pad();
                exchange.getResponseHeaders().set("result", Base64.getEncoder().encodeToString(sum.getBytes(StandardCharsets.UTF_8)));
            }
            exchange.getResponseHeaders().set("Content-Type", r.type);
            boolean head = "HEAD".equals(call.method);
            exchange.sendResponseHeaders(r.status, head || r.body.length == 0 ? -1 : r.body.length);
            if (!head) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(r.body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private Object dispatch(Call call) throws Exception {
        if ("GET".equals(call.method) && call.query.containsKey("nonce") && !nonces.add(call.q("nonce"))) {
            throw new Fail(400, "nonce reused");
        }
        String method = "HEAD".equals(call.method) ? "GET" : call.method;
        Handler handler = routes.get(method + " " + call.path);
        if (handler == null && call.path.matches("/api/\\w+/search")) {
            handler = routes.get(method + " /api/{type}/search");
        }
        if (handler != null) {
            synchronized (store) {
                return handler.handle(call);
            }
        }
        if ("GET".equals(method)) {
            if (call.path.startsWith("/media/") || call.path.endsWith(".zip")) {
                return Media.serve(this, call);
            }
            if (call.path.endsWith(".html")) {
                return Media.page(this, call);
            }
            byte[] upload = store.uploads.get(call.path.substring(1));
            if (upload != null) {
                return new Reply(200, Media.type(call.path), upload);
            }
        }
        throw new Fail(404, "no such resource: " + call.method + " " + call.path);
    }

    // ---- the request ----

    static final class Call {
        final StubServer server;
        final HttpExchange exchange;
        final String method;
        final String path;
        final String rawPathAndQuery;
        final Map<String, String> query = new LinkedHashMap<>();
        final byte[] raw;
        private JsonObject body;

        Call(StubServer server, HttpExchange exchange) throws IOException {
            this.server = server;
            this.exchange = exchange;
            method = exchange.getRequestMethod().toUpperCase();
            java.net.URI uri = exchange.getRequestURI();
            String rawPath = uri.getRawPath() == null ? "" : uri.getRawPath();
            path = decode(rawPath).replaceAll("/{2,}", "/").trim();
            rawPathAndQuery = rawPath + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            if (uri.getRawQuery() != null) {
                for (String pair : uri.getRawQuery().split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                    } else if (!pair.isEmpty()) {
                        query.put(decode(pair), "");
                    }
                }
            }
            raw = readAll(exchange.getRequestBody());
        }

        String q(String key) {
            String value = query.get(key);
            return value == null || value.isEmpty() ? null : value;
        }

        int qi(String key, int fallback) {
            try {
                return Integer.parseInt(query.get(key));
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        long ql(String key, long fallback) {
            try {
                return Long.parseLong(query.get(key));
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        /** The JSON body; an empty body reads as {}. */
        JsonObject body() {
            if (body == null) {
                String text = new String(raw, StandardCharsets.UTF_8).trim();
                try {
                    body = text.isEmpty() ? new JsonObject() : new JsonParser().parse(text).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw new Fail(400, "the body is not a JSON object");
                }
            }
            return body;
        }

        String b(String key) {
            return s(body(), key);
        }

        Headers headers() {
            return exchange.getRequestHeaders();
        }

        /** The signed-in account, from authorization "Basic base64(uid:token)"; null when absent or wrong. */
        Store.User optionalUser() {
            String auth = headers().getFirst("authorization");
            if (auth == null || !auth.startsWith("Basic ")) {
                return null;
            }
            String credentials;
            try {
                credentials = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return null;
            }
            int colon = credentials.indexOf(':');
            return colon < 0 ? null : server.store.userByToken(credentials.substring(0, colon), credentials.substring(colon + 1));
        }

        Store.User user() {
            Store.User user = optionalUser();
            if (user == null) {
                throw new Fail(401, "请先登录");
            }
            return user;
        }

        /** A baby of the signed-in account. */
        Store.Kid kid(String bid) {
            Store.User user = user();
            if (bid == null || !user.babies.contains(bid)) {
                throw new Fail(404, "没有这个宝贝");
            }
            return server.store.kids.get(bid);
        }

        /** The baby named by the "bid" query or body field, or the account's first baby. */
        Store.Kid kid() {
            String bid = q("bid") != null ? q("bid") : raw.length > 0 ? b("bid") : null;
            if (bid == null) {
                Store.User user = user();
                if (user.babies.isEmpty()) {
                    throw new Fail(404, "请先添加宝贝");
                }
                bid = user.babies.get(0);
            }
            return kid(bid);
        }
    }

    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    // ---- JSON helpers ----

    static final Gson GSON = new Gson();

    /** {"code":0,"data":data}, or {"code":0} for null. */
    static JsonObject ok(Object data) {
        JsonObject reply = o("code", 0);
        if (data != null) {
            reply.add("data", j(data));
        }
        return reply;
    }

    static JsonObject o(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            object.add((String) pairs[i], j(pairs[i + 1]));
        }
        return object;
    }

    static JsonElement j(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        } else if (value instanceof JsonElement) {
            return (JsonElement) value;
        } else if (value instanceof String) {
            return new JsonPrimitive((String) value);
        } else if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        } else if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        } else if (value instanceof Collection) {
            JsonArray array = new JsonArray();
            for (Object item : (Collection<?>) value) {
                array.add(j(item));
            }
            return array;
        }
        return GSON.toJsonTree(value);
    }

    static String s(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    static int i(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || !value.isJsonPrimitive() ? 0 : value.getAsInt();
    }

    static boolean bool(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value != null && value.isJsonPrimitive() && value.getAsBoolean();
    }

    static List<JsonObject> objects(JsonElement array) {
        List<JsonObject> list = new ArrayList<>();
        if (array != null && array.isJsonArray()) {
            for (JsonElement item : array.getAsJsonArray()) {
                list.add(item.getAsJsonObject());
            }
        }
        return list;
    }

    static List<String> strings(JsonElement array) {
        List<String> list = new ArrayList<>();
        if (array != null && array.isJsonArray()) {
            for (JsonElement item : array.getAsJsonArray()) {
                list.add(item.getAsString());
            }
        }
        return list;
    }

    static JsonObject copy(JsonObject object, String... keys) {
        JsonObject result = new JsonObject();
        for (String key : keys) {
            if (object.has(key)) {
                result.add(key, object.get(key).deepCopy());
            }
        }
        return result;
    }

    /** Page n (from 0) of a list. */
    static <T> List<T> page(List<T> list, int page) {
        int from = Math.max(0, page) * PAGE_SIZE;
        return from >= list.size() ? new ArrayList<T>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE_SIZE)));
    }

    // ---- small utilities ----

    static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String token() {
        return String.format("%016x%016x", RANDOM.nextLong(), RANDOM.nextLong());
    }

    private static String pad() {
        return token().substring(0, 16);
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
