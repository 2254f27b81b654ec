package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the backend's maintenance request endpoints: the kinds of things a request is for,
 * recording, listing (by branch or company) and resolving requests, and their photos, which are
 * uploaded as multipart bytes and served back at /images/{id}. Seeded from requests.json.
 */
public class Requests {
    private final StandInServer server;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private final Map<String, String> imageTypes = new ConcurrentHashMap<>();

    public Requests(StandInServer server) {
        this.server = server;
        server.load("requests.json");
        server.on("GET /branch/MProperties", c -> server.list("maintenanceProperties"));
        server.on("GET /branch/MaintenanceRequests/{id}", c -> requests(c.path.get("id")));
        server.on("POST /branch/RecordRequest", this::record);
        server.on("PUT /branch/ResolveRequest", this::resolve);
        server.http().createContext("/branch/RequestImage", this::upload);
        server.http().createContext("/images/", this::image);
    }

    /** The requests of a branch, or of all a company's branches, with their photos' addresses. */
    private JsonArray requests(String id) {
        JsonArray result = new JsonArray();
        for (JsonElement e : server.list("maintenanceRequests")) {
            JsonObject request = e.getAsJsonObject().deepCopy();
            if (!id.equalsIgnoreCase(request.get("branchId").getAsString()) && !id.equalsIgnoreCase(request.get("companyId").getAsString()))
                continue;
            JsonArray urls = new JsonArray();
            for (JsonElement image : request.remove("imageIds").getAsJsonArray())
                urls.add(server.url() + "/images/" + image.getAsString());
            request.add("images", urls);
            result.add(request);
        }
        return result;
    }

    private Object record(StandInServer.Call c) {
        JsonObject sent = server.gson().fromJson(c.body, JsonObject.class);
        JsonObject branch = server.find("branches", "id", sent.get("branchId").getAsString());
        JsonObject request = new JsonObject();
        request.addProperty("id", UUID.randomUUID().toString());
        request.add("branchId", branch.get("id"));
        request.add("companyId", branch.get("companyId"));
        request.add("branchName", branch.get("name"));
        request.addProperty("date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()));
        for (String key : new String[]{"type", "typeName", "description"})
            request.add(key, sent.get(key));
        request.addProperty("resolved", false);
        JsonArray imageIds = new JsonArray();
        for (String id : (sent.has("imageString") ? sent.get("imageString").getAsString() : "").split(","))
            if (images.containsKey(id))
                imageIds.add(id);
        request.add("imageIds", imageIds);
        server.list("maintenanceRequests").add(request);
        return "Request recorded";
    }

    private Object resolve(StandInServer.Call c) {
        JsonObject sent = server.gson().fromJson(c.body, JsonObject.class);
        JsonObject request = server.find("maintenanceRequests", "id", sent.get("id").getAsString());
        if (request.get("resolved").getAsBoolean())
            throw new StandInServer.Fail(400, "This request has already been resolved");
        request.addProperty("resolved", true);
        request.add("amount", sent.get("amount"));
        return "Request resolved";
    }

    /** Keeps the multipart part "file" and answers its id as text. */
    private void upload(HttpExchange exchange) throws IOException {
        if (server.user(exchange) == null) {
            send(exchange, 401, "application/json", error(401, "Not Authorized"));
            return;
        }
        String boundary = "--" + exchange.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=", "");
        // ISO-8859-1 maps each byte to one char and back, so the file's bytes come through unchanged.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(boundary)) {
            int start = part.indexOf("\r\n\r\n");
            if (start > 0 && part.substring(0, start).contains("name=\"file\"")) {
                String id = UUID.randomUUID().toString();
                images.put(id, part.substring(start + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                imageTypes.put(id, part.substring(0, start).replaceAll("(?s).*Content-Type: *([^\r\n]*).*", "$1"));
                send(exchange, 200, "text/plain", id.getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        send(exchange, 400, "application/json", error(400, "No file was sent"));
    }

    /** An uploaded photo, open to anyone with its address as the app loads it. */
    private void image(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/images/".length());
        if (images.containsKey(id))
            send(exchange, 200, imageTypes.get(id), images.get(id));
        else
            send(exchange, 404, "application/json", error(404, "No image " + id));
    }

    private byte[] error(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("statusCode", status);
        error.addProperty("message", message);
        error.addProperty("Message", message);
        return server.gson().toJson(error).getBytes(StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
