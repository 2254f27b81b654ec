/*
 * Carries a flat set of short-named fields, most set and read through plain accessors. getCm is
 * the one accessor with a side effect: reading cm overwrites ep with a fixed code for six known
 * values. As a result, ep depends on whether and when getCm has been called, not only on setEp.
 * Defaults mark unset state: ep and ak start at -1, pd starts true and ct at 0, other numbers at
 * zero and references at null. tr holds a list of BTTransaction items, stored and returned as the
 * same reference.
 */
package ng.com.epump.station.model;

import java.util.List;

public class SocketResp {
    private String cm;
    private long tm;
    private String ti;
    private float ta;
    private float tv;
    private float pl;
    private float tz;
    private String pm;
    private String tt;
    private String ty;
    private int st;
    private int wst;
    /**
     * Starts at -1 and keeps that value until setEp, or a getCm call with a known cm value,
     * replaces it.
     */
    private int ep = -1;
    private int ak = -1;
    private long tk;
    private float v1;
    private float v2;
    private float v3;
    private float am;
    private List<BTTransaction> tr;
    private int ad;
    private int pi;
    private String tg;
    private String di;
    /**
     * Defaults to true, so isPending reports true until setPd(false) is called.
     */
    private boolean pd = true;
    private long ct = 0;

    // Sets ep to the event code of the channel before returning it
    public String getCm() {
        // A null cm yields "" and leaves ep untouched, so callers can compare the result without a
        // null check.
        if (cm == null) {
            return "";
        }

        // Matching is exact and case-sensitive: "at" gives 10001 and "cn" gives 10006, while "AT"
        // falls through to default.
        switch (cm) {
            case "at":
                ep = 10001;
                break;
            case "ap":
                ep = 10002;
                break;
            case "av":
                ep = 10003;
                break;
            case "pa":
                ep = 10004;
                break;
            case "sv":
                ep = 10005;
                break;
            case "cn":
                ep = 10006;
                break;

            // Any other value, including "", keeps whatever ep held before, so an earlier code can
            // remain. Example: setCm("at") then getCm() sets ep to 10001; a later setCm("xx") then
            // getCm() still leaves 10001.
            default:
                break;
        }
        return cm;
    }

    public void setCm(String cm) {
        this.cm = cm;
    }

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

    public String getTy() {
        return ty;
    }

    public void setTy(String ty) {
        this.ty = ty;
    }

    public int getSt() {
        return st;
    }

    public void setSt(int st) {
        this.st = st;
    }

    public int getWst() {
        return wst;
    }

    public void setWst(int wst) {
        this.wst = wst;
    }

    /**
     * Returns ep as last written and does not call getCm itself, so call getCm first when ep
     * should follow the current cm.
     */
    public int getEp() {
        return ep;
    }

    public void setEp(int ep) {
        this.ep = ep;
    }

    public int getAk() {
        return ak;
    }

    public void setAk(int ak) {
        this.ak = ak;
    }

    public long getTk() {
        return tk;
    }

    public void setTk(long tk) {
        this.tk = tk;
    }

    public float getV1() {
        return v1;
    }

    public void setV1(float v1) {
        this.v1 = v1;
    }

    public float getV2() {
        return v2;
    }

    public void setV2(float v2) {
        this.v2 = v2;
    }

    public float getV3() {
        return v3;
    }

    public void setV3(float v3) {
        this.v3 = v3;
    }

    public float getAm() {
        return am;
    }

    public void setAm(float am) {
        this.am = am;
    }

    public List<BTTransaction> getTr() {
        return tr;
    }

    public void setTr(List<BTTransaction> tr) {
        this.tr = tr;
    }

    public int getAd() {
        return ad;
    }

    public void setAd(int ad) {
        this.ad = ad;
    }

    public int getPi() {
        return pi;
    }

    public void setPi(int pi) {
        this.pi = pi;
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

    /**
     * Reads the pd field; the matching setter is setPd, not setPending.
     */
    public boolean isPending() {
        return pd;
    }

    public void setPd(boolean pd) {
        this.pd = pd;
    }

    public long getCt() {
        return ct;
    }

    public void setCt(long ct) {
        this.ct = ct;
    }

    public class VouchTest {
    }
}
