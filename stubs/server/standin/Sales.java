package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.UUID;

import static standin.StandInServer.now;
import static standin.StandInServer.text;

/**
 * Stand-in backend endpoints for selling at the pump: the daily code that the pump link's
 * handshake hashes (PumpController checks it with the same code), voucher verification and the
 * device sales, each of which is one record of the shared pumpTransactions list.
 */
public class Sales {
    private final StandInServer server;

    public Sales(StandInServer server) {
        this.server = server;
        server.load("sales.json");
        server.on("GET /Branch/GetDailyCode", c -> dailyCode(c.user.get("branchId").getAsString()));
        server.on("GET /sale/VerifyVoucher", this::verifyVoucher);
        server.on("POST /sale/DeviceSales", this::deviceSales);
    }

    /** The branch's code for today: it changes each day and differs between branches. */
    public static String dailyCode(String branchId) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(("epump-standin-daily" + branchId.toLowerCase() + LocalDate.now()).getBytes(StandardCharsets.UTF_8));
            return String.format("%040x", new BigInteger(1, digest)).substring(0, 10);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object verifyVoucher(StandInServer.Call c) {
        JsonObject reply = check(server, c.query.get("voucher"), c.query.get("branchId"));
        reply.addProperty("tk", Integer.parseInt(c.query.getOrDefault("token", "0")));
        return reply;
    }

    /**
     * The voucher check, which the pump controller also asks for a voucher sale: st 0 with the
     * voucher's amount, plate and type; otherwise st -114 (used) or -115 (unknown) with msg.
     */
    static JsonObject check(StandInServer server, String code, String branchId) {
        JsonObject reply = new JsonObject();
        JsonObject voucher = null;
        for (JsonElement e : server.where("vouchers", "voucher", code))
            if (e.getAsJsonObject().get("branchId").getAsString().equalsIgnoreCase(branchId))
                voucher = e.getAsJsonObject();
        if (voucher == null) {
            reply.addProperty("st", -115);
            reply.addProperty("msg", "Invalid voucher: " + code + " is not a voucher of this branch.");
        } else if (voucher.get("used").getAsBoolean()) {
            reply.addProperty("st", -114);
            reply.addProperty("msg", "Voucher " + code + " has been used.");
        } else {
            reply.addProperty("st", 0);
            reply.addProperty("am", voucher.get("amount").getAsDouble());
            reply.addProperty("pn", voucher.get("plateNumber").getAsString());
            reply.addProperty("vt", voucher.get("voucherType").getAsString());
            reply.addProperty("msg", "Valid voucher");
        }
        return reply;
    }

    /**
     * Stores the sale once per transactionId (the app resends) as a pump transaction that moves the
     * pump's meter on by the volume sold, and marks the voucher used.
     */
    private synchronized Object deviceSales(StandInServer.Call c) {
        JsonObject sale = server.gson().fromJson(c.body, JsonObject.class);
        String transactionId = sale.get("transactionId").getAsString();
        if (server.where("pumpTransactions", "uniqueId", transactionId).size() > 0)
            return "Sale " + transactionId + " already recorded";
        JsonObject pump = null;
        for (JsonElement e : server.where("pumps", "branchId", sale.get("branchId").getAsString()))
            if (e.getAsJsonObject().get("name").getAsString().equalsIgnoreCase(sale.get("pumpName").getAsString()))
                pump = e.getAsJsonObject();
        if (pump == null)
            throw new StandInServer.Fail(404, "No pump " + sale.get("pumpName").getAsString() + " in this branch");
        double amount = sale.get("totalAmount").getAsDouble();
        double price = sale.get("price").getAsDouble();
        double volume = price > 0 ? Math.round(amount / price * 100) / 100.0 : 0;
        double opening = pump.get("closingReading").getAsDouble();
        double closing = Math.round((opening + volume) * 100) / 100.0;
        for (String reading : new String[]{"closingReading", "currentReading", "lastReading"})
            pump.addProperty(reading, closing);

        JsonObject record = new JsonObject();
        record.addProperty("id", UUID.randomUUID().toString());
        record.addProperty("date", sale.has("date") ? sale.get("date").getAsString() : now());
        record.addProperty("openingRead", opening);
        record.addProperty("closingRead", closing);
        record.addProperty("totalSale", volume);
        record.addProperty("priceSoldCash", amount);
        record.add("pumpId", pump.get("id"));
        record.add("pumpName", pump.get("name"));
        record.add("branchId", pump.get("branchId"));
        record.add("productName", pump.get("productName"));
        String type = text(sale, "transactionType");
        record.addProperty("salesType", type.equals("c") ? "Card" : type.equals("v") ? "Voucher" : "QuickFuel");
        record.addProperty("uniqueId", transactionId);
        record.addProperty("voucherCardNumber", text(sale, "tag"));
        record.addProperty("plateNumber", text(sale, "pn"));
        record.addProperty("odometer", text(sale, "odometer"));
        record.addProperty("rtt", 0.0);
        server.list("pumpTransactions").add(record);
        for (JsonElement e : server.where("vouchers", "voucher", text(sale, "tag")))
            e.getAsJsonObject().addProperty("used", true);
        return "Sale " + transactionId + " recorded";
    }
}
