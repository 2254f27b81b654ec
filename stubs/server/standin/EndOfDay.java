package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * Stand-in for the backend's end-of-day endpoints: the branch's POS terminals, the manual
 * end-of-day summary and the records it rejected. Every summary is kept ("summaries"). Its rule
 * for rejecting: a pump reading whose opening reading is lower than the pump's last reading, or a
 * tank dip whose closing dip is more than its opening dip plus the volume filled. A rejected record
 * is kept ("rejectedRecords") until it is sent back corrected; an accepted pump reading becomes a
 * sale in "pumpTransactions" (as the pumps area records readings) and an accepted dip a record of
 * "tankDippings" that sets the tank's volume. The summary's expense joins "expenses".
 * Seed records are in eod.json.
 */
public class EndOfDay {
    private final StandInServer server;

    public EndOfDay(StandInServer server) {
        this.server = server;
        server.load("eod.json");
        server.on("GET /pos/GetTerminals/{branchId}", c -> {
            JsonArray terminals = new JsonArray();
            for (JsonElement e : server.where("posTerminals", "branchId", c.path.get("branchId")))
                terminals.add(e.getAsJsonObject().get("terminalId"));
            return terminals;
        });
        server.on("POST /Branch/Summary", this::summary);
        server.on("GET /branch/RejectedTransactions/{branchId}", c -> server.where("rejectedRecords", "branchId", c.path.get("branchId")));
        server.on("POST /Branch/UpdateRejectedData/{branchId}", this::update);
    }

    private Object summary(StandInServer.Call c) {
        JsonObject summary = server.gson().fromJson(c.body, JsonObject.class);
        String branchId = summary.get("branchId").getAsString(), date = summary.get("date").getAsString();
        server.list("summaries").add(summary);
        int rejected = 0;
        for (JsonElement e : summary.getAsJsonArray("pumpReading")) {
            JsonObject reading = e.getAsJsonObject();
            if (reading.get("closingRead").getAsDouble() <= 0)
                continue;
            JsonObject record = new JsonObject();
            record.addProperty("pumpId", reading.get("pumpId").getAsString());
            record.addProperty("dataType", "pump");
            record.add("name", reading.get("name"));
            record.add("openingReading", reading.get("openingRead"));
            record.add("closingReading", reading.get("closingRead"));
            record.add("rtt", reading.get("rtt"));
            rejected += check(record, branchId, date);
        }
        for (JsonElement e : summary.getAsJsonArray("tankDip")) {
            JsonObject dip = e.getAsJsonObject();
            if (dip.get("closingDip").getAsDouble() <= 0)
                continue;
            JsonObject record = new JsonObject();
            record.addProperty("tankId", dip.get("tankId").getAsString());
            record.addProperty("dataType", "tank");
            record.add("name", dip.get("name"));
            for (String key : new String[]{"openingDip", "closingDip", "filledVolume"})
                record.add(key, dip.get(key));
            rejected += check(record, branchId, date);
        }
        JsonObject expense = summary.getAsJsonObject("expense");
        if (expense != null && expense.has("amount") && expense.get("amount").getAsDouble() > 0) {
            expense = expense.deepCopy();
            expense.addProperty("id", UUID.randomUUID().toString());
            expense.addProperty("branchId", branchId);
            expense.addProperty("date", Money.date(date));
            server.list("expenses").add(expense);
        }
        return rejected == 0 ? "Summary recorded" : "Summary recorded; " + rejected + " record(s) rejected";
    }

    /** Applies a pump reading or tank dip that keeps the rule and returns 0; else keeps it as rejected and returns 1. */
    private int check(JsonObject record, String branchId, String date) {
        String reason = apply(record, date, false);
        if (reason == null) {
            apply(record, date, true);
            return 0;
        }
        record.addProperty("id", UUID.randomUUID().toString());
        record.addProperty("branchId", branchId);
        record.addProperty("date", date);
        record.addProperty("reason", reason);
        server.list("rejectedRecords").add(record);
        return 1;
    }

    /** Why the record breaks the rule (null when it keeps it); when asked to, records what it holds. */
    private String apply(JsonObject record, String date, boolean store) {
        if (record.get("dataType").getAsString().equalsIgnoreCase("pump")) {
            JsonObject pump = server.find("pumps", "id", record.get("pumpId").getAsString());
            double opening = record.get("openingReading").getAsDouble(), closing = record.get("closingReading").getAsDouble();
            double rtt = record.get("rtt").getAsDouble();
            if (opening < pump.get("lastReading").getAsDouble())
                return "The opening reading is lower than the pump's last reading (" + pump.get("lastReading").getAsDouble() + ")";
            if (store)
                Pumps.recordSale(server, pump, Money.date(date).substring(0, 11) + "23:00:00", opening, closing, rtt);
            return null;
        }
        JsonObject tank = server.find("tanks", "id", record.get("tankId").getAsString());
        double opening = record.get("openingDip").getAsDouble(), closing = record.get("closingDip").getAsDouble();
        double filled = record.get("filledVolume").getAsDouble();
        if (closing > opening + filled)
            return "The closing dip is more than the opening dip and the volume filled";
        if (store) {
            Tanks.dipping(server, tank, Money.date(date).substring(0, 11) + "23:00:00", opening, filled, closing);
            Tanks.record(server, tank, closing, filled, 0, "Dip");
        }
        return null;
    }

    private Object update(StandInServer.Call c) {
        JsonObject sent = server.gson().fromJson(c.body, JsonObject.class);
        JsonObject record = server.find("rejectedRecords", "id", sent.get("id").getAsString());
        if (!record.get("branchId").getAsString().equalsIgnoreCase(c.path.get("branchId")))
            throw new StandInServer.Fail(404, "No rejected record " + sent.get("id").getAsString() + " at this branch");
        for (String key : new String[]{"openingReading", "closingReading", "rtt", "openingDip", "closingDip", "filledVolume"})
            if (record.has(key))
                record.add(key, sent.get(key));
        String reason = apply(record, record.get("date").getAsString(), false);
        record.addProperty("reason", reason);
        if (reason != null)
            throw new StandInServer.Fail(400, reason);
        apply(record, record.get("date").getAsString(), true);
        server.list("rejectedRecords").remove(record);
        return "Record updated";
    }
}
