package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the pump controller (the dispenser's own box that the app reaches over the pump's
 * Wi-Fi, JSON over TCP on port 5555). It serves the stand-in backend's pumps on the loopback
 * address, checks the "cn" handshake hash with the backend's daily code (Sales.dailyCode), and
 * answers from what it holds and is told: each pump's price ("pp"), state ("pa"), the sale it
 * dispenses after "at"/"ap" (nozzle up, progress, completion record), the release ("sv") and the
 * transactions it has dispensed ("tr"). A voucher's "at" is checked with the backend's voucher
 * check (Sales.check): an unknown or used voucher is refused with its code, a good one dispenses
 * the voucher's value. Messages end with "\r" both ways.
 */
public class PumpController {
    public static final int PORT = 5555;
    // Pump states as the app reads them: 2 idle with the nozzle down, 7 filling, 10 fill complete.
    private static final int IDLE = 2, FILLING = 7, COMPLETED = 10, ERROR = 254;

    private final StandInServer server;
    private final ServerSocket socket;
    private final Map<String, Double> prices = new HashMap<>();
    private final Map<String, Integer> states = new HashMap<>();
    private final JsonArray dispensed = new JsonArray();
    private long tick = 1;
    // When the session on this thread began: replies carry the time since then ("ct", ms).
    private final ThreadLocal<Long> began = new ThreadLocal<>();

