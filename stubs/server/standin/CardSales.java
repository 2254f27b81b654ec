/*
 * The constructor loads the seed file and registers four POST handlers on the shared server, and
 * each handler parses the body as a JSON object. The charge and refund handlers are synchronized
 * on this object, so a balance read and update happens together with the matching change to the
 * list of open charges. A refund takes the newest open charge with the same customer key and
 * amount and adds that amount back to the balance. The two report handlers keep only the branch's
 * pump sales inside a span that includes the start and excludes the end, and derive each sale's
 * volume as closing read minus opening read. One report lists each sale, and the other totals
 * sales per month and per product name, ignoring case. A date that cannot be parsed ends the call
 * with a 400 failure.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the backend's QuickFuel wallet and sales summaries: POST /api/sales/QuickFuel
 * charges a customer's balance (found by phone, mt 'p', or card number, mt 's') after checking the
 * PIN, POST /api/sales/ReverseQuickFuel refunds an open charge, POST /api/sales/EOD lists a
 * branch's sales in a time span and POST /api/sales/ProductSalesMonthly sums them by month and
 * product. Customers are seeded from cardsales.json; sales are the shared pumpTransactions list.
 */
public class CardSales {
    private final StandInServer server;

    public CardSales(StandInServer server) {
        this.server = server;
        server.load("cardsales.json");
        server.on("POST /api/sales/QuickFuel", this::quickFuel);
        server.on("POST /api/sales/ReverseQuickFuel", this::reverseQuickFuel);
        server.on("POST /api/sales/EOD", this::endOfDay);
        server.on("POST /api/sales/ProductSalesMonthly", this::monthly);
    }

    private synchronized Object quickFuel(StandInServer.Call call) {
        JsonObject request = server.gson().fromJson(call.body, JsonObject.class);
        JsonObject reply = request.deepCopy();
        reply.remove("pin");
        JsonObject customer = customer(request);
        double amount = request.get("am").getAsDouble();
        if (customer == null)
            reply.addProperty("er", "No QuickFuel account for " + request.get("nm").getAsString());
        else if (!customer.get("pin").getAsString().equals(unpad(request.get("pin").getAsString())))
            reply.addProperty("er", "The supplied PIN is incorrect.");
        else if (customer.get("balance").getAsDouble() < amount)
            reply.addProperty("er", "Insufficient balance.");
        else {
            customer.addProperty("balance", customer.get("balance").getAsDouble() - amount);
            JsonObject charge = new JsonObject();
            charge.addProperty("nm", request.get("nm").getAsString());
            charge.addProperty("am", amount);
            server.list("quickFuelCharges").add(charge);
            reply.addProperty("er", "");
        }
        return reply;
    }

    private synchronized Object reverseQuickFuel(StandInServer.Call call) {
        JsonObject request = server.gson().fromJson(call.body, JsonObject.class);
        JsonObject reply = request.deepCopy();
        JsonArray charges = server.list("quickFuelCharges");
        for (int i = charges.size() - 1; i >= 0; i--) {
            JsonObject charge = charges.get(i).getAsJsonObject();
            if (charge.get("nm").getAsString().equals(request.get("nm").getAsString())
                    && charge.get("am").getAsDouble() == request.get("am").getAsDouble()) {
                charges.remove(i);
                JsonObject customer = customer(request);
                customer.addProperty("balance", customer.get("balance").getAsDouble() + charge.get("am").getAsDouble());
                reply.addProperty("er", "");
                return reply;
            }
        }
        reply.addProperty("er", "No QuickFuel charge to reverse.");
        return reply;
    }

