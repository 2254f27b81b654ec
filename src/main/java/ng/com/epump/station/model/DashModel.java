/*
 * Holds dashboard figures as a plain bean: voucher and vehicle counts, a balance, fuel consumption
 * and chart data. Each field is read and written only through its getter and setter, with no
 * checks. The numbers default to zero and the chart to null until they are set.
 */
package ng.com.epump.station.model;

public class DashModel {
    private int Vouchers;
    private int Vehicles;
    private double Balance;
    private double FuelConsumption;
    private ChartData Chart;

    public double getBalance() {
        return Balance;
    }

    public void setBalance(double balance) {
        Balance = balance;
    }

    public ChartData getChart() {
        return Chart;
    }

    public void setChart(ChartData chart) {
        Chart = chart;
    }

    public double getFuelConsumption() {
        return FuelConsumption;
    }

    public void setFuelConsumption(double fuelConsumption) {
        FuelConsumption = fuelConsumption;
    }

    public int getVehicles() {
        return Vehicles;
    }

    public void setVehicles(int vehicles) {
        Vehicles = vehicles;
    }

    public int getVouchers() {
        return Vouchers;
    }

    public void setVouchers(int vouchers) {
        Vouchers = vouchers;
    }
}
