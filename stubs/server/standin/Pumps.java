package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import static standin.StandInServer.now;
import static standin.StandInServer.text;

/**
 * Stand-in backend, pumps area: a pump's details and transactions, RTT, recorded readings, the
 * manual readings and RTT of a day (for the end-of-day wizard) and voucher shifts. Every sale is a
 * record of the shared list pumpTransactions (volume in totalSale, amount in priceSoldCash); seed
 * records are in pumps.json. Voucher shifts (PascalCase keys, as the app reads them) are kept per
 * branch and pump (no pump: the whole branch); the open one totals the voucher sales since its start.
 */
public class Pumps {
    private static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");

    private final StandInServer server;

    public Pumps(StandInServer server) {
        this.server = server;
        server.load("pumps.json");
        server.on("GET /branch/Pumps/Detail/{id}", this::detail);
        server.on("GET /branch/PumpTransactions", this::transactions);
        server.on("POST /branch/Pumps/rtt", this::markRtt);
        server.on("GET /branch/Pumps/rtt", this::rtts);
        server.on("POST /Branch/Pumps/RecordTransaction", this::record);
        server.on("GET /branch/Pumps/ManualTransaction/{branchId}", this::manualReadings);
        server.on("POST /sale/VoucherShifts", this::voucherShifts);
        server.on("POST /sale/CloseVoucherShift", this::closeVoucherShift);
    }

    /** The pump with its sales totals and its last sale. */
    private Object detail(StandInServer.Call c) {
        JsonObject pump = server.find("pumps", "id", c.path.get("id")).deepCopy();
        double volume = 0, amount = 0;
        JsonObject last = null;
        for (JsonElement e : server.where("pumpTransactions", "pumpId", c.path.get("id"))) {
            JsonObject t = e.getAsJsonObject();
            volume += t.get("totalSale").getAsDouble();
            amount += t.get("priceSoldCash").getAsDouble();
            if (last == null || t.get("date").getAsString().compareTo(last.get("date").getAsString()) > 0)
                last = t;
        }
        pump.addProperty("totalVolume", volume);
        pump.addProperty("totalSale", amount);
        if (last != null) {
            pump.addProperty("lastTransactionTime", last.get("date").getAsString());
            pump.addProperty("lastTransactionVolume", last.get("totalSale").getAsDouble());
        }
        return pump;
    }

    /** The branch's sales, of one pump when pumpId is given, between the dates given (MM/dd/yyyy, both days in), latest first; e-sales only when esales is true. */
    private Object transactions(StandInServer.Call c) {
        String pumpId = c.query.getOrDefault("pumpId", "");
        String start = c.query.getOrDefault("strtDate", ""), end = c.query.getOrDefault("endDate", "");
        JsonArray result = new JsonArray();
        for (JsonElement e : server.where("pumpTransactions", "branchId", c.query.get("branchId"))) {
            JsonObject t = e.getAsJsonObject();
            LocalDate day = LocalDateTime.parse(t.get("date").getAsString()).toLocalDate();
            if ((pumpId.isEmpty() || pumpId.equalsIgnoreCase(t.get("pumpId").getAsString()))
                    && (start.isEmpty() || !day.isBefore(LocalDate.parse(start, APP_DATE)))
                    && (end.isEmpty() || !day.isAfter(LocalDate.parse(end, APP_DATE)))
                    && (!"true".equals(c.query.get("esales")) || isESale(t)))
                result.add(t);
        }
        result.asList().sort((a, b) -> b.getAsJsonObject().get("date").getAsString().compareTo(a.getAsJsonObject().get("date").getAsString()));
        return result;
    }

    /** Marks the sale as returned to tank: its whole volume is RTT, with the comment. */
    private Object markRtt(StandInServer.Call c) {
        JsonObject request = server.gson().fromJson(c.body, JsonObject.class);
        JsonObject sale = server.find("pumpTransactions", "id", request.get("id").getAsString());
        if (!sale.get("branchId").getAsString().equalsIgnoreCase(request.get("branchId").getAsString()))
            throw new StandInServer.Fail(404, "Transaction not found in this branch");
        sale.addProperty("rtt", sale.get("totalSale").getAsDouble());
        sale.add("rttComment", request.get("description"));
        JsonArray reply = new JsonArray();
        reply.add(sale);
        return reply;
    }

