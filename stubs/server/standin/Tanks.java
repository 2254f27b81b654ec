package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import static standin.StandInServer.now;

/**
 * Stand-in for the backend's tank endpoints: truck fills (start and end, the filled volume is the
 * end reading less the start reading), dips, tank fills, discharges and a tank's trend. Fills and
 * dips set the volume of the tank in the shared "tanks" list. Each fill and dip is also kept as a
 * tank transaction (PascalCase keys, Volume is the tank's volume after it, VolumeIn what went in).
 * Seed records are in tanks.json.
 */
public class Tanks {
    private final StandInServer server;

    public Tanks(StandInServer server) {
        this.server = server;
        server.load("tanks.json");
        server.on("POST /tank/StartFill", this::startFill);
        server.on("POST /tank/EndFill", this::endFill);
        server.on("GET /branch/TankDippings/{branchId}", this::dippings);
        server.on("POST /tank/TankDip", this::tankDip);
        server.on("POST /api/branch/FillTank", this::fillTank);
        server.on("POST /api/branch/TankTransactions", c -> transactions(c, false));
        server.on("POST /api/branch/TankDischarge", c -> transactions(c, true));
        server.on("GET /branch/TanksFilled/{branchId}", this::tanksFilled);
    }

    private Object startFill(StandInServer.Call c) {
        JsonObject request = server.gson().fromJson(c.body, JsonObject.class);
        JsonObject tank = server.find("tanks", "id", request.get("tankId").getAsString());
        for (JsonElement e : server.where("tankFills", "tankId", tank.get("id").getAsString()))
            if (!e.getAsJsonObject().has("endTime"))
                throw new StandInServer.Fail(400, "A fill is already running on " + tank.get("name").getAsString());
        JsonObject fill = new JsonObject();
        fill.addProperty("id", UUID.randomUUID().toString());
        fill.addProperty("tankId", tank.get("id").getAsString());
        fill.addProperty("branchId", tank.get("branchId").getAsString());
        fill.addProperty("plateNumber", request.get("plateNumber").getAsString());
        fill.addProperty("startTime", now());
        fill.addProperty("startVolume", request.get("dipVolume").getAsDouble());
        fill.addProperty("manualStartVolume", request.get("dipVolume").getAsDouble());
        server.list("tankFills").add(fill);
        return fill;
    }

    private Object endFill(StandInServer.Call c) {
        JsonObject request = server.gson().fromJson(c.body, JsonObject.class);
        JsonObject fill = server.find("tankFills", "id", request.get("fillId").getAsString());
        if (fill.has("endTime"))
            throw new StandInServer.Fail(400, "This fill has already ended");
        double end = request.get("dipVolume").getAsDouble();
        double filled = end - fill.get("startVolume").getAsDouble();
        fill.addProperty("endTime", now());
        fill.addProperty("endVolume", end);
        fill.addProperty("filledVolume", filled);
        fill.addProperty("manualEndVolume", end);
        fill.addProperty("manualFilledVolume", filled);
        JsonObject tank = server.find("tanks", "id", fill.get("tankId").getAsString());
        tank.addProperty("lastFillDate", fill.get("endTime").getAsString());
        tank.addProperty("lastFillVolume", filled);
        record(server, tank, end, filled, 0, "Truck Fill");
        return fill;
    }

    /** A tank's dips, filtered by tank (when given) and by day: from startDate, to endDate (when given). */
    private Object dippings(StandInServer.Call c) {
        JsonArray result = new JsonArray();
        String tankId = c.query.getOrDefault("tankId", "");
        for (JsonElement e : server.where("tankDippings", "branchId", c.path.get("branchId"))) {
            JsonObject dip = e.getAsJsonObject();
            if ((tankId.isEmpty() || tankId.equalsIgnoreCase(dip.get("tankId").getAsString()))
                    && within(dip.get("date").getAsString(), c.query.get("startDate"), c.query.get("endDate")))
                result.add(dip);
        }
        return result;
    }

    private Object tankDip(StandInServer.Call c) {
        JsonObject request = server.gson().fromJson(c.body, JsonObject.class);
        JsonObject tank = server.find("tanks", "id", request.get("tankId").getAsString());
        double volume = request.get("currentVolume").getAsDouble();
        if (volume > tank.get("maxCapacity").getAsDouble())
            throw new StandInServer.Fail(400, "The dip is greater than the tank's maximum capacity");
        String date = format(parse(request.get("start").getAsString(), "MM/dd/yyyy HH:mm"));
        JsonObject dip = dipping(server, tank, date, 0, 0, volume);
        tank.addProperty("dipDate", date);
        tank.addProperty("lastDippingId", dip.get("id").getAsString());
        record(server, tank, volume, 0, 0, "Dip");
        return "Dip successfully recorded";
    }

