/*
 * Carries a branch id and a list of account ids. Both can only be set through this class, which
 * has no getters.
 */
package ng.com.epump.station.model;

import java.util.List;
import java.util.UUID;

public class AddBankAccountVM {
    private UUID branchId;
    private List<UUID> accountIds;

    public void setBranchId(UUID branchId) {
        this.branchId = branchId;
    }

    public void setAccountIds(List<UUID> accountIds) {
        this.accountIds = accountIds;
    }
}