    /** The RTT volume of each pump of the branch on the day (MM/dd/yyyy). */
    private Object rtts(StandInServer.Call c) {
        Map<String, Double> volumes = new LinkedHashMap<>();
        LocalDate day = LocalDate.parse(c.query.get("date"), APP_DATE);
        for (JsonElement e : server.where("pumpTransactions", "branchId", c.query.get("branchId"))) {
            JsonObject t = e.getAsJsonObject();
            if (LocalDateTime.parse(t.get("date").getAsString()).toLocalDate().equals(day))
                volumes.merge(t.get("pumpId").getAsString(), t.has("rtt") ? t.get("rtt").getAsDouble() : 0, Double::sum);
        }
        JsonArray result = new JsonArray();
        volumes.forEach((pumpId, volume) -> {
            if (volume > 0) {
                JsonObject rtt = new JsonObject();
                rtt.addProperty("pumpId", pumpId);
                rtt.addProperty("volume", volume);
                result.add(rtt);
            }
        });
        return result;
    }

    /** Records a manual reading: a sale from the pump's last reading to the closing reading, less the RTT; the pump keeps the new reading. */
    private Object record(StandInServer.Call c) {
        JsonObject request = server.gson().fromJson(c.body, JsonObject.class);
        JsonObject pump = server.find("pumps", "id", request.get("pumpId").getAsString());
        double opening = pump.get("lastReading").getAsDouble(), closing = request.get("closingRead").getAsDouble();
        double rtt = request.has("RTT") ? request.get("RTT").getAsDouble() : 0;
        if (closing < opening)
            throw new StandInServer.Fail(400, "The closing reading cannot be less than the last reading (" + opening + ")");
        recordSale(server, pump, now(), opening, closing, rtt);
        return "Transaction recorded";
    }

    /** Stores the sale from the opening to the closing reading, less the RTT, on the date given; the pump keeps the closing reading. */
    static void recordSale(StandInServer server, JsonObject pump, String date, double opening, double closing, double rtt) {
        JsonObject sale = new JsonObject();
        sale.addProperty("id", UUID.randomUUID().toString());
        sale.addProperty("date", date);
        sale.addProperty("openingRead", opening);
        sale.addProperty("closingRead", closing);
        sale.addProperty("totalSale", closing - opening);
        sale.addProperty("rtt", rtt);
        sale.addProperty("priceSoldCash", (closing - opening - rtt) * pump.get("currentSellingPrice").getAsDouble());
        sale.add("pumpId", pump.get("id"));
        sale.add("pumpName", pump.get("name"));
        sale.add("branchId", pump.get("branchId"));
        sale.add("productName", pump.get("productName"));
        sale.addProperty("salesType", "Usual");
        server.list("pumpTransactions").add(sale);
        for (String key : new String[]{"lastReading", "closingReading", "currentReading", "manualClosingReading"})
            pump.addProperty(key, closing);
    }

    /** Each pump of the branch with its last manual reading up to the day (MM/dd/yyyy), dated as sent when taken that day (or when there is none). */
    private Object manualReadings(StandInServer.Call c) {
        String date = c.query.get("date");
        LocalDate day = LocalDate.parse(date, APP_DATE);
        JsonArray result = new JsonArray();
        for (JsonElement p : server.where("pumps", "branchId", c.path.get("branchId"))) {
            JsonObject pump = p.getAsJsonObject(), reading = new JsonObject(), last = null;
            for (JsonElement e : server.where("pumpTransactions", "pumpId", pump.get("id").getAsString())) {
                JsonObject t = e.getAsJsonObject();
                String when = t.get("date").getAsString();
                if (text(t, "salesType").equalsIgnoreCase("usual") && !LocalDateTime.parse(when).toLocalDate().isAfter(day)
                        && (last == null || when.compareTo(last.get("date").getAsString()) > 0))
                    last = t;
            }
            for (String key : new String[]{"id", "name", "displayName", "productName"})
                reading.add(key, pump.get(key));
            reading.addProperty("date", date);
            if (last != null) {
                LocalDate taken = LocalDateTime.parse(last.get("date").getAsString()).toLocalDate();
                reading.addProperty("date", taken.equals(day) ? date : taken.format(APP_DATE));
                reading.add("openingRead", last.get("openingRead"));
                reading.add("closingRead", last.get("closingRead"));
                reading.add("rtt", last.get("rtt"));
            }
            result.add(reading);
        }
        return result;
    }