    /** Adds a dip record of the tank; the actual volume becomes the tank's volume. */
    static JsonObject dipping(StandInServer server, JsonObject tank, String date, double openingDip, double filledVolume, double actualVolume) {
        JsonObject dip = new JsonObject();
        dip.addProperty("id", UUID.randomUUID().toString());
        dip.addProperty("tankId", tank.get("id").getAsString());
        dip.addProperty("branchId", tank.get("branchId").getAsString());
        dip.addProperty("openingDip", openingDip);
        dip.addProperty("filledVolume", filledVolume);
        dip.addProperty("actualVolume", actualVolume);
        dip.addProperty("date", date);
        dip.addProperty("recordedOn", now());
        dip.addProperty("parsedDate", date.isEmpty() ? "" : new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(parse(date, "yyyy-MM-dd'T'HH:mm:ss")));
        server.list("tankDippings").add(dip);
        return dip;
    }

    private Object fillTank(StandInServer.Call c) {
        JsonObject request = server.gson().fromJson(c.body, JsonObject.class);
        JsonObject tank = server.find("tanks", "id", request.get("id").getAsString());
        double volume = request.get("currentVolume").getAsDouble();
        double after = tank.get("currentVolume").getAsDouble() + volume;
        if (volume <= 0 || after > tank.get("maxCapacity").getAsDouble())
            throw new StandInServer.Fail(400, "The volume is greater than the tank's maximum capacity");
        if (request.get("currentCostPrice").getAsDouble() > 0)
            tank.addProperty("currentCostPrice", request.get("currentCostPrice").getAsDouble());
        tank.addProperty("lastFillDate", now());
        tank.addProperty("lastFillVolume", volume);
        record(server, tank, after, volume, request.get("currentCostPrice").getAsDouble(), "Discharge");
        return tank.get("name").getAsString() + " filled with " + volume + " ltr(s)";
    }

    /** Sets the tank's volume and keeps the change as a tank transaction. */
    static void record(StandInServer server, JsonObject tank, double volume, double in, double costPrice, String status) {
        tank.addProperty("currentVolume", volume);
        tank.addProperty("actualVolume", volume);
        String date = now();
        JsonObject t = new JsonObject();
        t.addProperty("Id", UUID.randomUUID().toString());
        t.addProperty("BranchId", tank.get("branchId").getAsString());
        t.addProperty("TankId", tank.get("id").getAsString());
        t.addProperty("TankName", tank.get("name").getAsString());
        t.addProperty("ProductName", tank.get("productName").getAsString());
        t.addProperty("BranchName", tank.get("branchName").getAsString());
        t.addProperty("Volume", volume);
        t.addProperty("VolumeIn", in);
        t.addProperty("VolumeOut", 0.0);
        t.addProperty("CostPrice", costPrice);
        t.addProperty("Date", date);
        t.addProperty("Hour", date.substring(11, 13));
        t.addProperty("status", status);
        server.list("tankTransactions").add(t);
    }

    /** The tank's transactions between the dates, oldest first; discharges only show what went in. */
    private Object transactions(StandInServer.Call c, boolean discharges) {
        JsonObject request = server.gson().fromJson(c.body, JsonObject.class);
        String start = request.has("start") ? request.get("start").getAsString() : "";
        String end = request.has("end") ? request.get("end").getAsString() : "";
        JsonArray result = new JsonArray();
        for (JsonElement e : server.where("tankTransactions", "TankId", request.get("tankId").getAsString())) {
            JsonObject t = e.getAsJsonObject();
            if (!t.get("BranchId").getAsString().equalsIgnoreCase(request.get("branchId").getAsString())
                    || !within(t.get("Date").getAsString(), start, end) || discharges && t.get("VolumeIn").getAsDouble() <= 0)
                continue;
            if (discharges) {
                t = t.deepCopy();
                t.add("Volume", t.get("VolumeIn"));
            }
            result.add(t);
        }
        return result;
    }

    /** The branch's truck fills that ended on the day. */
    private Object tanksFilled(StandInServer.Call c) {
        JsonArray result = new JsonArray();
        String date = c.query.getOrDefault("date", "");
        for (JsonElement e : server.where("tankFills", "branchId", c.path.get("branchId")))
            if (e.getAsJsonObject().has("endTime") && within(e.getAsJsonObject().get("endTime").getAsString(), date, date))
                result.add(e);
        return result;
    }

    /** Whether the day of a backend date is within the days of the two picked dates (MM/dd/yyyy, either may be empty). */
    static boolean within(String date, String start, String end) {
        String day = date.length() >= 10 ? date.substring(0, 10) : "";
        return (start == null || start.isEmpty() || day.compareTo(format(parse(start, "MM/dd/yyyy")).substring(0, 10)) >= 0)
                && (end == null || end.isEmpty() || day.compareTo(format(parse(end, "MM/dd/yyyy")).substring(0, 10)) <= 0);
    }

    static Date parse(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(date);
        } catch (ParseException e) {
            throw new StandInServer.Fail(400, "The date " + date + " is not in the form " + pattern);
        }
    }

    static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(date);
    }
}
