/*
 * Holds a payment record in package-private fields and implements Serializable. The accessor names
 * do not follow the fields: getTi and setTi work on Id, getAm and setAm on Amount, and getDt and
 * setDt on Date.
 */
package ng.com.epump.station.model;

import java.io.Serializable;

public class Transaction implements Serializable {
    String Id;
    double Amount;
    String Status;
    String Source;
    String Date;

    public String getTi() {
        return Id;
    }

    public void setTi(String id) {
        Id = id;
    }

    public double getAm() {
        return Amount;
    }

    public void setAm(double amount) {
        Amount = amount;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        Source = source;
    }

    public String getDt() {
        return Date;
    }

    public void setDt(String date) {
        Date = date;
    }
}
