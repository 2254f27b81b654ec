package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's REST backend (not available here): the endpoints of data/APIService on
 * the JDK's HTTP server, on the loopback address only. State is kept in memory, seeded from
 * seed.json beside this class. JSON keys are the app's model field names. Every call except the
 * open ones needs the bearer token that login issued, or it gets 401.
 */
public class StandInServer {

    /** One endpoint. A String reply goes out as plain text, anything else as JSON. */
    public interface Handler {
        Object handle(Call call);
    }

    /** Thrown by a handler to answer an error status with the body the app reads. */
    public static class Fail extends RuntimeException {
        final int status;

        public Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** What a handler gets: the path and query parameters, the body text and the caller (null on open routes). */
    public static class Call {
        public final Map<String, String> path;
        public final Map<String, String> query;
        public final String body;
        public final JsonObject user;

        Call(Map<String, String> path, Map<String, String> query, String body, JsonObject user) {
            this.path = path;
            this.query = query;
            this.body = body;
            this.user = user;
        }
    }

    private static class Route {
        final String method;
        final String[] parts;
        final boolean open;
        final Handler handler;

        Route(String route, boolean open, Handler handler) {
            String[] mp = route.split(" ", 2);
            this.method = mp[0];
            this.parts = mp[1].split("/");
            this.open = open;
            this.handler = handler;
        }

        /** The path parameters when method and path match (case-insensitively), else null. */
        Map<String, String> match(String method, String[] segments) {
            if (!this.method.equalsIgnoreCase(method) || segments.length != parts.length)
                return null;
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{"))
                    params.put(parts[i].substring(1, parts[i].length() - 1), URLDecoder.decode(segments[i], StandardCharsets.UTF_8));
                else if (!parts[i].equalsIgnoreCase(segments[i]))
                    return null;
            }
            return params;
        }
    }

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final JsonObject seed;
    private volatile boolean paid = false;

    private StandInServer(int port) throws IOException {
        seed = gson.fromJson(new InputStreamReader(StandInServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8), JsonObject.class);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);

        open("POST /account/login", this::login);
        on("GET /company/MyCompanies", c -> mine("companies", "id", c.user.get("companyId")));
        on("GET /company/MyBranches", c -> mine("branches", "id", c.user.get("branchId"), "companyId", c.user.get("companyId")));
        on("GET /branch/Pumps/{branchId}", c -> where("pumps", "branchId", c.path.get("branchId")));
        on("GET /branch/Tanks/{branchId}", c -> where("tanks", "branchId", c.path.get("branchId")));
        on("GET /invoices/status", c -> paid ? gson.fromJson("{\"totalAmountDue\":0,\"totalAmountDueInAWeek\":0,\"status\":0}", JsonObject.class) : seed.get("invoice"));
        new CardSales(this);
        new Accounts(this);
        new Pumps(this);
        new Tanks(this);
        new EndOfDay(this);
        new Shifts(this);
        new Money(this);
        new Sales(this);
        new Dashboards(this);
        new Deliveries(this);
        new Requests(this);
        new ChatHub(this);
    }

