/*
 * Plain mutable holder of one long, four float and three String values, each exposed by a getter
 * and setter that store and return it unchanged with no checks; unset Strings read as null and
 * numbers as zero.
 */
package ng.com.epump.station.model;

public class BTTransaction {

    private long tm;
    private String ti;
    /**
     * The float fields keep only about seven significant digits, so a value such as 123456789 is
     * read back as 123456792.
     */
    private float ta;
    private float tv;
    private float pl;
    private float tz;
    private String pm;
    private String tt;

    public long getTm() {
        return tm;
    }

    public void setTm(long tm) {
        this.tm = tm;
    }

    public String getTi() {
        return ti;
    }

    public void setTi(String ti) {
        this.ti = ti;
    }

    public float getTa() {
        return ta;
    }

    public void setTa(float ta) {
        this.ta = ta;
    }

    public float getTv() {
        return tv;
    }

    public void setTv(float tv) {
        this.tv = tv;
    }

    public float getPl() {
        return pl;
    }

    public void setPl(float pl) {
        this.pl = pl;
    }

    public float getTz() {
        return tz;
    }

    public void setTz(float tz) {
        this.tz = tz;
    }

    public String getPm() {
        return pm;
    }

    public void setPm(String pm) {
        this.pm = pm;
    }

    public String getTt() {
        return tt;
    }

    public void setTt(String tt) {
        this.tt = tt;
    }
}
