package standin;

/**
 * Stand-in backend, shifts and staff: the states a staff address is in, the branch's staff, its
 * shifts (created, started, closed), the staff assigned to pumps in a shift and the shift's
 * deposits. Seed data: shifts.json.
 */
public class Shifts {

    public Shifts(StandInServer server) {
        server.load("shifts.json");
        server.on("GET /branch/States", c -> server.list("states"));
        server.on("GET /Staff/BranchStaff/{branchId}", c -> server.where("staff", "branchId", c.path.get("branchId")));
    }
}
