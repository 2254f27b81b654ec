/*
 * Records the readings of one fill for a tank. startVolume and endVolume are primitives, so they
 * read 0 when unset. The filled and manual figures are boxed so they can stay null, and each of
 * their getters turns null into 0.
 */
package ng.com.epump.station.model;

import java.util.UUID;

public class TankFilled {
    private UUID tankId;
    private double startVolume;
    private double endVolume;
    private Double filledVolume;
    private Double manualStartVolume;
    private Double manualEndVolume;
    private Double manualFilledVolume;

    public UUID getTankId() {
        return tankId;
    }

    public void setTankId(UUID tankId) {
        this.tankId = tankId;
    }

    public double getStartVolume() {
        return startVolume;
    }

    public void setStartVolume(double startVolume) {
        this.startVolume = startVolume;
    }

    public double getEndVolume() {
        return endVolume;
    }

    public void setEndVolume(double endVolume) {
        this.endVolume = endVolume;
    }

    /**
     * The null check runs before any unboxing, so a null field causes no exception. Because the
     * conditional mixes int 0 with a Double, it yields a double that is boxed again, so null comes
     * back as 0.0.
     */
    public Double getFilledVolume() {
        return filledVolume == null ? 0 : filledVolume;
    }

    public void setFilledVolume(Double filledVolume) {
        this.filledVolume = filledVolume;
    }

    public Double getManualStartVolume() {
        return manualStartVolume == null ? 0 : manualStartVolume;
    }

    public void setManualStartVolume(Double manualStartVolume) {
        this.manualStartVolume = manualStartVolume;
    }

    public Double getManualEndVolume() {
        return manualEndVolume == null ? 0 : manualEndVolume;
    }

    public void setManualEndVolume(Double manualEndVolume) {
        this.manualEndVolume = manualEndVolume;
    }

    public Double getManualFilledVolume() {
        return manualFilledVolume == null ? 0 : manualFilledVolume;
    }

    public void setManualFilledVolume(Double manualFilledVolume) {
        this.manualFilledVolume = manualFilledVolume;
    }
}
