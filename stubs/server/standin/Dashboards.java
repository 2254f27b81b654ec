/*
 * Loads dashboards.json, then, before any route is registered, turns each datedRecords entry into
 * a record dated daysAgo before today at its given time. Dips go through Tanks.dipping, and other
 * entries go straight into the list they name. Each report is computed on request from the lists:
 * day and inDays pick records by calendar day, sales and salesBy sum pumpTransactions, and
 * tankSales compares dips with fills.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's dashboard, price and settlement endpoints (not available here): sales
 * totals per product computed from the sale records in pumpTransactions (volume closingRead -
 * openingRead, amount priceSoldCash), tank sales from tankDippings and tankFills, deposits (its own
 * bankTransactions and the shifts area's shiftDeposits), POS (Card and POS sales) and voucher
 * sales, branch settings, the company's branches, product prices, and the settlement wallets with
 * cash out. Seed data in dashboards.json; its datedRecords are added at start-up dated the given
 * number of days before today (dips as the tanks area records a dip).
 */
public class Dashboards {
    private static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("MM-dd-yyyy");
    private final StandInServer server;

    public Dashboards(StandInServer server) {
        this.server = server;
        server.load("dashboards.json");
        for (JsonElement e : server.list("datedRecords")) {
            JsonObject dated = e.getAsJsonObject();
            JsonObject record = dated.getAsJsonObject("record").deepCopy();
            record.addProperty("date", LocalDate.now().minusDays(dated.get("daysAgo").getAsInt()) + "T" + dated.get("time").getAsString());
            if (dated.get("list").getAsString().equals("tankDippings"))
                Tanks.dipping(server, server.find("tanks", "id", record.get("tankId").getAsString()), record.get("date").getAsString(),
                        number(record, "openingDip"), number(record, "filledVolume"), number(record, "actualVolume"));
            else
                server.list(dated.get("list").getAsString()).add(record);
        }

        server.on("GET /Company/CompanyBranchSales/{companyId}/{startDate}/{endDate}", c ->
                sales(companyBranches(c.path.get("companyId")), c.path.get("startDate"), c.path.get("endDate")).values());
        server.on("GET /branch/DaySale/{branchId}", c ->
                sales(branch(c.path.get("branchId")), c.query.get("startDate"), c.query.get("endDate")).values());
        server.on("GET /Branch/LoadSettings/{branchId}", c -> server.find("branchSettings", "id", c.path.get("branchId")));
        server.on("GET /company/Branches/{companyId}", c -> {
            JsonArray result = new JsonArray();
            for (String id : companyBranches(c.path.get("companyId"))) {
                JsonObject branch = server.find("branches", "id", id).deepCopy();
                Map<String, JsonObject> today = sales(List.of(id), "", "");
                // Only these four product names are reported, each as its volume for today, or 0.0
                // when the branch sold none of it.
                for (String product : new String[]{"PMS", "AGO", "DPK", "LPG"}) {
                    JsonObject sale = today.get(product);
                    branch.addProperty(product + "TotalVolume", sale == null ? 0.0 : sale.get("volume").getAsDouble());
                }
                result.add(branch);
            }
            return result;
        });
        server.on("GET /branch/TankSales/{branchId}", c -> tankSales(c.path.get("branchId"), day(c.query.get("startDate"))));
        server.on("GET /branch/BankTransaction/{branchId}", c -> {
            JsonArray deposits = server.where("bankTransactions", "branchId", branch(c.path.get("branchId")).get(0));
            deposits.addAll(server.where("shiftDeposits", "branchId", c.path.get("branchId")));
            return inDays(deposits, c.query.get("startDate"), c.query.get("endDate"));
        });
        server.on("GET /pos/TransactionSummary/{branchId}", c -> {
            Map<String, Double> byType = salesBy(c.path.get("branchId"), c.query.get("startDate"), c.query.get("endDate"));
            return String.valueOf(byType.getOrDefault("CARD", 0.0) + byType.getOrDefault("POS", 0.0));
        });
        server.on("GET /branch/POSandVoucherSales/{branchId}", c -> {
            // The end is passed as null, so inDays counts the start day only, whatever endDate the
            // query holds.
            Map<String, Double> byType = salesBy(c.path.get("branchId"), c.query.get("startDate"), null);
            JsonObject sale = new JsonObject();
            sale.addProperty("amountSoldVoucher", byType.getOrDefault("VOUCHER", 0.0));
            sale.addProperty("amountSoldRemis", byType.getOrDefault("REMIS", 0.0));
            sale.addProperty("amountSoldRetainership", byType.getOrDefault("RETAINERSHIP", 0.0));
            JsonArray result = new JsonArray();
            result.add(sale);
            return result;
        });

        server.on("GET /Products/{id}", c -> {
            JsonArray result = new JsonArray();
            List<String> seen = new ArrayList<>();
            for (JsonObject product : products(c.path.get("id"), null)) {
                if (!seen.contains(product.get("productId").getAsString())) {
                    seen.add(product.get("productId").getAsString());
                    result.add(product);
                }
            }
            return result;
        });
        server.on("POST /Products/ChangePrice", this::changePrice);

        server.on("GET /branch/Banks", c -> server.list("banks"));
        server.on("GET /branch/BranchWallet/{branchId}", c -> server.find("wallets", "branchId", c.path.get("branchId")));
        server.on("GET /company/Wallet/{companyId}", c -> server.find("wallets", "companyId", c.path.get("companyId")));
        server.on("POST /branch/AddBranchAccount", c -> saveAccount(c, "branchId"));
        server.on("POST /company/AddAccount", c -> saveAccount(c, "companyId"));
        server.on("POST /branch/Settlement/{branchId}", c -> {
            JsonObject wallet = server.find("wallets", "branchId", c.path.get("branchId"));
            JsonObject settlement = server.gson().fromJson(c.body, JsonObject.class);
            double amount = number(settlement, "amount");
            if (amount <= 0 || amount > wallet.get("balance").getAsDouble())
                throw new StandInServer.Fail(400, "Insufficient balance for a cash out of " + amount);
            wallet.addProperty("balance", wallet.get("balance").getAsDouble() - amount);
            settlement.addProperty("branchId", c.path.get("branchId"));
            settlement.addProperty("date", LocalDate.now() + "T00:00:00");
            server.list("settlements").add(settlement);
            return "Cash out submitted";
        });
    }

