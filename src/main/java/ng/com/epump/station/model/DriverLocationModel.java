/*
 * Write-only holder for an order id and a latitude/longitude pair, with setters and no getters;
 * the coordinates are primitive doubles, so unset ones stay 0.
 */
package ng.com.epump.station.model;

import java.util.UUID;

public class DriverLocationModel {
    private UUID orderId;
    private double latitude;
    private double longitude;

    public void setOrderId(UUID orderId) {
        this.orderId = orderId;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
