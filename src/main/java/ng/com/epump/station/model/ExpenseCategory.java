/*
 * Read-only expense category pairing a UUID id with a name.
 */
package ng.com.epump.station.model;

import java.util.UUID;

public class ExpenseCategory {
    private UUID id;
    private String name;

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
