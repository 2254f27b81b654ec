/*
 * Holds six int fields, one double and three Strings, each behind a plain getter and setter with
 * no checks or conversions. Unset numbers read as 0 and unset Strings as null. A field that was
 * never set therefore cannot be told apart from one set to 0.
 */
package ng.com.epump.station.model;

public class ResponseModel
{
    private int st;
    private int tk;
    private int ud;
    private int tm;
    private int fv;
    private int cv;
    /**
     * am is the only fractional field; the other numeric fields are int, so values given to them
     * must already be whole.
     */
    private double am;
    private String pn;
    private String vt;
    private String msg;


    public int getSt() {
        return st;
    }

    public void setSt(int st) {
        this.st = st;
    }

    public int getTk() {
        return tk;
    }

    public void setTk(int tk) {
        this.tk = tk;
    }

    public int getUd() {
        return ud;
    }

    public void setUd(int ud) {
        this.ud = ud;
    }

    public int getTm() {
        return tm;
    }

    public void setTm(int tm) {
        this.tm = tm;
    }

    public int getFv() {
        return fv;
    }

    public void setFv(int fv) {
        this.fv = fv;
    }

    public int getCv() {
        return cv;
    }

    public void setCv(int cv) {
        this.cv = cv;
    }

    public double getAm() {
        return am;
    }

    public void setAm(double am) {
        this.am = am;
    }

    public String getPn() {
        return pn;
    }

    public void setPn(String pn) {
        this.pn = pn;
    }

    public String getVt() {
        return vt;
    }

    public void setVt(String vt) {
        this.vt = vt;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
