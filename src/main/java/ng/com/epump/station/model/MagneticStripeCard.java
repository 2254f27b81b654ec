/*
 * Holds the fields of a magnetic stripe card and fills them from a raw swipe string in split,
 * which returns whether the parse worked; the setters take any string with no checks.
 */
package ng.com.epump.station.model;

public class MagneticStripeCard {
    private String CardNumber;
    private String Name;
    private String ExpiryMonth;
    private String ExpiryYear;
    private String ServiceCode;
    private String Others;

    public String getCardNumber() {
        return CardNumber;
    }

    public void setCardNumber(String cardNumber) {
        CardNumber = cardNumber;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getExpiryMonth() {
        return ExpiryMonth;
    }

    public void setExpiryMonth(String expiryMonth) {
        ExpiryMonth = expiryMonth;
    }

    public String getExpiryYear() {
        return ExpiryYear;
    }

    public void setExpiryYear(String expiryYear) {
        ExpiryYear = expiryYear;
    }

    public String getServiceCode() {
        return ServiceCode;
    }

    public void setServiceCode(String serviceCode) {
        ServiceCode = serviceCode;
    }

    public String getOthers() {
        return Others;
    }

    public void setOthers(String others) {
        Others = others;
    }

    // Parses track 1 data: %B<number>^<name>^<YYMM><service code><others>?
    public boolean split(String str) {
        // Removes every U+FFFD replacement character, which stands for bytes that could not be
        // decoded, before any splitting.
        str = str.replaceAll("\ufffd", "");
        // The limit of 2 leaves the text before the first question mark in builder[0]; with no
        // question mark the array has one entry and the method returns false.
        String[] builder = str.split("\\?", 2);
        if ((builder.length > 1)) {
            String[] tracks = builder[0].split("\\^");
            // Needs three caret parts, with at least seven characters in the third: four for the
            // date and three for the service code.
            if (tracks.length > 2 && tracks[2].length() >= 7) {
                setName(tracks[1].replace("/", " "));
                // For %B1234^DOE/JANE^2512101xyz?, this gives card 1234, name DOE JANE, month 12,
                // year 2025, service code 101 and others xyz.
                setCardNumber(tracks[0].replace("%B", ""));
                setExpiryMonth(tracks[2].substring(2,4));
                setExpiryYear("20" + tracks[2].substring(0,2));
                setServiceCode(tracks[2].substring(4, 7));
                setOthers(tracks[2].substring(7));
                return true;
            }
        }
        // On failure, fields set by an earlier successful call are left as they were.
        return false;
    }

    @Override
    public String toString() {
        return "MagneticStripeCard{" +
                "CardNumber='" + CardNumber + '\'' +
                ", Name='" + Name + '\'' +
                ", ExpiryMonth='" + ExpiryMonth + '\'' +
                ", ExpiryYear='" + ExpiryYear + '\'' +
                ", ServiceCode='" + ServiceCode + '\'' +
                ", Others='" + Others + '\'' +
                '}';
    }
}
