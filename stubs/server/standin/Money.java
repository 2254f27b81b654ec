package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Stand-in backend, money: the branch's bank accounts (company accounts linked to it), expense
 * categories, expenses with their receipt files, and deposit references. Seed data: money.json.
 * Dates are kept as yyyy-MM-ddTHH:mm:ss.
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
