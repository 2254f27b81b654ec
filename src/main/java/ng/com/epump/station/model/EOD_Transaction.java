/*
 * Read-only end-of-day record with short field names: six strings and two doubles, each exposed
 * through a getter and none with a setter.
 */
package ng.com.epump.station.model;

/**
 * Short-named end-of-day record. dt is the server's date text, yyyy-MM-ddTHH:mm:ss.
 */
public class EOD_Transaction {
    private String ti;
    private String ty;
    private String od;
    private String pd;
    private double am;
    private double vl;
    private String pn;
    /**
     * dt is text, not a Date; Util.csDateToJava can turn this form into a Date and gives null when
     * the text does not match.
     */
    private String dt;

    public String getTi() {
        return ti;
    }

    public String getTy() {
        return ty;
    }

    public String getOd() {
        return od;
    }

    public String getPd() {
        return pd;
    }

    public double getAm() {
        return am;
    }

    public double getVl() {
        return vl;
    }

    public String getPn() {
        return pn;
    }

    public String getDt() {
        return dt;
    }
}
