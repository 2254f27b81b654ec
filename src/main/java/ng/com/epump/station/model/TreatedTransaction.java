/*
 * Holds one transaction: short-named fields plus a branchId UUID and dt as a java.util.Date. Every
 * member stores or returns a value with no checks. Several names match fields in SocketResp but
 * with different types, so copying between the two needs conversions.
 */
package ng.com.epump.station.model;

import java.util.Date;
import java.util.UUID;

public class TreatedTransaction {
    /**
     * tk is int here but long in SocketResp; casting a long above Integer.MAX_VALUE down to int
     * wraps to a different number.
     */
    private int tk;
    private String ti;
    private String pm;
    private String tt;
    private String pn;
    /**
     * ta and pl are double here but float in SocketResp, so widening keeps the float value along
     * with its rounding.
     */
    private double ta;
    private double pl;
    private String di;
    private UUID branchId;
    private Date dt;
    private String od;
    private String vt;
    private String tg;
    /**
     * pd is a String here, whereas SocketResp keeps pd as a boolean.
     */
    private String pd;
    /**
     * Defaults to false until setSb is called.
     */
    private boolean sb;
    public UUID getBranchId() {
        return branchId;
    }

    public void setBranchId(UUID branchId) {
        this.branchId = branchId;
    }

    public String getPd() {
        return pd;
    }

    public void setPd(String pd) {
        this.pd = pd;
    }
    public String getTg() {
        return tg;
    }

    public void setTg(String tg) {
        this.tg = tg;
    }
    public String getDi() {
        return di;
    }

    public void setDi(String di) {
        this.di = di;
    }

    public Date getDt() {
        return dt;
    }

    public void setDt(Date dt) {
        this.dt = dt;
    }

    public int getTk() {
        return tk;
    }

    public void setTk(int tk) {
        this.tk = tk;
    }

    public String getOd() {
        return od;
    }

    public void setOd(String od) {
        this.od = od;
    }

    public double getTa() {
        return ta;
    }

    public void setTa(double ta) {
        this.ta = ta;
    }

    public double getPl() {
        return pl;
    }

    public void setPl(double pl) {
        this.pl = pl;
    }

    public String getTt() {
        return tt;
    }

    public void setTt(String tt) {
        this.tt = tt;
    }

    public String getVt() {
        return vt;
    }

    public void setVt(String vt) {
        this.vt = vt;
    }

    public String getPn() {
        return pn;
    }

    public void setPn(String pn) {
        this.pn = pn;
    }
    public String getTi() {
        return ti;
    }

    public void setTi(String ti) {
        this.ti = ti;
    }

    public String getPm() {
        return pm;
    }

    public void setPm(String pm) {
        this.pm = pm;
    }

    public boolean isSb() {
        return sb;
    }

    public void setSb(boolean sb) {
        this.sb = sb;
    }

}
