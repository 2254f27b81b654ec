/*
 * Holds a branch's ids, location, currency, time zone and a total volume for each of PMS, AGO, DPK
 * and LPG. These values are readable only through getters. Static comparators sort lists of
 * branches by name, or by the PMS, AGO or DPK volume with the largest first.
 */
package ng.com.epump.station.model;

import java.util.Comparator;
import java.util.UUID;

public class Branch {
    private UUID id;
    private UUID companyId;
    private String name;
    private String address;
    private String city;
    private String state;
    private String currency;
    private String currencyCode;
    private float timeZone;
    private double PMSTotalVolume;
    private double AGOTotalVolume;
    private double DPKTotalVolume;
    private double LPGTotalVolume;

    public UUID getId() {
        return id;
    }

    public UUID getCompanyId() {
        return companyId;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public float getTimeZone() {
        return timeZone;
    }

    public double getPMSTotalVolume() {
        return PMSTotalVolume;
    }

    public double getAGOTotalVolume() {
        return AGOTotalVolume;
    }

    public double getDPKTotalVolume() {
        return DPKTotalVolume;
    }

    public double getLPGTotalVolume() {
        return LPGTotalVolume;
    }

    /**
     * By name, A to Z, ignoring case.
     */
    public static Comparator<Branch> branchNameComparator = new Comparator<Branch>() {
        @Override
        public int compare(Branch b1, Branch b2) {
            // Both names must be non-null, since a null name throws NullPointerException.
            return b1.getName().compareToIgnoreCase(b2.getName());
        }
    };

    /**
     * The volume comparators put the branch with the largest volume of the product first.
     */
    public static Comparator<Branch> branchPmsComparator = new Comparator<Branch>() {
        @Override
        public int compare(Branch b1, Branch b2) {
            // The arguments are swapped to sort from largest to smallest. For volumes 10 in b1 and
            // 30 in b2, Double.compare(30, 10) gives 1, so b1 sorts after b2. Equal volumes give 0
            // and keep their order under a stable sort.
            return Double.compare(b2.getPMSTotalVolume(), b1.getPMSTotalVolume());
        }
    };

    public static Comparator<Branch> branchAgoComparator = new Comparator<Branch>() {
        @Override
        public int compare(Branch b1, Branch b2) {
            return Double.compare(b2.getAGOTotalVolume(), b1.getAGOTotalVolume());
        }
    };

    public static Comparator<Branch> branchDpkComparator = new Comparator<Branch>() {
        @Override
        public int compare(Branch b1, Branch b2) {
            return Double.compare(b2.getDPKTotalVolume(), b1.getDPKTotalVolume());
        }
    };
}
