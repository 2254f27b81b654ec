package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

import static standin.StandInServer.now;
import static standin.StandInServer.text;

/**
 * Stand-in backend, shifts and staff: the states a staff address is in, the branch's staff, its
 * shifts (created, then started, then closed with the tank dips), the staff assigned to pumps in a
 * shift and the shift's bank deposits. Seed data: shifts.json.
 */
public class Shifts {

    private final StandInServer server;

    public Shifts(StandInServer server) {
        this.server = server;
        server.load("shifts.json");
        server.on("GET /branch/States", c -> server.list("states"));
        server.on("GET /Staff/BranchStaff/{branchId}", c -> server.where("staff", "branchId", c.path.get("branchId")));
        server.on("POST /staff/CreateStaff/{branchId}", this::createStaff);
        server.on("GET /branch/StaffShifts/{branchId}", c -> server.where("shifts", "branchId", c.path.get("branchId")));
        server.on("POST /branch/CreateStaffShift", this::createShift);
        server.on("POST /branch/startShift/{shiftId}", this::startShift);
        server.on("POST /branch/CloseShift", this::closeShift);
        server.on("GET /branch/ShiftAssignments/{shiftId}", c -> server.where("shiftAssignments", "shiftId", c.path.get("shiftId")));
        server.on("POST /branch/AssignShift", this::assignShift);
        server.on("POST /branch/MakeShiftDeposit", this::shiftDeposit);
    }

    private Object createStaff(StandInServer.Call c) {
        JsonObject request = server.gson().fromJson(c.body, JsonObject.class);
        if (text(request, "firstName").isEmpty() || text(request, "lastName").isEmpty() || text(request, "phone").isEmpty())
            throw new StandInServer.Fail(400, "First name, last name and phone are required");
        JsonObject staff = new JsonObject();
        staff.addProperty("id", UUID.randomUUID().toString());
        staff.addProperty("branchId", c.path.get("branchId"));
        for (String key : new String[]{"firstName", "lastName", "email", "phone", "gender", "cardName", "street", "state"})
            staff.addProperty(key, text(request, key));
        server.list("staff").add(staff);
        return "Attendant created";
    }

    private Object createShift(StandInServer.Call c) {
        JsonObject request = server.gson().fromJson(c.body, JsonObject.class);
        if (text(request, "shiftName").trim().isEmpty())
            throw new StandInServer.Fail(400, "The shift name is required");
        JsonObject shift = new JsonObject();
        shift.addProperty("id", UUID.randomUUID().toString());
        shift.addProperty("branchId", text(request, "branchId"));
        shift.addProperty("name", text(request, "shiftName").trim());
        shift.addProperty("closed", false);
        server.list("shifts").add(shift);
        return "Shift created";
    }

    private Object startShift(StandInServer.Call c) {
        JsonObject shift = server.find("shifts", "id", c.path.get("shiftId"));
        if (shift.has("startTime"))
            throw new StandInServer.Fail(400, "The shift has already started");
        shift.addProperty("startTime", now());
        return "Shift started";
    }

    /** Closes the shift with the dips ("tankId:dip|..." in description) and each open assignment with its pump's reading. */
    private Object closeShift(StandInServer.Call c) {
        JsonObject request = server.gson().fromJson(c.body, JsonObject.class);
        JsonObject shift = server.find("shifts", "id", text(request, "shiftId"));
        if (shift.get("closed").getAsBoolean())
            throw new StandInServer.Fail(400, "The shift is already closed");
        if (!shift.has("startTime"))
            throw new StandInServer.Fail(400, "The shift has not started");
        shift.addProperty("endTime", now());
        shift.addProperty("closed", true);
        shift.addProperty("dips", text(request, "description"));
        for (JsonElement e : server.where("shiftAssignments", "shiftId", shift.get("id").getAsString())) {
            JsonObject assignment = e.getAsJsonObject();
            if (!assignment.has("closingReading"))
                assignment.add("closingReading", server.find("pumps", "id", assignment.get("pumpId").getAsString()).get("currentReading"));
        }
        return "Shift closed";
    }

    /** A staff member on a pump for the shift; with no opening read given, the pump's current reading. */
    private Object assignShift(StandInServer.Call c) {
        JsonObject request = server.gson().fromJson(c.body, JsonObject.class);
        JsonObject shift = server.find("shifts", "id", text(request, "shiftId"));
        if (shift.get("closed").getAsBoolean())
            throw new StandInServer.Fail(400, "The shift is closed");
        JsonObject staff = server.find("staff", "id", text(request, "staffId"));
        JsonObject pump = server.find("pumps", "id", text(request, "pumpId"));
        double openingRead = request.has("openingRead") ? request.get("openingRead").getAsDouble() : 0;
        JsonObject assignment = new JsonObject();
        assignment.addProperty("id", UUID.randomUUID().toString());
        assignment.add("shiftId", shift.get("id"));
        assignment.add("branchId", shift.get("branchId"));
        assignment.add("staffId", staff.get("id"));
        assignment.add("pumpId", pump.get("id"));
        assignment.add("pumpName", pump.get("displayName"));
        assignment.add("firstName", staff.get("firstName"));
        assignment.add("lastName", staff.get("lastName"));
        assignment.addProperty("openingReading", openingRead > 0 ? openingRead : pump.get("currentReading").getAsDouble());
        server.list("shiftAssignments").add(assignment);
        return "Shift assigned";
    }

    private Object shiftDeposit(StandInServer.Call c) {
        JsonObject request = server.gson().fromJson(c.body, JsonObject.class);
        JsonObject shift = server.find("shifts", "id", text(request, "shiftId"));
        JsonObject deposit = new JsonObject();
        deposit.addProperty("id", UUID.randomUUID().toString());
        deposit.add("shiftId", shift.get("id"));
        deposit.add("branchId", shift.get("branchId"));
        deposit.add("amount", request.get("amount"));
        deposit.addProperty("bank", text(request, "bank"));
        deposit.addProperty("teller_Number", text(request, "teller_Number"));
        deposit.addProperty("date", now());
        server.list("shiftDeposits").add(deposit);
        return "Shift deposit recorded";
    }

}