    /** The sales of the branch from start (inclusive) to end, sent in Date.toString() form. */
    private Object endOfDay(StandInServer.Call call) {
        JsonObject request = server.gson().fromJson(call.body, JsonObject.class);
        Date start = date(request.get("start").getAsString(), "EEE MMM dd HH:mm:ss zzz yyyy");
        Date end = date(request.get("end").getAsString(), "EEE MMM dd HH:mm:ss zzz yyyy");
        JsonArray result = new JsonArray();
        for (JsonElement e : server.where("pumpTransactions", "branchId", request.get("branchId").getAsString())) {
            JsonObject sale = e.getAsJsonObject();
            Date when = date(sale.get("date").getAsString(), "yyyy-MM-dd'T'HH:mm:ss");
            if (when.before(start) || !when.before(end))
                continue;
            JsonObject eod = new JsonObject();
            eod.add("ti", sale.get("id"));
            eod.add("ty", sale.get("salesType"));
            eod.add("od", sale.get("odometer"));
            eod.add("pd", sale.get("productName"));
            eod.addProperty("am", sale.get("priceSoldCash").getAsDouble());
            eod.addProperty("vl", volume(sale));
            eod.add("pn", sale.get("plateNumber"));
            eod.add("dt", sale.get("date"));
            result.add(eod);
        }
        return result;
    }

    /** Volume and amount per product and month ("Dec 2026"), oldest month first; start and end (MM/dd/yyyy) are optional. */
    private Object monthly(StandInServer.Call call) {
        JsonObject request = server.gson().fromJson(call.body, JsonObject.class);
        Date start = request.has("start") && !request.get("start").getAsString().isEmpty() ? date(request.get("start").getAsString(), "MM/dd/yyyy") : new Date(0);
        Date end = request.has("end") && !request.get("end").getAsString().isEmpty() ? new Date(date(request.get("end").getAsString(), "MM/dd/yyyy").getTime() + 86400000L) : new Date(Long.MAX_VALUE);
        Map<String, Map<String, JsonObject>> months = new LinkedHashMap<>();
        JsonArray sales = server.where("pumpTransactions", "branchId", request.get("branchId").getAsString());
        sales.asList().sort((a, b) -> a.getAsJsonObject().get("date").getAsString().compareTo(b.getAsJsonObject().get("date").getAsString()));
        for (JsonElement e : sales) {
            JsonObject sale = e.getAsJsonObject();
            Date when = date(sale.get("date").getAsString(), "yyyy-MM-dd'T'HH:mm:ss");
            if (when.before(start) || !when.before(end))
                continue;
            String product = sale.get("productName").getAsString();
            JsonObject total = months.computeIfAbsent(new SimpleDateFormat("MMM yyyy", Locale.US).format(when), m -> new LinkedHashMap<>())
                    .computeIfAbsent(product.toLowerCase(Locale.US), p -> {
                        JsonObject t = new JsonObject();
                        t.addProperty("product", product);
                        t.addProperty("productName", product);
                        t.addProperty("volume", 0.0);
                        t.addProperty("amount", 0.0);
                        return t;
                    });
            total.addProperty("volume", total.get("volume").getAsDouble() + volume(sale));
            total.addProperty("amount", total.get("amount").getAsDouble() + sale.get("priceSoldCash").getAsDouble());
        }
        JsonArray result = new JsonArray();
        for (Map.Entry<String, Map<String, JsonObject>> month : months.entrySet()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("Month", month.getKey());
            entry.add("Products", server.gson().toJsonTree(month.getValue().values()));
            result.add(entry);
        }
        return result;
    }

    private JsonObject customer(JsonObject request) {
        String key = "s".equals(request.get("mt").getAsString()) ? "card" : "phone";
        JsonArray found = server.where("customers", key, request.get("nm").getAsString());
        return found.size() > 0 ? found.get(0).getAsJsonObject() : null;
    }

    private static double volume(JsonObject sale) {
        return sale.get("closingRead").getAsDouble() - sale.get("openingRead").getAsDouble();
    }

    /** The PIN as typed: the app's Hash.padPassword puts a random character before and after every two digits. */
    private static String unpad(String padded) {
        StringBuilder pin = new StringBuilder();
        for (int i = 1; i < padded.length(); i += 3)
            pin.append(padded, i, Math.min(i + 2, padded.length() - 1));
        return pin.toString();
    }

    private static Date date(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            throw new StandInServer.Fail(400, "Bad date " + text);
        }
    }
}
