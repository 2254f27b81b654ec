/*
 * Pairs a pump's UUID with a volume, with no checks. The volume reads as 0 when unset.
 */
package ng.com.epump.station.model;

import java.util.UUID;

public class PumpRTT {
    private UUID pumpId;
    private double volume;

    public UUID getPumpId() {
        return pumpId;
    }

    public void setPumpId(UUID pumpId) {
        this.pumpId = pumpId;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }
}
