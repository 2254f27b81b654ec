/*
 * Holds a company's id, name, time zone and currency, the same kinds of values that Branch holds
 * for itself, readable through getters only.
 */
package ng.com.epump.station.model;

import java.util.UUID;

public class Company {
    private UUID id;
    private String name;
    private float timeZone;
    private String currency;
    private String currencyCode;

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public float getTimeZone() {
        return timeZone;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
