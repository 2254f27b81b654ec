/*
 * Holds an account's id, bank, holder name and number. It has only getters, so none of its values
 * can be set through this class.
 */
package ng.com.epump.station.model;

import java.util.UUID;

/**
 * name is the bank's name.
 */
public class BankAccount {
    private UUID id;
    private String name;
    private String accountName;
    private String accountNumber;

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }
}