    /** A day the app sends (MM/dd/yyyy or MM-dd-yyyy) or a record holds (yyyy-MM-ddTHH:mm:ss); empty means today. */
    static LocalDate day(String text) {
        if (text == null || text.trim().isEmpty())
            return LocalDate.now();
        String date = text.trim().split("[ T]")[0].replace('/', '-');
        try {
            // Once slashes become dashes, a dash at index 4 means the year comes first, as stored
            // records hold it; otherwise the app's month-first MM-dd-yyyy form is parsed.
            return date.indexOf('-') == 4 ? LocalDate.parse(date) : LocalDate.parse(date, APP_DATE);
        } catch (DateTimeParseException e) {
            throw new StandInServer.Fail(400, "Invalid date " + text);
        }
    }

    /** The records dated from start to end (end empty or missing: the start day only). */
    private JsonArray inDays(JsonArray records, String start, String end) {
        LocalDate from = day(start), to = end == null || end.isEmpty() ? from : day(end);
        JsonArray result = new JsonArray();
        for (JsonElement e : records) {
            LocalDate date = day(e.getAsJsonObject().get("date").getAsString());
            if (!date.isBefore(from) && !date.isAfter(to))
                result.add(e);
        }
        return result;
    }

    private List<String> branch(String branchId) {
        return List.of(server.find("branches", "id", branchId).get("id").getAsString());
    }

    private List<String> companyBranches(String companyId) {
        server.find("companies", "id", companyId);
        List<String> ids = new ArrayList<>();
        for (JsonElement e : server.where("branches", "companyId", companyId))
            ids.add(e.getAsJsonObject().get("id").getAsString());
        return ids;
    }

    private static double number(JsonObject record, String key) {
        return record.has(key) && !record.get(key).isJsonNull() ? record.get(key).getAsDouble() : 0.0;
    }

    /** ProductSale records by product name: volume (closing - opening read), amount (priceSoldCash), rtt and its amount. */
    private Map<String, JsonObject> sales(List<String> branchIds, String start, String end) {
        Map<String, JsonObject> byProduct = new LinkedHashMap<>();
        for (String branchId : branchIds) {
            for (JsonElement e : inDays(server.where("pumpTransactions", "branchId", branchId), start, end)) {
                JsonObject t = e.getAsJsonObject();
                JsonObject sale = byProduct.computeIfAbsent(t.get("productName").getAsString().toUpperCase(), product -> {
                    JsonObject s = new JsonObject();
                    s.addProperty("product", product);
                    return s;
                });
                double volume = number(t, "closingRead") - number(t, "openingRead"), amount = number(t, "priceSoldCash");
                sale.addProperty("volume", number(sale, "volume") + volume);
                sale.addProperty("amount", number(sale, "amount") + amount);
                sale.addProperty("rtt", number(sale, "rtt") + number(t, "rtt"));
                // The rtt volume is priced at the record's average unit price. Reads of 1000 and
                // 1100 with priceSoldCash 65000 give a volume of 100, so an rtt of 5 adds 5 ×
                // 65000 / 100 = 3250; a zero or negative volume adds nothing.
                sale.addProperty("rttAmount", number(sale, "rttAmount") + (volume > 0 ? number(t, "rtt") * amount / volume : 0));
            }
        }
        return byProduct;
    }

    /** The branch's sales amounts by sales type (upper case) for the days asked. */
    private Map<String, Double> salesBy(String branchId, String start, String end) {
        Map<String, Double> byType = new LinkedHashMap<>();
        for (JsonElement e : inDays(server.where("pumpTransactions", "branchId", branch(branchId).get(0)), start, end)) {
            JsonObject t = e.getAsJsonObject();
            if (t.has("salesType") && !t.get("salesType").isJsonNull())
                byType.merge(t.get("salesType").getAsString().toUpperCase(), number(t, "priceSoldCash"), Double::sum);
        }
        return byType;
    }

