/*
 * Carries the same mt, nm, am and pin values as QuickFuelRequest plus an er string, each behind a
 * plain getter and setter. Nothing here links a response to its request or inspects er, so callers
 * read the fields themselves.
 */
package ng.com.epump.station.model;

public class QuickFuelResponse
{

    private char mt;
    private String nm;
    private double am;
    private String pin;
    /**
     * Stays null unless setEr is called.
     */
    private String er;

    public char getMt()
    {
        return mt;
    }

    public void setMt(char mt)
    {
        this.mt = mt;
    }

    public String getNm()
    {
        return nm;
    }

    public void setNm(String nm)
    {
        this.nm = nm;
    }

    public double getAm()
    {
        return am;
    }

    public void setAm(double am)
    {
        this.am = am;
    }

    public String getPin()
    {
        return pin;
    }

    public void setPin(String pin)
    {
        this.pin = pin;
    }

    public String getEr()
    {
        return er;
    }

    public void setEr(String er)
    {
        this.er = er;
    }
}