    /** The branch's voucher shifts (of one pump when pumpId is given) that start between the dates given; the open one with its totals so far. */
    private Object voucherShifts(StandInServer.Call c) {
        JsonObject request = server.gson().fromJson(c.body, JsonObject.class);
        String start = text(request, "start"), end = text(request, "end");
        JsonArray result = new JsonArray();
        for (JsonElement e : server.where("voucherShifts", "BranchId", request.get("branchId").getAsString())) {
            JsonObject shift = e.getAsJsonObject().deepCopy();
            LocalDate day = LocalDateTime.parse(shift.get("Start").getAsString()).toLocalDate();
            if ((!request.has("pumpId") || request.get("pumpId").getAsString().equalsIgnoreCase(text(shift, "PumpId")))
                    && (start.isEmpty() || !day.isBefore(LocalDate.parse(start, APP_DATE)))
                    && (end.isEmpty() || !day.isAfter(LocalDate.parse(end, APP_DATE)))) {
                if (!shift.get("Ended").getAsBoolean())
                    total(shift, now());
                result.add(shift);
            }
        }
        return result;
    }

    /** Ends the open voucher shift of the branch (and pump) now, with its totals, and opens the next one. */
    private Object closeVoucherShift(StandInServer.Call c) {
        JsonObject request = server.gson().fromJson(c.body, JsonObject.class);
        String pumpId = text(request, "pumpId");
        JsonObject open = null;
        for (JsonElement e : server.where("voucherShifts", "BranchId", request.get("branchId").getAsString()))
            if (!e.getAsJsonObject().get("Ended").getAsBoolean() && pumpId.equalsIgnoreCase(text(e.getAsJsonObject(), "PumpId")))
                open = e.getAsJsonObject();
        if (open == null)
            throw new StandInServer.Fail(400, "There is no open voucher shift");
        String now = now();
        JsonObject next = open.deepCopy();
        next.addProperty("Start", now);
        total(open, now);
        open.addProperty("End", now);
        open.addProperty("Ended", true);
        server.list("voucherShifts").add(next);
        JsonObject reply = new JsonObject();
        for (String key : new String[]{"DisplayName", "Start", "End"})
            reply.add(key, open.get(key));
        reply.add("Volume", open.get("TotalVolume"));
        reply.add("Amount", open.get("TotalAmount"));
        return reply;
    }

    /** Sets the shift's totals: the voucher sales of its branch (and pump) from its start to the end given. */
    private void total(JsonObject shift, String end) {
        double volume = 0, amount = 0;
        for (JsonElement e : server.where("pumpTransactions", "branchId", shift.get("BranchId").getAsString())) {
            JsonObject t = e.getAsJsonObject();
            String when = t.get("date").getAsString();
            if (text(t, "salesType").equalsIgnoreCase("voucher") && when.compareTo(shift.get("Start").getAsString()) >= 0
                    && when.compareTo(end) <= 0 && (text(shift, "PumpId").isEmpty() || text(shift, "PumpId").equalsIgnoreCase(t.get("pumpId").getAsString()))) {
                volume += t.get("totalSale").getAsDouble();
                amount += t.get("priceSoldCash").getAsDouble();
            }
        }
        shift.addProperty("TotalVolume", volume);
        shift.addProperty("TotalAmount", amount);
    }

    /** Attendant and usual (manual reading) sales are not e-sales. */
    private static boolean isESale(JsonObject sale) {
        String type = text(sale, "salesType");
        return !type.equalsIgnoreCase("attendant") && !type.equalsIgnoreCase("usual");
    }

}
