package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the servers the code names (the program's API, the account service, the image host),
 * which cannot be had here. One in-memory HTTP server on a free 127.0.0.1 port; the JVM's
 * http.proxyHost/http.proxyPort point every plain-HTTP host at it, so requests arrive in proxy form
 * and are dispatched by host and path to the routes files (ApiRoutes, LegacyRoutes, PassportRoutes,
 * ImageRoutes).
 * Their data lives in one Store; another routes file joins a host through route() in the static
 * block below. Static hooks give tests what only a server side knows: SMS codes, the clock,
 * third-party payment notices, the feedback received.
 */
public final class StandInServer {

    /** One routes file: answers the requests of its host, or null when no route of it matches. */
    interface Routes {
        Object answer(Req r);

        /** The reply to a refused request, in this host's error form. */
        Reply refusal(int status, String message);
    }

    /** A request the Store or a route refuses. */
    static final class Refused extends RuntimeException {
        final int status;

        Refused(int status, String message) {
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

        static Reply json(int status, JsonElement body) {
            return new Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static HttpServer sServer;
    private static final Store sStore = new Store();
    private static final Map<String, List<Routes>> sHosts = new HashMap<>();

    static {
        route("api.hw.milera.com.cn", new ApiRoutes());
        route(PassportRoutes.HOST, new PassportRoutes());
        route(ImageRoutes.HOST, new ImageRoutes());
        LegacyRoutes legacy = new LegacyRoutes();
        route("api.hw.milera.com.cn", legacy);
        for (String host : LegacyRoutes.HOSTS) {
            route(host, legacy);
        }
    }

    private StandInServer() {
    }

    /** Adds a routes file for a host; files of one host are asked in the order they were added. */
    static void route(String host, Routes routes) {
        List<Routes> list = sHosts.get(host);
        if (list == null) {
            sHosts.put(host, list = new ArrayList<>());
        }
        list.add(routes);
    }

    /** Starts the server once per class loader and points the JVM's HTTP proxy at it. Returns the port. */
    public static synchronized int start() {
        if (sServer == null) {
            try {
                final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", StandInServer::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stand-in-server");
                    t.setDaemon(true);
                    return t;
                }));
                // the dispatcher thread takes the daemon state of the thread that starts it
                Thread starter = new Thread(server::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                sServer = server;
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        int port = sServer.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    /** The last SMS code sent to a phone number, or null. */
    public static String smsCode(String phone) {
        synchronized (sStore) {
            return sStore.smsCodes.get(phone);
        }
    }

    /**
     * Moves the server's clock by ms; orders expire against it. Moved back before an order is placed,
     * the order's deadline is already past for the app while the server still counts it running.
     */
    public static void moveClock(long ms) {
        synchronized (sStore) {
            sStore.clockOffset += ms;
        }
    }

    /** The pay provider's notice that the third-party part of an order was paid. */
    public static void notifyPaid(int orderType, int orderId) {
        synchronized (sStore) {
            sStore.thirdPartyPaid(orderType, orderId);
        }
    }

    /** Puts money (cents) on a user's balance. */
    public static void deposit(int userId, int cents) {
        synchronized (sStore) {
            sStore.credit(sStore.user(userId), cents, false);
        }
    }

    /** How many reports of a kind ("drawing", "photo") the target has had. */
    public static int reports(String kind, int targetId) {
        synchronized (sStore) {
            int count = 0;
            for (Store.Report r : sStore.reports) {
                count += r.kind.equals(kind) && r.targetId == targetId ? 1 : 0;
            }
            return count;
        }
    }

    /** The feedback a user sent, oldest first, each as {title, content}. */
    public static List<String[]> feedbacks(int userId) {
        List<String[]> list = new ArrayList<>();
        synchronized (sStore) {
            for (Store.Feedback f : sStore.feedbacks) {
                if (f.userId == userId) {
                    list.add(new String[]{f.title, f.content});
                }
            }
        }
        return list;
    }

    /** An account made on the account service's own site (it may lack a phone number). */
    public static void addPassportAccount(String username, String password, String phone, String email) {
        synchronized (sStore) {
            sStore.addAccount(username, password, phone, email);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = new Req(ex, sStore);
            List<Routes> list = sHosts.get(r.host);
            reply = null;
            if (list != null) {
                synchronized (r.s) {
                    r.s.tick();
                    for (Routes routes : list) {
                        try {
                            Object answer = routes.answer(r);
                            if (answer != null) {
                                reply = answer instanceof Reply ? (Reply) answer : Reply.json(200, (JsonElement) answer);
                                break;
                            }
                        } catch (Refused e) {
                            reply = routes.refusal(e.status, e.getMessage());
                            break;
                        }
                    }
                }
            }
            if (reply == null) {
                reply = new Reply(404, "text/plain", ("no stand-in route for " + r.host + " " + r.route).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /**
     * A parsed request. route is "METHOD /path" with every numeric segment as {} (their values in
     * ids); params holds the query, form, multipart text parts and top-level JSON fields.
     */
    static final class Req {
        final Store s;
        final String method;
        final String host;
        final String path;
        final String route;
        final List<Integer> ids = new ArrayList<>();
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final LinkedHashMap<String, String> query = new LinkedHashMap<>();
        final String auth;
        JsonElement json;

        Req(HttpExchange ex, Store s) throws IOException {
            this.s = s;
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = ex.getRequestHeaders().getFirst("Host");
                if (host != null && host.indexOf(':') > 0) {
                    host = host.substring(0, host.indexOf(':'));
                }
            }
            this.host = host;
            method = ex.getRequestMethod();
            String p = uri.getPath();
            path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
            StringBuilder sb = new StringBuilder(method).append(' ');
            for (String seg : path.substring(1).split("/", -1)) {
                sb.append('/');
                if (seg.matches("-?\\d{1,9}")) {
                    ids.add(Integer.parseInt(seg));
                    sb.append("{}");
                } else {
                    sb.append(seg);
                }
            }
            route = sb.toString();
            auth = ex.getRequestHeaders().getFirst("Authorization");
            if (uri.getRawQuery() != null) {
                for (String pair : uri.getRawQuery().split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
                    params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || body.length == 0) {
                return;
            }
            if (type.startsWith("application/x-www-form-urlencoded")) {
                for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                    }
                }
            } else if (type.startsWith("multipart/")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else if (type.contains("json")) {
                json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
                if (json.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                        if (e.getValue().isJsonPrimitive()) {
                            params.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            }
        }

        private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
        private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

        private void parseMultipart(byte[] body, String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String delimiter = "--" + boundary;
            int at = text.indexOf(delimiter);
            while (at >= 0) {
                int headStart = at + delimiter.length() + 2;
                int headEnd = text.indexOf("\r\n\r\n", headStart);
                int next = text.indexOf("\r\n" + delimiter, headStart);
                if (headEnd < 0 || next < 0) {
                    break;
                }
                String head = text.substring(headStart, headEnd);
                byte[] content = text.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
                Matcher name = NAME.matcher(head);
                if (name.find()) {
                    if (FILENAME.matcher(head).find()) {
                        files.put(name.group(1), content);
                    } else {
                        params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                    }
                }
                at = next + 2;
            }
        }

        String param(String name) {
            return params.get(name);
        }

        int intParam(String name, int def) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (RuntimeException e) {
                return def;
            }
        }

        int id(int index) {
            return ids.get(index);
        }

        /** The signed-in user of the bearer token, or null. */
        Store.User viewer() {
            if (auth == null || !auth.toLowerCase(Locale.ROOT).startsWith("bearer ")) {
                return null;
            }
            return s.userByToken(auth.substring(7).trim());
        }

        Store.User me() {
            Store.User u = viewer();
            if (u == null) {
                throw new Refused(401, "请先登录");
            }
            return u;
        }

        /** This URL with limit and offset replaced, absolute, as the lists' next/previous links. */
        String withOffset(int limit, int offset) {
            LinkedHashMap<String, String> q = new LinkedHashMap<>(query);
            q.put("limit", String.valueOf(limit));
            q.put("offset", String.valueOf(offset));
            StringBuilder sb = new StringBuilder("http://").append(host).append(path);
            char sep = '?';
            for (Map.Entry<String, String> e : q.entrySet()) {
                sb.append(sep).append(e.getKey()).append('=').append(e.getValue());
                sep = '&';
            }
            return sb.toString();
        }
    }

    /** One page of items by the request's limit (default 20) and offset, with absolute next/previous links. */
    static <T> JsonObject page(Req r, List<T> items, Function<T, JsonElement> view) {
        int limit = Math.max(1, r.intParam("limit", 20));
        int offset = Math.max(0, r.intParam("offset", 0));
        JsonArray results = new JsonArray();
        for (int i = offset; i < Math.min(items.size(), offset + limit); i++) {
            results.add(view.apply(items.get(i)));
        }
        return obj("count", items.size(),
                "next", offset + limit < items.size() ? r.withOffset(limit, offset + limit) : null,
                "previous", offset > 0 ? r.withOffset(limit, Math.max(0, offset - limit)) : null,
                "results", results);
    }

    /** A JSON object of key/value pairs; null values are left out. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v != null) {
                o.add((String) kv[i], tree(v));
            }
        }
        return o;
    }

    static JsonElement tree(Object v) {
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        } else if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        } else if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        } else if (v instanceof Date) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return new JsonPrimitive(f.format((Date) v));
        } else if (v instanceof List) {
            JsonArray a = new JsonArray();
            for (Object o : (List<?>) v) {
                a.add(o == null ? JsonNull.INSTANCE : tree(o));
            }
            return a;
        } else if (v instanceof Map) {
            JsonObject o = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                o.add(String.valueOf(e.getKey()), tree(e.getValue()));
            }
            return o;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    /** A date value for obj(), or null for an unset (0) time. */
    static Date date(long ms) {
        return ms == 0 ? null : new Date(ms);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
