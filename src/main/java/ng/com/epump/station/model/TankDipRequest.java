/*
 * Bundles a dip reading with the plate number, tank and branch it belongs to, keeping the ids as
 * strings. The only constructor fills four fields and leaves fillId null until setFillId is
 * called.
 */
package ng.com.epump.station.model;

public class TankDipRequest {
    private String fillId;
    private String plateNumber;
    private double dipVolume;
    private String tankId;
    private String branchId;

    /**
     * Nothing checks dipVolume or the id strings, so null, empty and negative values are stored as
     * given.
     */
    public TankDipRequest(String plateNumber, double dipVolume, String tankId, String branchId) {
        this.plateNumber = plateNumber;
        this.dipVolume = dipVolume;
        this.tankId = tankId;
        this.branchId = branchId;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public double getDipVolume() {
        return dipVolume;
    }

    public void setDipVolume(double dipVolume) {
        this.dipVolume = dipVolume;
    }

    public String getTankId() {
        return tankId;
    }

    public void setTankId(String tankId) {
        this.tankId = tankId;
    }

    public String getBranchId() {
        return branchId;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public String getFillId() {
        return fillId;
    }

    public void setFillId(String fillId) {
        this.fillId = fillId;
    }
}
