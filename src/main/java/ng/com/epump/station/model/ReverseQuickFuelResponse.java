/*
 * Holds mt, nm and am plus an er string, each behind a plain getter and setter. It matches
 * QuickFuelResponse without pin, and er stays null unless setEr is called.
 */
package ng.com.epump.station.model;

public class ReverseQuickFuelResponse
{
    private char mt;
    private String nm;
    private double am;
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


    public String getEr()
    {
        return er;
    }

    public void setEr(String er)
    {
        this.er = er;
    }
}