    /**
     * Per tank of the branch on the day: the opening dip (the last dip before the day), the truck
     * fills ended that day, and sold = opening + filled - the day's last dip (0 without both dips).
     */
    private JsonArray tankSales(String branchId, LocalDate date) {
        branch(branchId);
        JsonArray result = new JsonArray();
        for (JsonElement e : server.where("tanks", "branchId", branchId)) {
            JsonObject tank = e.getAsJsonObject(), sale = new JsonObject(), opening = null, closing = null;
            for (JsonElement d : server.where("tankDippings", "tankId", tank.get("id").getAsString())) {
                JsonObject dip = d.getAsJsonObject();
                LocalDate day = day(dip.get("date").getAsString());
                if (day.isBefore(date) && (opening == null || dip.get("date").getAsString().compareTo(opening.get("date").getAsString()) > 0))
                    opening = dip;
                if (day.equals(date) && (closing == null || dip.get("date").getAsString().compareTo(closing.get("date").getAsString()) > 0))
                    closing = dip;
            }
            double filled = 0;
            for (JsonElement f : server.where("tankFills", "tankId", tank.get("id").getAsString())) {
                if (f.getAsJsonObject().has("endTime") && day(f.getAsJsonObject().get("endTime").getAsString()).equals(date))
                    filled += number(f.getAsJsonObject(), "filledVolume");
            }
            sale.addProperty("tankName", tank.get("name").getAsString());
            sale.addProperty("productName", tank.get("productName").getAsString());
            sale.addProperty("openingDip", opening == null ? 0 : number(opening, "actualVolume"));
            sale.addProperty("volumeFilled", filled);
            // For example, an opening dip of 5000, fills of 3000 and a closing dip of 6500 give
            // 5000 + 3000 − 6500 = 1500 sold.
            sale.addProperty("volumeSold", opening == null || closing == null ? 0
                    : number(opening, "actualVolume") + filled - number(closing, "actualVolume"));
            result.add(sale);
        }
        return result;
    }

    /** The product records of a branch id, or of all the company's branches for a company id; only productId's when given. */
    private List<JsonObject> products(String id, String productId) {
        List<String> branchIds = server.where("branches", "id", id).size() > 0 ? branch(id) : companyBranches(id);
        List<JsonObject> result = new ArrayList<>();
        for (String branchId : branchIds) {
            for (JsonElement e : server.where("products", "branchId", branchId)) {
                if (productId == null || e.getAsJsonObject().get("productId").getAsString().equalsIgnoreCase(productId))
                    result.add(e.getAsJsonObject());
            }
        }
        return result;
    }

    /** Sets the product's price for the branch (or every branch of the company) and on those branches' pumps of that product. */
    private Object changePrice(StandInServer.Call c) {
        JsonObject request = server.gson().fromJson(c.body, JsonObject.class);
        if (!c.user.get("password").getAsString().equals(request.has("password") ? request.get("password").getAsString() : ""))
            throw new StandInServer.Fail(401, "Invalid password");
        double price = number(request, "price");
        if (price <= 0)
            throw new StandInServer.Fail(400, "Invalid price " + price);
        List<JsonObject> products = products(request.get("id").getAsString(), request.has("productId") ? request.get("productId").getAsString() : "");
        if (products.isEmpty())
            throw new StandInServer.Fail(404, "No product " + request.get("productId"));
        for (JsonObject product : products) {
            product.addProperty("currentSellingPrice", price);
            for (JsonElement pump : server.where("pumps", "branchId", product.get("branchId").getAsString())) {
                if (pump.getAsJsonObject().get("productName").getAsString().equalsIgnoreCase(product.get("productName").getAsString()))
                    pump.getAsJsonObject().addProperty("currentSellingPrice", price);
            }
        }
        return "Price changed";
    }

    /** Saves the settlement account of the wallet whose key (branchId or companyId) the body names, making one when there is none. */
    private Object saveAccount(StandInServer.Call c, String key) {
        JsonObject request = server.gson().fromJson(c.body, JsonObject.class);
        String owner = request.has(key) ? request.get(key).getAsString() : "";
        server.find(key.equals("branchId") ? "branches" : "companies", "id", owner);
        if (!request.has("accountNumber") || request.get("accountNumber").getAsString().trim().isEmpty())
            throw new StandInServer.Fail(400, "The account number is required");
        JsonArray found = server.where("wallets", key, owner);
        JsonObject wallet = found.size() > 0 ? found.get(0).getAsJsonObject() : new JsonObject();
        if (found.size() == 0) {
            wallet.addProperty(key, owner);
            wallet.addProperty("balance", 0.0);
            wallet.addProperty("branchCanUpdate", true);
            server.list("wallets").add(wallet);
        } else if (key.equals("branchId") && !wallet.get("branchCanUpdate").getAsBoolean()) {
            throw new StandInServer.Fail(403, "This branch may not change its settlement account");
        }
        for (String field : new String[]{"accountName", "accountNumber", "bank", "bankCode", "payTime"}) {
            if (request.has(field))
                wallet.add(field, request.get(field));
        }
        return "Account saved";
    }
}
