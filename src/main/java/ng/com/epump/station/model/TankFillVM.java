/*
 * Describes one fill with two sets of readings: start, end and filled volumes, plus manual start
 * and end volumes, with the times and id kept as strings. filledVolume is stored as set. The
 * manual filled figure has no field; it is computed on each call from the two manual readings.
 */
package ng.com.epump.station.model;

public class TankFillVM {
    private double endVolume;
    private double filledVolume;
    private String endTime;
    private String startTime;
    private double startVolume;
    private String id;
    private String plateNumber;
    /**
     * Manual readings default to 0, so if only one is set the computed manual fill equals that
     * value or its negative.
     */
    private double manualEndVolume;

    private String message;
    private double manualStartVolume;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public double getStartVolume() {
        return startVolume;
    }

    public void setStartVolume(double startVolume) {
        this.startVolume = startVolume;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public double getEndVolume() {
        return endVolume;
    }

    public void setEndVolume(double endVolume) {
        this.endVolume = endVolume;
    }

    /**
     * Returned as set and not recomputed from endVolume minus startVolume, so the two can
     * disagree.
     */
    public double getFilledVolume() {
        return filledVolume;
    }

    public void setFilledVolume(double filledVolume) {
        this.filledVolume = filledVolume;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public double getManualStartVolume() {
        return manualStartVolume;
    }

    public void setManualStartVolume(double manualStartVolume) {
        this.manualStartVolume = manualStartVolume;
    }

    public double getManualEndVolume() {
        return manualEndVolume;
    }

    public void setManualEndVolume(double manualEndVolume) {
        this.manualEndVolume = manualEndVolume;
    }

    /**
     * No field or setter backs this value. Example: a manual end of 5000 and a manual start of
     * 1200 give 3800; an end below the start gives a negative result.
     */
    public double getManualFilledVolume() {
        return manualEndVolume - manualStartVolume;
    }
}
