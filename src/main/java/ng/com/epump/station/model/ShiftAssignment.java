/*
 * Read-only link between a shift, a pump by name and a person by first and last name, with that
 * assignment's opening and closing readings.
 */
package ng.com.epump.station.model;

import java.util.UUID;

/**
 * closingReading is null while the assignment is open.
 */
public class ShiftAssignment {
    private UUID shiftId;
    private String pumpName;
    private String firstName;
    private String lastName;
    private double openingReading;
    /**
     * A boxed Double, so getClosingReading can return null; unboxing it into a double while null
     * throws NullPointerException.
     */
    private Double closingReading;

    public UUID getShiftId() {
        return shiftId;
    }

    public String getPumpName() {
        return pumpName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public double getOpeningReading() {
        return openingReading;
    }

    public Double getClosingReading() {
        return closingReading;
    }
}
