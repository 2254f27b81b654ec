/*
 * Mutable card record: an identifier, three PIN strings, a user name, a double amount, three
 * boolean flags, two dates and an error text. Setters store values exactly as given, with no check
 * that Pin and ConfirmPin match. The only logic is in getError, which never returns null.
 */
package ng.com.epump.station.model;

import java.util.Date;

public class CardModel {
    private String UniqueId;
    private String Pin;
    private String ConfirmPin;
    private String TempPin;
    private String UserName;
    private double Amount;
    private boolean Assigned;
    private boolean Locked;
    private boolean Trusted;
    /**
     * Both Date fields keep the caller's Date object itself, not a copy, so later changes to that
     * object show up here.
     */
    private Date Date;
    private Date ExpiryDate;
    private String Error;

    public String getUniqueId() {
        return UniqueId;
    }

    public void setUniqueId(String uniqueId) {
        UniqueId = uniqueId;
    }

    public String getPin() {
        return Pin;
    }

    public void setPin(String pin) {
        Pin = pin;
    }

    public double getAmount() {
        return Amount;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }

    public String getConfirmPin() {
        return ConfirmPin;
    }

    public void setConfirmPin(String confirmPin) {
        ConfirmPin = confirmPin;
    }

    public String getTempPin() {
        return TempPin;
    }

    public void setTempPin(String tempPin) {
        TempPin = tempPin;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public boolean isAssigned() {
        return Assigned;
    }

    public void setAssigned(boolean assigned) {
        Assigned = assigned;
    }

    public Date getDate() {
        return Date;
    }

    public void setDate(Date date) {
        Date = date;
    }

    public boolean isLocked() {
        return Locked;
    }

    public void setLocked(boolean locked) {
        Locked = locked;
    }

    public boolean isTrusted() {
        return Trusted;
    }

    public void setTrusted(boolean trusted) {
        Trusted = trusted;
    }

    public Date getExpiryDate() {
        return ExpiryDate;
    }

    public void setExpiryDate(Date date) {
        this.ExpiryDate = date;
    }

    public String getError() {
        // Replaces a null error with an empty string on first read, so callers can use the result
        // without a null check, even after setError(null).
        if (Error == null) {
            Error = "";
        }
        return Error;
    }

    public void setError(String error) {
        Error = error;
    }

}
