/*
 * Read-only shift: UUID id and branch id, name, start and end time as text, and a closed flag.
 */
package ng.com.epump.station.model;

import java.util.UUID;

/**
 * startTime stays null until the shift starts and endTime until it ends.
 */
public class Shift {
    private UUID id;
    private UUID branchId;
    private String name;
    private String startTime;
    private String endTime;
    /**
     * closed is its own flag, false by default; nothing here ties it to endTime being set.
     */
    private boolean closed;

    public UUID getId() {
        return id;
    }

    public UUID getBranchId() {
        return branchId;
    }

    public String getName() {
        return name;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public boolean isClosed() {
        return closed;
    }
}