    /** Starts a server on the loopback address; port 0 picks a free one. */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        PumpController.start(server);
        System.out.println(server.url());
    }

    /** The base URL for the system property epump.api.url. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The JDK server, for the contexts of parts that answer in bytes or streams (images, the chat hub). */
    public HttpServer http() {
        return http;
    }

    /** The signed-in user whose bearer token the exchange carries, or null. */
    public JsonObject user(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
    }

    /** Billing: the stand-in answers unpaid. Only tests call this. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** The gson that reads bodies and writes replies. */
    public Gson gson() {
        return gson;
    }

    /** Adds the records of a seed file beside this class (an area's own data) to the lists of the state. */
    public void load(String resource) {
        JsonObject more = gson.fromJson(new InputStreamReader(StandInServer.class.getResourceAsStream(resource), StandardCharsets.UTF_8), JsonObject.class);
        for (Map.Entry<String, JsonElement> e : more.entrySet()) {
            if (e.getValue().isJsonArray())
                list(e.getKey()).addAll(e.getValue().getAsJsonArray());
            else
                seed.add(e.getKey(), e.getValue());
        }
    }

    /** A list of the state, made empty when there is none yet; what is added to it is served next. */
    public synchronized JsonArray list(String name) {
        if (!seed.has(name))
            seed.add(name, new JsonArray());
        return seed.getAsJsonArray(name);
    }

    /** The records of a list whose key has the given value (compared as text, case-insensitively). */
    public JsonArray where(String list, String key, String value) {
        JsonArray result = new JsonArray();
        for (JsonElement e : list(list)) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && !v.isJsonNull() && v.getAsString().equalsIgnoreCase(value))
                result.add(e);
        }
        return result;
    }

    /** The first record of a list whose key has the given value (compared as text, case-insensitively), or a 404. */
    public JsonObject find(String list, String key, String value) {
        JsonArray found = where(list, key, value);
        if (found.size() > 0)
            return found.get(0).getAsJsonObject();
        throw new Fail(404, "No " + list + " with " + key + " " + value);
    }

    /** A record's text under a key, or "" when it has none. */
    public static String text(JsonObject record, String key) {
        JsonElement value = record.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** The time now, as the records hold it (yyyy-MM-ddTHH:mm:ss). */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
    }

    /** Adds an endpoint that needs the token, e.g. on("GET /branch/Pumps/{branchId}", handler). */
    public void on(String route, Handler handler) {
        routes.add(new Route(route, false, handler));
    }

    /** Adds an endpoint that is called before login. */
    public void open(String route, Handler handler) {
        routes.add(new Route(route, true, handler));
    }

    private Object login(Call call) {
        JsonObject request = gson.fromJson(call.body, JsonObject.class);
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (user.get("email").getAsString().equalsIgnoreCase(request.get("email").getAsString())
                    && user.get("password").getAsString().equals(request.get("password").getAsString())) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, user);
                JsonObject reply = user.deepCopy();
                reply.remove("password");
                reply.remove("companyId");
                reply.remove("branchId");
                reply.addProperty("token", token);
                return reply;
            }
        }
        throw new Fail(401, "Invalid email or password");
    }

    /** The records of a seed list whose key equals the given value, for each key/value pair given. */
    private JsonArray mine(String list, Object... keyValues) {
        JsonArray result = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray(list)) {
            for (int i = 0; i < keyValues.length; i += 2) {
                if (keyValues[i + 1] != null && keyValues[i + 1].equals(e.getAsJsonObject().get((String) keyValues[i]))) {
                    result.add(e);
                    break;
                }
            }
        }
        return result;
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        Object reply;
        try {
            reply = dispatch(exchange);
        } catch (RuntimeException e) {
            status = e instanceof Fail ? ((Fail) e).status : 500;
            JsonObject error = new JsonObject();
            error.addProperty("statusCode", status);
            error.addProperty("message", String.valueOf(e.getMessage()));
            error.addProperty("Message", String.valueOf(e.getMessage()));
            reply = error;
        }
        byte[] bytes = (reply instanceof String ? (String) reply : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply instanceof String ? "text/plain; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object dispatch(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] segments = exchange.getRequestURI().getRawPath().split("/");
        Route route = null;
        Map<String, String> params = null;
        // Where two routes match, the one with fewer parameters wins (/branch/Pumps/rtt over /branch/Pumps/{branchId}).
        for (Route r : routes) {
            Map<String, String> p = r.match(method, segments);
            if (p != null && (params == null || p.size() < params.size())) {
                route = r;
                params = p;
            }
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        JsonObject user = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
        if (user == null && (route == null || !route.open))
            throw new Fail(401, "Not Authorized");
        if (route == null)
            throw new Fail(404, "No endpoint " + method + " " + exchange.getRequestURI().getPath());
        // A multipart body is read byte for byte (ISO-8859-1), so that a file part keeps its bytes.
        boolean multipart = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).startsWith("multipart/");
        String body = new String(exchange.getRequestBody().readAllBytes(), multipart ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return route.handler.handle(new Call(params, query, body, user));
    }
}
