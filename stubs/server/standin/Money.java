package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Stand-in backend, money: the branch's bank accounts (company accounts linked to it), expense
 * categories, expenses with their receipt files (list expenseFiles), and deposit references.
 * Seed data: money.json. Dates are kept as yyyy-MM-ddTHH:mm:ss.
 */
public class Money {

    private final StandInServer server;

    public Money(StandInServer server) {
        this.server = server;
        server.load("money.json");
        server.on("GET /branch/BankAccounts/{branchId}", c -> server.where("bankAccounts", "branchId", c.path.get("branchId")));
        server.on("GET /branch/ExpenseCategories/{branchId}", c -> server.where("expenseCategories", "branchId", c.path.get("branchId")));
        server.on("GET /branch/Expenses/{branchId}", c -> between(server.where("expenses", "branchId", c.path.get("branchId")), "date",
                c.query.get("startDate"), c.query.get("endDate")));
        server.on("POST /branch/RecordExpense", this::recordExpense);
        server.on("GET /branch/DepositReferenceS/{branchId}", c -> between(server.where("depositReferences", "branchId", c.path.get("branchId")),
                "dateRecorded", c.query.get("startDate"), c.query.get("endDate")));
        server.on("POST /branch/DepositReference/{branchId}", this::depositReference);
        server.on("GET /company/BankAccounts/{companyId}", this::companyAccounts);
        server.on("POST /branch/AddBankAccount", this::addBankAccount);
    }

