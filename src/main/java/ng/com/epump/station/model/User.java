/*
 * Holds one user's account details as a mutable bean: each field has a plain getter and setter
 * with no checks, so any value, null included, is stored and returned unchanged.
 */
package ng.com.epump.station.model;

public class User {
    private String Id;
    private String Email;
    private String FirstName;
    private String LastName;
    private String PhoneNumber;
    /**
     * Balance is kept as text rather than a number, so nothing here parses or validates it; a
     * caller that needs to compute with it must parse it and handle text that is not numeric.
     */
    private String Balance;
    private String RefCode;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    public String getBalance() {
        return Balance;
    }

    public void setBalance(String balance) {
        Balance = balance;
    }

    public String getRefCode() {
        return RefCode;
    }

    public void setRefCode(String refCode) {
        RefCode = refCode;
    }
}
