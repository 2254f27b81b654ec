package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the backend's SignalR hub "chatHub" (ASP.NET SignalR 2, protocol 1.3) at /signalr,
 * the request chat: negotiate, connect (and reconnect) over server-sent events, send and abort.
 * There are no keep-alive messages, so a client that has heard nothing for 110 s reconnects. A
 * connection belongs to the request named by requestId in its query. On connect it gets that
 * request's messages (loadMessages); sendMessage is kept in the list "messages" and goes to every
 * connection of the request, the sender's too, as receiveMessage.
 */
public class ChatHub {
    private final StandInServer server;
    private final Map<String, Connection> connections = new ConcurrentHashMap<>();
    private int messageId;

    private static class Connection {
        final String requestId;
        final JsonObject user;
        OutputStream stream;

        Connection(String requestId, JsonObject user) {
            this.requestId = requestId;
            this.user = user;
        }
    }

    public ChatHub(StandInServer server) {
        this.server = server;
        server.http().createContext("/signalr", this::serve);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String path = exchange.getRequestURI().getPath();
        String action = path.substring(path.lastIndexOf('/') + 1);
        Connection connection = connections.get(String.valueOf(query.get("connectionToken")));
        JsonObject user = server.user(exchange);
        if (user == null) {
            send(exchange, 401, "{\"statusCode\":401,\"message\":\"Not Authorized\",\"Message\":\"Not Authorized\"}");
        } else if (action.equals("negotiate")) {
            String token = UUID.randomUUID().toString();
            connections.put(token, new Connection(query.get("requestId"), user));
            send(exchange, 200, "{\"Url\":\"/signalr\",\"ConnectionToken\":\"" + token + "\",\"ConnectionId\":\"" + token
                    + "\",\"KeepAliveTimeout\":110.0,\"DisconnectTimeout\":30.0,\"TryWebSockets\":false,\"ProtocolVersion\":\"1.3\"}");
        } else if (connection == null || (action.endsWith("connect") && !"serverSentEvents".equals(query.get("transport")))) {
            send(exchange, 400, "{\"statusCode\":400,\"message\":\"Unknown connection or transport\",\"Message\":\"Unknown connection or transport\"}");
        } else if (action.endsWith("connect")) {
            exchange.getResponseHeaders().set("Content-Type", "text/event-stream");
            exchange.sendResponseHeaders(200, 0);
            connection.stream = exchange.getResponseBody();
            event(connection, "initialized");
            JsonArray args = new JsonArray();
            args.add(server.where("messages", "RequestId", connection.requestId));
            String history = invocation("loadMessages", args);
            // signalr4j drops what arrives before it counts itself connected, which it may do a
            // moment after the stream opens, so the history follows a little later.
            CompletableFuture.delayedExecutor(300, TimeUnit.MILLISECONDS).execute(() -> event(connection, history));
        } else if (action.equals("send")) {
            // The form body is data=<the invocation as JSON>&.
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String data = URLDecoder.decode(form.replaceAll("^data=|&.*$", ""), StandardCharsets.UTF_8);
            JsonObject call = server.gson().fromJson(data, JsonObject.class);
            if (call.get("M").getAsString().equalsIgnoreCase("sendMessage"))
                sendMessage(connection, call.getAsJsonArray("A"));
            send(exchange, 200, "{\"I\":\"" + call.get("I").getAsString() + "\"}");
        } else {
            connections.remove(query.get("connectionToken"));
            synchronized (connection) {
                if (connection.stream != null)
                    connection.stream.close();
                connection.stream = null;
            }
            send(exchange, 200, "");
        }
    }

    /** sendMessage(message, recipientId, requestId, messageId, company, branchName). */
    private void sendMessage(Connection from, JsonArray args) {
        JsonObject message = new JsonObject();
        message.add("Message", args.get(0));
        message.add("Recipient", args.get(1));
        message.add("Sender", from.user.get("email"));
        message.addProperty("Date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()));
        message.add("RequestId", args.get(2));
        message.add("MessageId", args.get(3));
        message.add("Company", args.get(4));
        message.addProperty("Sent", true);
        server.list("messages").add(message);
        JsonArray eventArgs = new JsonArray();
        eventArgs.add(message);
        for (Connection to : connections.values())
            if (to.stream != null && to.requestId.equalsIgnoreCase(args.get(2).getAsString()))
                event(to, invocation("receiveMessage", eventArgs));
    }

    private String invocation(String method, JsonArray args) {
        JsonObject hubCall = new JsonObject();
        hubCall.addProperty("H", "chatHub");
        hubCall.addProperty("M", method);
        hubCall.add("A", args);
        JsonObject message = new JsonObject();
        message.addProperty("C", "d-" + (++messageId));
        message.add("M", new JsonArray());
        message.getAsJsonArray("M").add(hubCall);
        return server.gson().toJson(message);
    }

    /** Sends one server-sent event; a connection whose client has gone gets no more. */
    private static void event(Connection connection, String data) {
        synchronized (connection) {
            try {
                if (connection.stream != null) {
                    connection.stream.write(("data: " + data + "\n\n").getBytes(StandardCharsets.UTF_8));
                    connection.stream.flush();
                }
            } catch (IOException e) {
                connection.stream = null;
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        Requests.send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