    /** The multipart form: an expense of a category of the branch, and its receipt file when one is sent. */
    private Object recordExpense(StandInServer.Call c) {
        Map<String, String> form = new HashMap<>();
        JsonObject file = null;
        String boundary = c.body.substring(0, c.body.indexOf("\r\n"));
        for (String part : c.body.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0)
                continue;
            String headers = part.substring(0, split);
            String name = headers.replaceAll("(?s).*; name=\"([^\"]*)\".*", "$1");
            byte[] content = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                file = new JsonObject();
                file.addProperty("fileName", headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
                file.addProperty("size", content.length);
                file.addProperty("content", Base64.getEncoder().encodeToString(content));
            } else {
                form.put(name, new String(content, StandardCharsets.UTF_8));
            }
        }
        JsonObject category = server.find("expenseCategories", "id", String.valueOf(form.get("categoryId")));
        double amount = Double.parseDouble(form.get("amount"));
        if (amount <= 0)
            throw new StandInServer.Fail(400, "The amount must be greater than zero");
        JsonObject expense = new JsonObject();
        expense.addProperty("id", UUID.randomUUID().toString());
        expense.addProperty("branchId", form.get("branchId"));
        expense.add("categoryId", category.get("id"));
        expense.addProperty("date", date(form.get("date")));
        expense.addProperty("paymentMode", form.get("paymentMode"));
        expense.addProperty("account", form.get("accountNumber"));
        expense.addProperty("description", form.get("description"));
        expense.addProperty("amount", amount);
        if (file != null) {
            expense.add("receipt", file.get("fileName"));
            file.add("expenseId", expense.get("id"));
            server.list("expenseFiles").add(file);
        }
        server.list("expenses").add(expense);
        return "Expense recorded";
    }

    /** A new reference for a deposit of the amount into one of the branch's accounts. */
    private Object depositReference(StandInServer.Call c) {
        JsonObject request = server.gson().fromJson(c.body, JsonObject.class);
        if (!request.has("amount") || request.get("amount").getAsDouble() <= 0)
            throw new StandInServer.Fail(400, "The amount must be greater than zero");
        JsonObject account = server.find("bankAccounts", "id", request.has("accountId") ? request.get("accountId").getAsString() : "");
        JsonObject deposit = new JsonObject();
        deposit.addProperty("id", UUID.randomUUID().toString());
        deposit.addProperty("branchId", c.path.get("branchId"));
        deposit.add("accountId", account.get("id"));
        deposit.addProperty("account", account.get("name").getAsString() + " - " + account.get("accountNumber").getAsString());
        deposit.add("amount", request.get("amount"));
        deposit.addProperty("reference", String.format("DEP%06d", server.list("depositReferences").size() + 1));
        deposit.addProperty("dateRecorded", date(request.get("date").getAsString()));
        server.list("depositReferences").add(deposit);
        JsonObject reply = new JsonObject();
        reply.add("reference", deposit.get("reference"));
        return reply;
    }

    /**
     * The company's accounts (once each) that the branch in the query has not linked yet; the app
     * sends the branch id in the company's place when it knows no company, so that is taken as the
     * branch's company.
     */
    private Object companyAccounts(StandInServer.Call c) {
        String companyId = c.path.get("companyId");
        JsonArray branch = server.where("branches", "id", companyId);
        if (branch.size() > 0)
            companyId = branch.get(0).getAsJsonObject().get("companyId").getAsString();
        Set<String> seen = new HashSet<>();
        for (JsonElement e : server.where("bankAccounts", "branchId", String.valueOf(c.query.get("branchId"))))
            seen.add(e.getAsJsonObject().get("id").getAsString());
        JsonArray result = new JsonArray();
        for (JsonElement e : server.where("bankAccounts", "companyId", companyId)) {
            if (seen.add(e.getAsJsonObject().get("id").getAsString()))
                result.add(e);
        }
        return result;
    }

    /** Links each chosen company account to the branch: the branch then lists it. */
    private Object addBankAccount(StandInServer.Call c) {
        JsonObject request = server.gson().fromJson(c.body, JsonObject.class);
        if (!request.has("accountIds") || request.getAsJsonArray("accountIds").size() == 0)
            throw new StandInServer.Fail(400, "Select at least one account");
        String branchId = request.get("branchId").getAsString();
        for (JsonElement id : request.getAsJsonArray("accountIds")) {
            JsonObject account = server.find("bankAccounts", "id", id.getAsString());
            boolean linked = false;
            for (JsonElement e : server.where("bankAccounts", "id", id.getAsString()))
                linked |= e.getAsJsonObject().has("branchId") && e.getAsJsonObject().get("branchId").getAsString().equalsIgnoreCase(branchId);
            if (!linked) {
                JsonObject link = account.deepCopy();
                link.addProperty("branchId", branchId);
                server.list("bankAccounts").add(link);
            }
        }
        return "Bank account added";
    }

    /**
     * The records whose date is from the start to the end; a blank start has no lower bound, a blank
     * end means the end of the start's day, and an end without a time means the end of that day.
     */
    static JsonArray between(JsonArray records, String key, String start, String end) {
        String from = blank(start) ? "" : date(start);
        String to = blank(end) ? (blank(start) ? "9" : from.substring(0, 10) + "T23:59:59")
                : end.trim().length() <= 10 ? date(end).substring(0, 10) + "T23:59:59" : date(end);
        JsonArray result = new JsonArray();
        for (JsonElement e : records) {
            String at = e.getAsJsonObject().get(key).getAsString();
            if (at.compareTo(from) >= 0 && at.compareTo(to) <= 0)
                result.add(e);
        }
        return result;
    }

    /** A date the app sends (MM/dd/yyyy, with or without HH:mm a, or MM-dd-yyyy) as yyyy-MM-ddTHH:mm:ss. */
    static String date(String text) {
        for (String pattern : new String[]{"MM/dd/yyyy HH:mm a", "MM/dd/yyyy HH:mm", "MM/dd/yyyy", "MM-dd-yyyy", "yyyy-MM-dd'T'HH:mm:ss"}) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setLenient(false);
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(format.parse(text.trim()));
            } catch (ParseException ignored) {
            }
        }
        throw new StandInServer.Fail(400, "Invalid date " + text);
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
