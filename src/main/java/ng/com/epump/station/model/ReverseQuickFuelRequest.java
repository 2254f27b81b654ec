package ng.com.epump.station.model;

public class ReverseQuickFuelRequest
{
    private char mt;
    private String nm;
    private double am;

    public char getMt() {
        return mt;
    }

    public void setMt(char mt) {
        this.mt = mt;
    }

    public String getNm() {
        return nm;
    }

    public void setNm(String nm) {
        this.nm = nm;
    }

    public double getAm() {
        return am;
    }

    public void setAm(double am) {
        this.am = am;
    }

}
