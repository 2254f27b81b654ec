/*
 * Order for a product from a company, with price, quantity, status, dates, a delivery location and
 * a contact phone. Ids, price, quantity and status have setters; the dates, coordinates, address
 * fields and phone only have getters.
 */
package ng.com.epump.station.model;

import java.util.UUID;

/**
 * latitude and longitude are null when the order has no map position, and the address is used
 * instead.
 */
public class ProductOrder {
    private UUID id;
    private UUID productId;
    private UUID companyId;
    /**
     * price and quantity are separate doubles; no total is worked out here.
     */
    private double price;
    private double quantity;
    private String status;
    /**
     * date and expectedDeliveryDate are raw text, not parsed here.
     */
    private String date;
    private String expectedDeliveryDate;
    /**
     * Boxed Double so null can be held; unboxing a null getLatitude or getLongitude into a double
     * throws NullPointerException, so check for null before use.
     */
    private Double latitude;
    private Double longitude;
    private String street;
    private String city;
    private String state;
    private String contactPhone;

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public UUID getProductId() {
        return productId;
    }

    public void setProductId(UUID productId) {
        this.productId = productId;
    }

    public UUID getCompanyId() {
        return companyId;
    }

    public void setCompanyId(UUID companyId) {
        this.companyId = companyId;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public String getExpectedDeliveryDate() {
        return expectedDeliveryDate;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getContactPhone() {
        return contactPhone;
    }
}
