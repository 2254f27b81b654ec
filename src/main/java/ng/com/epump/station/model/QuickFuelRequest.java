package ng.com.epump.station.model;

public class QuickFuelRequest
{
    private char mt;
    private String nm;
    private String pin;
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

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}