    private PumpController(StandInServer server) throws IOException {
        this.server = server;
        socket = new ServerSocket();
        // Another run on this machine may hold the port for a while: wait for it (a minute at most).
        for (int tries = 0; !socket.isBound(); tries++) {
            try {
                socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
            } catch (IOException busy) {
                if (tries == 120)
                    throw busy;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    throw busy;
                }
            }
        }
        Thread accept = new Thread(this::accept, "PumpController");
        accept.setDaemon(true);
        accept.start();
    }

    /** Listens on 127.0.0.1:5555 for the pumps of the backend. */
    public static PumpController start(StandInServer server) throws IOException {
        return new PumpController(server);
    }

    public void stop() throws IOException {
        socket.close();
    }

    /** The price the pump (by id) holds now: the backend's price until a "pp" sets another. */
    public synchronized double price(String pumpId) {
        return prices.getOrDefault(pumpId, server.find("pumps", "id", pumpId).get("currentSellingPrice").getAsDouble());
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                new Thread(() -> session(client), "PumpController session").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * One connection: the handshake names the pump, then its commands, one per "\r". Pump names
     * repeat across branches, and all pumps share this address, so the handshake's pump is the one
     * of that name whose branch's daily code makes the hash.
     */
    private void session(Socket client) {
        began.set(System.currentTimeMillis());
        JsonObject pump = null;
        String hash = null;
        String sid = null;
        try (Socket s = client; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1; b = in.read()) {
                if (b != '\r') {
                    line.write(b);
                    continue;
                }
                String text = line.toString(StandardCharsets.UTF_8.name()).trim();
                line.reset();
                if (!text.startsWith("{"))
                    continue;
                JsonReader reader = new JsonReader(new StringReader(text));
                reader.setLenient(true);
                JsonObject m = server.gson().fromJson(reader, JsonObject.class);
                String cm = m.has("cm") ? m.get("cm").getAsString() : "";
                if (cm.equals("cn")) {
                    String name = m.get("pn").getAsString();
                    sid = m.get("sid").getAsString();
                    // A pump it serves is named even on a wrong hash: price, state, release and
                    // transactions are answered, a sale ("at"/"ap") only after a good handshake.
                    pump = null;
                    hash = null;
                    for (JsonElement e : server.where("pumps", "name", name)) {
                        String expected = sha1(code(e.getAsJsonObject()) + m.get("tg").getAsString() + name + sid);
                        if (pump == null || expected.equals(m.get("sh").getAsString()))
                            pump = e.getAsJsonObject();
                        if (expected.equals(m.get("sh").getAsString())) {
                            hash = expected;
                            break;
                        }
                    }
                    send(out, reply("cn", -1, hash != null ? state(pump) : ERROR, pump));
                } else if (cm.isEmpty()) {
                    // {"tk":..,"st":0} acknowledges a reply that carried a tick.
                } else if (cm.equals("tr")) {
                    // The transactions are also pulled over a plain connection, with no handshake.
                    send(out, transactions(m.get("tn").getAsInt(), m.get("cn").getAsInt()));
                } else if (pump == null) {
                    send(out, reply(cm, -1, ERROR, null));
                } else if (cm.equals("pp")) {
                    synchronized (this) {
                        prices.put(id(pump), m.get("pp").getAsDouble());
                    }
                    JsonObject r = reply("pp", -1, 0, pump);
                    r.addProperty("pl", price(id(pump)));
                    send(out, r);
                } else if (cm.equals("pa")) {
                    send(out, reply("pa", -1, state(pump), pump));
                } else if (cm.equals("sv")) {
                    synchronized (this) {
                        states.put(id(pump), IDLE);
                    }
                    send(out, reply("sv", -1, 0, pump));
                } else if (cm.equals("at") || cm.equals("ap")) {
                    String tag = m.get("tg").getAsString();
                    // A voucher ("at" on channel v) sells what the backend's voucher check gives it.
                    JsonObject voucher = cm.equals("at") && StandInServer.text(m, "ch").equals("v")
                            ? Sales.check(server, tag, pump.get("branchId").getAsString()) : null;
                    if (hash == null || cm.equals("at") && !m.get("sh").getAsString().equals(hash)) {
                        send(out, reply(cm, -1, 104, pump));
                    } else if (state(pump) != IDLE) {
                        send(out, reply(cm, -1, -99, pump));
                    } else if (voucher != null && voucher.get("st").getAsInt() != 0) {
                        send(out, reply(cm, -1, voucher.get("st").getAsInt(), pump));
                    } else {
                        dispense(out, cm, pump, tag, (voucher != null ? voucher : m).get("am").getAsDouble());
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // The app closed the link or sent what the controller can't read: the session ends.
        }
    }

    /**
     * Authorises the amount, then reports the fill as the pump does: nozzle up, started, progress
     * to the full amount at the pump's price, and the completion record, which it keeps.
     */
    private void dispense(OutputStream out, String cm, JsonObject pump, String tag, double amount) throws IOException {
        boolean used = false;
        synchronized (this) {
            for (JsonElement e : dispensed)
                used |= tag.equals(e.getAsJsonObject().get("tg").getAsString());
        }
        JsonObject ack = reply(cm, 0, 0, pump);
        send(out, ack);
        JsonObject authorised = reply(cm, -1, 0, pump);
        authorised.addProperty("am", amount);
        authorised.addProperty("tg", tag);
        authorised.addProperty("pd", !used);
        send(out, authorised);
        if (used)
            return;
        synchronized (this) {
            states.put(id(pump), FILLING);
        }
        double price = price(id(pump));
        double volume = Math.round(amount / price * 100) / 100.0;
        String[] steps = {"N", "A", "S", "S", "S", "S"};
        for (int i = 0; i < steps.length; i++) {
            double part = i < 2 ? 0 : (i - 1) / 4.0;
            JsonObject live = new JsonObject();
            live.addProperty("ep", 4);
            live.addProperty("ty", steps[i]);
            live.addProperty("tg", name(pump) + "|" + tag);
            live.addProperty("v1", Math.round(volume * part * 100) / 100.0);
            live.addProperty("v2", Math.round(amount * part * 100) / 100.0);
            live.addProperty("v3", price);
            send(out, live);
        }
        JsonObject record = new JsonObject();
        record.addProperty("tm", ChronoUnit.SECONDS.between(LocalDateTime.of(2018, 1, 1, 0, 0), LocalDateTime.now()));
        record.addProperty("ti", UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase());
        record.addProperty("ta", amount);
        record.addProperty("tv", volume);
        record.addProperty("pl", price);
        record.addProperty("tz", 1);
        record.addProperty("pm", name(pump));
        record.addProperty("tt", cm.equals("at") ? "v" : "s");
        record.addProperty("tg", tag);
        synchronized (this) {
            dispensed.add(record);
            states.put(id(pump), COMPLETED);
        }
        JsonObject completion = record.deepCopy();
        completion.addProperty("ep", 2);
        completion.add("di", pump.get("deviceName"));
        completion.addProperty("tk", tick());
        send(out, completion);
    }

    private synchronized JsonObject transactions(int from, int count) {
        JsonObject r = new JsonObject();
        r.addProperty("cm", "tr");
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(dispensed.size(), from + count); i++)
            list.add(dispensed.get(i));
        r.add("tr", list);
        return r;
    }

    private synchronized int state(JsonObject pump) {
        return states.getOrDefault(id(pump), IDLE);
    }

    private static String id(JsonObject pump) {
        return pump.get("id").getAsString();
    }

    private static String name(JsonObject pump) {
        return pump.get("name").getAsString();
    }

    /** The daily code of the pump's branch, as GET /Branch/GetDailyCode hands it out. */
    private static String code(JsonObject pump) {
        return Sales.dailyCode(pump.get("branchId").getAsString());
    }

    /** The next tick: each reply carries one, which the app acknowledges ({"tk":..,"st":0}). */
    private synchronized long tick() {
        return tick++;
    }

    private JsonObject reply(String cm, int ak, int st, JsonObject pump) {
        JsonObject r = new JsonObject();
        r.addProperty("cm", cm);
        r.addProperty("ak", ak);
        r.addProperty("st", st);
        r.addProperty("di", pump == null ? "" : pump.get("deviceName").getAsString());
        r.addProperty("pm", pump == null ? "" : name(pump));
        r.addProperty("tk", tick());
        r.addProperty("ct", System.currentTimeMillis() - began.get());
        return r;
    }

    /** One message a write, apart in time, as the app reads each arriving chunk as one reply. */
    private void send(OutputStream out, JsonObject message) throws IOException {
        out.write((message + "\r").getBytes(StandardCharsets.UTF_8));
        out.flush();
        try {
            Thread.sleep(250);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static String sha1(String text) {
        try {
            return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
