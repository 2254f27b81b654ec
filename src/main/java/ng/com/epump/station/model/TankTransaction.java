/*
 * Holds one tank movement record, with ids as UUIDs, volumes and cost as boxed Doubles, and Date
 * and Hour kept as strings. The fields are capitalised, while the accessors use the usual bean
 * names. getHour is the only accessor that does more than store or return. It turns an hour-of-day
 * number into a twelve-hour clock string and falls back to "" on null or unparseable input.
 */
package ng.com.epump.station.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class TankTransaction {
    private UUID Id;
    private UUID BranchId;
    private UUID UserId;
    private UUID PumpId;
    private UUID TankId;
    /**
     * Boxed, so these read as null, not 0, when unset; callers that unbox them must check first.
     */
    private Double CostPrice;
    private Double Volume;
    private String Date;
    private String status;
    private String City;
    private String State;
    private String PumpName;
    private String TankName;
    private String BranchName;
    private String ProductName;
    private String Hour;
    private Double VolumeIn;
    private Double VolumeOut;

    public UUID getId() {
        return Id;
    }

    public void setId(UUID id) {
        Id = id;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Double getVolume() {
        return Volume;
    }

    public void setVolume(Double volume) {
        Volume = volume;
    }

    public Double getCostPrice() {
        return CostPrice;
    }

    public void setCostPrice(Double costPrice) {
        CostPrice = costPrice;
    }

    public UUID getUserId() {
        return UserId;
    }

    public void setUserId(UUID userId) {
        UserId = userId;
    }

    public UUID getPumpId() {
        return PumpId;
    }

    public void setPumpId(UUID pumpId) {
        PumpId = pumpId;
    }

    public UUID getTankId() {
        return TankId;
    }

    public void setTankId(UUID tankId) {
        TankId = tankId;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String getPumpName() {
        return PumpName;
    }

    public void setPumpName(String pumpName) {
        PumpName = pumpName;
    }

    public Double getVolumeIn() {
        return VolumeIn;
    }

    public void setVolumeIn(Double volumeIn) {
        VolumeIn = volumeIn;
    }

    public Double getVolumeOut() {
        return VolumeOut;
    }

    public void setVolumeOut(Double volumeOut) {
        VolumeOut = volumeOut;
    }

    public UUID getBranchId() {
        return BranchId;
    }

    public void setBranchId(UUID branchId) {
        BranchId = branchId;
    }

    public String getTankName() {
        return TankName;
    }

    public void setTankName(String tankName) {
        TankName = tankName;
    }

    public String getBranchName() {
        return BranchName;
    }

    public void setBranchName(String branchName) {
        BranchName = branchName;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public String getHour() {
        // An unset Hour returns "" before any parsing is tried.
        if (Hour == null) {
            return "";
        }
        try {
            // Parses with the pattern "H" and formats with "h:mm a", using the default locale's
            // AM/PM text. Example: "14" gives "2:00 PM" and "0" gives "12:00 AM". Parsing is
            // lenient by default, so "25" rolls over to "1:00 AM", and trailing text after the
            // digits is ignored. Date here resolves to java.util.Date as a type, despite the field
            // of the same name.
            Date date = new SimpleDateFormat("H").parse(Hour);
            return new SimpleDateFormat("h:mm a").format(date);
        } catch (ParseException e) {
            return "";
        }
    }

    public void setHour(String hour) {
        Hour = hour;
    }
}
